/*
 * Lets the user choose a time of day in a 24-hour TimePicker dialog and stores it as an "HH:mm"
 * string. setTime is the one place a string enters: it parses hour and minute into the fields,
 * persists the string and shows it as the summary. onBindDialogView copies those fields into the
 * picker each time the dialog opens, and onDialogClosed formats the picker back into a string.
 */
package de.evvadex.barfcalc.prefences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * A preference that lets the user pick a time of day and stores it as "HH:mm".
 */
public class TimePreference extends DialogPreference {

    private int hour, minute;
    private TimePicker picker;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    /**
     * Takes the text before the first colon, so "07:30" gives 7; the string needs a colon with
     * digits on both sides.
     */
    public static int getHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    public static int getMinute(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        picker.setIs24HourView(true);
        return picker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Locale.US keeps ASCII digits whatever the device language, so hour 6 and minute 5 give
        // "06:05".
        String time = String.format(Locale.US, "%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
        if (positiveResult && callChangeListener(time)) {
            setTime(time);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setTime(restoreValue ? getPersistedString((String) defaultValue) : (String) defaultValue);
    }

    private void setTime(String time) {
        hour = getHour(time);
        minute = getMinute(time);
        persistString(time);
        setSummary(time);
    }
}
