package de.evvadex.barfcalc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.widget.BaseAdapter;

import de.evvadex.barfcalc.notifications.NotificationReceiver;
import de.evvadex.barfcalc.prefences.TimePreference;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class handles the settings/preferences part of the app. It also handles
 * the notifications of the app.
 * 
 */
public class SettingsFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener {
//Preference keys
	public static final String INTENT_CODE = "intentCode";
	// Morning preferences
	public static final String MN_CB = "morningNotificationCb";
	public static final String MN_TIME = "morningNotificationTime";
	public static final String MN_SCREEN = "morningNotificationScreen";
	public static final String MN_DE_CB = "morningDefrostNotificationCb";
	public static final String MN_DE_TIME = "morningDefrostNotificationTime";
	public static final String MN_DE_DAYS = "morningDefrostNotificationDays";
	public static final String DEFAULT_MORNING = "07:00";
	// Evening preferences
	public static final String EN_CB = "eveningNotificationCb";
	public static final String EN_TIME = "eveningNotificationTime";
	public static final String EN_SCREEN = "eveningNotificationScreen";
	public static final String EN_DE_CB = "eveningDefrostNotificationCb";
	public static final String EN_DE_TIME = "eveningDefrostNotificationTime";
	public static final String EN_DE_DAYS = "eveningDefrostNotificationDays";
	public static final String DEFAULT_EVENING = "19:00";
	// Intent codes
	public static final int CODE_MN = 1111;
	/**
	 * These codes are also the PendingIntent request codes and the INTENT_CODE extra. They must
	 * stay distinct, or one alarm would replace or cancel another.
	 */
	public static final int CODE_MN_DE = 1112;
	public static final int CODE_EN = 2222;
	public static final int CODE_EN_DE = 2223;
	// Other
	public static final String NOTICE_SHOWED = "noticeShowed";
	public static final String SHARE_ERROR_SHOWED = "shareErrorShowed";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only keys of one group reschedule that group. Other keys, such as NOTICE_SHOWED, match
		// neither check.
		if (key.equals(MN_CB) || key.equals(MN_TIME) || key.equals(MN_DE_CB)
				|| key.equals(MN_DE_TIME) || key.equals(MN_DE_DAYS)) {
			foodNotificationChange(key, MN_SCREEN, MN_CB, MN_TIME, MN_DE_CB,
					MN_DE_TIME, MN_DE_DAYS, DEFAULT_MORNING, CODE_MN, CODE_MN_DE,
					sharedPreferences);
		}
		if (key.equals(EN_CB) || key.equals(EN_TIME) || key.equals(EN_DE_CB)
				|| key.equals(EN_DE_TIME) ||key.equals(EN_DE_DAYS)) {
			foodNotificationChange(key, EN_SCREEN, EN_CB, EN_TIME, EN_DE_CB, EN_DE_TIME, 
					EN_DE_DAYS, DEFAULT_EVENING, CODE_EN, CODE_EN_DE, sharedPreferences);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
		// The listener is active only between onResume and onPause. Changes made while the
		// fragment is paused schedule no alarms here.
		prefs.registerOnSharedPreferenceChangeListener(this);

		BarfCalcApplication app = (BarfCalcApplication) getActivity()
				.getApplication();
		// The lite version locks both notification screens and shows a pro notice in place of the
		// time summary.
		if (app.isLiteVersion()) {
			findPreference(MN_SCREEN).setEnabled(false);
			findPreference(EN_SCREEN).setEnabled(false);
			findPreference(MN_SCREEN).setSummary(R.string.proNoticeNotifications);
			findPreference(EN_SCREEN).setSummary(R.string.proNoticeNotifications);
		} else {
			foodNotificationInitialisation(MN_CB, MN_TIME, MN_SCREEN,
					MN_DE_CB, MN_DE_DAYS, MN_DE_TIME, DEFAULT_MORNING, prefs);
			foodNotificationInitialisation(EN_CB, EN_TIME, EN_SCREEN,
					EN_DE_CB, EN_DE_DAYS, EN_DE_TIME, DEFAULT_EVENING, prefs);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Initialisation of a food notification.
	 * 
	 * @param cb
	 *            Key of the cb
	 * @param time
	 *            key of the time
	 * @param screen
	 *            key of the screen
	 * @param deCb
	 *            key of the defrost cb
	 * @param deDays
	 *            key of the days to defrost
	 * @param deTime
	 *            key of the defrost time
	 * @param def
	 *            default times
	 * @param prefs
	 *            preferences
	 */
	private void foodNotificationInitialisation(String cb, String time,
			String screen, String deCb, String deDays, String deTime,
			String def, SharedPreferences prefs) {

		// Both checkboxes default to off, so fresh settings show both screens as disabled.
		Boolean cbV = prefs.getBoolean(cb, false);
		Boolean cbDeV = prefs.getBoolean(deCb, false);
		findPreference(time).setEnabled(cbV);
		findPreference(deDays).setEnabled(cbDeV);
		findPreference(deTime).setEnabled(cbDeV);
		findPreference(deDays).setSummary(prefs.getString(deDays, "1"));

		// Summary examples: both on gives "07:00 - <defrost>: 06:00 (2 <days>)". Defrost alone
		// gives only the part after the dash. Neither gives the disabled text.
		String summary = getResources().getString(R.string.disabled);
		if (cbV) {
			summary = prefs.getString(time, def);
		}
		if (cbDeV) {
			String defrostSummary = getResources().getString(
					R.string.defrost_notification)
					+ ": "
					+ prefs.getString(deTime, def)
					+ " ("
					+ prefs.getString(deDays, "1")
					+ " "
					+ getResources().getString(R.string.defrost_days)
					+ ")";
			if (cbV) {
				summary += " - " + defrostSummary;
			} else {
				summary = defrostSummary;
			}
		}
		findPreference(screen).setSummary(summary);
	}

	/**
	 * Handling of changes done to a food notification setting.
	 * 
	 * @param key
	 *            Key of the called preference
	 * @param screen
	 *            Key of the screen
	 * @param cb
	 *            key of the cb
	 * @param time
	 *            key of the time
	 * @param deCb
	 *            key of the defrost cb
	 * @param deTime
	 *            key of the defrost time
	 * @param deDays
	 *            Key of the defrost days
	 * @param def
	 *            Default time
	 * @param intentCode
	 *            Intent code
	 * @param deIntentCode
	 *            intent code of defreost
	 * @param pref
	 *            Preferences
	 */
	private void foodNotificationChange(String key, String screen, String cb,
			String time, String deCb, String deTime, String deDays,
			String def, int intentCode, int deIntentCode, SharedPreferences pref) {
		// Defaults here must match foodNotificationInitialisation: the group's default time and
		// "1" defrost day.
		boolean active = pref.getBoolean(cb, false);
		boolean deActive = pref.getBoolean(deCb, false);
		String timeVal = pref.getString(time, def);
		String deTimeVal = pref.getString(deTime, def);
		String deDaysVal = pref.getString(deDays, "1");
		findPreference(deDays).setSummary(deDaysVal);

		String summary = getResources().getString(R.string.disabled);

		// Turning a notification off cancels its alarm whichever key changed. This is harmless
		// when no alarm exists.
		if (!active) {
			findPreference(time).setEnabled(false);
			resetNotification(intentCode);
		} else {
			findPreference(time).setEnabled(true);
			summary = timeVal;
			// The meal alarm is rebuilt only when its own checkbox or time changed, so editing
			// defrost settings leaves it alone.
			if (key.equals(cb) || key.equals(time)) {
				setNotification(intentCode, timeVal, getActivity());
			}
		}

		if (!deActive) {
			findPreference(deTime).setEnabled(false);
			findPreference(deDays).setEnabled(false);
			resetNotification(deIntentCode);
		} else {
			findPreference(deTime).setEnabled(true);
			findPreference(deDays).setEnabled(true);
			// The defrost alarm fires daily at deTimeVal. deDaysVal is not passed to
			// setNotification and only appears in the summary.
			if (key.equals(deCb) || key.equals(deDays) || key.equals(deTime)) {
				setNotification(deIntentCode, deTimeVal, getActivity());
			}
			String defrostSummary = getResources().getString(
					R.string.defrost_notification)
					+ ": "
					+ deTimeVal
					+ " ("
					+ deDaysVal
					+ " "
					+ getResources().getString(R.string.defrost_days) + ")";
			if (active) {
				summary += " - " + defrostSummary;
			} else {
				summary = defrostSummary;
			}
		}
		findPreference(screen).setSummary(summary);
		// Forces the root list to redraw so the new summaries of the nested screens become
		// visible.
		notifyDataChange();
	}

	/**
	 * Sets a new alarm.
	 * 
	 * @param code
	 *            Code of the notification
	 * @param time
	 *            Time to trigger the notification
	 * @param context
	 *            context
	 */
	public static void setNotification(int code, String time, Context context) {
		Intent i = new Intent(context, NotificationReceiver.class);
		// The code goes in both as an extra and as the request code, so each alarm gets its own
		// PendingIntent.
		i.putExtra(INTENT_CODE, code);
		PendingIntent pi = PendingIntent.getBroadcast(context
				.getApplicationContext(), code, i, 0);
		AlarmManager alarm = (AlarmManager) context.getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);

		int hour = TimePreference.getHour(time);
		int min = TimePreference.getMinute(time);

		// Starts from today at the chosen hour and minute, keeping the current seconds. At 08:30
		// with "07:00", the time has passed, so the first alarm is tomorrow at 07:00.
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		if (System.currentTimeMillis() > cal.getTimeInMillis()) {
			cal.add(Calendar.HOUR, 24);
		}
		// This clears any earlier schedule for this code before the daily repeat is set.
		// RTC_WAKEUP also fires while the device sleeps.
		alarm.cancel(pi);
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pi);
	}

	/**
	 * Removes an alarm.
	 * 
	 * @param code
	 *            Code of the alarm
	 */
	private void resetNotification(int code) {
		Intent i = new Intent(getActivity(), NotificationReceiver.class);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is created
		// just to be cancelled. Extras are ignored when matching, so this finds the one
		// setNotification made for the same code.
		PendingIntent pi = PendingIntent.getBroadcast(getActivity()
				.getApplicationContext(), code, i,
				PendingIntent.FLAG_NO_CREATE);
		if (pi != null) {
			AlarmManager alarm = (AlarmManager) getActivity()
					.getApplicationContext().getSystemService(
							Context.ALARM_SERVICE);
			alarm.cancel(pi);
		}
	}
	
	/**
	 * Notifies the data change.
	 */
	@SuppressWarnings("deprecation")
	private void notifyDataChange() {
		((BaseAdapter) getPreferenceScreen().getRootAdapter())
				.notifyDataSetChanged();
	}
}
