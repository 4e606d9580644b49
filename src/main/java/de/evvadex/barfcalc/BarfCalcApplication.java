/*
 * Application class holding shared setting keys, the default for the rate dialog and the request
 * codes for the additional editor. isLiteVersion treats any package name containing "lite", in any
 * case, as lite and caches that answer.
 */
package de.evvadex.barfcalc;

import android.app.Application;

public class BarfCalcApplication extends Application {

    public static final String SETTING_START_COUNTER = "startCounter";
    public static final String SETTING_SHOW_RATE_DIALOG_AT = "showRateDialogAt";
    public static final int DEFAULT_SHOW_RATE_DIALOG_AT = 10;
    public static final int REQUEST_ADDITIONAL_ADD = 1;
    public static final int REQUEST_ADDITIONAL_EDIT = 2;
    private boolean isLite = false;
    private boolean checkedLite = false;

    public BarfCalcApplication() {
    }

    public boolean isLiteVersion()
    {
        if (checkedLite) return isLite;
        else
        {
            isLite = getPackageName().toLowerCase().contains("lite");
            checkedLite = true;
            return isLite;
        }
    }
}
