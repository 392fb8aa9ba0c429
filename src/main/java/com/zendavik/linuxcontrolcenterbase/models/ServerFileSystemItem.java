package com.zendavik.linuxcontrolcenterbase.models;

import java.io.Serializable;

/**
 * One entry of a folder listing sent by the desktop companion server (Gson; the field names are
 * the wire format, size in bytes).
 */
public class ServerFileSystemItem implements Serializable {

    String name;
    boolean isDirectory;
    long size;

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public long getSize() {
        return size;
    }
}
