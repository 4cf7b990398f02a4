/*
 * Posts and cancels the app's notifications through the system NotificationManager, all on one
 * channel named after the app. showNotification posts a one-off, auto-cancelling notice with
 * default sound, vibration and lights under the caller's id. showIntentNotification posts or
 * replaces the single ongoing notice under a fixed id, and cancelNotification removes it. The
 * constructor creates the channel, so on API 26 and later it exists before anything is posted.
 */
package com.prilatec.tempsense.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.prilatec.tempsense.MainActivity;
import com.prilatec.tempsense.R;

/**
 * The app's notifications: plain ones by id, and the ongoing one that brings MainActivity back.
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "TempSense";
    /**
     * 常驻通知的 id
     */
    private static final int INTENT_NOTIFICATION_ID = 10000;

    private Context mContext;
    private NotificationManager mManager;

    public NotificationUtils(Context context) {
        // The application context is kept, so this object holds no activity.
        mContext = context.getApplicationContext();
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // API 26 起通知需要渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so several
            // instances can be built.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            mManager.createNotificationChannel(channel);
        }
    }

    /**
     * Shared base for both kinds: app icon, app name as title, the given text, and the current
     * time as the shown timestamp.
     */
    private NotificationCompat.Builder builder(String text) {
        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_app)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(text)
                .setWhen(System.currentTimeMillis());
    }

    public void showNotification(int id, String text) {
        mManager.notify(id, builder(text)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .build());
    }

    /**
     * Ongoing; a tap brings the app's task back to the front as the launcher does.
     */
    public void showIntentNotification(String text) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed because the pending intent starts the activity from outside any
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it on each
        // call.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Posting again under the same id replaces the ongoing notice, and setOnlyAlertOnce keeps
        // these updates from alerting again.
        mManager.notify(INTENT_NOTIFICATION_ID, builder(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .build());
    }

    /**
     * 取消常驻通知
     */
    public void cancelNotification() {
        mManager.cancel(INTENT_NOTIFICATION_ID);
    }

    public void cancelAllNotification() {
        // Also removes the ongoing notice and every notice posted with showNotification.
        mManager.cancelAll();
    }
}
