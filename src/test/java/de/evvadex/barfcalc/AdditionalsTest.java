/*
 * Drives a dog's additionals through the screens: from the result screen's menu to the list,
 * through the add and edit screen and deletion, and back to the weekly plan. It also checks
 * DogsAdditional's texts and defaults and DbHandler's save, query and delete directly. Robolectric
 * only records started activities and results, so the static helpers do the host's part. next
 * builds a recorded activity, saveInto returns the add screen's result to the list, confirm
 * presses a dialog's OK, and row builds a list row; the other test classes reuse them.
 */
package de.evvadex.barfcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.util.SimpleArrayMap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.evvadex.barfcalc.database.DbHandler;
import de.evvadex.barfcalc.database.DogsAdditional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The additionals of a dog, from the result menu to the complete plan; and the rules of
 * DogsAdditional and DbHandler it rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPackageMonitor.class)
public class AdditionalsTest {

    /** Starts the activity that the caller started, with the intent it used. */
    static <T extends Activity> T next(Activity caller, Class<T> type) {
        // getNextStartedActivity removes the recorded intent from the queue, so each call takes
        // the next one; the class check fails if the caller started something else.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps save on the add screen and hands its result back to the list. */
    static void saveInto(AdditionalsAddActivity add, AdditonalsSettingsActivity list) {
        add.findViewById(R.id.button).performClick();
        assertTrue(add.isFinishing());
        // receiveResult matches the list's pending request by the add screen's own intent and
        // hands over the code and data the add screen set before finishing.
        shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    /** Taps the positive button of the dialog that shows last. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(ListView list, int position) {
        // The adapter builds the row afresh, so its buttons and texts can be used without the
        // ListView laying out children.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void addEditDeleteAndThePlanListsThem() {
        ResultActivity result = ResultTest.openResult(0, 3, false, "20");
        shadowOf(result).clickMenuItem(R.id.actionMenuAdditionals);
        // peek leaves the intent queued for next below; it is kept to answer the result screen's
        // request at the end.
        Intent listIntent = shadowOf(result).peekNextStartedActivity();
        AdditonalsSettingsActivity list = next(result, AdditonalsSettingsActivity.class);
        ListView rows = list.getListView();

        // a preset, daily in the evening
        list.findViewById(R.id.button).performClick();
        AdditionalsAddActivity add = next(list, AdditionalsAddActivity.class);
        // Spinner position 1 is expected to fill name, amount and unit from a preset.
        DogFormTest.select((android.widget.Spinner) add.findViewById(R.id.spinner), 1);
        assertEquals("Salmon oil", add.name.getText().toString());
        assertEquals("5", add.amount.getText().toString());
        assertEquals("ml", add.unit.getText().toString());
        saveInto(add, list);

        // typed, Monday and Friday in the morning; first with no day chosen and a lone point as amount
        list.findViewById(R.id.button).performClick();
        add = next(list, AdditionalsAddActivity.class);
        add.name.setText("Yoghurt");
        // The save must stop at the missing weekday with a toast and keep the screen open, even
        // with "." as amount; weekdays and a real amount come only afterwards.
        add.amount.setText(".");
        add.unit.setText("g");
        add.evening.setChecked(false);
        add.daily.setChecked(false);
        assertEquals(View.VISIBLE, add.monday.getVisibility());
        add.findViewById(R.id.button).performClick();
        assertEquals(add.getString(R.string.infoNoWeekdaysSelected), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        add.amount.setText("50");
        add.monday.setChecked(true);
        add.friday.setChecked(true);
        saveInto(add, list);
        assertEquals(2, rows.getAdapter().getCount());

        // edit the second row: same row, new amount with a decimal comma
        row(rows, 1).findViewById(android.R.id.button2).performClick();
        add = next(list, AdditionalsAddActivity.class);
        assertEquals("Yoghurt", add.name.getText().toString());
        assertTrue(add.monday.isChecked() && add.friday.isChecked() && !add.daily.isChecked());
        // A decimal comma is expected to be read as a point, 60,5 saved as 60.5; the count staying
        // 2 shows that editing updates the row instead of adding one.
        add.amount.setText("60,5");
        saveInto(add, list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("60.5g - Mon, Fri - Morning", ((TextView) row(rows, 1).findViewById(android.R.id.text2)).getText().toString());

        // delete the first after confirming
        row(rows, 0).findViewById(android.R.id.button1).performClick();
        // Only the dialog's OK deletes; the database check shows the delete reached storage for
        // dog 0.
        confirm();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, new DbHandler(list).getAllDogAdditionals(0).size());

        // back on the result screen the plan lists the one left on its days
        shadowOf(result).receiveResult(listIntent, Activity.RESULT_CANCELED, null);
        View plan = ResultTest.page(result, 2);
        // Page 2 is the plan; amount, name and CRLF close the Monday and Friday morning cells
        // only, and the deleted evening oil is gone.
        assertTrue(ResultTest.text(plan, R.id.monmo1).endsWith("60.5g Yoghurt\r\n"));
        assertTrue(ResultTest.text(plan, R.id.frimo1).endsWith("60.5g Yoghurt\r\n"));
        assertFalse(ResultTest.text(plan, R.id.tuemo1).contains("Yoghurt"));
        assertFalse(ResultTest.text(plan, R.id.monev1).contains("Salmon"));
    }

    @Test
    public void weekdayBitsAndTexts() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        DogsAdditional daily = new DogsAdditional(1, 0, "Oil", 3, "ml", DogsAdditional.ALLDAYS, true);
        assertEquals("3ml - Daily - Evening", daily.getSubText(res));
        assertEquals("3ml", daily.getAmountText());

        DogsAdditional some = new DogsAdditional(2, 0, "Egg", 2.5, "g",
                DogsAdditional.TUESDAY | DogsAdditional.WEDNESDAY | DogsAdditional.THURSDAY | DogsAdditional.SATURDAY, false);
        assertEquals("2.5g - Tue, Wed, Thu, Sat - Morning", some.getSubText(res));
        assertEquals("2.5g", some.getAmountText());

        // An empty intent gives the defaults: every weekday, evening, and the dog id passed in.
        DogsAdditional fromIntent = new DogsAdditional(new Intent(), 7);
        assertEquals(DogsAdditional.ALLDAYS, fromIntent.weekdays);
        assertTrue(fromIntent.evening);
        assertEquals(7, fromIntent.dogId);
    }

    @Test
    public void saveInsertsThenUpdatesByIdDeleteAndQueryByDog() {
        DbHandler db = new DbHandler(RuntimeEnvironment.getApplication());
        DogsAdditional egg = new DogsAdditional(0, 3, "Egg", 1, "pcs", DogsAdditional.MONDAY, true);
        // Id 0 means new: the first save inserts and writes the generated id back into the object;
        // the second save carries that id and updates, so dog 3 ends with two rows and an amount
        // of 2.
        db.saveAdditional(egg);
        assertTrue(egg.id > 0);
        egg.amount = 2;
        db.saveAdditional(egg);
        db.saveAdditional(new DogsAdditional(0, 3, "Apple", 10, "g", DogsAdditional.ALLDAYS, false));
        db.saveAdditional(new DogsAdditional(0, 4, "Fish", 10, "g", DogsAdditional.ALLDAYS, false));

        SimpleArrayMap<Integer, DogsAdditional> dog3 = db.getAllDogAdditionals(3);
        assertEquals(2, dog3.size());
        assertEquals(2, dog3.get(egg.id).amount, 1e-9);
        assertEquals(DogsAdditional.MONDAY, dog3.get(egg.id).weekdays);
        assertTrue(dog3.get(egg.id).evening);
        assertEquals(1, db.getAllDogAdditionals(4).size());

        db.deleteAdditional(egg.id);
        assertNull(db.getAllDogAdditionals(3).get(egg.id));
        assertEquals(1, db.getAllDogAdditionals(3).size());
    }
}
