/*
 * Help screen with three lists of suggested muscle meat, innards and bones, each filled from a
 * string array resource and collapsed at start. toggle_contents is a click handler keyed on the
 * title's view id. It opens the clicked list and closes the other two, so at most one is open at a
 * time.
 */
package de.evvadex.barfcalc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AnimalishListDialog extends Activity {

    ListView helpMuscleText, helpInnardsText, helpBonesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_animalish_list_dialog);

        helpMuscleText = (ListView) findViewById(R.id.helpMuscleText);
        helpInnardsText = (ListView) findViewById(R.id.helpInnardsText);
        helpBonesText = (ListView) findViewById(R.id.helpBonesText);

        helpMuscleText.setVisibility(View.GONE);
        helpInnardsText.setVisibility(View.GONE);
        helpBonesText.setVisibility(View.GONE);

        helpMuscleText.setAdapter(ArrayAdapter.createFromResource(this, R.array.possibleMuscle, R.layout.help_list_element));
        helpInnardsText.setAdapter(ArrayAdapter.createFromResource(this, R.array.possibleInnards, R.layout.help_list_element));
        helpBonesText.setAdapter(ArrayAdapter.createFromResource(this, R.array.possibleBones, R.layout.help_list_element));
    }

    public void toggle_contents(View v) {
        // A view whose id matches none of the three titles changes nothing.
        int id = v.getId();
        if (id == R.id.helpMuscleTitle) {
            helpInnardsText.setVisibility(View.GONE);
            helpBonesText.setVisibility(View.GONE);
            // isShown is true only when the list and its ancestors are visible, so a second click
            // on an open title closes it again; the other two were already hidden above.
            helpMuscleText.setVisibility(helpMuscleText.isShown()
                    ? View.GONE
                    : View.VISIBLE);
        } else if (id == R.id.helpInnardsTitle) {
            helpMuscleText.setVisibility(View.GONE);
            helpBonesText.setVisibility(View.GONE);
            helpInnardsText.setVisibility(helpInnardsText.isShown()
                    ? View.GONE
                    : View.VISIBLE);
        } else if (id == R.id.helpBonesTitle) {
            helpMuscleText.setVisibility(View.GONE);
            helpInnardsText.setVisibility(View.GONE);
            helpBonesText.setVisibility(helpBonesText.isShown()
                    ? View.GONE
                    : View.VISIBLE);
        }
    }
}
