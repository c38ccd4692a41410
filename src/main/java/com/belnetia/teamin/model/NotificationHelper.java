/*
 * Posts a single app notification for an incoming push, always under the same id, so each new one
 * replaces the last. It fetches the NotificationManager on first use and picks a bundled sound by
 * the sound_type name. It then builds the notification with the large icon, a fixed title and the
 * message, and attaches a PendingIntent that opens NotiClickActivity with the push JSON as a
 * string extra. icon and icon2 are decoded once, when the class loads, from the app context.
 */
package com.belnetia.teamin.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belnetia.teamin.actvity.NotiClickActivity;
import com.pelsazo.zzb.R;

import org.json.JSONObject;

import rxaa.df.df;

public class NotificationHelper {

    static NotificationManager notificationManager = null;
    /**
     * Decoded when the class is first loaded, so df must already have an app context by then.
     */
    public static Bitmap icon = BitmapFactory.decodeResource(
            df.getAppContext().getResources(), R.mipmap.ic_launcher_plus);
    public static Bitmap icon2 = BitmapFactory.decodeResource(
            df.getAppContext().getResources(), R.mipmap.ic_launcher);

    /**
     * Fixed id shared by cancel() and notify(), so at most one of these notifications is shown at
     * a time.
     */
    static int id = 21344;

    public static void showNotification(Context context, String msg, String sound_type, JSONObject json) {
        // Cached on the first call. Later calls reuse it whatever context they pass.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        }
        notificationManager.cancel(id);


        // Null is treated as empty so that the equals() checks can't throw. An empty or unmatched
        // name leaves uri null.
        if (sound_type == null)
            sound_type = "";

        Uri uri = null;
        // If building a URI throws, a fixed fallback resource is used instead.
        try{
            if (sound_type.equals("xx.wav"))
                uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131230722");
            else if (sound_type.equals("sq.mp3"))
                uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131230726");
            else if (sound_type.equals("rw.wav"))
                uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131230727");
        }catch (Exception e){
            // 定制自定义铃声
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131230723");
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setLargeIcon(icon)
                .setContentTitle("XTools掌中宝").setContentText(msg).setAutoCancel(true).setSound(uri);

        // Picks the small icon by API level: Lollipop and later use icon_smal, earlier versions
        // use cti_zhang.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.icon_smal);
        }
        else{
            mBuilder.setSmallIcon(R.drawable.cti_zhang);
        }

        Intent openintent = new Intent(context, NotiClickActivity.class);
        // json must not be null here. Its text is stored under the key returned by
        // NotiClickActivity.getPush_msg().
        openintent.putExtra(NotiClickActivity.getPush_msg(), json.toString());
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap
        // carries the latest push JSON.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, openintent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        Notification noti = mBuilder.build();
        // Set after build() to add system vibration and lights. DEFAULT_SOUND is left out, so the
        // sound uri chosen above still applies.
        noti.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        notificationManager.notify(id, noti);
    }

}
