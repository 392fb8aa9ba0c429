package com.zendavik.linuxcontrolcenterbase.models;

import java.io.Serializable;

/**
 * One disk of a monitor reply (Gson element of SystemInfoModel.disks); sizes in bytes.
 */
public class SystemInfoDiskModel implements Serializable {

    String name;
    long totalSpace;
    long freeSpace;

    public String getName() {
        return name;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public long getFreeSpace() {
        return freeSpace;
    }
}
