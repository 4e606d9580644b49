package de.evvadex.barfcalc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the "barfcalc" SQLite database with two tables, dogData and dogAdditionals. An additional
 * points to its dog only through the dogId column. The schema declares no foreign key, so this
 * class keeps the two tables in step itself.
 */
public class DbHandler extends SQLiteOpenHelper {
    /**
     * Version 2 added the dogAdditionals table. Fresh installs and upgrades from version 1 both
     * create it through upgradeToVersion2.
     */
    private static final int DATABASE_VERSION = 2;
    // Database Name
    private static final String DATABASE_NAME = "barfcalc";

    // Table names
    private static final String TABLE_DOG_DATA = "dogData";
    private static final String TABLE_ADDITIONALS = "dogAdditionals";

    // Table column names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_AGE = "age";
    private static final String KEY_ACTIVITY = "activity";
    private static final String KEY_PREGNANCY = "pregnancy";
    private static final String KEY_SUCKLING = "suckling";
    private static final String KEY_USE_CEREAL = "use_cereal";
    private static final String KEY_IS_CASTRATED = "is_castrated";
    private static final String KEY_DOGID = "dogId";
    private static final String KEY_UNIT = "unit";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_WEEKDAYS = "weekdays";
    private static final String KEY_EVENING = "evening";
    /**
     * The order must match the indices read in mapAdditional: 0 id, 1 dogId, 2 name, 3 amount, 4
     * unit, 5 weekdays, 6 evening.
     */
    private static final String[] ADD_COLUMNS = new String[]{KEY_ID, KEY_DOGID, KEY_NAME, KEY_AMOUNT, KEY_UNIT, KEY_WEEKDAYS, KEY_EVENING};


    public DbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Adding new dog
    public void addDogData(DogData dogData) {
        // The row id from insert is written back into dogData.id. insert returns a long, or -1 on
        // failure, which is narrowed to int.
        SQLiteDatabase db = this.getWritableDatabase();
        // Inserting Row
        dogData.id = (int) db.insert(TABLE_DOG_DATA, null, getValuesForDogData(dogData));
        // see if we have eventually saved some additionals for new dog
        ContentValues values = new ContentValues();
        values.put(KEY_DOGID, dogData.id);
        // Additionals saved before any dog was stored carry dogId 0. This runs after the insert so
        // the new id is known, and it moves every such row to this dog. The where clause has no
        // placeholders, so the argument array is empty.
        db.update(TABLE_ADDITIONALS, values, KEY_DOGID + "=0", new String[]{});

        db.close(); // Closing database connection
    }

    /**
     * saves the Additionals join on table via foreign key
     *
     * @param additional the additional to be saved
     */
    public void saveAdditional(DogsAdditional additional) {
        SQLiteDatabase db = this.getWritableDatabase();
        // An id above 0 marks a stored row, which is updated in place. Otherwise a new row is
        // inserted and its id written back, so saving the same object twice updates it rather than
        // adding a second row.
        if (additional.id > 0) {
            db.update(TABLE_ADDITIONALS, getValuesForAdditionals(additional), KEY_ID + "=?",
                    new String[]{String.valueOf(additional.id)});
        } else
            additional.id = (int) db.insert(TABLE_ADDITIONALS, null, getValuesForAdditionals(additional));
        db.close(); // Closing database connection
    }

