/*
 * Serializable record of one dog's feeding inputs, held in public fields. DbHandler fills it from
 * a table row through the ten-argument constructor, and an Intent's extras fill it through the
 * Intent constructor. BarfCalculator.calc reads its fields to build the plan.
 */
package de.evvadex.barfcalc.database;

import android.content.Intent;

import de.evvadex.barfcalc.MainActivity;

import java.io.Serializable;

public class DogData implements Serializable {

    private static final long serialVersionUID = 1L;
    public int id, weight, gender, age, activity, pregnancy, suckling;
    public boolean useCereal, isCastrated;
    public String name;

    public DogData() {

    }

    /**
     * Missing int extras become -1, which the multiplier switches in BarfCalculator send to their
     * default branches. The id is taken only when positive, so otherwise it stays 0.
     */
    public DogData(Intent intent) {

        weight = intent.getIntExtra(MainActivity.WEIGHT, -1);
        gender = intent.getIntExtra(MainActivity.GENDER, -1);
        age = intent.getIntExtra(MainActivity.AGE, -1);
        activity = intent.getIntExtra(MainActivity.ACTIVITY, -1);
        pregnancy = intent.getIntExtra(MainActivity.PREGNANCY, -1);
        suckling = intent.getIntExtra(MainActivity.SUCKLING, -1);
        useCereal = intent.getBooleanExtra(MainActivity.CEREAL, false);
        isCastrated = intent.getBooleanExtra(MainActivity.CASTRATED, false);
        String dogname = intent.getStringExtra(MainActivity.NAME);
        if (dogname != null) name = dogname;
        int dogid = intent.getIntExtra(MainActivity.ID, -1);
        if (dogid > 0) id = dogid;
    }

    public DogData(int id, String name, int weight, int gender, int age, int activity, int pregnancy, int suckling, boolean useCereal, boolean isCastrated) {
        this.id = id;
        this.name = name;
        this.weight = weight;
        this.gender = gender;
        this.age = age;
        this.activity = activity;
        this.pregnancy = pregnancy;
        this.suckling = suckling;
        this.useCereal = useCereal;
        this.isCastrated = isCastrated;
    }
}
