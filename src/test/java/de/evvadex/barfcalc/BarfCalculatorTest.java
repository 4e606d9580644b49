/*
 * Checks BarfCalculator.calc against hand-worked numbers: the daily amount from weight and the
 * dog's choices, its split into food shares with and without cereal, the rounding of portions into
 * each day's morning and evening lists, Sunday meals and where additionals go. Plans are indexed
 * with Monday as 0, so 1 is Tuesday, 4 Friday and 6 Sunday. Each day is a list of
 * ResourceToLongObj whose r names the food and whose a holds its grams.
 */
package de.evvadex.barfcalc;

import static de.evvadex.barfcalc.helper.BarfCalculator.calc;
import static org.junit.Assert.assertEquals;

import android.support.v4.util.SimpleArrayMap;

import de.evvadex.barfcalc.database.DogsAdditional;
import de.evvadex.barfcalc.helper.BarfCalculator;
import de.evvadex.barfcalc.helper.BarfCalculator.ResourceToLongObj;
import de.evvadex.barfcalc.helper.BarfResult;
import de.evvadex.barfcalc.database.DogData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The rules the result pages and reminders rest on: multipliers, shares, rounding, Sunday and the
 * additionals' weekdays.
 */
@RunWith(RobolectricTestRunner.class)
public class BarfCalculatorTest {

    @Test
    public void multipliersFollowAgeActivityCastrationPregnancyAndSuckling() {
        // growing ages use fixed shares and ignore activity and castration
        assertEquals(600, calc(0, 10000, false, true, 3, 0, 0, 0).amount, 1e-9);
        // 10 kg gives 600, 500 and 400 g, that is 6, 5 and 4 percent, whatever the castration and
        // activity values.
        assertEquals(500, calc(1, 10000, false, false, 3, 1, 0, 0).amount, 1e-9);
        assertEquals(400, calc(2, 10000, false, true, 0, 0, 0, 0).amount, 1e-9);
        // grown: 2 percent times activity, castrated 80 percent
        assertEquals(400, calc(3, 20000, false, false, 0, 0, 0, 0).amount, 1e-9);
        // 20 kg at 2 percent is 400; activity 1, 2 and 3 give 2.5, 3 and 4 percent, and castration
        // turns 800 into 640 at 0.8.
        assertEquals(500, calc(3, 20000, false, false, 1, 0, 0, 0).amount, 1e-9);
        assertEquals(600, calc(4, 20000, false, false, 2, 1, 0, 0).amount, 1e-9);
        assertEquals(640, calc(3, 20000, false, true, 3, 0, 0, 0).amount, 1e-9);
        // pregnant and suckling ignore the age choice
        assertEquals(520, calc(0, 20000, false, false, 0, 2, 2, 0).amount, 1e-9);
        // Against the 400 g base, 440 is 1.1 times, and suckling values 1, 2 and 7 give 3, 2.5 and
        // 1.5 times.
        assertEquals(440, calc(3, 20000, false, false, 0, 2, 0, 0).amount, 1e-9);
        assertEquals(1200, calc(3, 20000, false, false, 2, 3, 0, 1).amount, 1e-9);
        assertEquals(1000, calc(3, 20000, false, false, 0, 3, 0, 2).amount, 1e-9);
        assertEquals(600, calc(3, 20000, false, false, 0, 3, 0, 7).amount, 1e-9);
    }

    @Test
    public void sharesWithAndWithoutCereal() {
        BarfResult without = calc(3, 20000, false, false, 0, 0, 0, 0);
        // Without cereal 80 of the 400 g is plant food, split 60 vegetables to 20 fruit; of the
        // 320 g animal part rumen takes 64 and bones 48.
        assertEquals(80, without.vegetable, 1e-9);
        assertEquals(60, without.vegetables, 1e-9);
        assertEquals(20, without.fruits, 1e-9);
        assertEquals(0, without.cereal, 1e-9);
        assertEquals(64, without.rumen, 1e-9);
        assertEquals(48, without.bones, 1e-9);

        BarfResult with = calc(3, 20000, true, false, 0, 0, 0, 0);
        // With cereal plant food rises to 120 and animal falls to 280; plants split 48, 24 and 48
        // cereal, animal 140 muscle, 42 rumen, 42 innards and 56 bones.
        assertEquals(120, with.vegetable, 1e-9);
        assertEquals(280, with.animalish, 1e-9);
        assertEquals(48, with.vegetables, 1e-9);
        assertEquals(24, with.fruits, 1e-9);
        assertEquals(48, with.cereal, 1e-9);
        assertEquals(140, with.muscle, 1e-9);
        assertEquals(42, with.rumen, 1e-9);
        assertEquals(42, with.innards, 1e-9);
        assertEquals(56, with.bones, 1e-9);
        // cereal: Tuesday morning gets half the week, Friday evening the rest
        assertEquals(140, with.dailyCereals);
        assertEquals(last(with.evening.get(4)).a, 140);
        assertEquals(R.string.cereals, last(with.morning.get(1)).r);
    }

