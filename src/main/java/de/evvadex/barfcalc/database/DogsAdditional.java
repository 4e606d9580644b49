/*
 * Serializable extra food item tied to a dog by dogId and scheduled by a weekday bitmask and a
 * morning or evening flag. DbHandler maps it to and from its table, and BarfCalculator.calc
 * appends it to the matching day lists. The two text methods format it for display.
 */
package de.evvadex.barfcalc.database;

import android.content.Intent;
import android.content.res.Resources;

import de.evvadex.barfcalc.MainActivity;
import de.evvadex.barfcalc.R;

import java.io.Serializable;
import java.text.NumberFormat;

public class DogsAdditional implements Serializable {
    /**
     * One bit per day from Monday to Saturday; ALLDAYS sets all six bits (63), and there is no
     * Sunday bit.
     */
    public static final int MONDAY = 1, TUESDAY = 2, WEDNESDAY = 4, THURSDAY = 8, FRIDAY = 16, SATURDAY = 32, ALLDAYS = 63;
    private static final long serialVersionUID = 0L;
    public static NumberFormat formatter = NumberFormat.getInstance();
    public int id, dogId, weekdays;
    public boolean evening = true;
    public String name, unit;
    public double amount;

    public DogsAdditional() {
    }

    public DogsAdditional(int id, int dogId, String name, double amount, String unit, int weekdays, boolean evening) {
        this.id = id;
        this.dogId = dogId;
        this.name = name;
        this.amount = amount;
        this.unit = unit;
        this.weekdays = weekdays;
        this.evening = evening;
    }

    /**
     * A missing id gives 0, which DbHandler.saveAdditional treats as a new row to insert; missing
     * weekdays mean every day and a missing flag means evening.
     */
    public DogsAdditional(Intent intent, int dogId) {
        this.dogId = dogId;
        id = intent.getIntExtra(MainActivity.ID, 0);
        name = intent.getStringExtra(MainActivity.NAME);
        amount = intent.getDoubleExtra(MainActivity.AMOUNT, 0);
        unit = intent.getStringExtra(MainActivity.UNIT);
        weekdays = intent.getIntExtra(MainActivity.WEEKDAYS, ALLDAYS);
        evening = intent.getBooleanExtra(MainActivity.EVENING, true);
    }

    /**
     * For weekdays 5 (Monday and Wednesday) it builds amount and unit, then " - ", then both short
     * day names each followed by ", ", cuts those last two characters and adds the time of day.
     */
    public String getSubText(Resources res) {
        String out = formatter.format(amount) + unit;
        // read all weekday data
        if (weekdays == ALLDAYS) {
            out += " - " + res.getString(R.string.daily);
        } else {


            out += " - ";
            if ((weekdays & MONDAY) > 0) out += res.getString(R.string.smonday) + ", ";
            if ((weekdays & TUESDAY) > 0) out += res.getString(R.string.stuesday) + ", ";
            if ((weekdays & WEDNESDAY) > 0) out += res.getString(R.string.swednesday) + ", ";
            if ((weekdays & THURSDAY) > 0) out += res.getString(R.string.sthursday) + ", ";
            if ((weekdays & FRIDAY) > 0) out += res.getString(R.string.sfriday) + ", ";
            if ((weekdays & SATURDAY) > 0) out += res.getString(R.string.ssaturday) + ", ";

            out = out.substring(0, out.length() - 2);
        }
        if (evening) out += " - " + res.getString(R.string.evening);
        else out += " - " + res.getString(R.string.morning);
        return out;
    }

    /**
     * Whole amounts print without decimals, so 3.0 gives "3" plus the unit; other amounts get one
     * decimal, so 2.25 gives "2.3" plus the unit.
     */
    public String getAmountText() {
        String text;
        if (amount == (long) amount) text = String.format("%d%s", (long) amount, unit);
        else text = String.format("%.1f%s", amount, unit);
        return text;
    }
}
