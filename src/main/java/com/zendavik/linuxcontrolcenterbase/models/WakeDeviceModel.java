/*
 * Describes a device to wake by its display name and MAC address. An internal name serves as its
 * id and is created lazily on the first read.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.io.Serializable;

public class WakeDeviceModel implements Serializable {
    private String mName;
    private String mDisplayName;
    private String mMac;

    /**
     * Leaves mName null, so the first getId call generates a name.
     */
    public WakeDeviceModel(String _displayName, String _mac) {
        mDisplayName = _displayName;
        mMac = _mac;
    }

    public WakeDeviceModel() {
        mName = "";
        mMac = "";
    }

    /**
     * Stores a name from Utils.randomString on the first read when mName is null or empty. The id
     * then stays the same until setName or generateName replaces it.
     */
    public String getId() {
        if (mName == null || mName.equals("")) {
            generateName();
        }
        return mName;
    }

    public void generateName() {
        mName = Utils.randomString();
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String value) {
        mDisplayName = value;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mMac) {
        this.mMac = mMac;
    }

}
