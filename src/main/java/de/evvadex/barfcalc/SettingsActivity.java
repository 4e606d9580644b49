package de.evvadex.barfcalc;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the SettingsFragment, opened from the settings item of the main and the result menu.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }
}
