/*
 * Downloads one remote file over SFTP into the device's local download folder and mirrors the
 * progress in a notification. The constructor registers a receiver for the notification's cancel
 * action, and onPreExecute picks the notification id that the receiver matches. The background
 * loop checks the flag the receiver clears, and onPostExecute posts the finished notification on
 * success and unregisters the receiver. Failure and cancellation are signalled through two
 * negative progress codes, which onProgressUpdate turns into their own notifications.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.NotificationUtils;
import com.zendavik.linuxcontrolcenterbase.manager.SSHManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import pub.devrel.easypermissions.EasyPermissions;

public class DownloadFileAsyncTask extends AsyncTask<String, Integer, Boolean> {
    String deviceId;
    private int id;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    private String localFileName;

    /**
     * Cleared on the main thread by cancelReceiver and read between buffer writes in
     * doInBackground. Once it is false, the loop stops at its next chunk.
     */
    private boolean download = true;

    private Context context;

    /**
     * These are negative so they can never be mistaken for a percentage, which ranges from 0 to
     * 100.
     */
    private static final int STATUS_CANCELED = -3;
    private static final int STATUS_FAILED = -2;


    public DownloadFileAsyncTask(Context _context, String _deviceId) {

        context = _context;
        deviceId = _deviceId;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(NotificationUtils.ACTION_CANCEL);
        context.getApplicationContext().registerReceiver(cancelReceiver, filter);

        if (!hasPermission(_context)) {
            return;
        }
    }

    /**
     * Returns true when storage write permission is already granted. Otherwise it asks for the
     * permission with request code 1006 and returns false at once, without waiting for the user's
     * answer.
     */
    private boolean hasPermission(Context context) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(context, perms)) {
            EasyPermissions.requestPermissions(context, context.getString(R.string.sdcard_permission), 1006, perms);
            return false;
        }
        return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The id is taken here, on the main thread, before doInBackground builds the notification
        // with it and before any cancel broadcast can match it.
        id = NotificationUtils.getUniqueId();
    }

    @Override
    protected Boolean doInBackground(String... sUrl) {
        boolean success = true;
        // sUrl[0] is the remote file name relative to currentDir, and sUrl[1] is the remote
        // directory; both must be present.
        String url = sUrl[0];
        String currentDir = sUrl[1];

        localFileName = url;
        // Colons become dashes only in the local name, so "log:1.txt" is saved as "log-1.txt"
        // while the remote name keeps its colon.
        localFileName = localFileName.replace(":", "-");

        ChannelSftp sftpChannel = null;
        try {
            sftpChannel = SSHManager.openSftpChannel(context, deviceId);
            // The two screenshot names get a local name of "screen-" plus the current time in
            // yyyy-MM-dd_hh-mm-ss plus ".png". Their remote copy is removed once the loop ends,
            // including when it was cancelled.
            boolean isTempFile = localFileName.equals("screenURC.png") || localFileName.equals("screenURC.jpg");
            if (isTempFile) {
                localFileName = "screen-" + DateFormat.format("yyyy-MM-dd_hh-mm-ss", new Date()).toString() + ".png";
            }


            builder = NotificationUtils.initDownloadingNotification(context, id, localFileName);

            publishProgress(0);


            // get and lstat both resolve url against currentDir, so the cd must come first.
            sftpChannel.cd(currentDir);


            String destinationPath;
            Device device = DeviceManager.getAdvancedDeviceById(context, deviceId);
            destinationPath = device.getFilesystem().getDownloadFolder();
            File dir = new File(destinationPath);
            // mkdirs creates any missing folders on the path and leaves an existing folder as it
            // is.
            dir.mkdirs();
            File dstFile = new File(dir, localFileName);

            FileOutputStream fos = new FileOutputStream(dstFile);
            InputStream inputStream = sftpChannel.get(url);

            SftpATTRS attrs = sftpChannel.lstat(url);
            // The size from lstat is the divisor for the percentage. An empty file never enters
            // the loop, because read returns -1 at once, so no division by zero happens.
            long fileLen = attrs.getSize();

            int read = 0;
            int lastPercent = 0;
            int progress = 0;

            byte[] buffer = new byte[1024];
            long total = 0;
            while ((read = inputStream.read(buffer)) > 0) {
                // If download has been canceled, stop the task
                if (!download) {
                    publishProgress(STATUS_CANCELED);
                    success = false;
                    break;
                }
                fos.write(buffer, 0, read);
                total += read;
                // Example: after 102400 bytes of a 204800-byte file, progress is 102400 * 100 /
                // 204800 = 50. total is a long, so total * 100 does not overflow for large files.
                progress = (int) (total * 100 / fileLen);
                // Only a higher percentage is published, so the notification updates at most once
                // per percent; lastPercent holds the last one sent.
                if (progress > lastPercent) {
                    publishProgress(progress);
                    lastPercent = progress;
                }
            }
            fos.close();

            if (isTempFile) {
                sftpChannel.rm(url);
            }

            sftpChannel.disconnect();


        } catch (Exception e) {
            e.printStackTrace();
            if (sftpChannel != null) {
                sftpChannel.disconnect();
            }
            // If the download failed, stop the task
            publishProgress(STATUS_FAILED);
            // Cancellation has already set false through the break. This path covers any
            // exception, including a missing device or an unwritable folder.
            success = false;
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // success comes from a boxed primitive and is never null.
        if (success) {
            try {
                Device device = DeviceManager.getAdvancedDeviceById(context, deviceId);
                String path = device.getFilesystem().getDownloadFolder();

                // A failure here is only logged, and the receiver is still unregistered below.
                NotificationUtils.initFinishNotification(context, notificationManager, id, path, localFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This runs for every outcome that reaches onPostExecute and pairs with the registration
        // in the constructor.
        context.getApplicationContext().unregisterReceiver(cancelReceiver);
    }

    /**
     * Update the download notification
     */
    @Override
    protected void onProgressUpdate(Integer... param) {
        super.onProgressUpdate(param);
        // param[0] is either a percentage or one of the two negative status codes.
        int progress = param[0];

        if (progress == STATUS_FAILED) {
            NotificationUtils.initFailedNotification(context, notificationManager, id, localFileName);
        } else if (progress == STATUS_CANCELED) {
            NotificationUtils.initCanceledNotification(context, notificationManager, id, localFileName);
        } else {
            NotificationUtils.updateDownloadProgress(builder, notificationManager, id, progress);
        }
    }

    /**
     * Stops the download when a cancel broadcast for this notification arrives
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (NotificationUtils.ACTION_CANCEL.equals(action)) {
                int uniqueId = intent.getIntExtra(NotificationUtils.EXTRA_NOTIFICATION_ID, -1);
                // Only a broadcast carrying this task's notification id stops it, so a cancel for
                // another download's notification leaves this one running.
                if (uniqueId == id) {
                    download = false;
                }
            }
        }
    };
}
