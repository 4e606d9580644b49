/*
 * Collects a dog's weight, gender, age, activity, pregnancy and suckling week, cereal and
 * castration choices from a form, checks the weight and passes everything as Intent extras to
 * ResultActivity. onCreate binds the views and fills the spinners from array resources. It
 * registers this activity as selection listener on the gender and age spinners, whose callbacks
 * then show or hide the dependent inputs. onCreate also shows a notice once, loads an ad in the
 * lite build, and counts launches in shared preferences to decide when RateAppDialog opens. The
 * options menu leads to settings, info, the saved dogs list or the privacy policy.
 */
package de.evvadex.barfcalc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.evvadex.barfcalc.helper.BarfCalculator;
import de.evvadex.barfcalc.helper.DecimalDigitsInputFilter;

/**
 * This is the main activity which contains some inputs and proceeds the values to the result activity
 * where the values are used to calculate the BARF results.
 *
 */
public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * Keys for the Intent extras passed between the activities. Senders and readers both take them
	 * from this class.
	 */
	public static final String
			WEIGHT = "weight",
			GENDER = "gender",
			AGE = "age",
			ACTIVITY = "activity",
			CASTRATED = "castrated",
			PREGNANCY = "pregnancy",
			SUCKLING = "suckling",
			CEREAL = "cereal",
			UNIT = "unit",
			AMOUNT = "amount",
			WEEKDAYS = "weekdays",
			EVENING = "evening",
			FASTEN = "fasten",
			ADDITIONAL = "additional",
			ID = "id",
			DOGDATA = "dogData",
			NAME = "name";

	/**
	 * Bound in onCreate and read later by the selection callbacks and proceedButtonClicked, so
	 * they are valid only after onCreate has run.
	 */
	public Spinner genderSpinner, ageSpinner, activitySpinner, pregnancySpinner, sucklingSpinner;
	public CheckBox isCastratedBox;
	public EditText dogWeightText;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);


		// Set the spinner's values
		genderSpinner = (Spinner)findViewById(R.id.genderSpinner);
		ageSpinner = (Spinner)findViewById(R.id.ageSpinner);
		activitySpinner = (Spinner)findViewById(R.id.activitySpinner);
		pregnancySpinner = (Spinner)findViewById(R.id.pregnancyWeekSpinner);
		sucklingSpinner = (Spinner)findViewById(R.id.sucklingWeekSpinner);
		isCastratedBox = (CheckBox)findViewById(R.id.isCastratedBox);
		dogWeightText = (EditText)findViewById(R.id.dogWeightTextField);

		// Only gender and age get the listener; the activity, pregnancy and suckling spinners
		// start hidden and only appear through onItemSelected.
		setSpinnerVars(genderSpinner, R.array.dog_gender_array, true, false);
		setSpinnerVars(ageSpinner, R.array.dog_age_array, true, false);
		setSpinnerVars(activitySpinner, R.array.dog_activity_array, false, true);
		setSpinnerVars(pregnancySpinner, R.array.pregnancy_week_array, false, true);
		setSpinnerVars(sucklingSpinner, R.array.suckling_week_array, false, true);

		// The weight field is limited by the filter; proceedButtonClicked still handles an empty
		// entry and one that ends in a dot.
		dogWeightText.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(3,2)});

		// Hidden at start; onItemSelected shows it for age positions 3 and up or gender positions
		// 0 and 1.
		isCastratedBox.setVisibility(View.GONE);

		// Show notice only once
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		// The flag is written right after the dialog is shown, so the notice appears on the first
		// launch only.
		if(!settings.getBoolean(SettingsFragment.NOTICE_SHOWED, false)) {
			BarfCalculator.showDialog(this, R.string.startNotice, R.string.notice, true);
			settings.edit().putBoolean(SettingsFragment.NOTICE_SHOWED, true).apply();
		}

		BarfCalcApplication ourApp = (BarfCalcApplication)getApplication();

		if(ourApp.isLiteVersion()) {

			AdView mAdView = (AdView)findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}


		// The counter defaults to 1 and the incremented value is stored before the check, so the
		// value read here is the number of this launch. With a threshold of 10, the dialog opens
		// on the tenth launch and every launch after it until RateAppDialog moves the threshold.
		int startCounter = settings.getInt(BarfCalcApplication.SETTING_START_COUNTER, 1);
		int showRateDialogAt = settings.getInt(BarfCalcApplication.SETTING_SHOW_RATE_DIALOG_AT, BarfCalcApplication.DEFAULT_SHOW_RATE_DIALOG_AT);

		settings.edit().putInt(BarfCalcApplication.SETTING_START_COUNTER, startCounter+1).apply();

		// -1 switches the dialog off; RateAppDialog stores it for "never" and "now" and stores
		// counter + 10 for "later".
		if(showRateDialogAt != -1 && startCounter >= showRateDialogAt) {
			startActivity(new Intent(this, RateAppDialog.class));
		}
	}

	/**
	 * Proceed button onClick method, get the dog data and start result activity
	 * @param v The clicked view
     */
	public void proceedButtonClicked(View v) {
		String weightStr = dogWeightText.getText().toString();

		// Turns an entry such as "12." into "12.0" before parsing.
		if(weightStr.endsWith(".")) {
			weightStr = weightStr + "0";
		}

		// An empty field becomes 0, which then fails the lower bound and shows the too-light
		// message.
		float weight = weightStr.equals("") ? 0.0f : Float.parseFloat(weightStr);

		int gender = genderSpinner.getSelectedItemPosition(),
			age = ageSpinner.getSelectedItemPosition();

		// Accepts 1 to 120 inclusive; anything outside shows an error and stays on this screen.
		if(weight < 1 || weight > 120) {
			BarfCalculator.showDialog(this, weight < 1 ? R.string.weightMessageLt : R.string.weightMessageGt, R.string.error);

		}
		else {
			Intent actIntent = new Intent(this, ResultActivity.class);

			// Weight is sent as an int scaled by 1000 and truncated, e.g. 12.5 becomes 12500.
			actIntent.putExtra(WEIGHT, (int)(weight*1000.0));
			actIntent.putExtra(GENDER, gender);
			actIntent.putExtra(AGE, age);
			actIntent.putExtra(ACTIVITY, activitySpinner.getSelectedItemPosition());
			actIntent.putExtra(PREGNANCY, pregnancySpinner.getSelectedItemPosition());
			actIntent.putExtra(SUCKLING, sucklingSpinner.getSelectedItemPosition());
			// The cereal box is not kept as a field, so it is looked up at click time.
			actIntent.putExtra(CEREAL, ((CheckBox)findViewById(R.id.useCerealBox)).isChecked());
			actIntent.putExtra(CASTRATED, isCastratedBox.isChecked());

			startActivity(actIntent);
		}
	}

	/**
	 * Sets different spinner's value and visibility
	 * @param spinner The spinner to be modified
	 * @param arrayRessourceId Deliver a array from the values.xml
	 * @param addListener True if an ItemSelectionListener have to be attached
	 * @param hide True if the spinner should be hidden by default
     */
	private void setSpinnerVars(Spinner spinner, int arrayRessourceId, Boolean addListener, Boolean hide) {
		// The closed spinner uses the app's spinner_element layout; the open list uses the
		// platform dropdown item layout.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayRessourceId, R.layout.spinner_element);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		if(addListener) spinner.setOnItemSelectedListener(this);
		if(hide) spinner.setVisibility(View.GONE);
	}

	/**
	 * Age positions below 3 hide the activity spinner and the castration box and clear its check;
	 * 3 and up show both. Gender sets the castration box from its own position only, so the box
	 * follows whichever spinner fired last.
	 */
	@Override public void onItemSelected (AdapterView<?> parent, View view, int position, long id){

		if(parent.getId() == R.id.ageSpinner) {

			activitySpinner.setVisibility(position < 3 ? View.GONE : View.VISIBLE);
			isCastratedBox.setVisibility(position >= 3 ? View.VISIBLE : View.GONE);
			if(position < 3) isCastratedBox.setChecked(false);
		}
		else if(parent.getId() == R.id.genderSpinner) {

			// Gender positions above 1 always show the activity spinner; positions 0 and 1 take
			// its visibility from the current age selection.
			if(position > 1)
				activitySpinner.setVisibility(View.VISIBLE);
			else
				activitySpinner.setVisibility(ageSpinner.getSelectedItemPosition() < 3 ? View.GONE : View.VISIBLE);

			// Position 2 reveals the pregnancy spinner, position 3 the suckling spinner, and both
			// above 1 hide the age spinner.
			pregnancySpinner.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
			sucklingSpinner.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
			ageSpinner.setVisibility(position > 1 ? View.GONE : View.VISIBLE);
			isCastratedBox.setVisibility(position <= 1 ? View.VISIBLE : View.GONE);
			if(position > 1) isCastratedBox.setChecked(false);
		}
	}

	/**
	 * Resets the inputs that depend on the spinner that lost its selection, and always hides and
	 * unchecks the castration box.
	 */
	@Override public void onNothingSelected (AdapterView<?> parent){

		if(parent.getId() == R.id.ageSpinner) {
			activitySpinner.setVisibility(View.GONE);
		}
		else if(parent.getId() == R.id.genderSpinner) {
			pregnancySpinner.setVisibility(View.GONE);
			sucklingSpinner.setVisibility(View.GONE);
			ageSpinner.setVisibility(View.VISIBLE);
		}
		isCastratedBox.setVisibility(View.GONE);
		isCastratedBox.setChecked(false);
	}

// -------------------------------------------------------------------
// Menu
// -------------------------------------------------------------------

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionmenu, menu);
		// The menu resource is inflated before super, so the items are in place when it returns.
		return super.onCreateOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item){
		boolean success = false;
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.actionMenuSettingsMain:
				this.startActivity(new Intent(this, SettingsActivity.class));
				success = true;
				break;
			case R.id.actionMenuInfoMain:
				BarfCalculator.showDialog(this, R.string.startNotice, R.string.info, true);
				success = true;
				break;
			case R.id.actionMenuLoadMain:

				BarfCalcApplication ourApp = (BarfCalcApplication)getApplication();

				// The lite build shows a notice in place of the saved dogs list.
				if(ourApp.isLiteVersion()) {
					BarfCalculator.showDialog(this, R.string.proNoticeSaving, R.string.info);
				} else {
					this.startActivity(new Intent(this, SavedDogsListDialog.class));
				}
				success = true;
				break;
			case R.id.actionMenuPolicyMain:

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacypolicy)));
				startActivity(browserIntent);
				success =  true;
				break;
		}

		// Ids not handled above fall through to the base implementation.
		if(success)
			return true;
		else
			return super.onOptionsItemSelected(item);
	}

}
