/*
 * Each command is wrapped with the device passcode and serialized by Gson, and the device is
 * looked up again for every string. A reply line is read only when a callback is set. With
 * download set, the incoming bytes go through downloadFile, which writes into the current device's
 * download folder, updates a progress notification, and listens for a cancel broadcast that clears
 * download. onPostExecute reports onSuccess only for a non-empty reply.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.app.NotificationManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.interfaces.ResponseInterface;
import com.zendavik.linuxcontrolcenterbase.manager.BluetoothManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.NotificationUtils;
import com.zendavik.linuxcontrolcenterbase.manager.SSLSocketManager;
import com.zendavik.linuxcontrolcenterbase.models.ClientCommandModel;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.net.ssl.SSLSocket;

/**
 * Sends a command as JSON to a simple device, through sendViaLan (type 0) or Bluetooth (type 1),
 * and returns the first reply line. With download set, the reply is written to a file instead.
 */
public class SendSimpleCommand extends AsyncTask<String, String, String> {

    Context mContext;
    ResponseInterface mCallback;
    /**
     * No line in this class changes it, so every failure is reported as ERROR_UNKNOWN.
     */
    int error = ResponseInterface.ERROR_UNKNOWN;
    /**
     * Set by the caller before execute to switch to file download; the cancel receiver clears it
     * during a transfer, and the copy loop checks it on every chunk.
     */
    public boolean download = false;
    public String fileName;
    /**
     * Expected byte count of the download, used as the 100 percent mark for progress.
     */
    public int fileSize;
    /**
     * Notification ID of the running download; it stays -1 until downloadFile assigns one, and the
     * cancel receiver matches broadcasts against it.
     */
    int id = -1;

    String mDeviceId;

