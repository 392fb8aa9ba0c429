/*
 * Tests whether an IP address answers within three seconds and shows the answer in the given
 * views. The progress bar is visible while the check runs; then the status icon is set to online
 * or offline and the bar is hidden. The listener receives the same boolean last.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.interfaces.CheckDeviceAvailabilityListener;

import java.io.IOException;
import java.net.InetAddress;

public class CheckDeviceAvailabilityAsyncTask extends AsyncTask<String, String, Boolean> {

    CheckDeviceAvailabilityListener callback;

    ImageView ivOnlineStatus;

    ProgressBar pbOnlineStatus;

    String ip;

    public CheckDeviceAvailabilityAsyncTask(String ip, ImageView ivOnlineStatus, ProgressBar pbOnlineStatus, CheckDeviceAvailabilityListener callback) {
        this.callback = callback;
        this.ip = ip;
        this.ivOnlineStatus = ivOnlineStatus;
        this.pbOnlineStatus = pbOnlineStatus;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pbOnlineStatus.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(String... command) {
        boolean reachable = false;
        try {
            reachable = InetAddress.getByName(ip).isReachable(3000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return reachable;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            ivOnlineStatus.setImageResource(R.drawable.icon_online);
        } else {
            ivOnlineStatus.setImageResource(R.drawable.icon_offline);
        }
        // The bar is hidden only after the icon is set, for both outcomes.
        pbOnlineStatus.setVisibility(View.GONE);

        callback.onFinish(success);
    }
}
