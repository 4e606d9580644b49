/*
 * Holds the figures of one feeding calculation as public fields that callers set and read
 * directly. These are the share doubles, the daily amounts as longs, and a per-day meal list for
 * morning and for evening. NotificationReceiver reads those meal lists by weekday.
 */
package de.evvadex.barfcalc.helper;

import java.io.Serializable;
import java.util.ArrayList;

public class BarfResult implements Serializable {

    /**
     * A fixed ID; changing it makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 0L;
    public double amount;

    public double vegetable;
    public double animalish;

    public double vegetables;
    public double fruits;
    public double cereal;

    public double muscle;
    public double rumen;
    public double innards;
    public double bones;

    public long dailyRumen;
    public long dailyMuscle;
    public long dailyInnards;
    public long dailyVegetables;
    public long dailyBones;
    public long dailyFruits;
    public long dailyCereals;

    /**
     * Each outer element is one day's meal; NotificationReceiver reads index day -
     * Calendar.MONDAY, so index 0 is Monday and index 5 Saturday.
     */
    public ArrayList<ArrayList<BarfCalculator.ResourceToLongObj>> morning = new ArrayList<>();
    public ArrayList<ArrayList<BarfCalculator.ResourceToLongObj>> evening = new ArrayList<>();

    @Override
    public String toString() {
        // The morning and evening meal lists are left out of this text.
        return "BarfResult{" +
                "amount=" + amount +
                ", vegetable=" + vegetable +
                ", animalish=" + animalish +
                ", vegetables=" + vegetables +
                ", fruits=" + fruits +
                ", cereal=" + cereal +
                ", muscle=" + muscle +
                ", rumen=" + rumen +
                ", innards=" + innards +
                ", bones=" + bones +
                ", dailyRumen=" + dailyRumen +
                ", dailyMuscle=" + dailyMuscle +
                ", dailyInnards=" + dailyInnards +
                ", dailyVegetables=" + dailyVegetables +
                ", dailyBones=" + dailyBones +
                ", dailyFruits=" + dailyFruits +
                ", dailyCereals=" + dailyCereals +
                '}';
    }
}
