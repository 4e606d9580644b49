/*
 * Creates or edits one additional for a dog and hands it back to the caller as Intent extras: id,
 * name, amount, unit, an evening flag and a weekday bitmask. When the starting intent carries an
 * existing additional, its id and values fill the form; otherwise the id is 0. A spinner of
 * presets copies name, amount and unit from three parallel resource arrays into the fields.
 * Checking daily hides the six weekday boxes and saves ALLDAYS. Saving with no day at all shows a
 * message and leaves the screen open, so RESULT_OK is only sent with at least one day.
 */
package de.evvadex.barfcalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import de.evvadex.barfcalc.database.DogsAdditional;

public class AdditionalsAddActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener{

    EditText name, amount, unit;
    CheckBox daily, evening, monday, tuesday, wednesday,thursday,friday,saturday;
    /**
     * Id sent back on save: the edited additional's id, or 0 for a new one.
     */
    int addId;
    public AdditionalsAddActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.additional_add_dialog);

        name = (EditText)findViewById(R.id.name);
        amount = (EditText)findViewById(R.id.amount);
        unit = (EditText)findViewById(R.id.unit);
        daily = (CheckBox)findViewById(R.id.dailyCb);
        evening = (CheckBox)findViewById(R.id.eveningCb);
        monday = (CheckBox)findViewById(R.id.mondayCb);
        tuesday = (CheckBox)findViewById(R.id.tuesdayCb);
        wednesday = (CheckBox)findViewById(R.id.wednesdayCb);
        thursday = (CheckBox)findViewById(R.id.thursdayCb);
        friday = (CheckBox)findViewById(R.id.fridayCb);
        saturday = (CheckBox)findViewById(R.id.saturdayCb);

        findViewById(R.id.button).setOnClickListener(this);
        // Only daily gets this listener, so onCheckedChanged always concerns it. It is registered
        // before the edit values are restored, but setChecked only fires it when the state
        // changes, which is why the branches below also set the weekday visibility themselves.
        daily.setOnCheckedChangeListener(this);
        //Populate list with our static array of titles.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.additionalNames, R.layout.spinner_element);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        DogsAdditional add = (DogsAdditional)getIntent().getSerializableExtra(MainActivity.ADDITIONAL);
        if (add != null)
        {//we got an existing additional to change
            addId = add.id;
            name.setText(add.name, EditText.BufferType.EDITABLE);
            amount.setText(String.valueOf(add.amount), EditText.BufferType.EDITABLE);
            unit.setText(add.unit, EditText.BufferType.EDITABLE);
            evening.setChecked(add.evening);

            // ALLDAYS has all six bits for Monday to Saturday set, so it is shown as daily. Sunday
            // has no bit.
            if (add.weekdays == DogsAdditional.ALLDAYS)
            {
                daily.setChecked(true);
                setWeekdayVisibility(View.GONE);
            }
            else
            {
                daily.setChecked(false);
                // Each box tests one day's bit; with the values from onClick, weekdays 21 checks
                // Monday, Wednesday and Friday.
                monday.setChecked((add.weekdays & DogsAdditional.MONDAY) > 0);
                tuesday.setChecked((add.weekdays & DogsAdditional.TUESDAY) > 0);
                wednesday.setChecked((add.weekdays & DogsAdditional.WEDNESDAY) > 0);
                thursday.setChecked((add.weekdays & DogsAdditional.THURSDAY) > 0);
                friday.setChecked((add.weekdays & DogsAdditional.FRIDAY) > 0);
                saturday.setChecked((add.weekdays & DogsAdditional.SATURDAY) > 0);
                setWeekdayVisibility(View.VISIBLE);
            }

        }
        else
        {
            addId = 0;
            setWeekdayVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A decimal comma reads as a point. An empty field or a lone point becomes 0.0, so
        // Double.valueOf is never given a string without digits.
        String amountVal = amount.getText().toString().replace(',', '.');
        if (amountVal.equals("") || amountVal.equals(".")) amountVal = "0.0";
        Intent result = new Intent();
        result.putExtra(MainActivity.ID, addId);
        result.putExtra(MainActivity.NAME, name.getText().toString());
        result.putExtra(MainActivity.AMOUNT, Double.valueOf(amountVal));
        result.putExtra(MainActivity.UNIT, unit.getText().toString());
        result.putExtra(MainActivity.EVENING, evening.isChecked());
        int weekdays = 0;
        // Daily overrides the single-day boxes, even checked ones hidden under it. Example:
        // Monday, Wednesday and Friday without daily give 1 + 4 + 16 = 21.
        if (daily.isChecked()) weekdays = DogsAdditional.ALLDAYS;
        else {
            if (monday.isChecked()) weekdays += DogsAdditional.MONDAY;
            if (tuesday.isChecked()) weekdays += DogsAdditional.TUESDAY;
            if (wednesday.isChecked()) weekdays += DogsAdditional.WEDNESDAY;
            if (thursday.isChecked()) weekdays += DogsAdditional.THURSDAY;
            if (friday.isChecked()) weekdays += DogsAdditional.FRIDAY;
            if (saturday.isChecked()) weekdays += DogsAdditional.SATURDAY;
        }
        result.putExtra(MainActivity.WEEKDAYS, weekdays);
        // With no day selected only the message is shown; the activity stays open and no result is
        // set.
        if (weekdays == 0)
        {
            Toast.makeText(this, R.string.infoNoWeekdaysSelected, Toast.LENGTH_LONG).show();
        }
        else
        {
            setResult(RESULT_OK, result);
            finish();
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Index 0 is skipped, so the spinner's initial selection, which Android reports through
        // this method, doesn't overwrite values loaded for editing or typed by hand. Other indexes
        // read the same position from all three arrays, so those arrays must stay in step with
        // additionalNames.
        if (position > 0) {
            name.setText(getResources().getTextArray(R.array.additionalNames)[position]);
            amount.setText(getResources().getTextArray(R.array.additionalValues)[position]);
            unit.setText(getResources().getTextArray(R.array.additionalUnits)[position]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Clears all three fields when the spinner loses its selection.
        name.setText("");
        amount.setText("");
        unit.setText("");
    }

    /**
     * Shows or hides the six single-day boxes together; daily and evening are never affected.
     */
    private void setWeekdayVisibility(int vis)
    {
        monday.setVisibility(vis);
        tuesday.setVisibility(vis);
        wednesday.setVisibility(vis);
        thursday.setVisibility(vis);
        friday.setVisibility(vis);
        saturday.setVisibility(vis);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking daily hides the single days and unchecking shows them again; their checked
        // states are kept either way.
        if (isChecked) setWeekdayVisibility(View.GONE);
        else setWeekdayVisibility(View.VISIBLE);
    }
}
