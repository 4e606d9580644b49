/*
 * When an alarm intent with extras arrives, builds one notification listing each stored dog's meal
 * for the target day, recomputed from the database through BarfCalculator.calc. The INTENT_CODE
 * extra chooses the morning or evening plan, whether the day is shifted ahead for defrosting, the
 * title, and the notification ID. Nothing is posted without extras, without dogs, or when the
 * target day is Sunday.
 */
package de.evvadex.barfcalc.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import de.evvadex.barfcalc.MainActivity;
import de.evvadex.barfcalc.R;
import de.evvadex.barfcalc.SettingsFragment;
import de.evvadex.barfcalc.database.DbHandler;
import de.evvadex.barfcalc.database.DogData;
import de.evvadex.barfcalc.helper.BarfCalculator;
import de.evvadex.barfcalc.helper.BarfResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        if( extras != null ) {

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent newIntent = new Intent(context, MainActivity.class);
            // Tapping the notification opens MainActivity; request code and flags are both 0.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, newIntent, 0);

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            Notification.Builder mBuilder = new Notification.Builder(context)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{600, 600, 600, 600, 600})
                    .setLights(Color.BLUE, 200, 500)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setSmallIcon(R.mipmap.ic_launcher);

            // Bundle.getInt yields 0 when the key is absent.
            int code = extras.getInt(SettingsFragment.INTENT_CODE);
            DbHandler handler = new DbHandler(context);
            List<DogData> all = handler.getAllDogs();
            Resources res = context.getResources();
            if (!all.isEmpty()) {
                // Calendar counts Sunday as 1 through Saturday as 7.
                int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                if (code == SettingsFragment.CODE_MN_DE || code == SettingsFragment.CODE_EN_DE) { // defrost notification
                    String key = SettingsFragment.MN_DE_DAYS;
                    if (code == SettingsFragment.CODE_EN_DE) key = SettingsFragment.EN_DE_DAYS;
                    // The stored offset is a string parsed to an int, defaulting to "1". Example:
                    // Saturday 7 + 1 = 8 wraps to 1, Sunday, so no defrost reminder. Friday 6 + 1
                    // = 7 reads Saturday's plan at index 5.
                    day += Integer.valueOf(pref.getString(key, "1"));
                    if (day > 7) day = day - 7;
                }

                // Excluding Sunday also keeps the index at day - MONDAY from going negative.
                if (day != Calendar.SUNDAY) { // no notification on Sundays
                    // Accumulates one line per dog across the loop.
                    String text = "";
                    ArrayList<String> list = new ArrayList<String>();
                    for (DogData dog : all) {
                        BarfResult barfResult = BarfCalculator.calc(dog, handler.getAllDogAdditionals(dog.id));

                        ArrayList<BarfCalculator.ResourceToLongObj> meal;
                        if (code == SettingsFragment.CODE_MN || code == SettingsFragment.CODE_MN_DE) {
                            // The morning codes read the morning plan. Any other code reads the
                            // evening plan.
                            meal = barfResult.morning.get(day - Calendar.MONDAY);
                        } else {
                            meal = barfResult.evening.get(day - Calendar.MONDAY);
                        }
                        // A dog whose meal for that day is empty adds no line.
                        if (!meal.isEmpty()) {
                            // Reset per dog so each line holds only that dog's items.
                            list.clear();
                            for (BarfCalculator.ResourceToLongObj obj : meal) {
                                // Items without altText come from a string resource, prefixed with
                                // grams only when the amount is positive. Items with altText
                                // appear only in the two main notifications, not the defrost ones.
                                if (obj.altText == null) {
                                    if (obj.a > 0) {
                                        list.add(obj.a + "g " + res.getString(obj.r));
                                    } else {
                                        list.add(res.getString(obj.r));
                                    }
                                } else {
                                    if (code == SettingsFragment.CODE_MN || code == SettingsFragment.CODE_EN) {
                                        list.add(obj.altAmount + " " + obj.altText);
                                    }
                                }
                            }
                            // Formats the dog's name and the comma-joined items through the
                            // notificationText resource; the trailing newline separates dogs.
                            text += res.getString(R.string.notificationText, dog.name, TextUtils.join(", ", list) + "  \n");
                        }
                    }
                    // If no dog had a meal, the text stays empty and the notification still posts
                    // with just the title.
                    mBuilder.setContentText(text);

                    // BigTextStyle is only used above API 15, letting the expanded view show all
                    // lines.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        mBuilder.setStyle(new Notification.BigTextStyle().bigText(text));
                    }

                    String notiTitle;
                    // Both defrost codes fall to the default branch.
                    switch (code) {
                        case SettingsFragment.CODE_MN:
                            notiTitle = res.getString(R.string.morning_notification);
                            break;
                        case SettingsFragment.CODE_EN:
                            notiTitle = res.getString(R.string.evening_notification);
                            break;
                        default:
                            notiTitle = res.getString(R.string.defrost_notification);
                            break;
                    }
                    mBuilder.setContentTitle(notiTitle);
                    // The code doubles as the notification ID, so a new notification of one kind
                    // replaces the previous one of that kind. build() is used above API 15,
                    // getNotification() otherwise.
                    manager.notify(code, Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? mBuilder.build() : mBuilder.getNotification());
                }
            }
        }
    }
}
