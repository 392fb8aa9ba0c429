/*
 * Builds one shell command that prints a JSON object describing a remote Linux machine, runs it
 * through an async task, parses the reply into a SystemInfoModel and passes display entries to the
 * listener. fetchInfo fills the placeholder tokens in the template with fixed commands and with
 * the commands stored in the device's monitor settings, then starts the task in parallel. pause
 * cancels that task. The static helpers map monitor type constants to a colour resource, string
 * resource or text size, and return -1 for unknown types. The asyncTask field is the shared state:
 * a new fetch is skipped while the previous task has not finished.
 */
package com.zendavik.linuxcontrolcenterbase.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendAdvancedExecuteAsyncTask;
import com.zendavik.linuxcontrolcenterbase.interfaces.ResponseInterface;
import com.zendavik.linuxcontrolcenterbase.interfaces.SystemInfoUpdateListener;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.MonitorSettings;
import com.zendavik.linuxcontrolcenterbase.models.SystemInfoItem;
import com.zendavik.linuxcontrolcenterbase.models.SystemInfoModel;
import com.zendavik.linuxcontrolcenterbase.utils.AsyncTaskUtils;

import java.util.ArrayList;

public class LinuxMonitorManager extends MonitorManager {

    /**
     * Its output becomes the currentUser value.
     */
    static final String CMD_USER = "echo $USER";

    /**
     * Its output becomes the computerName value.
     */
    static final String CMD_MASHINENAME = "cat /etc/issue.net";

    /**
     * Prints the kernel release and the hardware name on two lines. Because they are joined by &&,
     * the second runs only if the first succeeds.
     */
    static final String CMD_OSTYPE = "uname -r && uname -m";

    /**
     * Prints the BD Address and Name fields of hciconfig output, one per line.
     */
    public static final String CMD_BLUETOOTH = "hciconfig -a | awk '/BD Address:/ {print $3} /Name:/ {print $2}'";

    /**
     * For each /dev/sda or /dev/sdb line of df output, in megabytes, prints the device, the size
     * column and the available column on separate lines.
     */
    public static final String CMD_DISK = "df -hl -BM | awk '/^\\/dev\\/sd[ab]/ { print $1 } /^\\/dev\\/sd[ab]/ { print $2 } /^\\/dev\\/sd[ab]/ { print $4 }'";

    /**
     * Tokens in CMD_GOD that fetchInfo swaps out with String.replace. No token here is a substring
     * of another. Replacement text must not contain a token that is replaced later, or that later
     * call would rewrite it too.
     */
    public static final String PLACEHOLDER_USER = "CMD_USER";
    public static final String PLACEHOLDER_MASHINENAME = "CMD_MASHINENAME";
    public static final String PLACEHOLDER_OSTYPE = "CMD_OSTYPE";
    public static final String PLACEHOLDER_CPU = "CMD_CPU";
    public static final String PLACEHOLDER_BT_ADDRESS = "CMD_BT_ADDRESS";
    public static final String PLACEHOLDER_BT_NAME = "CMD_BT_NAME";
    public static final String PLACEHOLDER_MAC = "CMD_MAC";
    public static final String PLACEHOLDER_BATTERY_LIFETIME = "CMD_BATTERY_LIFETIME";
    public static final String PLACEHOLDER_INTERNAL_IP = "CMD_INTERNAL_IP";
    public static final String PLACEHOLDER_EXTERNAL_IP = "CMD_EXTERNAL_IP";
    public static final String PLACEHOLDER_MEMORY_MAX = "CMD_MEMORY_MAX";
    public static final String PLACEHOLDER_MEMORY_USED = "CMD_MEMORY_USED";
    public static final String PLACEHOLDER_SWAP_USED = "CMD_WAP_USED";
    public static final String PLACEHOLDER_SWAP_MAX = "CMD_WAP_MAX";

