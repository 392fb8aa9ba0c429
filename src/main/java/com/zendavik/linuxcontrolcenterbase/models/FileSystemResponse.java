/*
 * Pairs a directory path with the list of entries read from it.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import java.io.Serializable;
import java.util.ArrayList;

public class FileSystemResponse implements Serializable {
    ArrayList<ServerFileSystemItem> files = new ArrayList<>();
    String path;

    public FileSystemResponse(ArrayList<ServerFileSystemItem> files, String path) {
        this.files = files;
        this.path = path;
    }

    public ArrayList<ServerFileSystemItem> getFiles() {
        return files;
    }

    public String getPath() {
        return path;
    }

    /**
     * True only for the exact string "/", so "/home" and "//" both give false.
     */
    public boolean isRoot() {
        return path.equals("/");
    }
}
