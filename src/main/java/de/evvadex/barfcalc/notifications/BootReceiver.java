package de.evvadex.barfcalc.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.evvadex.barfcalc.SettingsFragment;

/**
 * Re-registers the notifications that are switched on in the saved settings. The codes must match
 * what NotificationReceiver checks: 1111/1112 for morning and 2222/2223 for evening.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.getBoolean("morningNotificationCb", false)) {
            SettingsFragment.setNotification(1111, pref.getString("morningNotificationTime", "07:00"), context);

            // A defrost reminder is only set when its main notification is also enabled.
            if (pref.getBoolean("morningDefrostNotificationCb", false)) {
                SettingsFragment.setNotification(1112, pref.getString("morningDefrostNotificationTime", "07:00"), context);
            }
        }
        if (pref.getBoolean("eveningNotificationCb", false)) {
            SettingsFragment.setNotification(
                    2222, pref.getString("eveningNotificationTime", "19:00"), context
            );
            if (pref.getBoolean("eveningDefrostNotificationCb", false)) {
                SettingsFragment.setNotification(2223, pref.getString(
                        "eveningDefrostNotificationTime", "19:00"), context
                );
            }
        }
    }
}
