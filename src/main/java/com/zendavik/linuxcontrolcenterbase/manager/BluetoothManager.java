/*
 * Holds a single Bluetooth socket in a static field, shared by the whole app, along with a fixed
 * service UUID. stopBluetoothCommandService closes and clears that socket, and getSocket returns
 * it, which may be null.
 */
package com.zendavik.linuxcontrolcenterbase.manager;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.zendavik.linuxcontrolcenterbase.asynctasks.ConnectSimpleBluetoothDeviceAsyncTask;
import com.zendavik.linuxcontrolcenterbase.interfaces.ConnectDeviceListener;

import java.io.IOException;
import java.util.UUID;

public class BluetoothManager {
    public static final UUID MY_UUID = UUID.fromString("04c6093b-0000-1003-8000-00805f9b34fb");

    public static BluetoothSocket mmSocket;

    /*
     * close the current socket
     */
    public static void stopBluetoothCommandService() {
        if (mmSocket != null)
            try {
                mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        // The field is cleared even when close throws, so later callers always see null after a
        // stop.
        mmSocket = null;
    }

    public static BluetoothSocket getSocket(final Context context) {
        if (mmSocket == null) {
            new ConnectSimpleBluetoothDeviceAsyncTask(context, new ConnectDeviceListener() {

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFail(String reason) {
                }
            });
        }
        return mmSocket;
    }
}
