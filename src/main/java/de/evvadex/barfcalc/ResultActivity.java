/*
 * Builds a DogData from the launching Intent, loads its stored additionals through DbHandler and
 * computes a BarfResult with BarfCalculator. ResultCollectionPagerAdapter hands that result to
 * three swipeable pages: daily, weekly and the complete plan. For the share menu item, a JPEG
 * screenshot of the window is written to the public Downloads directory after the first resume and
 * after each settled swipe. The menu also saves or deletes the dog in the database, where the lite
 * build shows a notice instead, and opens the additionals editor, whose return makes this activity
 * recalculate.
 */
package de.evvadex.barfcalc;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ShareActionProvider;

import de.evvadex.barfcalc.database.DbHandler;
import de.evvadex.barfcalc.database.DogData;
import de.evvadex.barfcalc.database.DogsAdditional;
import de.evvadex.barfcalc.helper.BarfCalculator;
import de.evvadex.barfcalc.helper.BarfResult;
import de.evvadex.barfcalc.helper.Screenshot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class gets the dog data from the main activity, added additionals like meals a day or weekdays and
 * calculate the BARF result. The results are shown in different fragments which can be selected by swiping
 * the display.
 *
 */
public class ResultActivity extends FragmentActivity {

    /**
     * BARFRESULT keys the fragment arguments; FILEURI is put in front of the saved file's absolute
     * path, and FILE is a fixed name, so each screenshot overwrites the previous one.
     */
    public static final String BARFRESULT = "barfResult", WEEKDAY = "weekday" ,FILEURI = "file://", FILE = "feedingplan.jpg", JPEG = "image/jpeg";

    /**
     * Null means not checked yet; isExternalStorageWritable stores its first answer for the life
     * of this activity.
     */
    Boolean externalWriteable = null;
    ResultCollectionPagerAdapter pagerAdapter;
    ViewPager viewPager;
    MenuItem saveItem, deleteItem;
    DbHandler dbHandler;
    DogData dogData;
    SimpleArrayMap<Integer,DogsAdditional> additionals;
    /**
     * Per screen, so every ResultActivity builds the share intent on its first resume.
     */
    private boolean firstResume = true;

    private ShareActionProvider shareActionProvider;
    /**
     * A single intent that each setShareIntent call updates with the new stream and type.
     */
    public Intent shareIntent = new Intent(Intent.ACTION_SEND);

    @Override protected void onResume() {
        if(firstResume){
            // shareActionProvider is assigned in onCreateOptionsMenu, after the first resume, and
            // the screenshot needs the laid out window, so the intent is built once both are there.
            viewPager.post(new Runnable() {
                @Override public void run() { setShareIntent(); }
            });
            firstResume = false;
        }
        super.onResume();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_swipe);

        ActionBar actionBar = getActionBar();
        // getActionBar can return null, for instance under a theme without an action bar.
        if(actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        // Database
        dbHandler = new DbHandler(this);

        pagerAdapter = new ResultCollectionPagerAdapter(getSupportFragmentManager());
        pagerAdapter.titles = getResources().getStringArray(R.array.resultFragmentTitles);

        dogData = new DogData(getIntent());

        // Additionals are loaded by the dog's id; onActivityResult repeats this load and the
        // calculation after editing.
        additionals = dbHandler.getAllDogAdditionals(dogData.id);

        // The result must be set before setAdapter, because getItem copies it into each fragment's
        // arguments.
        pagerAdapter.result = BarfCalculator.calc(dogData, additionals);

        viewPager = (ViewPager)findViewById(R.id.resultPager);
        viewPager.setAdapter(pagerAdapter);
        // With three pages and a limit of 3, no page is dropped when it goes off screen.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            boolean isPageChanged;

            @Override public void onPageSelected(int position) {
                isPageChanged = true;
                // Orientation of the last item is always landscape
                setRequestedOrientation(position == pagerAdapter.getCount() - 1 ?  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            @Override public void onPageScrollStateChanged (int state) {
                // The screenshot is taken only once a swipe has settled on a new page, so it shows
                // the selected page.
                if(state == ViewPager.SCROLL_STATE_IDLE && isPageChanged) {
                    setShareIntent();
                    isPageChanged = false;
                }
            }
        });
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.actionmenu_result, menu);
        MenuItem shareItem = menu.findItem(R.id.actionMenuShare);
        shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
        saveItem = menu.findItem(R.id.actionMenuSaveResult);
        deleteItem = menu.findItem(R.id.actionMenuDeleteResult);

