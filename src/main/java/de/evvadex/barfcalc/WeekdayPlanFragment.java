/*
 * Shows the morning and evening food lists for one weekday of a computed feeding plan.
 * onCreateView reads a serialized result and a weekday number from the fragment arguments. It
 * picks that day's entry from the result's morning and evening lists and gives each one to an
 * adapter, which renders one row per food item.
 */
package de.evvadex.barfcalc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.evvadex.barfcalc.helper.BarfCalculator;
import de.evvadex.barfcalc.helper.BarfResult;

import java.util.ArrayList;

public class WeekdayPlanFragment extends Fragment {
	
	public WeekdayPlanFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_weekday_plan,
				container, false);
		Bundle argument = this.getArguments();
		// The result is stored under ResultActivity's key; when it is absent, neither list gets an
		// adapter.
		BarfResult res = (BarfResult) argument.getSerializable(ResultActivity.BARFRESULT);
		
		ListView morning =(ListView) rootView.findViewById(R.id.morningList);
		ListView evening =(ListView) rootView.findViewById(R.id.eveningList);
		
		if (res != null) {
			// WEEKDAY is one-based, so weekday 1 reads index 0 of each per-day list and weekday 7
			// reads index 6.
			morning.setAdapter(new FoodListAdapter(inflater, res.morning.get(argument.getInt(ResultActivity.WEEKDAY)-1)));
			evening.setAdapter(new FoodListAdapter(inflater, res.evening.get(argument.getInt(ResultActivity.WEEKDAY)-1)));
		}
		return rootView;
	}
		/**
	 * Helper class for the food list elements
	 */
	public class FoodListAdapter extends BaseAdapter {

		private final ArrayList<BarfCalculator.ResourceToLongObj> list;
		private final LayoutInflater inflater;
		
		public FoodListAdapter (LayoutInflater inflater, ArrayList<BarfCalculator.ResourceToLongObj> list) {
			this.inflater = inflater;
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Items carry no id of their own, so the position stands in as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = inflater.inflate(R.layout.foodplan_element, parent, false);
			TextView amount = (TextView) item.findViewById(R.id.foodAmount);
			TextView name = (TextView) item.findViewById(R.id.foodName);
			
			BarfCalculator.ResourceToLongObj obj = list.get(position);
			// Without altText, `r` goes to the name view and `a` goes to the amount view with a
			// "g" suffix, so a = 250 shows "250g" and an `a` of zero or below shows a blank; with
			// altText, both views take the alternative values unchanged.
			if(obj.altText == null) {
				name.setText(obj.r);
				if (obj.a > 0) amount.setText(String.valueOf(obj.a) + "g"); else amount.setText(" ");
			} else {
				name.setText(obj.altText);
				amount.setText(obj.altAmount);
			}			
			return item;
		}	
	}
}
