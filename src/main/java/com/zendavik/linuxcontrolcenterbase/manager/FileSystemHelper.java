/*
 * Tracks a current remote directory for one device at a time and runs SFTP listing, navigation and
 * file operations through the channel SSHManager returns for the stored id. getInstance keeps one
 * static instance, and asking for another id builds a new one whose currentDir starts empty.
 * setHomeDir and setDir set currentDir, which getFileItemsFromSFTPDict lists. Lookups and listing
 * print and swallow failures, returning an empty string or list, while remove, rename and upload
 * pass SftpException to the caller.
 */
package com.zendavik.linuxcontrolcenterbase.manager;

import android.content.Context;

import com.zendavik.linuxcontrolcenterbase.models.FileSystemItemModel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

public class FileSystemHelper {

    private static FileSystemHelper instance;
    private final String id;
    /**
     * Empty until setHomeDir or a successful setDir; a failed setDir leaves it unchanged, because
     * cd throws before it is reassigned.
     */
    private String currentDir = "";

    private FileSystemHelper(String id) {
        this.id = id;
    }

    /**
     * One instance at a time, for the device id last asked for; another id replaces it.
     */
    public static FileSystemHelper getInstance(String id) {
        if (instance == null || !instance.id.equals(id))
            instance = new FileSystemHelper(id);
        return instance;
    }

    public String getCurrentDir() {
        return currentDir;
    }

    public void setHomeDir(ChannelSftp pSftp) {
        try {
            currentDir = pSftp.getHome();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getHomeDir(Context context) {
        try {
            return SSHManager.getSftpChannel(context, id).getHome();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * cd resolves pDir against the channel's working directory, and pwd gives the absolute result,
     * so cd("..") from /home/a stores /home. On failure it returns the empty string but keeps the
     * old currentDir.
     */
    public String setDir(Context context, String pDir) {
        try {
            ChannelSftp sftp = SSHManager.getSftpChannel(context, id);
            sftp.cd(pDir);
            currentDir = sftp.pwd();
            return currentDir;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    public ArrayList<FileSystemItemModel> getFileItemsFromSFTPDict(Context context) {
        ArrayList<FileSystemItemModel> items = new ArrayList<>();

        try {
            ChannelSftp sftp = SSHManager.getSftpChannel(context, id);
            Vector<ChannelSftp.LsEntry> list = sftp.ls(currentDir);
            // A length above 1 excludes both the empty string and the root "/", so only deeper
            // directories get the leading item built from null.
            if (currentDir.length() > 1)
                items.add(new FileSystemItemModel(null));
            for (int ii = 0; ii < list.size(); ii++) {
                Object obj = list.elementAt(ii);
                if (obj instanceof ChannelSftp.LsEntry) {
                    ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) obj;
                    String filename = entry.getFilename();
                    // Drops the "." and ".." entries, so the only parent item in the list is the
                    // one added above.
                    if (!(filename.compareTo("..") == 0 || filename.compareTo(".") == 0))
                        items.add(new FileSystemItemModel(entry));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Paths are used as given, with relative ones resolved by the channel; unlike the listing
     * methods, failures reach the caller as SftpException.
     */
    public void removeFile(Context context, String path) throws SftpException {
        ChannelSftp sftp = SSHManager.getSftpChannel(context, id);
        sftp.rm(path);
    }

    public void renameFile(Context context, String oldPath, String newPath) throws SftpException {
        ChannelSftp sftp = SSHManager.getSftpChannel(context, id);
        sftp.rename(oldPath, newPath);
    }

    public void uploadFile(Context context, InputStream src, String dst, SftpProgressMonitor monitor) throws SftpException {
        ChannelSftp sftp = SSHManager.getSftpChannel(context, id);
        sftp.put(src, dst, monitor);
    }
}