        // An id above 0 marks a dog already stored, which offers delete; otherwise save is
        // offered.
        if(dogData.id > 0) {
            saveItem.setVisible(false);
            deleteItem.setVisible(true);
        } else {
            saveItem.setVisible(true);
            deleteItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * We have to determine whether writing to external storage is legal or not
     * @return true if writing to external storage is possible
     */
    public boolean isExternalStorageWritable() {
        if(externalWriteable == null) {
            // Writable only when the state is MEDIA_MOUNTED; a read-only mount counts as not
            // writable.
            String state = Environment.getExternalStorageState();
            externalWriteable = Environment.MEDIA_MOUNTED.equals(state);
        }
        return externalWriteable;
    }

    /**
     * Change the share intent content to the complete plan
     */
    public void setShareIntent() {

        BarfCalcApplication ourApp = (BarfCalcApplication)getApplication();

        // Checks run in order: lite build, then storage, then a present share provider; with no
        // provider yet nothing happens and the next settled swipe tries again.
        if(ourApp.isLiteVersion()) {
            showNotShareableNotice(true);
        }
        else if(!isExternalStorageWritable()) {
            showNotShareableNotice();
        }
        else if(shareActionProvider != null) {

            // Captures the whole window from the pager's root view, not only the current fragment.
            String filename = saveImage(new Screenshot(viewPager.getRootView()).snap());

            if(filename != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(FILEURI + filename));
                shareIntent.setType(JPEG);
                shareActionProvider.setShareIntent(shareIntent);
            }
            else
                showNotShareableNotice();
        }
    }

    /**
     * Shows an error dialog on first attempt to share or save the screenshot,
     * using the "external storage not legal" message.
     */
    private void showNotShareableNotice() {
        showNotShareableNotice(false);
    }

    /**
     * Extended version of showNotShareableNotice(). This method shows a error dialog on first attempt to share or save the screenshot.
     * @param isLiteVersion False by default, if true the isLiteVersion message will be shown
     */
    private void showNotShareableNotice(boolean isLiteVersion) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // One flag covers both messages, so after the first dialog every later lite or storage
        // failure stays silent.
        if(!settings.getBoolean(SettingsFragment.SHARE_ERROR_SHOWED, false)) {

            if(isLiteVersion) {
                BarfCalculator.showDialog(this, R.string.proNoticeSharing, R.string.share);
            }
            else {
                BarfCalculator.showDialog(this, R.string.notSaveableNotice, R.string.error);
            }
            settings.edit().putBoolean(SettingsFragment.SHARE_ERROR_SHOWED, true).apply();
        }
    }

    /**
     * Save the screenshot bitmap, that were shown to the user, to external storage
     * @param bitMap The bitmap what's should be saved
     * @return The path where the file was saved, or null if the actions failed.
     */
    private String saveImage(Bitmap bitMap) {

        String mPath;
        try {
            // Writes to the public Downloads directory under FILE, replacing any earlier file.
            File pictureFile =
                    new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS), FILE);
            FileOutputStream fileOutputStream =
                    new FileOutputStream(
                            pictureFile);

            // JPEG quality 90
            bitMap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.close();
            mPath = pictureFile.getAbsolutePath();
        }
        catch (IOException ex) {
            // setShareIntent calls the notice again on null, but the stored flag keeps it to a
            // single dialog.
            showNotShareableNotice();
            mPath = null;
        }

        return mPath;
    }

