/*
 * Holds what is saved for one device: an id, a display name, a fixed type, connection details,
 * general options, mouse, monitor and filesystem settings, and three shortcut lists. Each getter
 * for a nested part creates a default object when the field is null, so those getters never return
 * null. Both nested classes are non-static inner classes, so each instance belongs to an enclosing
 * SimpleDeviceModel; getConnection and getGeneral create them.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import com.zendavik.linuxcontrolcenterbase.collections.LanDeviceCollection;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.MacAddressManager;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class SimpleDeviceModel implements Serializable {

    @SuppressWarnings("unused")
    public class SimpleDeviceGeneral implements Serializable {
        String keyboardLayout;

        public String getKeyboardLayout() {
            // A null layout reads as en_us without being stored.
            return keyboardLayout == null ? "en_us" : keyboardLayout;
        }

        public void setKeyboardLayout(String keyboardLayout) {
            this.keyboardLayout = keyboardLayout;
        }
    }

    @SuppressWarnings("unused")
    public class SimpleDeviceConnection implements Serializable {
        /**
         * New connections default to TYPE_BLUETOOTH until setType changes them.
         */
        public static final int TYPE_LAN = 0;
        public static final int TYPE_BLUETOOTH = 1;

        String ip;
        int port;
        String passcode;
        String mac;
        String bluetoothMac;
        int type = TYPE_BLUETOOTH;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getPasscode() {
            return passcode;
        }

        public void setPasscode(String passcode) {
            this.passcode = passcode;
        }

        public String getMac() {
            // A MAC that fails isMacValid is looked up by IP in the shared LanDeviceCollection.
            // The result is stored whatever the lookup returns. A valid MAC is returned with no
            // lookup.
            if (!MacAddressManager.isMacValid(this.mac)) {
                LanDeviceCollection collection = LanDeviceCollection.getInstance();
                this.mac = collection.getMacByIp(this.ip);
            }
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getBluetoothMac() {
            return bluetoothMac;
        }

        public void setBluetoothMac(String bluetoothMac) {
            this.bluetoothMac = bluetoothMac;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    String name;
    String displayName = "";
    /**
     * The only constructor overwrites this default, and there is no setter, so the type is fixed
     * at construction.
     */
    int type = DeviceManager.TYPE_WINDOWS;

    SimpleDeviceConnection connection;
    SimpleDeviceGeneral general;
    MouseSettings mouse;
    MonitorSettings monitor;
    FileSystemSettings filesystem;

    /**
     * This is one of three separate shortcut lists, along with shortcutsNew and customShortcuts.
     * Each list's getter creates it empty when it is null.
     */
    ArrayList<SimpleDeviceShortcutModel> shortcuts;

    // the new shortcuts array
    ArrayList<CommandButtonModel> shortcutsNew;

    // the custom shortcuts with base64 icons
    ArrayList<SimpleDeviceCustomShortcutModel> customShortcuts;

    private int numColumns = 3;

    public SimpleDeviceModel(int deviceType) {
        this.type = deviceType;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name serves as the id. A null or empty name is replaced by a random string on first read
     * and kept, so later calls return the same value.
     */
    public String getId() {
        if(this.name == null || this.name.equals("")) {
            this.generateName();
        }
        return name;
    }

    public void generateName() {
        // Replaces any existing name, unlike getId, which fills only an empty one.
        this.name = Utils.randomString();
    }

    public String getDisplayName() {
        // Falls back to the connection IP when no display name is set. This creates the connection
        // if needed and can still return null if no IP is stored.
        return (this.displayName == null || this.displayName.equals("")) ? this.getConnection().getIp() : this.displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    /**
     * Returns the raw field without the IP fallback, so the result may be empty or null.
     */
    public String getDisplayNameOrEmpty() {
        return this.displayName;
    }

    public SimpleDeviceConnection getConnection() {
        if(this.connection == null) {
            this.connection = new SimpleDeviceConnection();
        }
        return connection;
    }

    public MonitorSettings getMonitor() {
        if(this.monitor == null) {
            this.monitor = new MonitorSettings();
        }
        return monitor;
    }

    public ArrayList<SimpleDeviceShortcutModel> getShortcuts() {
        if(this.shortcuts == null) {
            this.shortcuts = new ArrayList<>();
        }
        return shortcuts;
    }

    public void setShortcuts(ArrayList<SimpleDeviceShortcutModel> items) {
        this.shortcuts = items;
    }

    public ArrayList<CommandButtonModel> getShortcutsNew() {
        if (this.shortcutsNew == null) {
            this.shortcutsNew = new ArrayList<>();
        }
        return this.shortcutsNew;
    }

    public void setShortcutsNew(ArrayList<CommandButtonModel> items) {
        this.shortcutsNew = items;
    }

    public ArrayList<SimpleDeviceCustomShortcutModel> getCustomShortcuts() {
        if(this.customShortcuts == null) {
            this.customShortcuts = new ArrayList<>();
        }
        return this.customShortcuts;
    }

    public void addCustomShortcut(SimpleDeviceCustomShortcutModel model) {
        // Uses the getter so the list exists before adding. Duplicates are not checked.
        this.getCustomShortcuts().add(model);
    }

    public SimpleDeviceGeneral getGeneral() {
        if(this.general == null) {
            this.general = new SimpleDeviceGeneral();
        }
        return general;
    }

    public MouseSettings getMouse() {
        if(this.mouse == null) {
            this.mouse = new MouseSettings();
        }
        return mouse;
    }

    public FileSystemSettings getFilesystem() {
        if(this.filesystem == null) {
            this.filesystem = new FileSystemSettings();
        }
        return this.filesystem;
    }

    public int getType() {
        return type;
    }

    public int getNumColumns() {
        this.numColumns = 3; // always reset to 3 columns
        return this.numColumns;
    }

    public void setNumColumns(int num) {
        // The next getNumColumns call replaces this value with 3.
        this.numColumns = num;
    }
}