    /**
     * Each echo -n writes a JSON key without a newline, and the next command's output becomes its
     * value. The backslash-escaped quotes reach the output as literal double quotes. String values
     * are wrapped in quotes. cpuUsage, maxMemory, usedMemory, maxSwap and usedSwap are not, so
     * their commands must print a bare number. Every step is chained with &&, so a failing step
     * stops the chain and leaves truncated JSON, which Gson then fails to parse.
     */
    public static final String CMD_GOD = "echo -n { && " +
            "echo -n \\\"currentUser\\\" : \\\" && " + PLACEHOLDER_USER + " && " +
            "echo -n \\\" , \\\"osType\\\" : \\\" && " + PLACEHOLDER_OSTYPE + " && " +
            "echo -n \\\" , \\\"computerName\\\" : \\\" && " + PLACEHOLDER_MASHINENAME + " && " +
            "echo -n \\\" , \\\"bluetoothAdress\\\" : \\\" && " + PLACEHOLDER_BT_ADDRESS + " && " +
            "echo -n \\\" , \\\"bluetoothName\\\" : \\\" && " + PLACEHOLDER_BT_NAME + " && " +
            "echo -n \\\" , \\\"cpuUsage\\\" : && " + PLACEHOLDER_CPU + " && " +
            "echo -n , \\\"batteryLifeTimePercentage\\\" : \\\" && " + PLACEHOLDER_BATTERY_LIFETIME + " && " +
            "echo -n \\\" , \\\"maxMemory\\\" : && " + PLACEHOLDER_MEMORY_MAX + " && " +
            "echo -n , \\\"usedMemory\\\" : && " + PLACEHOLDER_MEMORY_USED + " && " +
            "echo -n , \\\"maxSwap\\\" : && " + PLACEHOLDER_SWAP_MAX + " && " +
            "echo -n , \\\"usedSwap\\\" : && " + PLACEHOLDER_SWAP_USED + " && " +
            "echo -n , \\\"networkExternalIp\\\" : \\\" && " + PLACEHOLDER_EXTERNAL_IP + " && " +
            "echo -n \\\" , \\\"networkIp\\\" : \\\" && " + PLACEHOLDER_INTERNAL_IP + " && " +
            "echo -n \\\" }";

    SystemInfoUpdateListener listener;
    /**
     * The running or most recent task. fetchInfo reads it as a busy flag and pause cancels it.
     */
    SendAdvancedExecuteAsyncTask asyncTask;
    Context context;
    String deviceId;
    /**
     * The monitor types asked for in the latest fetchInfo call. The callback reads this field, not
     * the argument, so it uses whatever list was stored last.
     */
    ArrayList<Integer> infoPositions;

    /**
     * Only stores its arguments; no command runs until fetchInfo is called.
     */
    public LinuxMonitorManager(Context context, String id, SystemInfoUpdateListener listener) {
        this.listener = listener;
        this.context = context;
        this.deviceId = id;
    }

    /**
     * TYPE_INFO and TYPE_DEVICES share one colour. Types not listed keep the -1 default.
     */
    public static int getColorResourceByType(int type) {
        int result = -1;
        switch (type) {
            case MonitorSettings.TYPE_INFO:
                result = R.color.color_asbestos;
                break;
            case MonitorSettings.TYPE_CPU:
                result = R.color.color_alizarin;
                break;
            case MonitorSettings.TYPE_RAM:
                result = R.color.color_belize_hole;
                break;
            case MonitorSettings.TYPE_DISK:
                result = R.color.color_carrot;
                break;
            case MonitorSettings.TYPE_BATTERY:
                result = R.color.color_wisteria;
                break;
            case MonitorSettings.TYPE_SWAP:
                result = R.color.color_emerald;
                break;
            case MonitorSettings.TYPE_NETWORK:
                result = R.color.color_silver;
                break;
            case MonitorSettings.TYPE_WIFI:
                result = R.color.color_concrete;
                break;
            case MonitorSettings.TYPE_BLUETOOTH:
                result = R.color.color_midnight_blue;
                break;
            case MonitorSettings.TYPE_SCREEN:
                result = R.color.color_green_sea;
                break;
            case MonitorSettings.TYPE_DEVICES:
                result = R.color.color_asbestos;
                break;
        }
        return result;
    }

    /**
     * Types not listed return -1, which is not a valid resource id.
     */
    public static int getStringResourceByType(int type) {
        int result = -1;
        switch (type) {
            case MonitorSettings.TYPE_INFO:
                result = R.string.monitor_info;
                break;
            case MonitorSettings.TYPE_CPU:
                result = R.string.monitor_cpu;
                break;
            case MonitorSettings.TYPE_RAM:
                result = R.string.monitor_ram;
                break;
            case MonitorSettings.TYPE_DISK:
                result = R.string.monitor_filesystem;
                break;
            case MonitorSettings.TYPE_BATTERY:
                result = R.string.monitor_battery;
                break;
            case MonitorSettings.TYPE_SWAP:
                result = R.string.monitor_swap;
                break;
            case MonitorSettings.TYPE_NETWORK:
                result = R.string.monitor_network;
                break;
            case MonitorSettings.TYPE_WIFI:
                result = R.string.monitor_wifi;
                break;
            case MonitorSettings.TYPE_BLUETOOTH:
                result = R.string.monitor_bluetooth;
                break;
            case MonitorSettings.TYPE_SCREEN:
                result = R.string.monitor_screen;
                break;
            case MonitorSettings.TYPE_DEVICES:
                result = R.string.monitor_network_devices;
                break;
        }
        return result;
    }

