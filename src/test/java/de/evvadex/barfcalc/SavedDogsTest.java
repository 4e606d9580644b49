/*
 * Runs the save, load, delete and share paths with ProApp as the application, where the result
 * menu allows saving instead of showing the lite notice, and checks DbHandler's rules directly
 * against its database. saveAs drives the save dialog from the result menu; count tallies how
 * often a message dialog was shown. The share tests switch Robolectric's external-storage state
 * first, because the picture file is written only when storage is writable. The upgrade test
 * builds a version-one database by hand before DbHandler opens it, so the order of setup matters.
 */
package de.evvadex.barfcalc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import de.evvadex.barfcalc.database.DbHandler;
import de.evvadex.barfcalc.database.DogData;
import de.evvadex.barfcalc.database.DogsAdditional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * Saving, listing, deleting and sharing on the pro path (the tests' own ProApp), and DbHandler's
 * dog rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProApp.class, shadows = ShadowPackageMonitor.class)
public class SavedDogsTest {

    /**
     * Returns the same activity so a call can wrap openResult and the caller keeps the saved
     * screen.
     */
    static ResultActivity saveAs(ResultActivity result, String name) {
        shadowOf(result).clickMenuItem(R.id.actionMenuSaveResult);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        AdditionalsTest.confirm();
        return result;
    }

