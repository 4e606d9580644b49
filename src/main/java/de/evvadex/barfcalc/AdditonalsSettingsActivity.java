/*
 * Lists one dog's additionals from the database and lets the user add, edit and delete them. The
 * dog comes from the intent's DOGDATA extra, and the DbHandler made in onCreate is handed to the
 * adapter, which keeps the entries in a map from id to additional. The add button and each row's
 * edit button both open AdditionalsAddActivity for a result. onActivityResult builds a
 * DogsAdditional from the returned extras, saves it, puts it into the adapter's map and refreshes.
 * Deleting asks for confirmation first, then removes the entry from both the map and the database.
 */
package de.evvadex.barfcalc;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import de.evvadex.barfcalc.database.DbHandler;
import de.evvadex.barfcalc.database.DogData;
import de.evvadex.barfcalc.database.DogsAdditional;

public class AdditonalsSettingsActivity extends ListActivity implements View.OnClickListener{

    /**
     * Holds the rows shown; onActivityResult writes into its map directly.
     */
    MyAdapter adapter;
    DogData dogData;
    DbHandler dbHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.additionals_list);
        ActionBar bar = getActionBar();
        if (bar != null) bar.setDisplayHomeAsUpEnabled(true);
        // The DOGDATA extra must be present: the adapter and onActivityResult both read its id.
        dogData = (DogData)getIntent().getSerializableExtra(MainActivity.DOGDATA);
        dbHandler = new DbHandler(this);

        adapter = new MyAdapter(this, dogData, dbHandler);
        setListAdapter(adapter);
        findViewById(R.id.button).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The action bar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            result = true;
        }
        else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, AdditionalsAddActivity.class);
        // Adding and editing both use REQUEST_ADDITIONAL_ADD, so one branch in onActivityResult
        // handles both. The returned "id" tells them apart.
        startActivityForResult(intent, BarfCalcApplication.REQUEST_ADDITIONAL_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BarfCalcApplication.REQUEST_ADDITIONAL_ADD && resultCode == RESULT_OK)
        {
            // Adding and editing both end here. The map is keyed by id, so a returned additional
            // whose id is already in it replaces that row instead of adding one;
            // notifyDataSetChanged then redraws the list.
            DogsAdditional add = new DogsAdditional(data, dogData.id);
            dbHandler.saveAdditional(add);
            adapter.additionals.put(add.id, add);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over a map from additional id to additional, loaded from the database for one dog. A
     * list position is an index into that map, and getItemId returns the key at that index, so row
     * ids are the additionals' ids.
     */
    class MyAdapter extends BaseAdapter {

        ListActivity context;
        DbHandler db;
        public SimpleArrayMap<Integer, DogsAdditional> additionals;
        int dogId;

        public MyAdapter(ListActivity context, DogData dog, DbHandler db) {
            this.context = context;
            this.db = db;
            dogId = dog.id;
            additionals = dbHandler.getAllDogAdditionals(dogId);
        }

        @Override
        public int getCount() {
            return additionals.size();
        }

        @Override
        public Object getItem(int position) {
            return additionals.get(additionals.keyAt(position));
        }

        @Override
        public long getItemId(int position) {
            return additionals.keyAt(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemWrapper holder;
            // Inflates a row only when there is none to recycle, and caches its four views in a
            // tag so later calls skip findViewById.
            if (convertView == null)
            {
                convertView = context.getLayoutInflater().inflate(R.layout.additionals_element, parent, false);
                holder = new ListItemWrapper();
                holder.text1 = (TextView)convertView.findViewById(android.R.id.text1);
                holder.text2 = (TextView)convertView.findViewById(android.R.id.text2);
                holder.buttonEdit = (ImageButton)convertView.findViewById(android.R.id.button2);
                holder.buttonDel = (ImageButton)convertView.findViewById(android.R.id.button1);
                convertView.setTag(holder);
            }
            else
                holder = (ListItemWrapper)convertView.getTag();

            DogsAdditional add = (DogsAdditional)getItem(position);
            holder.text1.setText(add.name);
            holder.text2.setText(add.getSubText(getResources()));

            //get the right values for the button click
            holder.buttonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AdditionalsAddActivity.class);
                    DogsAdditional add = (DogsAdditional) getItem(position);
                    intent.putExtra(MainActivity.ADDITIONAL, add);
                    startActivityForResult(intent, BarfCalcApplication.REQUEST_ADDITIONAL_ADD);
                }
            });
            holder.buttonDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(R.string.delete);
                    alert.setMessage(R.string.really_delete);

                    alert.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Removes the entry at this row's index from the map, deletes it from
                            // the database by the removed entry's id, then redraws.
                            DogsAdditional add = additionals.removeAt(position);
                            db.deleteAdditional(add.id);
                            notifyDataSetChanged();
                        }
                    });

                    alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });

                    alert.show();
                }
            });

            return convertView;
        }

        //basically a cached viewholder
        class ListItemWrapper {
            TextView text1, text2;
            ImageButton buttonEdit, buttonDel;
        }
    }
}
