/*
 * Turns a dog's weight and traits into a daily food amount, splits it into plant and animal
 * shares, and lays those out as a week of morning and evening meal lists. calc(DogData) forwards
 * to the eight-argument calc, which computes the shares, creates one list per day and time of day,
 * then fills them through calcDaysWithoutCereal and, when cereal is used, calcDaysWithCereal. The
 * overload with additionals then appends the extra items. Weekly totals are cut into portions by
 * roundDownToFifties, and the last slot of each food takes the rest through roundRest.
 */
package de.evvadex.barfcalc.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.SimpleArrayMap;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import de.evvadex.barfcalc.R;
import de.evvadex.barfcalc.database.DogData;
import de.evvadex.barfcalc.database.DogsAdditional;

import java.io.Serializable;
import java.util.ArrayList;

public class BarfCalculator {

    public static final String OK = "OK";

    /**
     * Builds the base plan first, then adds each additional to the morning or evening list of
     * every day whose bit is set, using its own name and amount text. For example, weekdays 5
     * lands in Monday (index 0) and Wednesday (index 2); no bit maps to index 6, so Sunday lists
     * never get additionals.
     */
    public static BarfResult calc(DogData dogData, SimpleArrayMap<Integer, DogsAdditional> additions) {
        BarfResult result = calc(dogData);
        for (int i = 0; i < additions.size(); i++) {
            DogsAdditional add = additions.valueAt(i);
            ArrayList<ArrayList<ResourceToLongObj>> mealsList;
            if (add.evening) {
                mealsList = result.evening;
            } else {
                mealsList = result.morning;
            }
            if ((add.weekdays & DogsAdditional.MONDAY) > 0) {
                mealsList.get(0).add(new ResourceToLongObj(add.name, add.getAmountText()));
            }
            if ((add.weekdays & DogsAdditional.TUESDAY) > 0) {
                mealsList.get(1).add(new ResourceToLongObj(add.name, add.getAmountText()));
            }
            if ((add.weekdays & DogsAdditional.WEDNESDAY) > 0) {
                mealsList.get(2).add(new ResourceToLongObj(add.name, add.getAmountText()));
            }
            if ((add.weekdays & DogsAdditional.THURSDAY) > 0) {
                mealsList.get(3).add(new ResourceToLongObj(add.name, add.getAmountText()));
            }
            if ((add.weekdays & DogsAdditional.FRIDAY) > 0) {
                mealsList.get(4).add(new ResourceToLongObj(add.name, add.getAmountText()));
            }
            if ((add.weekdays & DogsAdditional.SATURDAY) > 0) {
                mealsList.get(5).add(new ResourceToLongObj(add.name, add.getAmountText()));
            }
        }
        return result;

    }

    public static BarfResult calc(DogData dogData) {
    /*

        Parameterreihenfolge
        Alter, Gewicht, mitGetreide, Kastriert
        aktivität [0-3], geschlecht [0-3],Schwangerschaft [0-2], Säugezeit [0-2]
    */
        return calc(dogData.age, dogData.weight, dogData.useCereal, dogData.isCastrated, dogData.activity, dogData.gender, dogData.pregnancy, dogData.suckling);
    }

