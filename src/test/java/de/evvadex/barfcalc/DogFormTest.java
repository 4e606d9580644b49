/*
 * Drives MainActivity's dog form: which choices show for each gender and age, the weight field's
 * digit limits and range, the extras the calculate button puts into the result intent, the menu
 * items, the first-launch notice and the rate prompt's launch counting. The static helpers are
 * shared with other test classes: launch builds a fresh activity, select and type change inputs as
 * a user would, and the message helpers read the latest AlertDialog. Preferences persist across
 * launches within one test, which the notice and rate tests rely on.
 */
package de.evvadex.barfcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dog form (MainActivity): its choices, the calculate button, the rate prompt and the main
 * menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DogFormTest {

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Runs any work the selection posted to the main looper, such as the item-selected
        // callback, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(MainActivity main, String text) {
        Editable field = main.dogWeightText.getText();
        field.clear();
        // Appending one character at a time makes an input filter judge each keystroke as typing
        // would; a single setText would be one edit that DecimalDigitsInputFilter keeps or drops
        // as a whole.
        for (char c : text.toCharArray()) field.append(c);
    }

    static TextView latestMessageView() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.message);
    }

    static String latestMessage() {
        return latestMessageView().getText().toString();
    }

    /** The latest dialog is the start notice filled with the three books, as HTML with links. */
    static void assertLatestIsNoticeWithBooks(Context context) {
        TextView message = latestMessageView();
        for (int book : new int[]{R.string.bookpuppy, R.string.book, R.string.booksenior}) {
            // The book strings hold HTML while the view shows rendered text, so tags are stripped
            // before comparing; the three URLs show each link became a link span.
            assertTrue(message.getText().toString().contains(context.getString(book).replaceAll("<[^>]*>", "")));
        }
        assertEquals(3, message.getUrls().length);
    }

    @Test
    public void genderAndAgeShowTheirChoices() {
        MainActivity main = launch();

        // Age position 3 shows the activity spinner and the castration box.
        select(main.ageSpinner, 3);
        assertEquals(View.VISIBLE, main.activitySpinner.getVisibility());
        assertEquals(View.VISIBLE, main.isCastratedBox.getVisibility());
        main.isCastratedBox.setChecked(true);

        // Gender 2 shows pregnancy and hides age and castration, and the castration box is
        // expected unticked once hidden.
        select(main.genderSpinner, 2);
        assertEquals(View.VISIBLE, main.pregnancySpinner.getVisibility());
        assertEquals(View.GONE, main.sucklingSpinner.getVisibility());
        assertEquals(View.GONE, main.ageSpinner.getVisibility());
        assertEquals(View.GONE, main.isCastratedBox.getVisibility());
        assertFalse(main.isCastratedBox.isChecked());

        select(main.genderSpinner, 3);
        assertEquals(View.VISIBLE, main.sucklingSpinner.getVisibility());
        assertEquals(View.GONE, main.pregnancySpinner.getVisibility());

        select(main.genderSpinner, 1);
        assertEquals(View.VISIBLE, main.ageSpinner.getVisibility());
        assertEquals(View.VISIBLE, main.isCastratedBox.getVisibility());

        // Age 0 hides activity and castration again.
        select(main.ageSpinner, 0);
        assertEquals(View.GONE, main.activitySpinner.getVisibility());
        assertEquals(View.GONE, main.isCastratedBox.getVisibility());

        // Calling onNothingSelected directly is expected to restore the plain form: suckling
        // hidden, age shown.
        main.onNothingSelected(main.genderSpinner);
        assertEquals(View.GONE, main.sucklingSpinner.getVisibility());
        assertEquals(View.VISIBLE, main.ageSpinner.getVisibility());
    }

    @Test
    public void weightTakesThreeDigitsBeforeAndTwoAfterThePoint() {
        MainActivity main = launch();
        // Traced through the filter with 3 and 2 digits: 1, 2 and 3 pass, 4 would make four digits
        // and is dropped, then ., 5 and 6 pass and 7 would be a third decimal, leaving 123.56.
        type(main, "1234.567");
        assertEquals("123.56", main.dogWeightText.getText().toString());
        // The second point would make ".5." unmatchable, so it is dropped.
        type(main, ".5.");
        assertEquals(".5", main.dogWeightText.getText().toString());
    }

    @Test
    public void calculateOpensResultWithTheFormValues() {
        MainActivity main = launch();
        select(main.ageSpinner, 4);
        select(main.activitySpinner, 2);
        main.isCastratedBox.setChecked(true);
        type(main, "12.5");

        main.findViewById(R.id.useCerealBox).performClick();
        clickCalculate(main);

        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // The typed 12.5 is expected in grams, 12500, with gender left at position 0.
        assertEquals(12500, result.getIntExtra(MainActivity.WEIGHT, 0));
        assertEquals(0, result.getIntExtra(MainActivity.GENDER, -1));
        assertEquals(4, result.getIntExtra(MainActivity.AGE, -1));
        assertEquals(2, result.getIntExtra(MainActivity.ACTIVITY, -1));
        assertTrue(result.getBooleanExtra(MainActivity.CEREAL, false));
        assertTrue(result.getBooleanExtra(MainActivity.CASTRATED, false));
    }

    static void clickCalculate(MainActivity main) {
        // The button is found by its visible text within the whole window, and the first match is
        // clicked.
        View root = main.findViewById(R.id.dogWeightTextField).getRootView();
        java.util.ArrayList<View> buttons = new java.util.ArrayList<>();
        root.findViewsWithText(buttons, main.getString(R.string.calculate), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    @Test
    public void weightOutsideOneTo120ShowsErrorAndStays() {
        MainActivity main = launch();
        // Empty and 0.99 fall below the range and 120.01 above it; 120 passes, so the upper bound
        // is inclusive, and no activity starts while an error shows.
        String[][] cases = {{"", "weightMessageLt"}, {"0.99", "weightMessageLt"}, {"120.01", "weightMessageGt"}};
        for (String[] c : cases) {
            type(main, c[0]);
            clickCalculate(main);
            int message = c[1].equals("weightMessageLt") ? R.string.weightMessageLt : R.string.weightMessageGt;
            assertEquals(main.getString(message), latestMessage());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        type(main, "120");
        clickCalculate(main);
        assertEquals(ResultActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensSettingsInfoPolicyAndLiteNotices() {
        MainActivity main = launch();
        // Clears the first-launch notice so the dialogs checked below come from the menu.
        ShadowDialog.reset();

        // lite: both reminder screens locked with the pro notice
        shadowOf(main).clickMenuItem(R.id.actionMenuSettingsMain);
        SettingsActivity settings = AdditionalsTest.next(main, SettingsActivity.class);
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        for (String key : new String[]{SettingsFragment.MN_SCREEN, SettingsFragment.EN_SCREEN}) {
            assertFalse(fragment.findPreference(key).isEnabled());
            assertEquals(main.getString(R.string.proNoticeNotifications), fragment.findPreference(key).getSummary());
        }

        shadowOf(main).clickMenuItem(R.id.actionMenuPolicyMain);
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // The privacy policy opens as a view intent for the address kept in a string resource.
        assertEquals(main.getString(R.string.privacypolicy), policy.getDataString());

        shadowOf(main).clickMenuItem(R.id.actionMenuInfoMain);
        assertLatestIsNoticeWithBooks(main);

        // Loading saved dogs is locked in lite as well: a notice shows and no screen opens.
        shadowOf(main).clickMenuItem(R.id.actionMenuLoadMain);
        assertEquals(main.getString(R.string.proNoticeSaving), latestMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noticeShowsOnlyOnFirstLaunch() {
        // The first launch shows the notice; the second, with the stored preference kept, shows
        // none.
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.reset();
        launch();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void rateDialogOpensOnTheTenthLaunchAndLaterMovesItTenOn() {
        for (int launchNo = 1; launchNo < 10; launchNo++) {
            assertNull(shadowOf(launch()).getNextStartedActivity());
        }
        MainActivity tenth = launch();
        Intent rate = shadowOf(tenth).getNextStartedActivity();
        assertEquals(RateAppDialog.class.getName(), rate.getComponent().getClassName());

        // Closing without a choice counts as later
        Robolectric.buildActivity(RateAppDialog.class, rate).setup().destroy();
        // Dismissing on launch ten stores 21, so launches 11 to 20 stay quiet and the 21st prompts
        // again.
        assertEquals(21, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt(BarfCalcApplication.SETTING_SHOW_RATE_DIALOG_AT, 0));
        for (int launchNo = 11; launchNo < 21; launchNo++) {
            assertNull(shadowOf(launch()).getNextStartedActivity());
        }
        assertEquals(RateAppDialog.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateNowOpensTheStoreAndNeverStopsThePrompt() {
        RateAppDialog dialog = Robolectric.buildActivity(RateAppDialog.class).setup().get();
        dialog.findViewById(R.id.rateNowBtn).performClick();
        Intent store = shadowOf(dialog).getNextStartedActivity();
        // Rate now opens the store listing for the lite package.
        assertEquals("market://details?id=de.evvadex.barfcalc.lite", store.getDataString());

        dialog = Robolectric.buildActivity(RateAppDialog.class).setup().get();
        dialog.findViewById(R.id.rateNeverBtn).performClick();
        assertTrue(dialog.isFinishing());
        // Rate never finishes the dialog and stores -1 as the threshold.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(dialog)
                .getInt(BarfCalcApplication.SETTING_SHOW_RATE_DIALOG_AT, 0));
    }
}
