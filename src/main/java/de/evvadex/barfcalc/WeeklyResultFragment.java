/*
 * Reuses the daily result view for a whole plan by scaling each daily value by the number of
 * morning entries and showing it in kilograms.
 */
package de.evvadex.barfcalc;

import android.view.View;
import android.widget.TextView;

/**
 * Result fragment for weekly plans.
 *
 */
public class WeeklyResultFragment extends DailyResultFragment {

	@Override
	protected void hideSundayFastingText() {
		// The Sunday fasting text is hidden only for a seven-day plan.
		if (result != null && result.morning.size() == 7) {
			super.hideSundayFastingText();
		}
	}

	@Override
	protected void setText(int id, double value) {
		View v = getView();
		if (v != null) {
			TextView view = (TextView) getView().findViewById(id);
			// With 7 entries and a value of 350: 7 × 350 / 1000 = 2.45, which is shown with two
			// decimals and "kg" appended.
			view.setText(String.format("%.2f",
					(result.morning.size() * value) / 1000) + "kg");
		}
	}
}
