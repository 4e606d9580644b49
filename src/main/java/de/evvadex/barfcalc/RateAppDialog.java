package de.evvadex.barfcalc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * This class extends an activity coded as dialog and shows an dialog where the user
 * can decide if he want to support the app by linking to the app-store or not.
 *
 */
public class RateAppDialog extends Activity implements View.OnClickListener {

    SharedPreferences prefs;

    /**
     * Records whether a button handled the dialog. onDestroy reads it to tell a button press from
     * any other way of closing.
     */
    boolean clickedSomething = false;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.rate_app_dialog);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        findViewById(R.id.rateNeverBtn).setOnClickListener(this);
        findViewById(R.id.rateNowBtn).setOnClickListener(this);
        findViewById(R.id.rateLaterBtn).setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        if(!clickedSomething && !isChangingConfigurations()) {
            // Closing without a choice counts as "later". Otherwise the threshold stays at or
            // below the counter, and the dialog would open again on every launch. A rotation
            // recreates the dialog and is no choice.
            onClick(findViewById(R.id.rateLaterBtn));
        }

        super.onDestroy();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onClick(View v) {

        clickedSomething = true;

        switch(v.getId()) {
            case R.id.rateLaterBtn:
                int actualCounter = prefs.getInt(BarfCalcApplication.SETTING_START_COUNTER, 1);
                // Sets the next prompt 10 launches after the stored counter, for example 11
                // becomes 21. commit writes synchronously before finish.
                prefs.edit().putInt(BarfCalcApplication.SETTING_SHOW_RATE_DIALOG_AT, actualCounter + 10).commit();
                finish();
                break;
            case R.id.rateNeverBtn:
                // -1 turns off the MainActivity check for good.
                prefs.edit().putInt(BarfCalcApplication.SETTING_SHOW_RATE_DIALOG_AT, -1).commit();
                finish();
                break;
            case R.id.rateNowBtn:
                prefs.edit().putInt(BarfCalcApplication.SETTING_SHOW_RATE_DIALOG_AT, -1).commit();

                // Tries the store app's market scheme first. If nothing handles it, the catch
                // falls back to the web store page.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                try {
                    startActivityForResult(goToMarket, 1234);
                } catch (ActivityNotFoundException e) {

                    Intent goToBrowserMarket = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName()));

                    startActivityForResult(goToBrowserMarket, 1234);

                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1234 comes only from the store intents above. The dialog closes once the
        // user returns from them.
        if(requestCode == 1234) { finish(); }
        else super.onActivityResult(requestCode, resultCode, data);
    }
}