    /**
     * get all DogsAdditionals for given dogid
     *
     * @param id the dog id
     * @return the map of {@code DogsAdditionals}
     */
    public SimpleArrayMap<Integer, DogsAdditional> getAllDogAdditionals(int id) {
        SimpleArrayMap<Integer, DogsAdditional> list = new SimpleArrayMap<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String[] whereClause = new String[]{String.valueOf(id)};
        // Rows come back ordered by name and are keyed by their own id. Dog id 0 returns the
        // additionals not yet attached to any dog. No matches gives an empty map.
        Cursor cursor = db.query(TABLE_ADDITIONALS, ADD_COLUMNS, KEY_DOGID + "=?", whereClause, null, null, KEY_NAME, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                DogsAdditional item = mapAdditional(cursor);
                list.put(item.id, item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    // Getting All Dogs
    public List<DogData> getAllDogs() {
        List<DogData> dogList = new ArrayList<>();      // Select All Query
        // SELECT * returns columns in CREATE TABLE order, which mapDogData reads by index.
        String selectQuery = "SELECT * FROM " + TABLE_DOG_DATA;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                dogList.add(mapDogData(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dogList;
    }

    /**
     * deletes a dogData record from database. FK on table additionals will be deleted here too.
     *
     * @param dogData the dog to be deleted
     */
    public void deleteDogData(DogData dogData) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_DOG_DATA, KEY_ID + "=?", new String[]{String.valueOf(dogData.id)});
        // This uses the same id as the dogData delete above. Without it the dog's additionals
        // would stay behind as rows that no dog lists.
        db.delete(TABLE_ADDITIONALS, KEY_DOGID + "=?", new String[]{String.valueOf(dogData.id)});
        db.close();
    }

    /**
     * deletes additional record with given id from database
     *
     * @param id the id of the {@code DogsAdditionals}
     */
    public void deleteAdditional(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ADDITIONALS, KEY_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
    }


    // create DogData object from cursor position and return
    private DogData mapDogData(Cursor cursor) {
        // The index order follows the dogData CREATE TABLE: 0 id, 1 name, 2 weight, 3 gender, 4
        // age, 5 activity, 6 pregnancy, 7 suckling, 8 use_cereal, 9 is_castrated. Booleans are
        // stored as the integers 1 or 0.
        return new DogData(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
                cursor.getInt(7), cursor.getInt(8) == 1, cursor.getInt(9) == 1);
    }

    // create DogsAdditional object from cursor position and return
    private DogsAdditional mapAdditional(Cursor cursor) {
        return new DogsAdditional(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getDouble(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6) == 1);
    }

    /**
     * The id is left out, so the insert in addDogData lets SQLite assign the INTEGER PRIMARY KEY.
     */
    private ContentValues getValuesForDogData(DogData dogData) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, dogData.name);
        values.put(KEY_WEIGHT, dogData.weight);
        values.put(KEY_GENDER, dogData.gender);
        values.put(KEY_AGE, dogData.age);
        values.put(KEY_ACTIVITY, dogData.activity);
        values.put(KEY_PREGNANCY, dogData.pregnancy);
        values.put(KEY_SUCKLING, dogData.suckling);
        values.put(KEY_USE_CEREAL, dogData.useCereal);
        values.put(KEY_IS_CASTRATED, dogData.isCastrated);
        return values;
    }

    /**
     * The id is left out, so an insert gets a fresh key and an update by id never changes it.
     */
    private ContentValues getValuesForAdditionals(DogsAdditional additional) {
        ContentValues values = new ContentValues();
        values.put(KEY_DOGID, additional.dogId);
        values.put(KEY_NAME, additional.name);
        values.put(KEY_AMOUNT, additional.amount);
        values.put(KEY_UNIT, additional.unit);
        values.put(KEY_WEEKDAYS, additional.weekdays);
        values.put(KEY_EVENING, additional.evening);
        return values;
    }

    /**
     * constructs placeholders for sql query param string
     *
     * @param len number of placeholders to be added
     * @return the String
     */
    String makePlaceholders(int len) {
        // Returns "?,?,?" for len 3. The builder is sized to exactly len * 2 - 1 characters, 5 in
        // that case. A len of zero or less throws.
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_DOG_DATA = "CREATE TABLE " + TABLE_DOG_DATA + " ("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_WEIGHT + " INTEGER," + KEY_GENDER + " INTEGER,"
                + KEY_AGE + " INTEGER," + KEY_ACTIVITY + " INTEGER,"
                + KEY_PREGNANCY + " INTEGER," + KEY_SUCKLING + " INTEGER,"
                + KEY_USE_CEREAL + " INTEGER," + KEY_IS_CASTRATED + " INTEGER"
                + ")";
        db.execSQL(CREATE_DOG_DATA);
        // A fresh database is built as version 1 first, then brought to version 2 by passing
        // oldVersion 1, so both tables exist.
        upgradeToVersion2(db, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Going to version 2 only adds the additionals table and keeps the stored dogs. Any other
        // target version drops dogData and rebuilds it.
        if (newVersion == 2) {
            Log.i("DbHandler", "DB Upgrade from " + oldVersion + " to " + newVersion);
            upgradeToVersion2(db, oldVersion);
        } else {
            // Drop older table if existed
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOG_DATA);
            // Create tables again
            onCreate(db);
        }
    }

    /**
     * Creates dogAdditionals only when starting from version 1. For any other oldVersion it does
     * nothing.
     */
    private void upgradeToVersion2(SQLiteDatabase db, int oldVersion) {
        if (oldVersion == 1) {
            String CREATE_ADDITIONALS = "CREATE TABLE " + TABLE_ADDITIONALS + " ("
                    + KEY_ID + " INTEGER PRIMARY KEY," + KEY_DOGID + " INTEGER, " + KEY_NAME + " TEXT,"
                    + KEY_AMOUNT + " REAL," + KEY_UNIT + " TEXT,"
                    + KEY_WEEKDAYS + " INTEGER," + KEY_EVENING + " INTEGER"
                    + ")";
            db.execSQL(CREATE_ADDITIONALS);
        }
    }
}
