/*
 * Turns a parsed SystemInfoModel into a list of display items, one per requested monitor type that
 * has something to show. The output follows the order of the requested types. Each branch formats
 * its own fields into one text value. A null value means the type is left out, and that is always
 * the case for WIFI, SCREEN and DEVICES.
 */
package com.zendavik.linuxcontrolcenterbase.manager;

import android.content.Context;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.models.MonitorSettings;
import com.zendavik.linuxcontrolcenterbase.models.SystemInfoDiskModel;
import com.zendavik.linuxcontrolcenterbase.models.SystemInfoItem;
import com.zendavik.linuxcontrolcenterbase.models.SystemInfoModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.util.ArrayList;

public abstract class MonitorManager {

    public static ArrayList<SystemInfoItem> getEntriesFromInfo(Context context, SystemInfoModel info, ArrayList<Integer> infoPositions) {
        ArrayList<SystemInfoItem> entries = new ArrayList<>();
        // Order follows infoPositions, and a repeated type gives a repeated entry.
        for (int type : infoPositions) {
            String data = null;
            switch (type) {
                case MonitorSettings.TYPE_CPU:
                    // A negative usage means no reading, so no CPU entry is added.
                    if (info.getCpuUsage() >= 0) {
                        data = info.getCpuUsage() + "%";
                    }
                    break;
                case MonitorSettings.TYPE_RAM:
                    // RAM and SWAP always produce an entry, formatted as used/max.
                    data = Utils.humanReadableByteCountByByte(info.getUsedMemory(), true, 1) + "/" + Utils.humanReadableByteCountByByte(info.getMaxMemory(), true, 1);
                    break;
                case MonitorSettings.TYPE_SWAP:
                    data = Utils.humanReadableByteCountByByte(info.getUsedSwap(), true, 1) + "/" + Utils.humanReadableByteCountByByte(info.getMaxSwap(), true, 1);
                    break;
                case MonitorSettings.TYPE_BATTERY:
                    if (info.isHasBattery()) {
                        // The percentage wins when it is 0 or more, so 0 shows as "0%". Seconds
                        // are used only when the percentage is negative and the seconds are above
                        // 0.
                        if (info.getBatteryLifeTimePercentage() >= 0) {
                            data = info.getBatteryLifeTimePercentage() + "%";
                        } else if (info.getBatteryLifeTimeSeconds() > 0) {
                            data = info.getBatteryLifeTimeSeconds() + " seconds";
                        }
                    }
                    break;
                case MonitorSettings.TYPE_DISK:
                    String diskString = "";
                    for (SystemInfoDiskModel line : info.getDisks()) {
                        // The value holds used over total despite its name. For example, a total
                        // of 100 with 40 free gives 60 used over 100.
                        String freePercentage = Utils.humanReadableByteCountByByte(line.getTotalSpace() - line.getFreeSpace(), true, 0) + "/" + Utils.humanReadableByteCountByByte(line.getTotalSpace(), true, 0);
                        diskString += line.getName() + " " + freePercentage + "\n";
                    }
                    // Drops the trailing newline. With no disks the string stays empty, so no disk
                    // entry is added.
                    if (diskString.length() > 0) {
                        diskString = diskString.substring(0, diskString.length() - 1);
                        data = diskString;
                    }
                    break;
                case MonitorSettings.TYPE_INFO:
                    data = info.getOsType() + "\n" + info.getCurrentUser();
                    break;
                case MonitorSettings.TYPE_BLUETOOTH:
                    // Needs the state 1 that LinuxMonitorManager sets for a non-empty name. The
                    // entry is dropped only when both address and name are empty.
                    if (info.getBluetoothState() == 1 && !(info.getBluetoothAdress().equals("") && info.getBluetoothName().equals(""))) {
                        data = info.getBluetoothName() + "\n" + info.getBluetoothAdress();
                    }
                    break;
                case MonitorSettings.TYPE_NETWORK:
                    // Only the internal IP gates this entry, so an empty external IP is still
                    // shown as it is.
                    if (info.getNetworkIp() != null && !"".equals(info.getNetworkIp())) {
                        data = context.getString(R.string.external_ip) + "\n" + info.getNetworkExternalIp() +
                                "\n" + context.getString(R.string.internal_ip) + "\n" + info.getNetworkIp();
                    }
                    break;
                case MonitorSettings.TYPE_WIFI:
                    break;
                case MonitorSettings.TYPE_SCREEN:
                    break;
                case MonitorSettings.TYPE_DEVICES:
                    break;
            }
            if (data != null) {
                entries.add(new SystemInfoItem(type, data));
            }
        }
        return entries;
    }
}
