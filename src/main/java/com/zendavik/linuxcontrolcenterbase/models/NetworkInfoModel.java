/*
 * Holds one host seen on the network: its IP, MAC, name and a device-type code from the TYPE_
 * constants, with every string starting empty rather than null. Unlike the other models here, it
 * does not implement Serializable.
 */
package com.zendavik.linuxcontrolcenterbase.models;

public class NetworkInfoModel {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_ROUTER = 1;
    public static final int TYPE_IPHONE = 2;
    public static final int TYPE_IPAD = 3;
    public static final int TYPE_ANDROID = 4;

    String mIp = "";
    String mMac = "";
    String mName = "";
    /**
     * Defaults to TYPE_UNKNOWN. setDeviceType stores any int without checking it against the
     * constants.
     */
    int deviceType = TYPE_UNKNOWN;

    public NetworkInfoModel() {
    }

    public NetworkInfoModel(String ip, String mac) {
        mIp = ip;
        mMac = mac;
    }

    public String getName() {
        return mName;
    };

    public void setName(String value) {
        mName = value;
    };

    public String getIp() {
        return mIp;
    };

    public void setIp(String value) {
        mIp = value;
    };

    public String getMac() {
        return mMac;
    };

    public void setMac(String value) {
        mMac = value;
    };

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int type) {
        deviceType = type;
    }
}
