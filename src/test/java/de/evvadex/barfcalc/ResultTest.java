/*
 * Drives the result screen under Robolectric. openResult fills the dog form with DogFormTest's
 * helpers and builds ResultActivity from the intent MainActivity starts, so each screen test sees
 * what a real calculation produces. page and text read views out of the pager's fragments, and
 * settleOn moves the pager and runs the main looper until the page change has taken effect, which
 * the orientation and notice checks need. The last test hosts WeekdayPlanFragment alone with a
 * BarfResult computed directly, without the form. SavedDogsTest reuses these static helpers.
 */
package de.evvadex.barfcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import de.evvadex.barfcalc.database.DogData;
import de.evvadex.barfcalc.helper.BarfCalculator;
import de.evvadex.barfcalc.helper.BarfResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The result pages, the help lists, the result menu and the weekday plan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPackageMonitor.class)
public class ResultTest {

    /** Fills the dog form as a user does, taps calculate and opens the result it starts. */
    static ResultActivity openResult(int gender, int age, boolean cereal, String weight) {
        // gender and age are spinner positions, not codes, and weight is typed as text, so the
        // values pass through the same parsing a user's input does.
        MainActivity main = DogFormTest.launch();
        DogFormTest.select(main.genderSpinner, gender);
        DogFormTest.select(main.ageSpinner, age);
        ((CheckBox) main.findViewById(R.id.useCerealBox)).setChecked(cereal);
        DogFormTest.type(main, weight);
        DogFormTest.clickCalculate(main);
        // The intent MainActivity started on calculate carries the dog's data, and building
        // ResultActivity from it hands the activity the same extras it would get on a device.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Dialogs shown while filling the form are cleared, so later dialog checks see only what
        // the result screen shows.
        ShadowDialog.reset();
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    static View page(ResultActivity result, int index) {
        // Fragments come back in the order the manager added them, which the tests take as daily
        // at 0, weekly at 1 and plan at 2; getView is null until a fragment is created, so this
        // works only after setup.
        return result.getSupportFragmentManager().getFragments().get(index).getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Swipes to the page and lets the pager settle there. */
    static void settleOn(ResultActivity result, int page) {
        result.viewPager.setCurrentItem(page, true);
        // Two seconds of looper time lets the animated page change run its posted steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // computeScroll is driven by hand so a scroll still pending after the idle finishes and
        // the pager can report the page as settled; the idle after it runs whatever that report
        // posts.
        result.viewPager.computeScroll();
        result.viewPager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grownDogWithoutCerealGetsSixDayPlan() {
        // Gender 0, age position 3, no cereal, 20 kg.
        ResultActivity result = openResult(0, 3, false, "20");

        View daily = page(result, 0);
        // Worked numbers: 400g is 2% of 20kg; animal part 320g is 80% of it and the plant part 80g
        // the other 20%; muscle 160g is half of 320, rumen 64g is 20% and innards and bones 48g
        // each are 15%; vegetables 60g and fruits 20g split 80g three to one.
        assertEquals("400g", text(daily, R.id.amountValue));
        assertEquals("320g", text(daily, R.id.animalishValue));
        assertEquals("160g", text(daily, R.id.muscleValue));
        assertEquals("64g", text(daily, R.id.rumenValue));
        assertEquals("48g", text(daily, R.id.innardsValue));
        assertEquals("48g", text(daily, R.id.bonesValue));
        assertEquals("80g", text(daily, R.id.vegetableValue));
        assertEquals("60g", text(daily, R.id.vegetablesValue));
        assertEquals("20g", text(daily, R.id.fruitsValue));
        // Without cereal the cereal row is hidden entirely, value and title both, not left showing
        // a zero.
        assertEquals(View.GONE, daily.findViewById(R.id.cerealsValue).getVisibility());
        assertEquals(View.GONE, daily.findViewById(R.id.cerealsTitle).getVisibility());
        assertEquals(View.GONE, daily.findViewById(R.id.sundayfastingText).getVisibility());

        View weekly = page(result, 1);
        // The weekly page multiplies by six days here: 6 × 400g = 2.40kg and 6 × 160g = 0.96kg,
        // and amounts switch to kilograms with two decimals.
        assertEquals("2.40kg", text(weekly, R.id.amountValue));
        assertEquals("0.96kg", text(weekly, R.id.muscleValue));
        // With six feeding days the weekly page shows the Sunday fasting note, and the plan page
        // hides Sunday.
        assertEquals(View.VISIBLE, weekly.findViewById(R.id.sundayfastingText).getVisibility());

        View plan = page(result, 2);
        // Each meal cell lists one food per line, every line ended by CRLF.
        assertEquals("190g Rumen\r\n130g Muscle meat\r\n", text(plan, R.id.monmo1));
        assertEquals(View.GONE, plan.findViewById(R.id.sunmo1).getVisibility());
        assertEquals(View.GONE, plan.findViewById(R.id.sundayTitleView).getVisibility());

        String[] titles = result.getResources().getStringArray(R.array.resultFragmentTitles);
        for (int i = 0; i < 3; i++) assertEquals(titles[i], result.pagerAdapter.getPageTitle(i));
        // AdView.loadAd keeps the request as the view's tag, so this proves the activity loaded an
        // ad into its banner.
        assertTrue(result.findViewById(R.id.adView).getTag() instanceof AdRequest);

        // The plan page asks for landscape and other pages go back to sensor orientation; the
        // switch happens only once the pager has settled.
        settleOn(result, 2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, result.getRequestedOrientation());
        settleOn(result, 1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, result.getRequestedOrientation());
    }

    @Test
    public void puppyWithCerealGetsSevenDayPlanWithCereal() {
        // Gender 1, age position 0, with cereal, 10 kg: 600g is 6% of 10kg, and the plant part
        // 180g is 30% of it, of which cereals take 72g, 40%.
        ResultActivity result = openResult(1, 0, true, "10");

        View daily = page(result, 0);
        assertEquals("600g", text(daily, R.id.amountValue));
        assertEquals("180g", text(daily, R.id.vegetableValue));
        assertEquals("72g", text(daily, R.id.cerealsValue));
        assertEquals(View.VISIBLE, daily.findViewById(R.id.cerealsTitle).getVisibility());

        View weekly = page(result, 1);
        // Seven days here: 7 × 600g = 4.20kg, and no fasting note.
        assertEquals("4.20kg", text(weekly, R.id.amountValue));
        assertEquals(View.GONE, weekly.findViewById(R.id.sundayfastingText).getVisibility());

        View plan = page(result, 2);
        assertEquals("180g Muscle meat\r\n", text(plan, R.id.sunmo1));
        assertEquals(View.VISIBLE, plan.findViewById(R.id.sundayTitleView).getVisibility());
        // Cereal appears as the last line of Tuesday's first meal.
        assertTrue(text(plan, R.id.tuemo1).endsWith("250g Cereals\r\n"));
    }

    @Test
    public void liteShowsSharingNoticeOnceAfterSettling() {
        ResultActivity result = openResult(0, 3, false, "20");
        settleOn(result, 1);
        // Settling on a new page in the lite app shows the sharing notice.
        assertEquals(result.getString(R.string.proNoticeSharing), DogFormTest.latestMessage());
        ShadowDialog.reset();
        settleOn(result, 2);
        // After clearing dialogs, settling on another page shows none, so the notice comes once
        // per screen, not once per page change.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void infoIconsOpenHelpListsThatToggleOneAtATime() {
        ResultActivity result = openResult(0, 3, false, "20");
        page(result, 0).findViewById(R.id.animalishInfoIcon).performClick();
        Intent animalish = shadowOf(result).getNextStartedActivity();
        assertEquals(AnimalishListDialog.class.getName(), animalish.getComponent().getClassName());
        page(result, 0).findViewById(R.id.vegetableInfoIcon).performClick();
        Intent vegetable = shadowOf(result).getNextStartedActivity();
        assertEquals(VegetableListDialog.class.getName(), vegetable.getComponent().getClassName());

        AnimalishListDialog help = Robolectric.buildActivity(AnimalishListDialog.class, animalish).setup().get();
        help.findViewById(R.id.helpMuscleTitle).performClick();
        assertEquals(View.VISIBLE, help.helpMuscleText.getVisibility());
        // The muscle help list has five entries.
        assertEquals(5, help.helpMuscleText.getAdapter().getCount());
        help.findViewById(R.id.helpBonesTitle).performClick();
        // Opening one section closes the one open before, and tapping an open section's title
        // closes it.
        assertEquals(View.GONE, help.helpMuscleText.getVisibility());
        assertEquals(View.VISIBLE, help.helpBonesText.getVisibility());
        help.findViewById(R.id.helpBonesTitle).performClick();
        assertEquals(View.GONE, help.helpBonesText.getVisibility());

        VegetableListDialog plants = Robolectric.buildActivity(VegetableListDialog.class, vegetable).setup().get();
        plants.findViewById(R.id.helpFuitsTitle).performClick();
        assertEquals(View.VISIBLE, plants.helpFruitsText.getVisibility());
        plants.findViewById(R.id.helpCerealsTitle).performClick();
        assertEquals(View.GONE, plants.helpFruitsText.getVisibility());
        assertEquals(View.VISIBLE, plants.helpCerealsText.getVisibility());
    }

    @Test
    public void resultMenuOpensSettingsInfoPolicyAndLiteSavingNotice() {
        ResultActivity result = openResult(0, 3, false, "20");
        ShadowDialog.reset();

        shadowOf(result).clickMenuItem(R.id.actionMenuSettingsResult);
        assertEquals(SettingsActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        shadowOf(result).clickMenuItem(R.id.actionMenuPolicyResult);
        assertEquals(result.getString(R.string.privacypolicy), shadowOf(result).getNextStartedActivity().getDataString());
        shadowOf(result).clickMenuItem(R.id.actionMenuInfoResult);
        DogFormTest.assertLatestIsNoticeWithBooks(result);
        shadowOf(result).clickMenuItem(R.id.actionMenuSaveResult);
        assertEquals(result.getString(R.string.proNoticeSaving), DogFormTest.latestMessage());
    }

    @Test
    public void weekdayPlanListsThatDaysMeals() {
        // Weight is in grams, matching the 20000 that typing "20" stores.
        DogData dog = new DogData(0, null, 20000, 0, 3, 0, 0, 0, false, false);
        BarfResult plan = BarfCalculator.calc(dog);
        Bundle args = new Bundle();
        args.putSerializable(ResultActivity.BARFRESULT, plan);
        // The fragment takes the whole plan plus a weekday index and shows only that day's morning
        // and evening meals.
        args.putInt(ResultActivity.WEEKDAY, 2);
        Fragment fragment = new WeekdayPlanFragment();
        fragment.setArguments(args);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists for the assertions
        // right after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView morning = fragment.getView().findViewById(R.id.morningList);
        ListView evening = fragment.getView().findViewById(R.id.eveningList);
        assertEquals(3, morning.getAdapter().getCount());
        assertEquals(3, evening.getAdapter().getCount());
        View first = morning.getAdapter().getView(0, null, morning);
        assertEquals("Heart", text(first, R.id.foodName));
        assertEquals("50g", text(first, R.id.foodAmount));
        View oil = morning.getAdapter().getView(2, null, morning);
        assertEquals("Oil", text(oil, R.id.foodName));
        // Oil has no amount; its row shows a single space instead.
        assertEquals(" ", text(oil, R.id.foodAmount));
    }
}
