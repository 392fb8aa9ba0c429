/*
 * Fetches one image file over SFTP from the current advanced device's home directory, decodes it
 * into a Bitmap on a background thread, and hands it to the listener on the main thread. After
 * each result it schedules onFinished so that one cycle, counted from captureStart, lasts about
 * the spy's maximum update interval. Cancelling the task removes that pending call. The Handler is
 * created in the constructor, so it posts to the looper of the thread that builds the task.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.SSHManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.Spy;
import com.jcraft.jsch.ChannelSftp;

import java.io.InputStream;

public class AsyncSHHFile extends AsyncTask<String, String, Bitmap> {

    String fileName;

    Spy spy;

    int id;

    long captureStart;

    OnFinishLoadingSSHImage listener;

    Context context;

    final Handler handler;

    final Runnable finishRunnable;

    public interface OnFinishLoadingSSHImage {
        void onBitmap(Bitmap bitmap);

        void onFinished();
    }

    public AsyncSHHFile(Context context, String fileName, Spy s, int id, long captureStart, OnFinishLoadingSSHImage _listener) {
        this.fileName = fileName;
        this.spy = s;
        this.id = id;
        this.captureStart = captureStart;
        this.listener = _listener;
        this.context = context;

        handler = new Handler();
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                listener.onFinished();
            }
        };
    }


    @Override
    protected Bitmap doInBackground(String... param) {
        ChannelSftp sftpChannel = null;
        try {
            Device device = DeviceManager.getCurrentAdvancedDevice(context);
            sftpChannel = SSHManager.openSftpChannel(context, device.getId());

            sftpChannel.cd(sftpChannel.getHome());
            InputStream in = sftpChannel.get(fileName);

            Bitmap b = null;
            try {
                b = BitmapFactory.decodeStream(in);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            sftpChannel.disconnect();
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            if (sftpChannel != null) {
                sftpChannel.disconnect();
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap b) {
        super.onPostExecute(b);

        // A failed load skips onBitmap, but onFinished is still scheduled below.
        if (b != null) {
            listener.onBitmap(b);
        }

        final long capTaskTime = System.currentTimeMillis() - captureStart;
        // Example: a 2000 ms maximum interval and a capture that took 1500 ms give a 500 ms wait.
        // If the capture took longer than the interval, the delay is negative and onFinished runs
        // without waiting.
        final long delay = spy.getMaxUpdateInMillis() - capTaskTime;

        handler.postDelayed(finishRunnable, delay);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // This drops a scheduled onFinished, so a cancelled task never reports it.
        handler.removeCallbacks(finishRunnable);
    }
}
