/*
 * Holds file-browser preferences: whether hidden files are shown, the download folder, and sort
 * and view modes stored as plain ints that start at 0.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import android.os.Environment;

import java.io.Serializable;

public class FileSystemSettings implements Serializable {
    boolean showHiddenFiles;
    String downloadFolder;

    int sortBy = 0;
    int viewType = 0;

    public boolean isShowHiddenFilesEnabled() {
        return showHiddenFiles;
    }

    public void setShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
    }

    public String getDownloadFolder() {
        // With no folder chosen, the first read fills in the absolute path of the device's public
        // Downloads directory and keeps it. Later reads and serialization then see that value, and
        // setting null brings the default back on the next read.
        if (downloadFolder == null) {
            downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }
        return downloadFolder;
    }

    public void setDownloadFolder(String downloadFolder) {
        this.downloadFolder = downloadFolder;
    }

    public int getSortBy() {
        return sortBy;
    }

    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
