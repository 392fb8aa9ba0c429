package com.zendavik.linuxcontrolcenterbase.collections;

import android.content.Context;

import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.models.NetworkInfoModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The devices found by the LAN scans of this process. The addresses found are also stored, so the
 * next scan probes them first.
 */
public class LanDeviceCollection {

    private static LanDeviceCollection instance;

    private final ArrayList<NetworkInfoModel> entries = new ArrayList<>();

    public static synchronized LanDeviceCollection getInstance() {
        if (instance == null) {
            instance = new LanDeviceCollection();
        }
        return instance;
    }

    public synchronized ArrayList<NetworkInfoModel> getEntries() {
        return entries;
    }

    /**
     * Returns true when a device with this IP was already in the collection (then nothing is
     * added), false when it was added now.
     */
    public synchronized boolean add(NetworkInfoModel model) {
        for (NetworkInfoModel entry : entries) {
            if (entry.getIp() != null && entry.getIp().equals(model.getIp())) {
                return true;
            }
        }
        entries.add(model);
        return false;
    }

    /**
     * The MAC of the device with this IP, null when unknown.
     */
    public synchronized String getMacByIp(String ip) {
        if (ip == null) {
            return null;
        }
        for (NetworkInfoModel entry : entries) {
            if (ip.equals(entry.getIp())) {
                return entry.getMac();
            }
        }
        return null;
    }

    /**
     * The stored addresses of earlier scans that lie in the given subnet ("192.168.1.").
     */
    public ArrayList<String> getStoredIpAddresses(Context context, String subnetPrefix) {
        ArrayList<String> ips = new ArrayList<>();
        Set<String> stored = AppManager.getSharedPreferences(context).getStringSet(AppManager.KEY_STORED_IP_ADDRESSES, new HashSet<String>());
        for (String ip : stored) {
            if (ip.startsWith(subnetPrefix)) {
                ips.add(ip);
            }
        }
        return ips;
    }

    /**
     * Stores the addresses of the devices in the collection for the next scan.
     */
    public void applyStoredIps(Context context) {
        Set<String> ips = new HashSet<>();
        synchronized (this) {
            for (NetworkInfoModel entry : entries) {
                if (entry.getIp() != null) {
                    ips.add(entry.getIp());
                }
            }
        }
        AppManager.getSharedPreferencesEditor(context).putStringSet(AppManager.KEY_STORED_IP_ADDRESSES, ips).apply();
    }
}
