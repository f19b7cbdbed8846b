/*
 * Gathers the app's shared services around one Context: string preferences in the "settings" file,
 * a repeating daily broadcast alarm, an analytics tracker, and two SQLite databases. The
 * one-argument constructor copies facts.db from the assets into the app's database path when no
 * copy exists, opens that copy read-only, and opens or creates favourites.db with its fav table.
 * Callers read facts by 1-based _id, add and remove favourites, and call closeAllDatabases when
 * done, as NotificationReceiver does after reading one fact.
 */
package com.telnonix.whatsappfacts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Preferences, the daily alarm, analytics and the two databases: the facts, copied from the
 * assets on first open, and the favourites.
 */
public class CommonStuff {

    public static boolean justLaunched;
    /**
     * Indexed 0 to 9; BackgroundImage and the tests address images by this index, so the order
     * here is the pick order.
     */
    public static int[] imageIds = {R.drawable.bg0, R.drawable.bg1, R.drawable.bg2, R.drawable.bg3,
            R.drawable.bg4, R.drawable.bg5, R.drawable.bg6, R.drawable.bg7, R.drawable.bg8, R.drawable.bg9};
    Context context;
    SharedPreferences sharedPreferences;
    SQLiteDatabase factsDatabase, favDatabase;

    /**
     * Preferences and the alarm only; no database is opened.
     */
    public CommonStuff(Context context, String purpose) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public CommonStuff(Context context) {
        this(context, "databases");
        File facts = context.getDatabasePath("facts.db");
        // The copy runs only when no file exists, so an existing copy is never refreshed from the
        // assets.
        if (!facts.exists()) {
            // On a first run the databases directory may not exist yet, and FileOutputStream
            // cannot create it.
            facts.getParentFile().mkdirs();
            try {
                InputStream in = context.getAssets().open("facts.db");
                OutputStream out = new FileOutputStream(facts);
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream; the loop stops on any count that is not
                // positive.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                // Wrapped unchecked, so a failed copy aborts the constructor and no database field
                // is set.
                throw new RuntimeException(e);
            }
        }
        factsDatabase = SQLiteDatabase.openDatabase(facts.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        favDatabase = context.openOrCreateDatabase("favourites.db", Context.MODE_PRIVATE, null);
        // Creates the table only once; nothing here stops duplicate rows, since a row is just two
        // texts with no key.
        favDatabase.execSQL("CREATE TABLE IF NOT EXISTS fav (number TEXT, quote TEXT)");
    }

    public String getFromSharedPreferences(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void saveToSharedPreferences(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    private PendingIntent alarmIntent() {
        // Request code 0 and the same receiver intent yield matching PendingIntents, so cancel
        // finds the alarm that alarmMangerSetup set.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationReceiver.class), 0);
    }

    public void alarmMangerSetup() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first firing comes one day after now, then one each day. RTC_WAKEUP wakes the
        // device. Setting it again replaces the alarm with the matching intent.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, alarmIntent());
    }

    public void alarmManagerCancle() {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent());
    }

    public Tracker getDefaultTracker() {
        return GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_tracking_id));
    }

    /**
     * Returns {number, text} of the 1-based row.
     */
    public String[] getData(int row) {
        // _id is bound as a text parameter.
        Cursor cursor = factsDatabase.rawQuery("SELECT _id, quote FROM facts WHERE _id = ?", new String[]{Integer.toString(row)});
        // The row must exist: with no match, moveToFirst returns false and reading the columns
        // throws.
        cursor.moveToFirst();
        // Row 7 gives {"7", its text}, with _id read back as a string.
        String[] data = {cursor.getString(0), cursor.getString(1)};
        cursor.close();
        return data;
    }

    public String getSelectedString(int row) {
        return getData(row)[1];
    }

    public int getRowCount() {
        return (int) DatabaseUtils.queryNumEntries(factsDatabase, "facts");
    }

    public void insertToDBFav(String[] numberAndQuote) {
        favDatabase.execSQL("INSERT INTO fav (number, quote) VALUES (?, ?)", numberAndQuote);
    }

    public Cursor getAllFav() {
        // The caller owns the cursor and must close it.
        return favDatabase.rawQuery("SELECT number, quote FROM fav", null);
    }

    public void deleteFav(String quote) {
        // Deletes every row with this text, so equal texts stored under different numbers go
        // together.
        favDatabase.delete("fav", "quote = ?", new String[]{quote});
    }

    public void closeAllDatabases() {
        factsDatabase.close();
        favDatabase.close();
    }
}
