package de.evvadex.barfcalc.database;

import android.content.Intent;

import java.io.Serializable;

/**
 * Holds one dogData row. The booleans map to the 1/0 integer columns, and an id of 0 means the dog
 * is not yet stored.
 */
public class DogData implements Serializable {

    private static final long serialVersionUID = 1L;
    public int id, weight, gender, age, activity, pregnancy, suckling;
    public boolean useCereal, isCastrated;
    public String name;

    public DogData() {

    }

    /**
     * Missing int extras become -1 and missing booleans false. name stays null without a "name"
     * extra, and id stays 0 unless the "id" extra is positive.
     */
    public DogData(Intent intent) {

        weight = intent.getIntExtra("weight", -1);
        gender = intent.getIntExtra("gender", -1);
        age = intent.getIntExtra("age", -1);
        activity = intent.getIntExtra("activity", -1);
        pregnancy = intent.getIntExtra("pregnancy", -1);
        suckling = intent.getIntExtra("suckling", -1);
        useCereal = intent.getBooleanExtra("cereal", false);
        isCastrated = intent.getBooleanExtra("castrated", false);
        String dogname = intent.getStringExtra("name");
        if (dogname != null) name = dogname;
        int dogid = intent.getIntExtra("id", -1);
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
