package com.zendavik.linuxcontrolcenterbase.models;

/**
 * A Bluetooth device picked for a Universal device: its name and hardware address.
 */
public class BluetoothDeviceModel {

    private String name;
    private String mac;

    public BluetoothDeviceModel(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