    /**
     * The daily amount is weight times getAgeMultiplier: gender 0, age 3 and activity 1 give 0.02
     * * 1.25 = 0.025, so weight 20000 gives 500.
     */
    public static BarfResult calc(int age, int weight, Boolean useCereal, Boolean isCastrated, int activity, int gender, int pregnancy, int suckling) {
        BarfResult result = new BarfResult(); // für den Rückgabewert

        //Tagesberechnung
        double calcResult = getAgeMultiplier(age, activity, gender, pregnancy, suckling) * weight;

        // Castration lowers the amount by a fifth only when age is above 2, so 500 becomes 400;
        // for ages up to 2 the flag has no effect.
        if (age > 2) {
            calcResult *= isCastrated ? 0.8 : 1.0;
        }

        // Tagesverteilung
        result.amount = calcResult;
        // Without cereal an amount of 500 splits into 100 plant and 400 animal, and the plant part
        // into 75 vegetables and 25 fruits. With cereal it splits into 150 and 350, then 60
        // vegetables, 30 fruits and 60 cereal; either way the shares add up to the amount.
        result.vegetable = useCereal ? result.amount * 0.3 : result.amount * 0.2;
        result.animalish = useCereal ? result.amount * 0.7 : result.amount * 0.8;
        result.vegetables = useCereal ? result.vegetable * 0.4 : result.vegetable * 0.75;
        result.fruits = useCereal ? result.vegetable * 0.2 : result.vegetable * 0.25;
        result.cereal = useCereal ? result.vegetable * 0.4 : 0;

        // Fleischverteilung
        result.muscle = result.animalish * 0.5;
        // Meat splits into 50% muscle and 15% innards, with rumen and bones at 20/15 without
        // cereal or 15/20 with it; 400 animal without cereal gives 200, 60, 80 and 60.
        result.rumen = useCereal ? result.animalish * 0.15 : result.animalish * 0.2;
        result.innards = result.animalish * 0.15;
        result.bones = useCereal ? result.animalish * 0.2 : result.animalish * 0.15;

        // Index 0 to 5 stands for Monday to Saturday; these lists must exist before the calcDays
        // methods and the additionals call get on them.
        result.morning.add(new ArrayList<ResourceToLongObj>());
        result.morning.add(new ArrayList<ResourceToLongObj>());
        result.morning.add(new ArrayList<ResourceToLongObj>());
        result.morning.add(new ArrayList<ResourceToLongObj>());
        result.morning.add(new ArrayList<ResourceToLongObj>());
        result.morning.add(new ArrayList<ResourceToLongObj>());

        result.evening.add(new ArrayList<ResourceToLongObj>());
        result.evening.add(new ArrayList<ResourceToLongObj>());
        result.evening.add(new ArrayList<ResourceToLongObj>());
        result.evening.add(new ArrayList<ResourceToLongObj>());
        result.evening.add(new ArrayList<ResourceToLongObj>());
        result.evening.add(new ArrayList<ResourceToLongObj>());

        // A seventh (Sunday) list exists only for age 2 or below, matching calcDaysWithoutCereal,
        // which fills index 6 only in that case.
        if (age <= 2) {
            result.morning.add(new ArrayList<ResourceToLongObj>());
            result.evening.add(new ArrayList<ResourceToLongObj>());
        }

        // Runs before the cereal step, so cereal is appended after the other Tuesday morning and
        // Friday evening items.
        calcDaysWithoutCereal(result, age > 2);
        //Berechnung der Getreidetage
        if (useCereal) {
            calcDaysWithCereal(result, age > 2);
        }
        Log.d("BARFRESULT", result.toString());
        return result;
    }

    /**
     * Cereal is split over Tuesday morning and Friday evening, with a rounded portion first and
     * then the rest. Example: cereal 40 and dayTimes 6 give 40 * 6 / 2 = 120 for Tuesday and 40 *
     * 6 - 120 = 120 for Friday.
     */
    private static void calcDaysWithCereal(BarfResult result, boolean dogIsOld) {
        int dayTimes;
        if (dogIsOld) {
            dayTimes = 6;
        } else {
            dayTimes = 7;
        }

        // For age up to 2 the week has seven days, so cereal 60 gives 60 * 7 / 2 = 210 on Tuesday
        // morning and 420 - 210 = 210 on Friday evening.
        result.dailyCereals = roundDownToFifties(result.cereal * dayTimes / 2.);

        result.morning.get(1).add(new ResourceToLongObj(R.string.cereals, result.dailyCereals));
        result.evening.get(4).add(new ResourceToLongObj(R.string.cereals,
                roundRest(result.cereal, result.dailyCereals, 2, dayTimes)));
    }

