/*
 * Connects an RFCOMM socket to the current simple device's Bluetooth MAC using the UUID from
 * BluetoothManager, while a cancellable progress dialog is shown. A connected socket is stored in
 * BluetoothManager.mmSocket and reported through onSuccess. A failure to create or connect it is
 * reported through onFail with "failed". Dismissing the dialog cancels the task.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zendavik.linuxcontrolcenterbase.interfaces.ConnectDeviceListener;
import com.zendavik.linuxcontrolcenterbase.manager.BluetoothManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;

import java.io.IOException;

public class ConnectSimpleBluetoothDeviceAsyncTask extends AsyncTask<Void, String, BluetoothSocket> {

    Context mContext;

    ProgressDialog dialog;

    ConnectDeviceListener callback;

    public ConnectSimpleBluetoothDeviceAsyncTask(Context context, ConnectDeviceListener callback) {
        mContext = context;
        this.callback = callback;

        // ProgressDialog.show already displays the dialog when the task is constructed, and
        // onPreExecute shows the same dialog again.
        dialog = ProgressDialog.show(mContext, "Connect", "connecting via bluetooth", true);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // This runs on every dismissal, whether by the user or by onPostExecute. It calls
        // onPostExecute directly with null, so a dismissal never reports success by itself.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ConnectSimpleBluetoothDeviceAsyncTask.this.cancel(true);
                onPostExecute(null);
            }
        });
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
    }

    @Override
    protected BluetoothSocket doInBackground(Void... command) {
        BluetoothSocket mmSocket;
        try {
            SimpleDeviceModel device = DeviceManager.getCurrentSimpleDevice(mContext);
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice mmDevice = mBluetoothAdapter.getRemoteDevice(device.getConnection().getBluetoothMac());

            mmSocket = mmDevice.createRfcommSocketToServiceRecord(BluetoothManager.MY_UUID);

            // Stop discovery before connecting
            mBluetoothAdapter.cancelDiscovery();
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress("failed");
            return null;
        }

        try {
            // connect blocks the background thread until the link is made or fails. On failure the
            // socket is closed and null is returned, after onFail has been queued.
            mmSocket.connect();
        } catch (IOException connectException) {
            // Unable to connect; close the socket and get out
            try {
                mmSocket.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
            publishProgress("failed");
            mmSocket = null;
        }

        return mmSocket;
    }

    @Override
    public void onPostExecute(BluetoothSocket socket) {
        super.onPostExecute(socket);

        dialog.dismiss();
        if (socket != null) {
            // The socket is kept in a static field of BluetoothManager, replacing any earlier
            // value, before onSuccess runs.
            BluetoothManager.mmSocket = socket;
            callback.onSuccess();
        }
    }

    @Override
    protected void onProgressUpdate(String... progressMessage) {
        callback.onFail(progressMessage[0]);
    }
}
