/*
 * Fills the weekly plan view from the BarfResult in the fragment arguments, with one morning and
 * one evening text per day, each built from a list of food entries. refresh maps list indexes 0 to
 * 5 to Monday to Saturday. It shows Sunday only when there are seven entries and hides the Sunday
 * views otherwise.
 */
package de.evvadex.barfcalc;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.evvadex.barfcalc.helper.BarfCalculator;
import de.evvadex.barfcalc.helper.BarfResult;

import java.util.ArrayList;

public class CompletePlanFragment extends Fragment {

    public CompletePlanFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weekly, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BarfResult result = (BarfResult)getArguments().getSerializable(ResultActivity.BARFRESULT);
        refresh(result);
    }

    public void refresh(BarfResult result) {
        setText(R.id.monmo1, result.morning.get(0));
        setText(R.id.monev1, result.evening.get(0));
        setText(R.id.tuemo1, result.morning.get(1));
        setText(R.id.tueev1, result.evening.get(1));
        setText(R.id.wedmo1, result.morning.get(2));
        setText(R.id.wedev1, result.evening.get(2));
        setText(R.id.thumo1, result.morning.get(3));
        setText(R.id.thuev1, result.evening.get(3));
        setText(R.id.frimo1, result.morning.get(4));
        setText(R.id.friev1, result.evening.get(4));
        setText(R.id.satmo1, result.morning.get(5));
        setText(R.id.satev1, result.evening.get(5));
        // Only the morning list's size is checked, so the evening list must hold as many days.
        if (result.morning.size() == 7)
        {
            setText(R.id.sunmo1, result.morning.get(6));
            setText(R.id.sunev1, result.evening.get(6));
            View v = getView();
            if (v != null) v.findViewById(R.id.sundayTitleView).setVisibility(View.VISIBLE);
        }
        else
        {
            View v = getView();
            if (v != null) {
                v.findViewById(R.id.sunmo1).setVisibility(View.GONE);
                v.findViewById(R.id.sunev1).setVisibility(View.GONE);
                v.findViewById(R.id.sundayTitleView).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one line per entry, each ending in \r\n. An entry with altText shows altAmount and
     * altText as they are. Otherwise a positive amount is rounded to whole grams and put before
     * the name, e.g. a = 152.6 gives "153g " and the name, while an amount of 0 or less shows the
     * name alone.
     */
    protected void setText(int id, ArrayList<BarfCalculator.ResourceToLongObj> list)
    {
        String text = "";
        for (BarfCalculator.ResourceToLongObj obj : list) {
            if (obj.altText == null) {
                if (obj.a > 0) {
                    text += Math.round(obj.a) + "g " + getResources().getString(obj.r) + "\r\n";
                } else {
                    text += getResources().getString(obj.r) + "\r\n";
                }
            }
            else
            {
                text += obj.altAmount + " " + obj.altText+ "\r\n";
            }
        }
        View v = getView();
        if (v != null) {
            TextView tv = (TextView) v.findViewById(id);
            // Made visible here because an earlier refresh without Sunday may have hidden the
            // Sunday views, and refresh can be called again with a new result.
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

}
