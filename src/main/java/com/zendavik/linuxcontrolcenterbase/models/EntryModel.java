package com.zendavik.linuxcontrolcenterbase.models;

import android.view.View;

/**
 * One row of a device list. type: 0 Linux, 12/14 Universal, 16 Kodi, 20 TV, 30 Wake-on-LAN.
 * distroType is only meaningful for Linux rows.
 */
public class EntryModel {

    private int type;
    private int distroType;
    private String id;
    private String name;
    private String mac;
    private String ip;
    private View.OnClickListener optionsClickListener;

    public EntryModel(int type, int distroType, String id, String name, String mac, String ip, View.OnClickListener optionsClickListener) {
        this(type, id, name, mac, ip, optionsClickListener);
        this.distroType = distroType;
    }

    public EntryModel(int type, String id, String name, String mac, String ip, View.OnClickListener optionsClickListener) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.mac = mac;
        this.ip = ip;
        this.optionsClickListener = optionsClickListener;
    }

    public int getType() {
        return type;
    }

    public int getDistroType() {
        return distroType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    /**
     * The listener of the row's options button; null when the list has no options (widgets).
     */
    public View.OnClickListener getOptionsClickListener() {
        return optionsClickListener;
    }
}
