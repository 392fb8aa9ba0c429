/*
 * Builds and posts the notifications for one file download. A caller takes an id from getUniqueId,
 * gets an in-progress builder whose tap sends a cancel broadcast, and reposts it through
 * updateDownloadProgress. It ends with a failed, finished or canceled notification posted under
 * the same id, which replaces the progress one. The id is shared by every step of a download, so
 * mixing ids between calls leaves stale notifications behind.
 */
package com.zendavik.linuxcontrolcenterbase.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.NotifyHandlerActivity;

public class NotificationUtils {
    /**
     * Action and extra key for the cancel broadcast. A receiver reads the extra to know which
     * download to stop.
     */
    public static final String EXTRA_NOTIFICATION_ID = "com.zendavik.linuxcontrolcenter.asynctasks.DownloadFileAsyncTask.NOTIFICATION_ID";
    public static final String ACTION_CANCEL = "com.zendavik.linuxcontrolcenter.asynctasks.DownloadFileAsyncTask.CANCEL";

    /**
     * Process-wide counter, so the first id handed out is 501. It starts again at 500 whenever the
     * process restarts, and the increment is not synchronized.
     */
    private static int notifyId = 500;

    public static int getUniqueId() {
        notifyId++;
        return notifyId;
    }


    /**
     * The notification id is also the PendingIntent request code, so each download gets its own
     * cancel intent. FLAG_UPDATE_CURRENT refreshes the extra on an existing one. The builder is
     * returned unposted, and the first updateDownloadProgress call shows it.
     */
    public static NotificationCompat.Builder initDownloadingNotification(Context context, int notificationId, String filename) {
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(ACTION_CANCEL);
        notificationIntent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String statusText = context.getString(R.string.download_in_progress);
        return new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.stat_sys_download)
                .setContentTitle(filename)
                .setContentText(statusText);
    }

    public static void updateDownloadProgress(NotificationCompat.Builder builder, NotificationManager nm, int notificationId, int progress) {
        // Determinate bar on a 0–100 scale, so progress is expected as a percentage.
        builder.setProgress(100, progress, false);
        nm.notify(notificationId, builder.build());
    }

    public static void initFailedNotification(Context context, NotificationManager nm, int notificationId, String filename) {
        // The content intent wraps an empty Intent with request code 0. setProgress(0, 0, false)
        // removes the progress bar left by earlier updates.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);

        String statusText = context.getString(R.string.download_failed);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.stat_notify_error)
                .setContentTitle(filename)
                .setContentText(statusText)
                .setProgress(0, 0, false);
        nm.notify(notificationId, builder.build());
    }

    public static void initFinishNotification(Context context, NotificationManager nm, int notificationId, String filepath, String filename) {
        // Joined with "/", so filepath should not end with a separator.
        String downloadedFilePath = filepath + "/" + filename;
        Intent notificationIntent = new Intent(context, NotifyHandlerActivity.class);
        notificationIntent.putExtra("downloadedFilePath", downloadedFilePath);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside an
        // activity context.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        // Request code notificationId keeps each finished download's intent, and its file path
        // extra, separate.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String statusText = context.getString(R.string.download_finished);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.stat_sys_download_anim0)
                .setContentTitle(filename)
                .setContentText(statusText)
                .setProgress(0, 0, false);
        nm.notify(notificationId, builder.build());
    }

    public static void initCanceledNotification(Context context, NotificationManager nm, int notificationId, String filename) {
        // Same empty intent as the failed case. Only the text differs.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, new Intent(), 0);

        String statusText = context.getString(R.string.download_canceled);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.stat_notify_error)
                .setContentTitle(filename)
                .setContentText(statusText)
                .setProgress(0, 0, false);
        nm.notify(notificationId, builder.build());
    }
}
