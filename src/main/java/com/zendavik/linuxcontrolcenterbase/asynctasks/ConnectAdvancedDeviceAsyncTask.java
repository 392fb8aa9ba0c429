/*
 * Opens an SSH session to an advanced device while a cancellable connecting dialog is shown. The
 * constructor stores the id as the current advanced device before reading it back for the dialog's
 * IP, so the save must come first. Failures reach onFail through publishProgress, which also
 * clears the current device. Cancelling the dialog cancels the task, and onCancelled clears the
 * device as well. On a connected session the listener's onSuccess runs, and an invalid stored MAC
 * address is then replaced from the ARP cache.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.ConnectDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.CancelDialogListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.ConnectDeviceListener;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.MacAddressManager;
import com.zendavik.linuxcontrolcenterbase.manager.SSHManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

public class ConnectAdvancedDeviceAsyncTask extends AsyncTask<Void, String, Session> implements CancelDialogListener {

    Context mContext;

    ConnectDialogFragment dialog;

    ConnectDeviceListener callback;

    String id;

    /**
     * The dialog is shown here rather than in onPreExecute, so it appears as soon as the task is
     * constructed, even before execute is called.
     */
    public ConnectAdvancedDeviceAsyncTask(Context context, FragmentManager fm, String id, ConnectDeviceListener callback) {
        mContext = context;
        this.callback = callback;
        this.id = id;
        DeviceManager.saveAdvancedDeviceId(mContext, id);

        Device device = DeviceManager.getCurrentAdvancedDevice(mContext);
        String message = String.format(mContext.getString(R.string.connecting_to), device.getConnection().getIp());
        dialog = ConnectDialogFragment.newInstance(ConnectAdvancedDeviceAsyncTask.this, message);
        dialog.show(fm, dialog.getClass().getSimpleName());
    }

    @Override
    protected Session doInBackground(Void... command) {
        Session session = null;
        try {
            session = SSHManager.getSession(mContext, id);
        } catch (JSchException | NullPointerException e) {
            // The failure goes through publishProgress so onFail runs on the main thread. An
            // exception without a message is reported by its class name.
            e.printStackTrace();
            if (e.getMessage() != null) {
                publishProgress(e.getMessage());
            } else {
                publishProgress(e.toString());
            }
        }
        return session;
    }

    @Override
    public void onPostExecute(Session session) {
        super.onPostExecute(session);

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // A session that exists but is not connected gets neither onSuccess nor onFail from here.
        if (session != null && session.isConnected()) {
            callback.onSuccess();

            Device device = DeviceManager.getCurrentAdvancedDevice(mContext);
            // The MAC lookup uses the device's stored IP and runs only after onSuccess has
            // returned.
            if (!MacAddressManager.isMacValid(device.getConnection().getMac())) {
                device.getConnection().setMac(MacAddressManager.getMacFromArpCache(device.getConnection().getIp()));
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // After cancel(true), AsyncTask runs onCancelled instead of onPostExecute, so neither
        // listener method fires and only the stored device is cleared.
        DeviceManager.clearAdvancedDevice();
    }

    @Override
    protected void onProgressUpdate(String... progressMessage) {
        super.onProgressUpdate(progressMessage);

        DeviceManager.clearAdvancedDevice();
        // Only the first message is used, since doInBackground publishes exactly one.
        callback.onFail(progressMessage[0]);
    }

    @Override
    public void onCancelDialog() {
        cancel(true);
    }
}