    /**
     * Age above 2 plans six days, seven muscle portions and two rumen and bone portions; otherwise
     * it plans seven days, eight muscle portions and three rumen and bone portions. Each daily
     * portion is the weekly total (share times days) divided by its portion count and rounded
     * down, and one slot per food takes the remainder. Oil, seaweed and egg are listed with amount
     * 0.
     */
    private static void calcDaysWithoutCereal(BarfResult result, boolean dogIsOld) {
        int dayTimes, muscleTimes, weekTimes;
        if (dogIsOld) {
            dayTimes = 6;
            muscleTimes = 7;
            weekTimes = 2;
        } else {
            dayTimes = 7;
            muscleTimes = 8;
            weekTimes = 3;
        }
        // Rumen 80 over seven days in three portions: 560 / 3 = 186.67 rounds to 180, served
        // Monday and Sunday, and the Friday remainder is 560 - 2 * 180 = 200.
        result.dailyRumen = roundDownToFifties(result.rumen * dayTimes / weekTimes);
        result.dailyMuscle = roundDownToFifties(result.muscle * dayTimes / muscleTimes);
        result.dailyInnards = roundDownToFifties(result.innards * dayTimes / 5.);
        result.dailyVegetables = roundDownToFifties(result.vegetables * dayTimes / 6.);
        result.dailyBones = roundDownToFifties(result.bones * dayTimes / weekTimes);
        result.dailyFruits = roundDownToFifties(result.fruits * dayTimes / 2.);

        // Monday
        result.morning.get(0).add(new ResourceToLongObj(R.string.rumen, result.dailyRumen));
        result.morning.get(0).add(new ResourceToLongObj(R.string.muscle, result.dailyMuscle));
        // Heart here counts as two innards portions, which with Tuesday, Wednesday and the
        // Thursday remainder makes the five portions behind divider 5.
        result.evening.get(0).add(new ResourceToLongObj(R.string.heart, result.dailyInnards * 2));
        result.evening.get(0).add(new ResourceToLongObj(R.string.muscle, result.dailyMuscle));

        // Tuesday
        result.morning.get(1).add(new ResourceToLongObj(R.string.heart, result.dailyInnards));
        result.morning.get(1).add(new ResourceToLongObj(R.string.vegetables, result.dailyVegetables));
        result.morning.get(1).add(new ResourceToLongObj(R.string.oil, 0));
        result.evening.get(1).add(new ResourceToLongObj(R.string.bones, result.dailyBones));
        result.evening.get(1).add(new ResourceToLongObj(R.string.muscle, result.dailyMuscle));
        result.evening.get(1).add(new ResourceToLongObj(R.string.seaweed, 0));

        // Wednesday
        result.morning.get(2).add(new ResourceToLongObj(R.string.fruits, result.dailyFruits));
        result.morning.get(2).add(new ResourceToLongObj(R.string.muscle, result.dailyMuscle));
        result.morning.get(2).add(new ResourceToLongObj(R.string.seaweed, 0));
        result.evening.get(2).add(new ResourceToLongObj(R.string.innards, result.dailyInnards));
        result.evening.get(2).add(new ResourceToLongObj(R.string.muscle, result.dailyMuscle));
        result.evening.get(2).add(new ResourceToLongObj(R.string.egg, 0));

        // Thursday
        result.morning.get(3).add(new ResourceToLongObj(R.string.innards,
                roundRest(result.innards, result.dailyInnards, 5, dayTimes)));
        result.morning.get(3).add(new ResourceToLongObj(R.string.vegetables, result.dailyVegetables));
        result.morning.get(3).add(new ResourceToLongObj(R.string.oil, 0));
        result.evening.get(3).add(new ResourceToLongObj(R.string.bones,
                roundRest(result.bones, result.dailyBones, weekTimes, dayTimes)));
        result.evening.get(3).add(new ResourceToLongObj(R.string.muscle, result.dailyMuscle));

        // Friday
        result.morning.get(4).add(new ResourceToLongObj(R.string.vegetables, result.dailyVegetables));
        result.morning.get(4).add(new ResourceToLongObj(R.string.muscle,
                roundRest(result.muscle, result.dailyMuscle, muscleTimes, dayTimes)));
        result.morning.get(4).add(new ResourceToLongObj(R.string.oil, 0));
        result.evening.get(4).add(new ResourceToLongObj(R.string.rumen,
                roundRest(result.rumen, result.dailyRumen, weekTimes, dayTimes)));
        result.evening.get(4).add(new ResourceToLongObj(R.string.seaweed, 0));

        // Saturday
        result.morning.get(5).add(new ResourceToLongObj(R.string.fruits,
                roundRest(result.fruits, result.dailyFruits, 2, dayTimes)));
        result.morning.get(5).add(new ResourceToLongObj(R.string.vegetables, result.dailyVegetables));
        // The remainder subtracts four daily vegetable portions, those of Tuesday, Thursday,
        // Friday and Saturday morning.
        result.evening.get(5).add(new ResourceToLongObj(R.string.vegetables,
                roundRest(result.vegetables, result.dailyVegetables, 5, dayTimes)));
        result.evening.get(5).add(new ResourceToLongObj(R.string.oil, 0));
        result.evening.get(5).add(new ResourceToLongObj(R.string.egg, 0));

        if (!dogIsOld) {
            // Sunday
            result.morning.get(6).add(new ResourceToLongObj(R.string.muscle, result.dailyMuscle));
            result.evening.get(6).add(new ResourceToLongObj(R.string.rumen, result.dailyRumen));
            result.evening.get(6).add(new ResourceToLongObj(R.string.bones, result.dailyBones));
        }
    }

    /**
     * Returns the weekly total (the share truncated to a whole number, times days) minus (divider
     * - 1) daily portions, rounded down to a multiple of 10 when non-negative. Share 52.5, daily
     * 70, divider 2 and times 6 give 52 * 6 - 70 = 242, returned as 240.
     */
    private static long roundRest(double dailyRest, long round, int divider, int times) {
        long amount = ((long) dailyRest) * times - round * (divider - 1);
        return (amount - amount % 10);
    }

