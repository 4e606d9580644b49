package de.evvadex.barfcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 11 as built: the lite variant locks both reminder screens with the pro notice.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsLiteTest {

    @Test
    public void liteDisablesBothReminderScreens() {
        SettingsFragment settings = RemindersTest.openSettings();
        for (String key : new String[]{SettingsFragment.MN_SCREEN, SettingsFragment.EN_SCREEN}) {
            Preference screen = settings.findPreference(key);
            assertFalse(screen.isEnabled());
            assertEquals(settings.getString(R.string.proNoticeNotifications), screen.getSummary());
        }
    }
}
