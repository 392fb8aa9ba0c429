/*
 * Runs one shell command over an SSH exec channel on an advanced device and hands the collected
 * output to a ResponseInterface. doInBackground resolves the device and prepends or splices in its
 * environment export. It then rewrites sudo to read a password from stdin, writes that password
 * after connecting, and polls the channel's stream until it closes. onPostExecute turns a non-null
 * result into onSuccess with trimmed text and a null one into onError; with no callback, the
 * output goes to RemoteActivity's shared byte stream instead.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zendavik.linuxcontrolcenterbase.activities.RemoteActivity;
import com.zendavik.linuxcontrolcenterbase.interfaces.ResponseInterface;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.SSHManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.utils.L;
import com.jcraft.jsch.ChannelExec;

import java.io.InputStream;
import java.io.OutputStream;

public class SendAdvancedExecuteAsyncTask extends AsyncTask<String, String, String> {

    Context mContext;
    ResponseInterface mCallback;
    /**
     * No line in this class changes it, so every error report carries ERROR_UNKNOWN.
     */
    int error = ResponseInterface.ERROR_UNKNOWN;
    /**
     * When null, the current advanced device is used in place of a lookup by ID.
     */
    String deviceId;
    /** A sudo password used instead of the device's stored one; null uses the stored one. */
    String sudoPassword;

    public SendAdvancedExecuteAsyncTask(Context _context, String _id, ResponseInterface _callback) {
        mContext = _context;
        mCallback = _callback;
        deviceId = _id;
    }

    public SendAdvancedExecuteAsyncTask(Context _context, String _id, ResponseInterface _callback, String _sudoPassword) {
        this(_context, _id, _callback);
        sudoPassword = _sudoPassword;
    }

    @Override
    protected String doInBackground(String... params) {

        ChannelExec channel = null;
        try {
            // Only the first parameter is run; a call with no parameters throws here and ends in
            // the null result.
            String command = params[0];
            Device device;
            if (deviceId != null) {
                device = DeviceManager.getAdvancedDeviceById(mContext, deviceId);
            } else {
                device = DeviceManager.getCurrentAdvancedDevice(mContext);
            }
            // The [envExport] placeholder lets a command choose where the environment export goes;
            // without it the export text is placed directly in front of the command.
            if (command.contains("[envExport]")) {
                command = command.replace("[envExport]", device.getGeneral().getEnvironmentExport());
            } else {
                command = device.getGeneral().getEnvironmentExport() + command;
            }

            // deviceId is passed on unchanged, including when it is null.
            channel = SSHManager.getExecChannel(mContext, deviceId);
            // Checked on the text after the export has been added, so a sudo inside the export
            // also counts.
            boolean isRoot = command.contains("sudo ");
            // -S makes sudo read the password from stdin and -p '' suppresses its prompt, so the
            // password written after connect is consumed and no prompt text lands in the output.
            // Only "sudo" as a word followed by a space is rewritten, so paths such as
            // /etc/sudoers stay as they are.
            if (isRoot && (command.contains("sudo -S -p ''") == false)) {
                command = command.replaceAll("\\bsudo ", "sudo -S -p '' ");
            }
            channel.setCommand(command);

            // No local stream feeds the channel's stdin; the password is written through
            // getOutputStream instead.
            channel.setInputStream(null);

            OutputStream out = channel.getOutputStream();
            InputStream in = channel.getInputStream();
            channel.connect();
            // The password goes out only after connect, once the remote sudo can read stdin, and
            // only when the device says a sudo password is required.
            if (isRoot && device.getConnection().isSudoPasswordRequired()) {
                String password = sudoPassword != null ? sudoPassword : device.getConnection().getSudoPassword();
                out.write((password + "\n").getBytes());
                out.flush();
            }

            byte[] buffer = new byte[1024];
            StringBuilder sb = new StringBuilder();
            // Counts one-second waits while the channel is open; only sudo commands give up after
            // more than 10, about 11 seconds, while other commands wait until the channel closes.
            int tries = 0;
            while (true) {
                // Drains whatever is buffered now, in chunks of up to 1024 bytes, without
                // blocking.
                while (in.available() > 0) {
                    int read = in.read(buffer, 0, 1024);
                    if (read >= 0) {
                        sb.append(new String(buffer, 0, read));
                    } else {
                        break;
                    }
                }
                if (channel.isClosed()) {
                    // Output can still be buffered after the channel closes, so the loop drains
                    // again before logging the exit status.
                    if (in.available() > 0) continue;
                    L.log("exit-status exe: " + channel.getExitStatus());
                    break;
                } else {
                    tries++;
                    if (isRoot && tries > 10){
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ee) {
                    }
                }
            }
            channel.disconnect();

            // With no callback, the output is written to RemoteActivity's shared stream so that it
            // still reaches the remote screen.
            if (mCallback == null) {
                RemoteActivity.getByteArrayOutputStream().flush();
                RemoteActivity.getByteArrayOutputStream().write(sb.toString().getBytes());
            }

            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a device that cannot be found, disconnects the channel and
            // yields null, which onPostExecute reports as an error.
            if (channel != null) {
                channel.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (mCallback != null) {
            if (s != null) {
                mCallback.onSuccess(s.trim());
            } else {
                mCallback.onError(error);
            }
        }
    }
}
