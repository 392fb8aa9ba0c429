package com.zendavik.linuxcontrolcenterbase.models;

import android.content.Context;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.collections.LanDeviceCollection;
import com.zendavik.linuxcontrolcenterbase.manager.CommandButtonManager;
import com.zendavik.linuxcontrolcenterbase.manager.MacAddressManager;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Linux machine reached over SSH ("advanced device"), stored as Gson JSON. Gson builds it
 * without running a constructor, so every sub-object except the connection is created on first
 * access. A stored device without a connection keeps getConnection() null (import check).
 */
public class Device implements Serializable {

    /**
     * Stored format version; entries below 1.3 are migrated by GetDevicesAsync.
     */
    public float version;

    String name;
    String displayName = "";
    int distroType;
    int distroVersion;
    private int numColumns = 3;

    DeviceConnection connection;
    DeviceGeneral general;
    KeyboardSettings keyboard;
    MouseSettings mouse;
    MonitorSettings monitor;
    FileSystemSettings filesystem;

    ArrayList<CommandButtonModel> shortcuts;
    ArrayList<Regulator> regulators;
    ArrayList<Spy> spies;

    /**
     * A new device with its connection and the default remote buttons.
     */
    public Device(Context context) {
        this.version = 1.3f;
        this.connection = new DeviceConnection();
        this.shortcuts = CommandButtonManager.getDefaultButtonsForAdvancedRemote(context);
    }

    public static class DeviceConnection implements Serializable {
        String ip;
        int port = 22;
        String user;
        String password;
        String sshKey;
        String sshKeyPassphrase;
        String mac;
        String sudoPassword;
        boolean sudoPasswordRequired = true;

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

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * Path of the private key file; empty when the password is used.
         */
        public String getSshKey() {
            return sshKey;
        }

        public void setSshKey(String sshKey) {
            this.sshKey = sshKey;
        }

        public boolean hasShhKey() {
            return sshKey != null && !sshKey.equals("");
        }

        public String getSshKeyPassphrase() {
            return sshKeyPassphrase;
        }

        public void setSshKeyPassphrase(String sshKeyPassphrase) {
            this.sshKeyPassphrase = sshKeyPassphrase;
        }

        /**
         * Like the other device kinds, an invalid MAC is looked up by IP in the LAN collection.
         * Never null.
         */
        public String getMac() {
            if (!MacAddressManager.isMacValid(this.mac)) {
                String found = LanDeviceCollection.getInstance().getMacByIp(this.ip);
                if (MacAddressManager.isMacValid(found)) {
                    this.mac = found;
                }
            }
            return mac == null ? "" : mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getSudoPassword() {
            return sudoPassword;
        }

        public void setSudoPassword(String sudoPassword) {
            this.sudoPassword = sudoPassword;
        }

        public boolean isSudoPasswordRequired() {
            return sudoPasswordRequired;
        }

        public void setSudoPasswordRequired(boolean sudoPasswordRequired) {
            this.sudoPasswordRequired = sudoPasswordRequired;
        }
    }

    public static class DeviceGeneral implements Serializable {
        String environmentExport = "export DISPLAY=:0;";
        String keyboardLayout;
        boolean advancedSettingsMode;

        public String getEnvironmentExport() {
            return environmentExport == null ? "" : environmentExport;
        }

        public void setEnvironmentExport(String environmentExport) {
            this.environmentExport = environmentExport;
        }

        public String getKeyboardLayout() {
            return keyboardLayout == null ? "en_us" : keyboardLayout;
        }

        public void setKeyboardLayout(String keyboardLayout) {
            this.keyboardLayout = keyboardLayout;
        }

        public boolean isAdvancedSettingsMode() {
            return advancedSettingsMode;
        }

        public void setAdvancedSettingsMode(boolean advancedSettingsMode) {
            this.advancedSettingsMode = advancedSettingsMode;
        }
    }

    /**
     * The id is the name field, created when missing.
     */
    public String getId() {
        if (this.name == null || this.name.equals("")) {
            this.generateName();
        }
        return name;
    }

    /**
     * Always replaces the id, e.g. for an imported copy.
     */
    public void generateName() {
        this.name = Utils.randomString();
    }

    public String getDisplayName() {
        return (this.displayName == null || this.displayName.equals("")) && this.connection != null ? this.connection.getIp() : this.displayName;
    }

    public String getDisplayNameOrEmpty() {
        return this.displayName == null ? "" : this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getDistroType() {
        return distroType;
    }

    public void setDistroType(int distroType) {
        this.distroType = distroType;
    }

    public int getDistroVersion() {
        return distroVersion;
    }

    public void setDistroVersion(int distroVersion) {
        this.distroVersion = distroVersion;
    }

    public int getNumColumns() {
        if (numColumns <= 0) {
            numColumns = 3;
        }
        return numColumns;
    }

    public DeviceConnection getConnection() {
        return connection;
    }

    public DeviceGeneral getGeneral() {
        if (general == null) {
            general = new DeviceGeneral();
        }
        return general;
    }

    public KeyboardSettings getKeyboard() {
        if (keyboard == null) {
            keyboard = new KeyboardSettings();
        }
        return keyboard;
    }

    public MouseSettings getMouse() {
        if (mouse == null) {
            mouse = new MouseSettings();
        }
        return mouse;
    }

    public MonitorSettings getMonitor() {
        if (monitor == null) {
            monitor = new MonitorSettings();
        }
        return monitor;
    }

    public FileSystemSettings getFilesystem() {
        if (filesystem == null) {
            filesystem = new FileSystemSettings();
        }
        return filesystem;
    }

    /**
     * Returns the live stored list.
     */
    public ArrayList<CommandButtonModel> getShortcuts() {
        if (shortcuts == null) {
            shortcuts = new ArrayList<>();
        }
        return shortcuts;
    }

    public void setShortcuts(ArrayList<CommandButtonModel> shortcuts) {
        this.shortcuts = shortcuts;
    }

    /**
     * Returns the same live list on every call. A device without regulators gets the sound volume
     * regulator (ALSA Master); the context only serves its icon.
     */
    public ArrayList<Regulator> getRegulators(Context context) {
        if (regulators == null) {
            regulators = new ArrayList<>();
            regulators.add(new Regulator("V=[progress]; amixer -q set Master ${V%.*}%",
                    "amixer get Master | grep -o -m 1 '[0-9]*%' | tr -d '%'", 100, 0, 1.0f,
                    Utils.getBase64String(context, R.drawable.iconcollection_volume_up)));
        }
        return regulators;
    }

    /**
     * Returns the live stored list.
     */
    public ArrayList<Spy> getSpies() {
        if (spies == null) {
            spies = new ArrayList<>();
        }
        return spies;
    }
}
