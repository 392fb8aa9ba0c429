/*
 * Holds one snapshot of a machine's status (OS, user, host name, memory and swap, battery, disks,
 * CPU load, Bluetooth and network addresses) as a serializable bean that is filled through setters
 * and read through getters. Most numeric fields start at -1, so a reader can tell a value that was
 * never set from a real zero. Several string getters trim their field in place before returning
 * it. The battery percentage is kept as text and parsed only when it is read.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import java.io.Serializable;
import java.util.ArrayList;

public class SystemInfoModel implements Serializable {

    String osType;
    String currentUser;
    String computerName;

    /**
     * -1 means the value was never set. batteryLifeTimeSeconds, batteryACState and bluetoothState
     * have no such marker and default to 0.
     */
    long maxMemory = -1, usedMemory = -1;
    long maxSwap = -1, usedSwap = -1;

    /**
     * The raw text from the setter is stored and parsed by the getter. The default "-1" parses to
     * -1, which matches the other numeric markers.
     */
    String batteryLifeTimePercentage = "-1";
    int batteryLifeTimeSeconds;
    int batteryACState;
    boolean hasBattery;
    /**
     * getDisks hands out this same list object, so changes a caller makes to it change the model.
     * setDisks replaces the whole list.
     */
    ArrayList<SystemInfoDiskModel> disks;

    /**
     * Stored as a float, but both accessors use int, so a value from a setter always holds a whole
     * number.
     */
    float cpuUsage = -1;

    String bluetoothName, bluetoothAdress;
    int bluetoothState;

    String networkIp, networkExternalIp, networkMac;

    public SystemInfoModel() {
        // Created here so that addDisk works before setDisks has ever been called.
        disks = new ArrayList<>();
    }

    public void addDisk(SystemInfoDiskModel model) {
        disks.add(model);
    }

    public String getComputerName() {
        return computerName;
    }

    public void setComputerName(String computerName) {
        this.computerName = computerName;
    }

    public String getOsType() {
        // Trims in place: the field itself is overwritten, so later reads and serialization see
        // the trimmed text. A null value is returned unchanged.
        if (osType != null) {
            osType = osType.trim();
        }
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getCurrentUser() {
        if (currentUser != null) {
            currentUser = currentUser.trim();
        }
        return currentUser;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    public long getMaxMemory() {
        return maxMemory;
    }

    public void setMaxMemory(long maxMemory) {
        this.maxMemory = maxMemory;
    }

    public long getUsedMemory() {
        return usedMemory;
    }

    public void setUsedMemory(long usedMemory) {
        this.usedMemory = usedMemory;
    }

    public long getMaxSwap() {
        return maxSwap;
    }

    public void setMaxSwap(long maxSwap) {
        this.maxSwap = maxSwap;
    }

    public long getUsedSwap() {
        return usedSwap;
    }

    public void setUsedSwap(long usedSwap) {
        this.usedSwap = usedSwap;
    }

    /**
     * The cast truncates toward zero. The unset default still reads as -1.
     */
    public int getCpuUsage() {
        return (int) cpuUsage;
    }

    public void setCpuUsage(int cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public boolean isHasBattery() {
        return hasBattery;
    }

    public void setHasBattery(boolean hasBattery) {
        this.hasBattery = hasBattery;
    }

    /**
     * Returns -1 when the stored text is empty or only whitespace. It also returns -1 when the
     * text is not an integer or is null: the exception is caught and its stack trace printed.
     * Example: " 87\n" trims to "87" and returns 87, while "abc" returns -1.
     */
    public int getBatteryLifeTimePercentage() {
        int percent = -1;
        try {
            // Trimming also overwrites the stored text, as the string getters do.
            batteryLifeTimePercentage = batteryLifeTimePercentage.trim();
            if (!batteryLifeTimePercentage.isEmpty()) {
                percent = Integer.valueOf(batteryLifeTimePercentage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return percent;
    }

    public void setBatteryLifeTimePercentage(String level) {
        batteryLifeTimePercentage = level;
    }

    public int getBatteryLifeTimeSeconds() {
        return batteryLifeTimeSeconds;
    }

    public void setBatteryLifeTimeSeconds(int batteryLifeTime) {
        this.batteryLifeTimeSeconds = batteryLifeTime;
    }

    public int getBatteryACState() {
        return batteryACState;
    }

    public void setBatteryACState(int batteryACState) {
        this.batteryACState = batteryACState;
    }

    public ArrayList<SystemInfoDiskModel> getDisks() {
        return disks;
    }

    public void setDisks(ArrayList<SystemInfoDiskModel> disks) {
        this.disks = disks;
    }

    public String getBluetoothName() {
        if (bluetoothName != null) {
            bluetoothName = bluetoothName.trim();
        }
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getBluetoothAdress() {
        if (bluetoothAdress != null) {
            bluetoothAdress = bluetoothAdress.trim();
        }
        return bluetoothAdress;
    }

    public void setBluetoothAdress(String bluetoothAdress) {
        this.bluetoothAdress = bluetoothAdress;
    }

    public int getBluetoothState() {
        return bluetoothState;
    }

    public void setBluetoothState(int bluetoothState) {
        this.bluetoothState = bluetoothState;
    }

    public String getNetworkIp() {
        if (networkIp != null) {
            networkIp = networkIp.trim();
        }
        return networkIp;
    }

    public void setNetworkIp(String networkIp) {
        this.networkIp = networkIp;
    }

    public String getNetworkExternalIp() {
        if (networkExternalIp != null) {
            networkExternalIp = networkExternalIp.trim();
        }
        return networkExternalIp;
    }

    public void setNetworkExternalIp(String networkExternalIp) {
        this.networkExternalIp = networkExternalIp;
    }

    public String getNetworkMac() {
        if (networkMac != null) {
            networkMac = networkMac.trim();
        }
        return networkMac;
    }

    public void setNetworkMac(String networkMac) {
        this.networkMac = networkMac;
    }
}