    public SendSimpleCommand(Context context, String deviceId, ResponseInterface _callback) {
        mContext = context;
        mCallback = _callback;

        mDeviceId = deviceId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        try {
            // Every string is sent in turn, and the reply to the last one is returned. A type
            // other than 0 or 1 sends nothing.
            for (String s : strings) {
                String ip;
                int port;
                SimpleDeviceModel currentDevice;
                // A null device ID falls back to the currently selected simple device.
                if (mDeviceId == null) {
                    currentDevice = DeviceManager.getCurrentSimpleDevice(mContext);
                } else {
                    currentDevice = DeviceManager.getSimpleDeviceById(mContext, mDeviceId);
                }
                String passcode = currentDevice.getConnection().getPasscode();
                ClientCommandModel clientCommandModel = new ClientCommandModel(s, passcode);

                Gson gson = new Gson();
                // The JSON replaces the loop variable, so only the serialized form is sent.
                s = gson.toJson(clientCommandModel);

                int type = currentDevice.getConnection().getType();
                if (type == SimpleDeviceModel.SimpleDeviceConnection.TYPE_LAN) {
                    ip = currentDevice.getConnection().getIp();
                    port = currentDevice.getConnection().getPort();
                    result = sendViaLan(ip, port, s);
                } else if (type == SimpleDeviceModel.SimpleDeviceConnection.TYPE_BLUETOOTH) {
                    // No address is needed here, because sendViaBluetooth takes its socket from
                    // BluetoothManager.
                    result = sendViaBluetooth(s);
                }
            }
        } catch (Exception e) {
            // An exception ends the loop early; result keeps the reply to the last string that was
            // sent, or stays null if there was none.
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (mCallback != null) {
            // An empty reply line counts as a failure, the same as null.
            if (s != null && s.equals("") == false) {
                mCallback.onSuccess(s);
            } else {
                mCallback.onError(error);
            }
        }
    }

    /**
     * Writes the message as one line on the Bluetooth socket and returns the next reply line. It
     * returns null when there is no socket, no callback, a download was done, or the read fails;
     * the socket is not closed here.
     */
    private String sendViaBluetooth(String message) throws Exception {
        BluetoothSocket socket = BluetoothManager.getSocket(mContext);
        if (socket != null) {
            PrintWriter pw = new PrintWriter(socket.getOutputStream());
            pw.println(message);
            pw.flush();
            try {
                if (download) {
                    downloadFile(socket.getInputStream());
                } else {
                    if (mCallback != null) {
                        // The reply is read only with a callback, since without one nothing would
                        // receive it.
                        BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        return br.readLine();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Opens a TLS socket for ip and port, sends the message as one line, and then either downloads
     * into a file or reads one reply line.
     */
    private String sendViaLan(String ip, int port, String message) throws Exception {
        SSLSocket socket = SSLSocketManager.getSSLSocket(mContext, ip, port);
        try {
            InputStream inputStream = socket.getInputStream();
            PrintWriter pw = new PrintWriter(socket.getOutputStream());
            pw.println(message);
            pw.flush();

            // PrintWriter does not throw on IO errors, so checkError is the only sign that the
            // write failed.
            if (pw.checkError()) {
                socket.close();
                return null;
            } else {
                if (download) {
                    downloadFile(inputStream);
                    socket.close();
                } else {
                    if (mCallback != null) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

                        return br.readLine();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                socket.close();
            } catch (Exception ex) {
            }
        }

        return null;
    }

    /**
     * Copies a file from input into the current device's download folder under fileName and keeps
     * its notification updated. The finally block unregisters the receiver and closes input on
     * every exit, including the early returns.
     */
    private void downloadFile(InputStream input) {
        try {
            final IntentFilter cancelFilter = new IntentFilter();
            cancelFilter.addAction(NotificationUtils.ACTION_CANCEL);
            // Registered before the copy starts so a cancel tap during the transfer is seen; the
            // finally block pairs this registration with one unregister.
            mContext.registerReceiver(cancelReceiver, cancelFilter);

            // Stored in the field so cancelReceiver can tell a cancel for this download from
            // others.
            id = NotificationUtils.getUniqueId();
            NotificationCompat.Builder builder = NotificationUtils.initDownloadingNotification(mContext, id, fileName);
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationUtils.updateDownloadProgress(builder, notificationManager, id, 0);

            // Always the current device, even when mDeviceId named another one.
            SimpleDeviceModel device = DeviceManager.getCurrentSimpleDevice(mContext);
            File destination = new File(device.getFilesystem().getDownloadFolder(), fileName);
            // Resolving "." under the folder gives the folder's own canonical path for the
            // containment check.
            File folder = new File(device.getFilesystem().getDownloadFolder(), ".");
            // fileName is set by the caller, so a name such as ../x could point outside the
            // folder; such a target gets a failed notification before any file is created.
            if (!isInsideFolder(folder, destination)) {
                try {
                    NotificationUtils.initFailedNotification(mContext, notificationManager, id, fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            try (OutputStream output = new FileOutputStream(destination)) {
                byte[] buffer = new byte[1024];
                int read;

                int max = fileSize;
                int total = 0;
                int lastPercent = 0;
                // The loop stops at end of stream, and a read that returns 0 also ends it.
                while ((read = input.read(buffer)) > 0) {
                    if (download) {
                        output.write(buffer, 0, read);
                        total += read;
                        // Widened to long before multiplying so large totals do not overflow;
                        // 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50.
                        int percent = (int) ((long) total * 100 / max);
                        // A notification goes out only when the whole percent rises, so there are
                        // at most about 100 updates per file.
                        if (percent > lastPercent) {
                            NotificationUtils.updateDownloadProgress(builder, notificationManager, id, percent);
                            lastPercent = percent;
                        }
                    } else {
                        //canceled
                        NotificationUtils.initCanceledNotification(mContext, notificationManager, id, fileName);
                        return;
                    }
                }

                output.flush();
            } catch (Exception e) {
                try {
                    NotificationUtils.initFailedNotification(mContext, notificationManager, id, fileName);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                return;
            }

            try {
                // Reached only after the whole stream was copied without a cancel.
                NotificationUtils.initFinishNotification(mContext, notificationManager, id, device.getFilesystem().getDownloadFolder(), fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            mContext.unregisterReceiver(cancelReceiver);
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links, and requires a trailing
     * separator so that a sibling such as /dl2 does not pass for /dl. If either path cannot be
     * resolved, the file counts as outside the folder.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String folderPath = folder.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (NotificationUtils.ACTION_CANCEL.equals(action)) {
                int notificationID = intent.getIntExtra(NotificationUtils.EXTRA_NOTIFICATION_ID, -1);
                // Only a broadcast carrying this task's notification ID stops the download; all
                // others are ignored.
                if (notificationID == id) {
                    // The copy loop sees this on its next chunk, then shows the canceled
                    // notification and returns.
                    download = false;
                }
            }
        }
    };
}
