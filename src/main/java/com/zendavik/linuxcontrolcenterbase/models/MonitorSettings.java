/*
 * Holds a device's monitor settings: a list of panel type codes in display order and the shell
 * command lines whose output supplies each reading. Each command field starts as its CMD_
 * constant, and its setter can replace it for that instance. getOrder both returns and repairs the
 * stored list. After getOrder, the list always contains the nine standard panel types, whatever
 * setOrder was given.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import java.io.Serializable;
import java.util.ArrayList;

public class MonitorSettings implements Serializable {
    /**
     * These are the panel codes kept in the order list. getOrder adds only the codes 0 to 9 other
     * than TYPE_WIFI. TYPE_EMPTY, TYPE_WIFI and TYPE_DEVICES appear only if a caller puts them in
     * with setOrder.
     */
    public static final int TYPE_EMPTY = -1;
    public static final int TYPE_INFO = 0;
    public static final int TYPE_CPU = 1;
    public static final int TYPE_RAM = 2;
    public static final int TYPE_DISK = 3;
    public static final int TYPE_BATTERY = 4;
    public static final int TYPE_SWAP = 5;
    public static final int TYPE_NETWORK = 6;
    public static final int TYPE_WIFI = 7;
    public static final int TYPE_BLUETOOTH = 8;
    public static final int TYPE_SCREEN = 9;
    public static final int TYPE_DEVICES = 66;

    /**
     * Samples the idle counter of the aggregate cpu line in /proc/stat twice, one second apart. dc
     * then prints 100 - (second - first) / (cpus * HZ) * 100 to four decimals. Example: with 4
     * cpus, HZ 100 and 300 idle ticks gained, it prints 100 - 300/400*100 = 25.
     */
    public static final String CMD_CPU = "HZ=`awk '/\\\\#define HZ/ {print $3}' /usr/include/asm-generic/param.h`; NUMCPUS=`grep ^proc /proc/cpuinfo | wc -l`; FIRST=`cat /proc/stat | awk '/^cpu / {print $5}'`; sleep 1; SECOND=`cat /proc/stat | awk '/^cpu / {print $5}'`; USED=`echo 4 k 100 $SECOND $FIRST - $NUMCPUS $HZ \\\\* / 100 \\\\* - p | dc`; echo ${USED}";
    /**
     * free -m reports MiB, so awk multiplies by 1024*1024 to print bytes: 2048 prints 2147483648.
     * The second column is the total and the third is the amount used, and the Mem commands below
     * work the same way.
     */
    public static final String CMD_SWAP_MAX = "free -m | awk '/Swap:/ {print $2*1024*1024}'";
    public static final String CMD_SWAP_USED = "free -m | awk '/Swap:/ {print $3*1024*1024}'";
    public static final String CMD_MEMORY_MAX = "free -m | awk  '/Mem:/ {print $2*1024*1024}'";
    public static final String CMD_MEMORY_USED = "free -m | awk  '/Mem:/ {print $3*1024*1024}'";
    /**
     * Picks the battery device through upower, keeps its percentage line and strips it to the bare
     * number without the % sign.
     */
    public static final String CMD_BATTERY_LIFETIME = "upower -i $(upower -e | grep BAT) | grep --color=never -E percentage|xargs|cut -d' ' -f2|sed s/%//";
    /**
     * Reads the address from field 3 of the BD Address line. The name command below takes only
     * field 2 of the Name line, so only the first word of a name is kept.
     */
    public static final String CMD_BT_ADDRESS = "hciconfig -a | awk '/BD Address:/ {print $3}'";
    public static final String CMD_BT_NAME = "hciconfig -a | awk '/Name:/ {print $2}'";
    /**
     * Asks the kernel which route it would use to reach a public address and prints the word after
     * src, which is the local source address.
     */
    public static final String CMD_INTERNAL_IP = "ip route get 8.8.8.8 | awk '{for(i=1;i<NF;i++) if($i==\"src\") {print $(i+1); exit}}'";
    public static final String CMD_EXTERNAL_IP = "dig +short myip.opendns.com @resolver1.opendns.com";

    /**
     * Stays null until setOrder or the first getOrder call.
     */
    ArrayList<Integer> order;

    private String cpuCommand = CMD_CPU;
    private String batteryCommand = CMD_BATTERY_LIFETIME;
    private String maxSwapCommand = CMD_SWAP_MAX;
    private String usedSwapCommand = CMD_SWAP_USED;
    private String maxMemoryCommand = CMD_MEMORY_MAX;
    private String usedMemoryCommand = CMD_MEMORY_USED;
    private String bluetoothAddressCommand = CMD_BT_ADDRESS;
    private String bluetoothNameCommand = CMD_BT_NAME;
    private String internalIpCommand = CMD_INTERNAL_IP;
    private String externalIpCommand = CMD_EXTERNAL_IP;


    public MonitorSettings() {

    }

    /**
     * Returns the stored list itself, so the caller's changes persist. A null list becomes the
     * nine standard types in default order. An existing list keeps its order and any duplicates,
     * and each missing type is appended: a saved [CPU, RAM] becomes [CPU, RAM, INFO, BATTERY,
     * SWAP, DISK, NETWORK, BLUETOOTH, SCREEN].
     */
    public ArrayList<Integer> getOrder() {
        if(this.order == null) {
            this.order = new ArrayList<>();
            this.order.add(TYPE_INFO);
            this.order.add(TYPE_BATTERY);
            this.order.add(TYPE_CPU);
            this.order.add(TYPE_RAM);
            this.order.add(TYPE_SWAP);
            this.order.add(TYPE_DISK);
            this.order.add(TYPE_SCREEN);
            this.order.add(TYPE_NETWORK);
            this.order.add(TYPE_BLUETOOTH);
        } else {
            if(!this.order.contains(TYPE_INFO)) {
                this.order.add(TYPE_INFO);
            }

            if(!this.order.contains(TYPE_BATTERY)) {
                this.order.add(TYPE_BATTERY);
            }

            if(!this.order.contains(TYPE_CPU)) {
                this.order.add(TYPE_CPU);
            }

            if(!this.order.contains(TYPE_RAM)) {
                this.order.add(TYPE_RAM);
            }

            if(!this.order.contains(TYPE_SWAP)) {
                this.order.add(TYPE_SWAP);
            }

            if(!this.order.contains(TYPE_DISK)) {
                this.order.add(TYPE_DISK);
            }

            if(!this.order.contains(TYPE_NETWORK)) {
                this.order.add(TYPE_NETWORK);
            }

            if(!this.order.contains(TYPE_BLUETOOTH)) {
                this.order.add(TYPE_BLUETOOTH);
            }

            if(!this.order.contains(TYPE_SCREEN)) {
                this.order.add(TYPE_SCREEN);
            }

        }
        return this.order;
    }

    public void setOrder(ArrayList<Integer> order) {
        this.order = order;
    }

    public String getCpuCommand() {
        return this.cpuCommand;
    }

    public void setCpuCommand(String value) {
        this.cpuCommand = value;
    }

    public String getBatteryCommand() {
        return this.batteryCommand;
    }

    public void setBatteryCommand(String value) {
        this.batteryCommand = value;
    }

    public String getMaxSwapCommand() {
        return this.maxSwapCommand;
    }

    public void setMaxSwapCommand(String value) {
        this.maxSwapCommand = value;
    }

    public String getUsedSwapCommand() {
        return this.usedSwapCommand;
    }

    public void setUsedSwapCommand(String value) {
        this.usedSwapCommand = value;
    }

    public String getMaxMemoryCommand() {
        return this.maxMemoryCommand;
    }

    public void setMaxMemoryCommand(String value) {
        this.maxMemoryCommand = value;
    }

    public String getUsedMemoryCommand() {
        return this.usedMemoryCommand;
    }

    public void setUsedMemoryCommand(String value) {
        this.usedMemoryCommand = value;
    }

    public String getBluetoothAddressCommand() {
        return this.bluetoothAddressCommand;
    }

    public void setBluetoothAddressCommand(String value) {
        this.bluetoothAddressCommand = value;
    }

    public String getBluetoothNameCommand() {
        return this.bluetoothNameCommand;
    }

    public void setBluetoothNameCommand(String value) {
        this.bluetoothNameCommand = value;
    }

    public String getInternalIpCommand() {
        return internalIpCommand;
    }

    public void setInternalIpCommand(String internalIpCommand) {
        this.internalIpCommand = internalIpCommand;
    }

    public String getExternalIpCommand() {
        return externalIpCommand;
    }

    public void setExternalIpCommand(String externalIpCommand) {
        this.externalIpCommand = externalIpCommand;
    }
}