    static ResourceToLongObj last(ArrayList<ResourceToLongObj> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void portionsRoundDownToFiftiesOrTensAndTheRestGoesLater() {
        // rumen 128 g a day: 384 for Monday rounds to 350, Friday gets 768 - 350 = 418 as 410
        BarfResult big = calc(3, 40000, false, false, 0, 0, 0, 0);
        assertEquals(350, big.dailyRumen);
        // 128 is 20 percent of the 640 g animal part for 40 kg; the 350 shows that amounts of 250
        // and above round down to fifties.
        assertEquals(410, big.evening.get(4).get(0).a);
        // under 250 rounds to tens: rumen 64 gives 192 as 190, Friday 384 - 190 = 194 as 190
        BarfResult small = calc(3, 20000, false, false, 0, 0, 0, 0);
        assertEquals(190, small.dailyRumen);
        assertEquals(190, small.evening.get(4).get(0).a);
        // Monday evening heart is two innards portions
        assertEquals(small.dailyInnards * 2, small.evening.get(0).get(0).a);
    }

    static long week(BarfResult result, int... foods) {
        long sum = 0;
        // Sums, over both meals and every day, the grams of the items whose resource id is one of
        // the given foods.
        for (ArrayList<ArrayList<ResourceToLongObj>> meals : java.util.Arrays.asList(result.morning, result.evening))
            for (ArrayList<ResourceToLongObj> day : meals)
                for (ResourceToLongObj item : day)
                    for (int food : foods) if (item.r == food) sum += item.a;
        return sum;
    }

    @Test
    public void thePlansPortionsAddUpToTheWeeksAmount() {
        for (BarfResult result : new BarfResult[]{calc(3, 20000, false, false, 0, 0, 0, 0), calc(0, 10000, true, false, 0, 1, 0, 0)}) {
            int days = result.morning.size();
            double[][] foods = {{result.rumen, R.string.rumen}, {result.muscle, R.string.muscle}, {result.bones, R.string.bones},
                    {result.vegetables, R.string.vegetables}, {result.fruits, R.string.fruits}, {result.cereal, R.string.cereals}};
            for (double[] food : foods) {
                // The 10 g tolerance allows for portions rounded down to tens or fifties with the
                // remainder handed to a later meal.
                assertEquals(food[0] * days, week(result, (int) food[1]), 10);
            }
            // heart counts as innards
            assertEquals(result.innards * days, week(result, R.string.innards, R.string.heart), 10);
        }
    }

    @Test
    public void onlyGrowingDogsAreFedOnSunday() {
        BarfResult puppy = calc(2, 10000, false, false, 0, 0, 0, 0);
        // Index 6 is Sunday: muscle opens the morning and the evening holds two items.
        assertEquals(7, puppy.morning.size());
        assertEquals(7, puppy.evening.size());
        assertEquals(R.string.muscle, puppy.morning.get(6).get(0).r);
        assertEquals(2, puppy.evening.get(6).size());
        // muscle 160 g a day: eight portions of 140, Friday gets 1120 - 7 * 140
        assertEquals(140, puppy.dailyMuscle);
        assertEquals(140, puppy.morning.get(4).get(1).a);

        BarfResult grown = calc(3, 20000, false, false, 0, 0, 0, 0);
        assertEquals(6, grown.morning.size());
        assertEquals(6, grown.evening.size());
    }

    @Test
    public void additionalsGoOnTheirWeekdaysAndMeal() {
        SimpleArrayMap<Integer, DogsAdditional> extras = new SimpleArrayMap<>();
        extras.put(1, new DogsAdditional(1, 0, "Salmon oil", 5, "ml", DogsAdditional.ALLDAYS, true));
        extras.put(2, new DogsAdditional(2, 0, "Yoghurt", 2.5, "g", DogsAdditional.MONDAY | DogsAdditional.SATURDAY, false));
        BarfResult result = BarfCalculator.calc(new DogData(0, null, 10000, 0, 0, 0, 0, 0, false, false), extras);

        // This plan has a Sunday, as index 6 is read, yet the daily oil is expected only on days 0
        // to 5; the yoghurt lands on Monday and Saturday mornings, and food items leave altText
        // null.
        for (int day = 0; day < 6; day++) {
            assertEquals("Salmon oil", last(result.evening.get(day)).altText);
            assertEquals("5ml", last(result.evening.get(day)).altAmount);
        }
        assertEquals("Yoghurt", last(result.morning.get(0)).altText);
        assertEquals("Yoghurt", last(result.morning.get(5)).altText);
        assertEquals(null, last(result.morning.get(2)).altText);
        assertEquals(null, last(result.evening.get(6)).altText);
    }
}