// -------------------------------------------------------------------
// Menu
// -------------------------------------------------------------------

    @Override public boolean onOptionsItemSelected(MenuItem item){
        boolean success = false;
        int id = item.getItemId();

        if (id == R.id.actionMenuSettingsResult) {
            this.startActivity(new Intent(this, SettingsActivity.class));
            success = true;
        }
        else if(id == R.id.actionMenuInfoResult) {
            BarfCalculator.showDialog(this, R.string.startNotice, R.string.info, true);
            success = true;
        }
        else if(id == R.id.actionMenuPolicyResult) {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacypolicy)));
            startActivity(browserIntent);
            success = true;
        }
        else if(id == R.id.actionMenuAdditionals) {
            // The current DogData goes along so the editor knows which dog's additionals to
            // change.
            Intent intent = new Intent(this, AdditonalsSettingsActivity.class);
            intent.putExtra(MainActivity.DOGDATA, dogData);
            // REQUEST_ADDITIONAL_EDIT triggers the recalculation in onActivityResult.
            startActivityForResult(intent, BarfCalcApplication.REQUEST_ADDITIONAL_EDIT);
            success = true;
        }
        else {

            BarfCalcApplication ourApp = (BarfCalcApplication)getApplication();

            // Any item not matched above opens the notice in the lite build and is treated as
            // handled.
            if (ourApp.isLiteVersion()) {
                BarfCalculator.showDialog(this, R.string.proNoticeSaving, R.string.info);
                success = true;
            } else if(id == R.id.actionMenuSaveResult) {
                showSaveDialog();
                success = true;
            } else if(id == R.id.actionMenuDeleteResult) {
                showDeleteDialog();
                success = true;
            }
        }

        if(success)
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == BarfCalcApplication.REQUEST_ADDITIONAL_EDIT) {
            // Reloads and recalculates as in onCreate, using the same dog id.
            additionals = dbHandler.getAllDogAdditionals(dogData.id);
            pagerAdapter.result = BarfCalculator.calc(dogData, additionals);

            // Only the complete plan fragment is refreshed in place; it is taken from the fragment
            // manager's list at index 2 and cast.
            CompletePlanFragment completePlanFragment = (CompletePlanFragment)getSupportFragmentManager().getFragments().get(2);
            completePlanFragment.refresh(pagerAdapter.result);
        }
    }

    private void showSaveDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.save);
        alert.setMessage(R.string.name_of_dog);

        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // The typed name is stored as is, including an empty one.
                dogData.name = input.getText().toString();
                dbHandler.addDogData(dogData);
                // Swaps the menu items so that a saved dog offers delete next.
                saveItem.setVisible(false);
                deleteItem.setVisible(true);
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Do nothing
            }
        });

        alert.show();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.delete);
        alert.setMessage(R.string.really_delete);

        alert.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dbHandler.deleteDogData(dogData);
                // After deleting, the activity closes and the previous screen shows again.
                finish();
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Do nothing
            }
        });

        alert.show();
    }

    /**
     * The activity sets result and titles before setAdapter; getItem reads result whenever it
     * creates a page.
     */
    public static class ResultCollectionPagerAdapter extends FragmentStatePagerAdapter {
        BarfResult result;
        public String[] titles;

        public ResultCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            Fragment fragment;

            Bundle args = new Bundle();
            // Every page gets the same result object under BARFRESULT.
            args.putSerializable(ResultActivity.BARFRESULT, result);

            switch(i) {
                case 0: fragment = new DailyResultFragment(); break;
                case 1: fragment = new WeeklyResultFragment(); break;
                // Index 2, and any other index, yields the complete plan fragment.
                default: fragment = new CompletePlanFragment(); break;
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at three pages; titles needs at least three entries, or getPageTitle runs past
            // the array.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
