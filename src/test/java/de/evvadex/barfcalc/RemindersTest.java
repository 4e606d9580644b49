/*
 * Runs the settings screen and the reminder broadcasts under ProApp, whose isLiteVersion answers
 * false, so the reminder screens are unlocked. Alarms are read from Robolectric's AlarmManager
 * shadow, keyed by the INTENT_CODE extra of each alarm's saved intent. deliver hands broadcasts to
 * the manifest's receivers, and fire reads the posted notification back by the code used as its
 * id. The tests cover switching reminders and their summaries, picking times, when the next alarm
 * falls, rescheduling after boot, and the text posted for saved dogs.
 */
package de.evvadex.barfcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.TimePicker;

import de.evvadex.barfcalc.database.DbHandler;
import de.evvadex.barfcalc.database.DogData;
import de.evvadex.barfcalc.database.DogsAdditional;
import de.evvadex.barfcalc.notifications.NotificationReceiver;
import de.evvadex.barfcalc.prefences.TimePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings, the daily reminders and setting them again after boot (pro path, the tests' own
 * ProApp; the lite lock in DogFormTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProApp.class)
public class RemindersTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The scheduled alarms by their intent code. */
    static Map<Integer, ScheduledAlarm> alarms() {
        // A later alarm with the same code replaces an earlier one in the map; an alarm without
        // the extra lands under 0.
        Map<Integer, ScheduledAlarm> byCode = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            byCode.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra(SettingsFragment.INTENT_CODE, 0), alarm);
        }
        return byCode;
    }

    static SettingsFragment openSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    static void pickTime(SettingsFragment settings, String key, int hour, int minute) {
        TimePreference time = (TimePreference) settings.findPreference(key);
        // The click opens the TimePreference dialog, whose view is the picker it created;
        // confirming closes it with a positive result, which stores the formatted time, and the
        // caller then expects the alarm moved.
        time.performClick(settings.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) time.getDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        AdditionalsTest.confirm();
    }

    static void assertDailyAt(ScheduledAlarm alarm, int hour, int minute) {
        // Hour and minute are read in the default time zone, as alarms are expected at local time;
        // each must repeat daily and wake the device.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    }

    @Test
    public void switchingRemindersSetsAndCancelsDailyAlarms() {
        SettingsFragment settings = openSettings();
        PreferenceScreen root = settings.getPreferenceScreen();
        String defrost = app().getString(R.string.defrost_notification);
        String days = app().getString(R.string.defrost_days);
        // Off at first: the screen summary reads disabled and the time can't be changed.
        assertEquals(app().getString(R.string.disabled), settings.findPreference(SettingsFragment.MN_SCREEN).getSummary());
        assertFalse(settings.findPreference(SettingsFragment.MN_TIME).isEnabled());

        ((CheckBoxPreference) settings.findPreference(SettingsFragment.MN_CB)).performClick(root);
        assertEquals("07:00", settings.findPreference(SettingsFragment.MN_SCREEN).getSummary());
        assertDailyAt(alarms().get(SettingsFragment.CODE_MN), 7, 0);

        pickTime(settings, SettingsFragment.MN_TIME, 6, 30);
        assertEquals("06:30", PreferenceManager.getDefaultSharedPreferences(app()).getString(SettingsFragment.MN_TIME, null));
        assertEquals("06:30", settings.findPreference(SettingsFragment.MN_SCREEN).getSummary());
        assertDailyAt(alarms().get(SettingsFragment.CODE_MN), 6, 30);

        ((CheckBoxPreference) settings.findPreference(SettingsFragment.MN_DE_CB)).performClick(root);
        ((EditTextPreference) settings.findPreference(SettingsFragment.MN_DE_DAYS)).setText("2");
        // The summary joins the meal time, the defrost title, its time and the day count, in that
        // order.
        assertEquals("06:30 - " + defrost + ": 07:00 (2 " + days + ")", settings.findPreference(SettingsFragment.MN_SCREEN).getSummary());
        assertEquals("2", settings.findPreference(SettingsFragment.MN_DE_DAYS).getSummary());
        assertDailyAt(alarms().get(SettingsFragment.CODE_MN_DE), 7, 0);

        ((CheckBoxPreference) settings.findPreference(SettingsFragment.MN_CB)).performClick(root);
        // Switching the meal off cancels only its own alarm; defrost keeps running and the summary
        // shows just its part.
        assertNull(alarms().get(SettingsFragment.CODE_MN));
        assertTrue(alarms().containsKey(SettingsFragment.CODE_MN_DE));
        assertEquals(defrost + ": 07:00 (2 " + days + ")", settings.findPreference(SettingsFragment.MN_SCREEN).getSummary());

        ((CheckBoxPreference) settings.findPreference(SettingsFragment.EN_CB)).performClick(root);
        ((CheckBoxPreference) settings.findPreference(SettingsFragment.EN_DE_CB)).performClick(root);
        // The evening defaults to 19:00 for meal and defrost alike.
        assertDailyAt(alarms().get(SettingsFragment.CODE_EN), 19, 0);
        assertDailyAt(alarms().get(SettingsFragment.CODE_EN_DE), 19, 0);
        ((CheckBoxPreference) settings.findPreference(SettingsFragment.EN_DE_CB)).performClick(root);
        assertNull(alarms().get(SettingsFragment.CODE_EN_DE));

        // shown again: the summaries are built from the stored settings
        settings = openSettings();
        assertEquals(defrost + ": 07:00 (2 " + days + ")", settings.findPreference(SettingsFragment.MN_SCREEN).getSummary());
        assertEquals("19:00", settings.findPreference(SettingsFragment.EN_SCREEN).getSummary());
        // The time preference stays disabled while the stored meal switch is off.
        assertFalse(settings.findPreference(SettingsFragment.MN_TIME).isEnabled());
    }

    @Test
    public void nextAlarmIsTodayUnlessTheTimeHasPassed() {
        Calendar now = Calendar.getInstance();
        long start = now.getTimeInMillis();
        Calendar later = (Calendar) now.clone();
        later.add(Calendar.MINUTE, 2);
        Calendar earlier = (Calendar) now.clone();
        earlier.add(Calendar.MINUTE, -2);
        // Times are formatted without seconds, so the later alarm falls 1 to 2 minutes ahead,
        // inside the 3-minute bound; at 23:59 plus 2 the text is "00:01", already passed today and
        // so tomorrow, still about 2 minutes away.
        SettingsFragment.setNotification(1111, String.format("%02d:%02d", later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE)), app());
        SettingsFragment.setNotification(2222, String.format("%02d:%02d", earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE)), app());

        long today = alarms().get(1111).getTriggerAtMs() - start;
        long tomorrow = alarms().get(2222).getTriggerAtMs() - start;
        assertTrue(today > 0 && today <= 3 * 60_000);
        // The passed time is expected tomorrow, 24 hours less the 2 to 3 minutes, so above 23
        // hours.
        assertTrue(tomorrow > 23 * 3600_000L && tomorrow <= 24 * 3600_000L);
    }

    @Test
    public void bootSetsOnlyTheRemindersSwitchedOn() throws Exception {
        // The meal switch and both defrost switches are on but the evening switch is not; only two
        // alarms are expected, one at the stored 08:15 and one at 07:00.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(SettingsFragment.MN_CB, true).putString(SettingsFragment.MN_TIME, "08:15")
                .putBoolean(SettingsFragment.MN_DE_CB, true)
                .putBoolean(SettingsFragment.EN_DE_CB, true)
                .commit();
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));

        Map<Integer, ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        assertDailyAt(alarms.get(1111), 8, 15);
        assertDailyAt(alarms.get(1112), 7, 0);
    }

    /**
     * The host's part: Android hands a broadcast to the receivers that the manifest declares for
     * it. Robolectric resolves them but doesn't start them on its own.
     */
    static void deliver(Intent intent) throws Exception {
        for (ResolveInfo info : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            // Each resolved receiver class is built with its no-argument constructor and onReceive
            // runs at once on the test thread, so its effects show when deliver returns.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance();
            receiver.onReceive(app(), intent);
        }
    }

    /** Fires the alarm set for the code, as AlarmManager does, and returns what was posted. */
    static Notification fire(int code) throws Exception {
        // Setting the alarm first ensures one exists for the code; its saved intent is then
        // delivered, and the notification posted with the code as id is returned, or null if none
        // was posted.
        SettingsFragment.setNotification(code, "07:00", app());
        deliver(shadowOf(alarms().get(code).operation).getSavedIntent());
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(code);
    }

    static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void reminderListsEachSavedDogsMealForItsDay() throws Exception {
        // No dog saved yet: the reminder posts nothing.
        assertNull(fire(1111));

        DbHandler db = new DbHandler(app());
        // The yoghurt is an additional for dog id 0, every day, in the morning.
        db.saveAdditional(new DogsAdditional(0, 0, "Yoghurt", 50, "g", DogsAdditional.ALLDAYS, false));
        db.addDogData(new DogData(0, "Bello", 20000, 0, 3, 0, 0, 0, false, false));
        db.addDogData(new DogData(0, "Luna", 10000, 1, 0, 0, 0, 0, false, false));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // Calendar counts Sunday as 1 and Saturday as 7.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // An intent with no code posts nothing, even with dogs saved.
        deliver(new Intent(app(), NotificationReceiver.class));
        assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        // defrost: the day that many days ahead, here always a Monday; extras only in the meal reminder
        prefs.edit().putString(SettingsFragment.MN_DE_DAYS, String.valueOf(9 - today)).commit();
        // 9 - today days ahead always lands on Monday, e.g. 5 days from Wednesday, 4; the text
        // lists each dog's rumen and muscle for that day and no yoghurt.
        Notification defrost = fire(1112);
        assertEquals(app().getString(R.string.defrost_notification), defrost.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bello: 190g Rumen, 130g Muscle meat  \nLuna: 220g Rumen, 210g Muscle meat  \n", text(defrost));

        // a defrost day that lands on Sunday posts nothing
        prefs.edit().putString(SettingsFragment.EN_DE_DAYS, String.valueOf(8 - today)).commit();
        // 8 - today always lands on Sunday, e.g. 4 days from Wednesday, and 7 days on when run on
        // a Sunday.
        assertNull(fire(2223));

        Notification morning = fire(1111);
        // The morning reminder depends on the day the test runs: nothing on Sunday, otherwise both
        // dogs and the yoghurt line.
        if (today == Calendar.SUNDAY) {
            assertNull(morning);
        } else {
            assertEquals(app().getString(R.string.morning_notification), morning.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertTrue(text(morning).startsWith("Bello: "));
            assertTrue(text(morning).contains("50g Yoghurt"));
            assertTrue(text(morning).contains("Luna: "));
        }
    }
}
