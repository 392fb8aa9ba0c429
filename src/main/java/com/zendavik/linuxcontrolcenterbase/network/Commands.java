/*
 * Sends a shell command to a device over an SSH channel from SSHManager and collects the channel's
 * output in a buffer. Before sending, an [envExport] token is replaced with the device's
 * environment export. For non-terminal commands that contain sudo, the stored sudo password is
 * written after the command. A command that mentions screenURC.png or screenURC.jpg also queues a
 * download of that file into the device's home directory on the given handler.
 */
package com.zendavik.linuxcontrolcenterbase.network;

import android.content.Context;
import android.os.Handler;

import com.zendavik.linuxcontrolcenterbase.activities.RemoteActivity;
import com.zendavik.linuxcontrolcenterbase.asynctasks.DownloadFileAsyncTask;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FileSystemHelper;
import com.zendavik.linuxcontrolcenterbase.manager.SSHManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.utils.L;
import com.jcraft.jsch.Channel;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class Commands {

    public static void execute(final Context context, final String deviceId, final String command, final boolean isTerminal, final Handler handler) {
        // Uses the shared buffer from RemoteActivity, so each call clears what the previous call
        // wrote there.
        execute(context, deviceId, command, RemoteActivity.getByteArrayOutputStream(), isTerminal, handler);
    }

    /**
     * Executes command on remote host via SSH
     *
     * @param command  Command to be executed
     * @param baos     To buffer command output
     */
    public static String execute(final Context context, final String deviceId, String command, final ByteArrayOutputStream baos, final boolean isTerminal, Handler handler) {
        // With a null context nothing is sent and null is returned. Any exception inside the block
        // is printed and swallowed.
        if (context != null) {
            try {
                final Device device = DeviceManager.getAdvancedDeviceById(context, deviceId);
                if (command.contains("[envExport]")) {
                    command = command.replace("[envExport]", device.getGeneral().getEnvironmentExport());
                }
                final Channel channel;
                if (isTerminal) {
                    channel = SSHManager.getTerminalShellChannel(context, deviceId);
                } else {
                    channel = SSHManager.getDefaultShellChannel(context, deviceId);
                }

                // Clearing the buffer first keeps only this command's output in it.
                baos.reset();
                // The output target is attached before connecting. A channel that is already
                // connected is reused without reconnecting.
                channel.setOutputStream(baos);
                final PrintStream shellStream = new PrintStream(channel.getOutputStream());
                if (channel.isConnected() == false) {
                    channel.connect();
                }
                shellStream.println(command);
                shellStream.flush();

                // The password is written right after the command on the same stream, so sudo
                // reads it as input. Terminal channels are left for the user to answer.
                if (isTerminal == false && command.contains("sudo")) {
                    // send the password for sudo
                    OutputStream out = channel.getOutputStream();
                    out.write((device.getConnection().getSudoPassword() + "\n").getBytes());
                    out.flush();
                }

                L.log("exit-status: " + channel.getExitStatus());

                boolean downloadFile = false;
                String fileName = "";
                // The png check comes first, so a command that names both files downloads only the
                // png.
                if (command.contains("screenURC.png")) {
                    downloadFile = true;
                    fileName = "screenURC.png";
                } else if (command.contains("screenURC.jpg")) {
                    downloadFile = true;
                    fileName = "screenURC.jpg";
                }

                if (downloadFile) {
                    final String name = fileName;
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            new DownloadFileAsyncTask(context, deviceId).execute(name, FileSystemHelper.getInstance(deviceId).getHomeDir(context));
                        }
                    };
                    // The download starts 2000 ms after the command is sent. A null handler here
                    // throws, is caught, and no download happens.
                    handler.postDelayed(r, 2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Output is delivered only through baos. The method returns null on every path.
        return null;
    }
}