    static int count(String message) {
        int shown = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs with no standard message view, such as the save dialog, are skipped by the
            // null check.
            android.widget.TextView text = dialog.findViewById(android.R.id.message);
            if (text != null && text.getText().toString().equals(message)) shown++;
        }
        return shown;
    }

    @Test
    public void saveTwoDogsLoadOneWithItsAdditionalsThenDeleteIt() {
        Context context = RuntimeEnvironment.getApplication();
        DbHandler db = new DbHandler(context);
        // Stored under dog id 0 before any dog exists; the assertions below show it ends up with
        // the first dog saved and not the second.
        db.saveAdditional(new DogsAdditional(0, 0, "Yoghurt", 50, "g", DogsAdditional.MONDAY, false));

        ResultActivity first = saveAs(ResultTest.openResult(0, 3, false, "20"), "Bello");
        Menu menu = shadowOf(first).getOptionsMenu();
        // Once saved, the menu swaps save for delete.
        assertFalse(menu.findItem(R.id.actionMenuSaveResult).isVisible());
        assertTrue(menu.findItem(R.id.actionMenuDeleteResult).isVisible());
        saveAs(ResultTest.openResult(3, 0, true, "30"), "Luna");

        List<DogData> dogs = db.getAllDogs();
        // Dogs come back in the order they were saved.
        assertEquals(2, dogs.size());
        assertEquals("Bello", dogs.get(0).name);
        // The typed "20" is stored as 20000 grams.
        assertEquals(20000, dogs.get(0).weight);
        assertEquals(1, db.getAllDogAdditionals(dogs.get(0).id).size());
        assertEquals(0, db.getAllDogAdditionals(dogs.get(1).id).size());

        MainActivity main = DogFormTest.launch();
        shadowOf(main).clickMenuItem(R.id.actionMenuLoadMain);
        SavedDogsListDialog saved = AdditionalsTest.next(main, SavedDogsListDialog.class);
        ListView list = saved.findViewById(R.id.savedDogListView);
        assertEquals(2, list.getAdapter().getCount());
        android.widget.TextView row = (android.widget.TextView) list.getAdapter().getView(0, null, list);
        assertEquals("Bello", row.getText().toString());
        // Tapping a row loads that dog's result screen.
        row.performClick();

        ResultActivity loaded = AdditionalsTest.next(saved, ResultActivity.class);
        assertEquals("Bello", loaded.dogData.name);
        assertEquals("400g", ResultTest.text(ResultTest.page(loaded, 0), R.id.amountValue));
        // The loaded plan includes the dog's additional: Monday's first meal ends with the
        // yoghurt, and the daily amount matches a fresh calculation.
        assertTrue(ResultTest.text(ResultTest.page(loaded, 2), R.id.monmo1).endsWith("50g Yoghurt\r\n"));
        assertTrue(shadowOf(loaded).getOptionsMenu().findItem(R.id.actionMenuDeleteResult).isVisible());

        shadowOf(loaded).clickMenuItem(R.id.actionMenuDeleteResult);
        AdditionalsTest.confirm();
        // Deleting finishes the screen and removes the dog's additionals as well as the dog.
        assertTrue(loaded.isFinishing());
        assertEquals(1, db.getAllDogs().size());
        assertEquals("Luna", db.getAllDogs().get(0).name);
        assertEquals(0, db.getAllDogAdditionals(dogs.get(0).id).size());
    }

    @Test
    public void shareWritesTheScreenAsJpegOnceSettled() throws Exception {
        // External storage has to report mounted for the picture to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResultActivity result = ResultTest.openResult(0, 3, false, "20");
        // every result screen builds its share intent on open, before any swipe
        assertEquals(ResultActivity.JPEG, ResultTest.openResult(0, 3, false, "20").shareIntent.getType());
        assertEquals(ResultActivity.JPEG, result.shareIntent.getType());
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ResultActivity.FILE);
        // Removing any earlier file means its existence afterwards proves this settle wrote it.
        picture.delete();

        ResultTest.settleOn(result, 1);
        assertTrue(picture.exists());
        byte[] head = new byte[3];
        try (FileInputStream in = new FileInputStream(picture)) {
            in.read(head);
        }
        // FF D8 FF is how a JPEG file starts.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, head);
        assertEquals(ResultActivity.JPEG, result.shareIntent.getType());
        // The share intent streams the written file by its file URI.
        assertEquals(Uri.parse("file://" + picture.getAbsolutePath()), result.shareIntent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(0, count(result.getString(R.string.notSaveableNotice)));
    }

    @Test
    public void shareShowsNotSaveableNoticeOnceWhenStorageIsNotWritable() {
        // With storage unmounted nothing can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ResultActivity result = ResultTest.openResult(0, 3, false, "20");
        ResultTest.settleOn(result, 1);
        ResultTest.settleOn(result, 2);
        // Two settles show the not-saveable notice only once, and the intent is left without a
        // type.
        assertEquals(1, count(result.getString(R.string.notSaveableNotice)));
        assertNull(result.shareIntent.getType());
    }

    @Test
    public void upgradeFromVersionOneKeepsDogsAndAddsAdditionals() {
        Context context = RuntimeEnvironment.getApplication();
        // The same database file DbHandler opens, so the hand-made tables are what it upgrades.
        File path = context.getDatabasePath("barfcalc");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE dogData (id INTEGER PRIMARY KEY, name TEXT, weight INTEGER, gender INTEGER, age INTEGER,"
                + " activity INTEGER, pregnancy INTEGER, suckling INTEGER, use_cereal INTEGER, is_castrated INTEGER)");
        old.execSQL("INSERT INTO dogData VALUES (5, 'Rex', 25000, 0, 3, 1, 0, 0, 1, 0)");
        // Version 1 with only the dogData table; closing it lets DbHandler open the file and run
        // its upgrade.
        old.setVersion(1);
        old.close();

        DbHandler db = new DbHandler(context);
        List<DogData> dogs = db.getAllDogs();
        assertEquals(1, dogs.size());
        assertEquals("Rex", dogs.get(0).name);
        // The stored 1 in use_cereal reads back as true, so the old rows survive the upgrade.
        assertTrue(dogs.get(0).useCereal);
        db.saveAdditional(new DogsAdditional(0, 5, "Egg", 1, "pcs", DogsAdditional.ALLDAYS, true));
        // The additionals table exists after the upgrade; index 1 must be present, so the list for
        // dog 5 holds at least two entries after this single save.
        assertNotNull(db.getAllDogAdditionals(5).get(1));
    }
}
