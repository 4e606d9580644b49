/*
 * Shows three collapsible lists of vegetables, fruits and cereals, filled from string-array
 * resources, with at most one open at a time. onCreate binds each list to its resource and hides
 * all three. toggle_contents takes a clicked title view, closes the other two lists and flips the
 * chosen one.
 */
package de.evvadex.barfcalc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class VegetableListDialog extends Activity {
	
	ListView helpVegetablesText;
	ListView helpFruitsText;
	ListView helpCerealsText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vegetable_list_dialog);
        
        helpVegetablesText = (ListView)findViewById(R.id.helpVegetablesText);
        helpFruitsText = (ListView)findViewById(R.id.helpFruitsText);
        helpCerealsText = (ListView)findViewById(R.id.helpCerealsText);
        // All lists start hidden, so the screen first shows only the titles.
        helpVegetablesText.setVisibility(View.GONE);
        helpFruitsText.setVisibility(View.GONE);
        helpCerealsText.setVisibility(View.GONE);
        helpVegetablesText.setAdapter(ArrayAdapter.createFromResource(this, R.array.possibleVegetables, R.layout.help_list_element));
        helpFruitsText.setAdapter(ArrayAdapter.createFromResource(this, R.array.possibleFruits, R.layout.help_list_element));
        helpCerealsText.setAdapter(ArrayAdapter.createFromResource(this, R.array.possibleCereals, R.layout.help_list_element));
        
	}
	
	/**
	 * The clicked view's id selects the section; an id that matches none of the three titles
	 * changes nothing.
	 */
	public void toggle_contents(View v){
		 int id = v.getId();
		 if(id == R.id.helpVegetablesTitle){
			 helpFruitsText.setVisibility(View.GONE);
			 helpCerealsText.setVisibility(View.GONE);
			 // A second tap on the title of the open list closes it; otherwise the list opens
			 // after the other two have been hidden.
			 helpVegetablesText.setVisibility(helpVegetablesText.isShown()
		          ? View.GONE
		          : View.VISIBLE);
		 }else if(id == R.id.helpFuitsTitle){
			 helpVegetablesText.setVisibility(View.GONE);
			 helpCerealsText.setVisibility(View.GONE);
			 helpFruitsText.setVisibility(helpFruitsText.isShown()
		          ? View.GONE
		          : View.VISIBLE);
		 }else if(id == R.id.helpCerealsTitle){
			 helpVegetablesText.setVisibility(View.GONE);
			 helpFruitsText.setVisibility(View.GONE);
			 helpCerealsText.setVisibility(helpCerealsText.isShown()
		          ? View.GONE
		          : View.VISIBLE);
		 }
	}
}
