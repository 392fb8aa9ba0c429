/*
 * Uploads one local file over SFTP to the current advanced device and shows its progress in a
 * notification that can cancel the transfer. The constructor registers cancelReceiver and
 * onPostExecute unregisters it. onPreExecute picks the notification ID that both the cancel
 * PendingIntent and the receiver use. The SftpProgressMonitor runs on the background thread and
 * turns byte counts into percent for publishProgress, where negative status codes switch
 * onProgressUpdate to the finished or stopped notification.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.interfaces.UploadFileListener;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FileSystemHelper;
import com.zendavik.linuxcontrolcenterbase.manager.NotificationUtils;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.utils.L;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.FileInputStream;

public class UploadAsyncTask extends AsyncTask<String, Integer, String> {

    /**
     * Negative so they cannot collide with the percentages 0 to 100 sent through the same progress
     * channel.
     */
    private static final int STATUS_STOPPED = -2;
    private static final int STATUS_FINISHED = -3;
    private int id;
    private File mFile;
    private Context mContext;
    private UploadFileListener mCallback;
    public static final String ACTION_CANCEL = "com.zendavik.linuxcontrolcenter.asynctasks.UploadAsyncTask.CANCEL";
    public static final String EXTRA_NOTIFICATION_ID = "com.zendavik.linuxcontrolcenter.asynctasks.UploadAsyncTask.NOTIFICATION_ID";
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    /**
     * Volatile because the receiver writes it on the main thread while count reads it on the
     * background thread.
     */
    private volatile boolean upload = true;
    /**
     * The running byte total and the last published percent are updated only from the monitor's
     * count.
     */
    long total = 0;
    int lastPercent = 0;
    /**
     * File size read in the constructor, used as the 100 percent mark for progress.
     */
    long max;

    public UploadAsyncTask(Context context, UploadFileListener callback, File file) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mContext = context;
        mFile = file;
        mCallback = callback;

        max = mFile.length();

        // filter cancel event
        final IntentFilter cancelFilter = new IntentFilter();
        cancelFilter.addAction(ACTION_CANCEL);
        // Registered at construction, so the task must run through to onPostExecute for the
        // receiver to be unregistered.
        mContext.registerReceiver(cancelReceiver, cancelFilter);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Set on the main thread before doInBackground, so the notification and cancel
        // PendingIntent built there use it.
        id = NotificationUtils.getUniqueId();
    }

    @Override
    protected String doInBackground(String... sUrl) {
        // Builds the notification on the background thread before the transfer starts, showing 0
        // percent.
        initUploadingNotification();
        try {
            FileInputStream fis = new FileInputStream(mFile);
            Device device = DeviceManager.getCurrentAdvancedDevice(mContext);

            // The helper is looked up by the device's ID.
            FileSystemHelper fileSystemHelper = FileSystemHelper.getInstance(device.getId());

            fileSystemHelper.uploadFile(mContext, fis, mFile.getName(), new SftpProgressMonitor() {
                @Override
                public void init(int op, String src, String dest, long max) {
                    L.e("init: " + max);
                }

                @Override
                public boolean count(long count) {
                    // count receives the bytes moved since the previous call, so they are summed;
                    // 512 KB of a 2 MB file gives 25 percent.
                    total += count;
                    // total is a long, so total * 100 does not overflow for large files.
                    int percent = (int) (total * 100 / max);
                    if (percent > lastPercent) {
                        publishProgress(percent);
                        lastPercent = percent;
                    }

                    // Returning false asks JSch to stop the transfer, which is how a tap on the
                    // notification cancels it.
                    return upload;
                }

                @Override
                public void end() {
                    // end runs both when the transfer completes and when it is stopped, and the
                    // flag decides which final notification appears.
                    if (upload) {
                        publishProgress(STATUS_FINISHED);
                    } else {
                        publishProgress(STATUS_STOPPED);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure before or during the upload ends with the stopped notification.
            publishProgress(STATUS_STOPPED);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... param) {
        super.onProgressUpdate(param);
        // Each call publishes a single value, so only the first one is read.
        int progress = param[0];

        if (progress == STATUS_FINISHED) {
            initFinishedNotification();
        } else if (progress == STATUS_STOPPED) {
            initStoppedNotification();
        } else {
            updateUploadProgress(progress);
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        mContext.unregisterReceiver(cancelReceiver);
    }

    public void initUploadingNotification() {
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(ACTION_CANCEL);
        notificationIntent.putExtra(EXTRA_NOTIFICATION_ID, id);

        // The ID doubles as the request code so each upload gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extra.
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder =
                new NotificationCompat.Builder(mContext)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.stat_sys_upload)
                        .setContentTitle(mFile.getName())
                        .setContentText("Upload in progress");

        updateUploadProgress(0);
    }

    public void updateUploadProgress(int progress) {
        // A maximum of 100 matches the percent values computed in count.
        builder.setProgress(100, progress, false);
        notificationManager.notify(id, builder.build());
    }

    public void initStoppedNotification() {
        builder = new NotificationCompat.Builder(mContext)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.stat_notify_error)
                .setContentTitle(mFile.getName())
                .setContentText("Upload stopped")
                .setProgress(0, 0, false);
        // Zero maximum and zero progress remove the progress bar from the notification.
        notificationManager.notify(id, builder.build());
    }

    public void initFinishedNotification() {
        // Runs on the main thread via onProgressUpdate, and the listener is told about success
        // before the notification changes.
        mCallback.onFinish(mFile);

        builder = new NotificationCompat.Builder(mContext)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.stat_sys_upload_anim0)
                .setContentTitle(mFile.getName())
                .setContentText("Upload finished")
                .setProgress(0, 0, false);
        notificationManager.notify(id, builder.build());
    }

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                int notificationID = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
                // Only a broadcast for this upload's notification clears the flag.
                if (notificationID == id) {
                    upload = false;
                }
            }
        }
    };

}
