package com.zendavik.linuxcontrolcenterbase.manager;

import android.content.Context;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.zendavik.linuxcontrolcenterbase.models.Device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;

/**
 * Keeps one JSch session per advanced device id, together with its reusable shell and SFTP
 * channels. killSession drops all of them.
 */
public class SSHManager {

    private static final int CONNECT_TIMEOUT = 10000;

    private static final HashMap<String, Session> sessions = new HashMap<>();
    private static final HashMap<String, Channel> defaultShells = new HashMap<>();
    private static final HashMap<String, Channel> terminalShells = new HashMap<>();
    private static final HashMap<String, ChannelSftp> sftpChannels = new HashMap<>();

    /**
     * Returns the connected session of the device, connecting it first when needed. A null id
     * means the current advanced device. Logs in with the key file when the device has one,
     * otherwise with the password.
     */
    public static synchronized Session getSession(Context context, String id) throws JSchException {
        if (id == null) {
            id = DeviceManager.getCurrentAdvancedDevice(context).getId();
        }
        // Loading another device than the cached one ends all sessions first (DeviceManager).
        Device device = DeviceManager.getAdvancedDeviceById(context, id);
        Session session = sessions.get(id);
        if (session != null && session.isConnected()) {
            return session;
        }
        Device.DeviceConnection connection = device.getConnection();
        JSch jsch = new JSch();
        if (connection.hasShhKey()) {
            jsch.addIdentity(connection.getSshKey(), connection.getSshKeyPassphrase());
        }
        session = jsch.getSession(connection.getUser(), connection.getIp(), connection.getPort());
        if (!connection.hasShhKey()) {
            session.setPassword(connection.getPassword());
        }
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect(CONNECT_TIMEOUT);
        sessions.put(id, session);
        return session;
    }

    /**
     * The shell that shortcuts, mouse and keyboard commands are written to. It comes back
     * connected; the device's environment export (e.g. "export DISPLAY=:0;") runs once when it is
     * opened, since the stored command templates no longer carry it.
     */
    public static synchronized Channel getDefaultShellChannel(Context context, String id) throws JSchException, IOException {
        Channel channel = defaultShells.get(id);
        if (channel == null || !channel.isConnected()) {
            Session session = getSession(context, id);
            channel = session.openChannel("shell");
            channel.setOutputStream(new ByteArrayOutputStream());
            channel.connect(CONNECT_TIMEOUT);
            String export = DeviceManager.getAdvancedDeviceById(context, id).getGeneral().getEnvironmentExport();
            if (export != null && export.length() > 0) {
                PrintStream shellStream = new PrintStream(channel.getOutputStream());
                shellStream.println(export);
                shellStream.flush();
            }
            defaultShells.put(id, channel);
        }
        return channel;
    }

    /**
     * The terminal screen's shell. It is handed out unconnected the first time; the caller
     * connects it. A closed one (e.g. after "exit") is replaced.
     */
    public static synchronized Channel getTerminalShellChannel(Context context, String id) throws JSchException {
        Channel channel = terminalShells.get(id);
        if (channel == null || channel.isClosed() || !channel.getSession().isConnected()) {
            channel = getSession(context, id).openChannel("shell");
            terminalShells.put(id, channel);
        }
        return channel;
    }

    /**
     * A new, unconnected exec channel. The caller sets the command, connects and disconnects it.
     */
    public static ChannelExec getExecChannel(Context context, String id) throws JSchException {
        return (ChannelExec) getSession(context, id).openChannel("exec");
    }

    /**
     * The device's shared SFTP channel; null when it cannot be opened. A new one starts in the
     * remote home, which also becomes the file browser's current folder.
     */
    public static synchronized ChannelSftp getSftpChannel(Context context, String id) {
        ChannelSftp channel = sftpChannels.get(id);
        if (channel == null || !channel.isConnected()) {
            try {
                channel = openSftpChannel(context, id);
            } catch (JSchException e) {
                e.printStackTrace();
                return null;
            }
            sftpChannels.put(id, channel);
            FileSystemHelper.getInstance(id).setHomeDir(channel);
        }
        return channel;
    }

    /**
     * A new connected SFTP channel of its own; the caller disconnects it.
     */
    public static ChannelSftp openSftpChannel(Context context, String id) throws JSchException {
        ChannelSftp channel = (ChannelSftp) getSession(context, id).openChannel("sftp");
        channel.connect(CONNECT_TIMEOUT);
        return channel;
    }

    /**
     * Disconnects every session, which also closes their channels, and forgets them all.
     */
    public static synchronized void killSession() {
        for (Session session : sessions.values()) {
            session.disconnect();
        }
        sessions.clear();
        defaultShells.clear();
        terminalShells.clear();
        sftpChannels.clear();
    }
}
