/*
 * Holds a command string, a maximum update interval and a download delay, both in milliseconds,
 * and the extension of the file involved. Every value can be changed through its setter.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import java.io.Serializable;

public class Spy implements Serializable {

    private String command = "";
    private long maxUpdateInMillis = 10000;
    private long downloadDelay = 1000;
    private String fileExtension = "";

    /**
     * @param fileExtension file extension, something like jpg, png, ...
     */
    public Spy(String command, int maxUpdateInMillis, String fileExtension, long maxDownloadDelayInMillis) {
        // The constructor's parameter order differs from the field order, with the extension
        // coming before the download delay. The int interval is widened to long. The field
        // initializers above are always replaced here, because this is the only constructor.
        this.command = command;
        this.maxUpdateInMillis = maxUpdateInMillis;
        this.fileExtension = fileExtension;
        this.downloadDelay = maxDownloadDelayInMillis;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public long getMaxUpdateInMillis() {
        return maxUpdateInMillis;
    }

    public void setMaxUpdateInMillis(long maxUpdateInMillis) {
        this.maxUpdateInMillis = maxUpdateInMillis;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public long getDownloadDelay() {
        return downloadDelay;
    }

    public void setDownloadDelay(long downloadDelay) {
        this.downloadDelay = downloadDelay;
    }
}
