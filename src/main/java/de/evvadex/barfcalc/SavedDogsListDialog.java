/*
 * Lists every dog returned by the database handler and, when a row is tapped, opens the result
 * screen with that dog's stored fields as intent extras. onCreate builds the handler and hands the
 * fetched list to the adapter. The adapter turns each entry into a text row whose click listener
 * reads the entry back by position. The field `that` keeps the activity so the inner listener can
 * build its intent from it.
 */
package de.evvadex.barfcalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.evvadex.barfcalc.database.DbHandler;
import de.evvadex.barfcalc.database.DogData;

import java.util.List;

public class SavedDogsListDialog extends Activity {
	
	public DbHandler dbHandler;
	public ListView savedDogsList;
	/**
	 * Lets the anonymous click listener reach the activity, where `this` would mean the listener
	 * itself.
	 */
	public Activity that; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.load_dog_dialog);
        
        dbHandler = new DbHandler(this);
        
        savedDogsList = (ListView) findViewById(R.id.savedDogListView);
        savedDogsList.setAdapter(new DogViewAdapter(
				dbHandler.getAllDogs()));
        
        // Setting this after the adapter is harmless, because it is read only inside click
        // listeners, which run after onCreate has returned.
        this.that = this;
	}
	
	public class DogViewAdapter extends BaseAdapter implements ListAdapter {
		List<DogData> dogs;

		/**
		 * constructor
		 * 
		 * @param dogs list of dogs to display
		 */
		public DogViewAdapter(List<DogData> dogs) {
			this.dogs = dogs;
		}

		@Override
		public int getCount() {
			return dogs.size();
		}

		@Override
		public DogData getItem(int position) {
			return dogs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Reports the dog's database id rather than its position as the row id.
			return dogs.get(position).id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, and a new one is inflated only when none is given;
			// the cast requires that the row layout's root is a TextView.
			TextView dogView = (TextView) convertView;
			if (convertView == null) {
				dogView = (TextView) getLayoutInflater().inflate(
						R.layout.help_list_element, parent, false);
			}
			final DogData dog = getItem(position);
			
			// The view id is overwritten with the dog's id each time a row is bound, recycled rows
			// included.
			dogView.setId(dog.id);
			dogView.setText(dog.name);
			dogView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks the dog up again by the captured position when the click happens,
					// shadowing the outer `dog`.
					DogData dog = getItem(position);
					Intent actIntent = new Intent(that, ResultActivity.class);
					
					// Each field travels as an extra under MainActivity's keys, so any reader of the
					// intent must use the same keys.
					actIntent.putExtra(MainActivity.NAME, dog.name);
					actIntent.putExtra(MainActivity.WEIGHT, dog.weight);
					actIntent.putExtra(MainActivity.GENDER, dog.gender);
					actIntent.putExtra(MainActivity.AGE, dog.age);
					actIntent.putExtra(MainActivity.ACTIVITY, dog.activity);
					actIntent.putExtra(MainActivity.PREGNANCY, dog.pregnancy);
					actIntent.putExtra(MainActivity.SUCKLING, dog.suckling);
					actIntent.putExtra(MainActivity.CEREAL, dog.useCereal);
					actIntent.putExtra(MainActivity.CASTRATED, dog.isCastrated);
					actIntent.putExtra(MainActivity.ID, dog.id);
					
					startActivity(actIntent);
				}
			});
			return dogView;
		}
	}
}
