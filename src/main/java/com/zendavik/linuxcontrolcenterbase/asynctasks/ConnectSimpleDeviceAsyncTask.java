/*
 * Performs the first handshake with a simple device over an SSL socket: it sends an "init" command
 * carrying the device's passcode as one JSON line and reads back one line. The constructor saves
 * the id as the current simple device and shows a cancellable connecting dialog at once.
 * Cancelling the dialog cancels the task. After the work the dialog is dismissed, and the listener
 * gets onSuccess with the reply, or onError when no reply was read.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.ConnectDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.CancelDialogListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.ResponseInterface;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.SSLSocketManager;
import com.zendavik.linuxcontrolcenterbase.models.ClientCommandModel;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.net.ssl.SSLSocket;

public class ConnectSimpleDeviceAsyncTask extends AsyncTask<Void, String, String> implements CancelDialogListener {

    Context mContext;

    ConnectDialogFragment dialog;

    ResponseInterface callback;

    /**
     * Nothing in this class assigns error, so onError always receives ERROR_UNKNOWN.
     */
    int error = ResponseInterface.ERROR_UNKNOWN;

    public ConnectSimpleDeviceAsyncTask(Activity context, FragmentManager fm, String id, ResponseInterface callback) {
        mContext = context;
        this.callback = callback;
        // The id is saved before getCurrentSimpleDevice reads it back, both for the dialog message
        // and again in doInBackground.
        DeviceManager.saveSimpleDeviceId(mContext, id);

        SimpleDeviceModel device = DeviceManager.getCurrentSimpleDevice(mContext);
        String message = String.format(mContext.getString(R.string.connecting_to), device.getConnection().getIp());
        dialog = ConnectDialogFragment.newInstance(ConnectSimpleDeviceAsyncTask.this, message);
        dialog.show(fm, dialog.getClass().getSimpleName());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... command) {
        // Any exception, from reading the device settings to opening the socket, leaves result
        // null, and onPostExecute turns that into onError.
        String result = null;
        try {
            SimpleDeviceModel device = DeviceManager.getCurrentSimpleDevice(mContext);
            String passcode = device.getConnection().getPasscode();
            ClientCommandModel clientCommand = new ClientCommandModel("init", passcode);
            String cmd = new Gson().toJson(clientCommand);
            String ip = device.getConnection().getIp();
            int port = device.getConnection().getPort();
            // sendViaLan talks over an SSLSocket from SSLSocketManager: one request line out, one
            // reply line back.
            result = sendViaLan(ip, port, cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);


        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // Any non-null reply is passed on unparsed. Null, from an exception or a stream that
        // closed before a line arrived, goes to onError.
        if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onError(error);
        }

    }

    /**
     * Opens a socket from SSLSocketManager and writes the command followed by a line separator. It
     * flushes so the command is sent before the blocking read, then reads a single reply line.
     * readLine returns null if the peer closes first, and a read exception also gives null. The
     * socket is closed on every path that reaches the read, but an exception while opening or
     * writing propagates to doInBackground.
     */
    private String sendViaLan(String address, int port, String command) throws Exception {
        String reply = null;
        SSLSocket socket = SSLSocketManager.getSSLSocket(mContext, address, port);

        PrintWriter out = new PrintWriter(socket.getOutputStream());
        InputStream in = socket.getInputStream();
        out.println(command);
        out.flush();

        try {
            BufferedReader dis = new BufferedReader(new InputStreamReader(in));
            reply = dis.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reply;
    }

    @Override
    public void onCancelDialog() {
        // After cancel(true), AsyncTask runs onCancelled instead of onPostExecute, so neither
        // onSuccess nor onError is called.
        cancel(true);
    }
}