    /**
     * Floors the input and rounds down to a multiple of 50, falling back to a multiple of 10 when
     * that result is below 250: 437.5 gives 400, while 186.67 gives 180 because 150 is below 250.
     */
    private static long roundDownToFifties(double input) {
        long res = (long) Math.floor(input);
        long result = (res - res % 50);
        if (result < 250) {
            result = (res - res % 10);
        }
        return result;
    }

    public static void showDialog(Context context, int msg, int title) {
        showDialog(context, msg, title, false);
    }

    /**
     * With books set, the message resource is a format string filled with three book strings and
     * parsed as HTML. The message view is looked up only after show(), when the dialog's views
     * exist, so its links become clickable.
     */
    public static void showDialog(Context context, int msg, int title, boolean books) {
        // show it
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
        dlgAlert.setTitle(title).setPositiveButton("OK", null);
        if (books) {
            Resources res = context.getResources();
            String message = String.format(res.getString(msg), res.getString(R.string.bookpuppy), res.getString(R.string.book), res.getString(R.string.booksenior));
            dlgAlert.setMessage(Html.fromHtml(message));
            AlertDialog dlg = dlgAlert.show();
            ((TextView) dlg.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        } else dlgAlert.setMessage(msg).create().show();
    }

    /**
     * Genders 0 and 1 use fixed factors 0.06, 0.05 and 0.04 for ages 0 to 2 and ignore activity.
     * Any other age, and every other gender, starts from 0.02 times the activity factor. Gender 2
     * also multiplies by 1.1 plus pregnancy / 10 (1.3 for pregnancy 2). Gender 3 multiplies by
     * 1.5, 2 or 2.5 for suckling 0, 1 or 2, and by 1.5 for any other value.
     */
    private static double getAgeMultiplier(int age, int activity, int gender, int pregnancy, int suckling) {
        double cAge = 0.02, cActivity, cPregnancy, cSuckling;
        switch (gender) {
            case 0:
            case 1:
                switch (age) {
                    case 0:
                        cAge = 0.06;
                        break;
                    case 1:
                        cAge = 0.05;
                        break;
                    case 2:
                        cAge = 0.04;
                        break;
                    default:
                        cActivity = getActivityMultiplier(activity);
                        cAge *= cActivity;
                }
                break;
            case 2:
                cActivity = getActivityMultiplier(activity);
                cPregnancy = 1.1 + (double) pregnancy / 10;
                cAge *= cActivity;
                cAge *= cPregnancy;
                break;
            case 3:
                cActivity = getActivityMultiplier(activity);

                switch (suckling) {
                    case 0:
                        cSuckling = 1.5;
                        cAge *= cActivity;
                        cAge *= cSuckling;
                        break;
                    case 1:
                        cSuckling = 2;
                        cAge *= cActivity;
                        cAge *= cSuckling;
                        break;
                    case 2:
                        cSuckling = 2.5;
                        cAge *= cActivity;
                        cAge *= cSuckling;
                        break;
                    default:
                        cSuckling = 1.5;
                        cAge *= cActivity;
                        cAge *= cSuckling;
                        break;
                }
                break;
            default:
                cActivity = getActivityMultiplier(activity);
                cAge *= cActivity;
                break;
        }
        return cAge;
    }

    /**
     * Activity 1, 2 and 3 give 1.25, 1.5 and 2.0; 0 and any other value, including -1, give 1.0.
     */
    private static double getActivityMultiplier(int activity) {
        double cActivity;
        switch (activity) {
            case 1:
                cActivity = 1.25;
                break;
            case 2:
                cActivity = 1.5;
                break;
            case 3:
                cActivity = 2.0;
                break;
            default:
                cActivity = 1.0;
        }
        return cActivity;
    }

    /**
     * Meal entry: computed items carry a string resource id in r and an amount in a, while
     * additionals carry their name and preformatted amount text in altText and altAmount, leaving
     * r and a at 0.
     */
    public static class ResourceToLongObj implements Serializable {
        public int r;
        public long a;
        public String altText;
        public String altAmount;

        public ResourceToLongObj(int resId, long amount) {
            r = resId;
            a = amount;
        }

        public ResourceToLongObj(String altText, String altAmount) {
            this.altText = altText;
            this.altAmount = altAmount;
        }

        @Override
        public String toString() {
            return "ResourceToLongObj{" +
                    "r=" + r +
                    ", a=" + a +
                    ", altText='" + altText + '\'' +
                    ", altAmount='" + altAmount + '\'' +
                    '}';
        }
    }
}