    /**
     * INFO, DISK, NETWORK, WIFI and BLUETOOTH get 14; CPU, RAM, BATTERY, SWAP, SCREEN and DEVICES
     * get 20; anything else gets -1. The unit depends on the caller.
     */
    public static int getTextSizeByType(int type) {
        int textSize = -1;
        switch (type) {
            case MonitorSettings.TYPE_INFO:
                textSize = 14;
                break;
            case MonitorSettings.TYPE_CPU:
            case MonitorSettings.TYPE_RAM:
            case MonitorSettings.TYPE_BATTERY:
            case MonitorSettings.TYPE_SWAP:
            case MonitorSettings.TYPE_SCREEN:
            case MonitorSettings.TYPE_DEVICES:
                textSize = 20;
                break;
            case MonitorSettings.TYPE_DISK:
                textSize = 14;
                break;
            case MonitorSettings.TYPE_NETWORK:
                textSize = 14;
                break;
            case MonitorSettings.TYPE_WIFI:
                textSize = 14;
                break;
            case MonitorSettings.TYPE_BLUETOOTH:
                textSize = 14;
                break;
        }
        return textSize;
    }

    /**
     * cancel(true) may interrupt the running task. The reference is kept, so fetchInfo keeps
     * checking its status.
     */
    public void pause() {
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

    /**
     * Skips the call when a task exists whose status is PENDING or RUNNING. Only a FINISHED task,
     * or no task yet, lets a new fetch start.
     */
    public void fetchInfo(ArrayList<Integer> positions) {
        if (asyncTask != null &&
                (asyncTask.getStatus() != AsyncTask.Status.FINISHED)) {
            return;
        }
        this.infoPositions = positions;
        // The device is looked up on every call, so changes to its monitor commands apply to the
        // next fetch.
        Device device = DeviceManager.getAdvancedDeviceById(context, deviceId);
        // Fills the template in order. Each replace returns a new string that the next step works
        // on.
        String cmd = CMD_GOD;
        cmd = cmd.replace(LinuxMonitorManager.PLACEHOLDER_USER, LinuxMonitorManager.CMD_USER);
        cmd = cmd.replace(LinuxMonitorManager.PLACEHOLDER_OSTYPE, LinuxMonitorManager.CMD_OSTYPE);
        cmd = cmd.replace(LinuxMonitorManager.PLACEHOLDER_MASHINENAME, LinuxMonitorManager.CMD_MASHINENAME);
        cmd = cmd.replace(LinuxMonitorManager.PLACEHOLDER_CPU, device.getMonitor().getCpuCommand());
        cmd = cmd.replace(LinuxMonitorManager.PLACEHOLDER_BT_ADDRESS, device.getMonitor().getBluetoothAddressCommand());
        cmd = cmd.replace(LinuxMonitorManager.PLACEHOLDER_BT_NAME, device.getMonitor().getBluetoothNameCommand());
        cmd = cmd.replace(LinuxMonitorManager.PLACEHOLDER_BATTERY_LIFETIME, device.getMonitor().getBatteryCommand());
        cmd = cmd.replace(LinuxMonitorManager.PLACEHOLDER_SWAP_MAX, device.getMonitor().getMaxSwapCommand());
        cmd = cmd.replace(LinuxMonitorManager.PLACEHOLDER_SWAP_USED, device.getMonitor().getUsedSwapCommand());
        cmd = cmd.replace(LinuxMonitorManager.PLACEHOLDER_MEMORY_MAX, device.getMonitor().getMaxMemoryCommand());
        cmd = cmd.replace(LinuxMonitorManager.PLACEHOLDER_MEMORY_USED, device.getMonitor().getUsedMemoryCommand());
        cmd = cmd.replace(LinuxMonitorManager.PLACEHOLDER_INTERNAL_IP, device.getMonitor().getInternalIpCommand());
        cmd = cmd.replace(LinuxMonitorManager.PLACEHOLDER_EXTERNAL_IP, device.getMonitor().getExternalIpCommand());
        // A fresh task is created each time because an AsyncTask instance can be executed only
        // once.
        asyncTask = new SendAdvancedExecuteAsyncTask(context, deviceId, new ResponseInterface() {
            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    SystemInfoModel info = gson.fromJson(response, SystemInfoModel.class);
                    // A seconds value of 0 or more marks the machine as having a battery.
                    // MonitorManager adds a battery entry only when this flag is set.
                    if (info.getBatteryLifeTimeSeconds() >= 0) {
                        info.setHasBattery(true);
                    }
                    // Bluetooth state 1 is the value MonitorManager checks before it shows a
                    // bluetooth entry. An empty or missing name leaves the state unchanged.
                    if (info.getBluetoothName() != null && !info.getBluetoothName().isEmpty()) {
                        info.setBluetoothState(1);
                    }
                    ArrayList<SystemInfoItem> entries = MonitorManager.getEntriesFromInfo(context, info, LinuxMonitorManager.this.infoPositions);
                    listener.onUpdate(entries);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Errors are dropped, so the listener is not called and the view keeps its previous
            // data.
            @Override
            public void onError(int code) {
                // do nothing
            }
        });
        // The whole filled template is passed as the single argument to the task.
        AsyncTaskUtils.startParallelTask(asyncTask, new String[]{cmd});
    }
}
