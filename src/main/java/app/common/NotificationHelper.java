/*
 * Posts a notification titled with from, using message as both the collapsed and the expanded
 * text, with the beep raw resource as its sound. On API 26 and later it first creates channel-01
 * with high importance, because the builder names that channel and a notification there must refer
 * to an existing one. Tapping launches the supplied intent through a TaskStackBuilder
 * PendingIntent. Every call uses notification id 1, so a new call replaces the earlier
 * notification instead of adding one.
 */
package app.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import synergy.com.syn.driver.R;

public class NotificationHelper {

    public static void showNotification(Context context, String from, String message, Intent intent) {

        // The URI joins the package name with the raw resource's integer id. The sound resolves
        // only if that package name matches the installed app.
        Uri sound = Uri.parse("android.resource://synergy.com.syn.driver/" + R.raw.beep);

        // The id of the channel.
        String id = "channel-01";
        // The user-visible name of the channel.
        CharSequence name = "Channel Name";

        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels are required from Android API 26 (Oreo)
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){

            int importance = NotificationManager.IMPORTANCE_HIGH;

            // Create Notification Channel
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            // Creating a channel whose id already exists is allowed, so this runs on every call.
            mNotifyMgr.createNotificationChannel(mChannel);
        }

        // Notification parameters including channel id

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(message); // expanded text of the notification

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, id)
                .setSmallIcon(R.mipmap.small_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.small_notification))
                .setContentTitle(from)
                .setSound(sound)
                .setContentText(message)
                .setStyle(bigTextStyle);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        mNotifyMgr.notify(1, mBuilder.build());

    }
}
