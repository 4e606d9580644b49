/*
 * Reads the default shared preferences and schedules notifications through
 * SettingsFragment.setNotification. For each of morning and evening, the main notification is
 * scheduled when its checkbox is set. The defrost notification is scheduled only when both the
 * main and the defrost checkbox are set. A stored time is used if present, else DEFAULT_MORNING or
 * DEFAULT_EVENING.
 */
package de.evvadex.barfcalc.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.evvadex.barfcalc.SettingsFragment;

/**
 * Re-registers the notifications that are switched on in the saved settings. The codes must match
 * what NotificationReceiver checks: CODE_MN/CODE_MN_DE for morning and CODE_EN/CODE_EN_DE for
 * evening.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Missing keys read as false, so with no saved settings nothing is scheduled.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.getBoolean(SettingsFragment.MN_CB, false)) {
            SettingsFragment.setNotification(SettingsFragment.CODE_MN, pref.getString(SettingsFragment.MN_TIME, SettingsFragment.DEFAULT_MORNING), context);

            // Nested under the main check: a defrost checkbox left on while the main one is off
            // schedules nothing.
            if (pref.getBoolean(SettingsFragment.MN_DE_CB, false)) {
                SettingsFragment.setNotification(SettingsFragment.CODE_MN_DE, pref.getString(SettingsFragment.MN_DE_TIME, SettingsFragment.DEFAULT_MORNING), context);
            }
        }
        if (pref.getBoolean(SettingsFragment.EN_CB, false)) {
            SettingsFragment.setNotification(
                    SettingsFragment.CODE_EN, pref.getString(SettingsFragment.EN_TIME, SettingsFragment.DEFAULT_EVENING), context
            );
            if (pref.getBoolean(SettingsFragment.EN_DE_CB, false)) {
                SettingsFragment.setNotification(SettingsFragment.CODE_EN_DE, pref.getString(
                        SettingsFragment.EN_DE_TIME, SettingsFragment.DEFAULT_EVENING), context
                );
            }
        }
    }
}
