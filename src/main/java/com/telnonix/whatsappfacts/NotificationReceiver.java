/*
 * Opens the databases only long enough to draw and read one fact, closes them, then posts a
 * notification whose tap intent carries that fact's pager index to MainActivity.
 */
package com.telnonix.whatsappfacts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.telnonix.whatsappfacts.main.MainActivity;

import java.util.Random;

/**
 * Fired daily by the alarm of CommonStuff.alarmMangerSetup: posts a random fact, whose tap opens
 * MainActivity at that fact.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CommonStuff commonStuff = new CommonStuff(context);
        // nextInt gives 0 to count-1, so rows run 1 to count; with 11984 facts a draw of 0 reads
        // row 1. An empty table makes nextInt throw.
        int row = new Random().nextInt(commonStuff.getRowCount()) + 1;
        String fact = commonStuff.getSelectedString(row);
        commonStuff.closeAllDatabases();

        Intent open = new Intent(context, MainActivity.class);
        // row-1 is the zero-based page index in All, whose page i shows row i+1.
        open.putExtra("displayInfo", new String[]{Integer.toString(row - 1)});
        // FLAG_UPDATE_CURRENT puts the new extras into an existing matching PendingIntent rather
        // than keeping the old ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.star_on)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(fact)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
    }
}
