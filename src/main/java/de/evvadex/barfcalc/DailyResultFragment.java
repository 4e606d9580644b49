/*
 * Shows one day's portions in whole grams from the BarfResult passed in the fragment arguments,
 * and lets two info icons open help lists of animal and vegetable items. When a result is present,
 * the cereal row appears only for a positive amount and the Sunday-fasting note is always hidden.
 * In the lite build a banner ad is loaded into the activity's ad view, whether or not a result was
 * present.
 */
package de.evvadex.barfcalc;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.evvadex.barfcalc.helper.BarfResult;

public class DailyResultFragment extends Fragment  {

    protected BarfResult result;

    public DailyResultFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dailyresult, container, false);

        // The icons only start the help screens; no data is passed to them.
        rootView.findViewById(R.id.animalishInfoIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), AnimalishListDialog.class));
            }
        });

        rootView.findViewById(R.id.vegetableInfoIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), VegetableListDialog.class));
            }
        });

        return rootView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a result the value views keep their layout text, but the ad below is still
        // loaded.
        result = (BarfResult)getArguments().getSerializable(ResultActivity.BARFRESULT);
        if (result != null) {
            setText(R.id.amountValue, result.amount);
            setText(R.id.muscleValue, result.muscle);
            setText(R.id.animalishValue, result.animalish);
            setText(R.id.rumenValue, result.rumen);
            setText(R.id.innardsValue, result.innards);
            setText(R.id.bonesValue, result.bones);
            setText(R.id.vegetableValue, result.vegetable);
            setText(R.id.vegetablesValue, result.vegetables);
            setText(R.id.fruitsValue, result.fruits);
            // cerealsValue is only written for a positive amount; hideCerealIfEmpty then hides the
            // title and value together for 0 or less.
            if (result.cereal > 0)
                setText(R.id.cerealsValue, result.cereal);
            hideCerealIfEmpty(result.cereal);
            hideSundayFastingText();
        }
        if (((BarfCalcApplication) getActivity().getApplication()).isLiteVersion()) {
            // The ad view is looked up in the activity, not the fragment, so the activity layout
            // must contain R.id.adView in the lite build.
            AdView mAdView = (AdView)getActivity().findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }
    }

    protected void hideSundayFastingText()
    {
        View v = getView();
        if (v != null) {
            v.findViewById(R.id.sundayfastingText).setVisibility(View.GONE);
        }
    }

    protected void hideCerealIfEmpty(double value)
    {
        View v = getView();
        if (v != null) {
            TextView cerealsValue = (TextView) v.findViewById(R.id.cerealsValue);
            View cerealsTitle = v.findViewById(R.id.cerealsTitle);
            if (value > 0) {
                cerealsValue.setVisibility(View.VISIBLE);
                cerealsTitle.setVisibility(View.VISIBLE);
            } else {
                cerealsValue.setVisibility(View.GONE);
                cerealsTitle.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Rounds half up to whole grams, e.g. 87.5 gives "88g" and 312.4 gives "312g"; it does nothing
     * before the view exists.
     */
    protected void setText(int id, double value)
    {
        View v = getView();
        if (v != null) {
            TextView view = (TextView) v.findViewById(id);
            view.setText(Math.round(value) + "g");
        }
    }

}
