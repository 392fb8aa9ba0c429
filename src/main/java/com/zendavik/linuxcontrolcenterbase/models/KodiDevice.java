/*
 * Stores one Kodi device as the app keeps it: a name, a lazily created id, a grid column count,
 * shortcut buttons, a keyboard layout, monitor settings and an inner connection with address and
 * credentials. The string constants name JSON-RPC commands and info labels for building requests.
 * The connection turns its ip and port into the JSON-RPC endpoint and image URLs, and fills an
 * invalid MAC address from the LAN device list. The id, shortcut and monitor getters create a
 * value on first read and keep it, so callers never receive null from them.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import com.zendavik.linuxcontrolcenterbase.collections.LanDeviceCollection;
import com.zendavik.linuxcontrolcenterbase.manager.MacAddressManager;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class KodiDevice implements Serializable {

    /**
     * Field names used for movie data in Kodi results.
     */
    public static final String LABEL_PLOT = "plot";
    public static final String LABEL_TITLE = "title";
    public static final String LABEL_FANART = "fanart";
    public static final String LABEL_TEXT = "text";
    public static final String LABEL_THUMB = "thumbnail";
    public static final String LABEL_MOVIEID = "movieid";

    public static final String LABEL_DONE = "done";

    /**
     * Command identifiers, most of which match Kodi JSON-RPC method names.
     */
    public static final String COMMAND_PLAY_PAUSE = "Player.PlayPause";
    public static final String COMMAND_STOP = "Player.Stop";
    public static final String COMMAND_SET_SPEED = "Player.SetSpeed";
    public static final String COMMAND_SET_SPEED_SLOW = "Player.SetSpeed.Slow";
    public static final String COMMAND_SET_SPEED_FAST = "Player.SetSpeed.Slow.Fast";

    public static final String COMMAND_GOTO_NEXT = "Player.GoTo.Next";
    public static final String COMMAND_GOTO = "Player.GoTo";
    public static final String COMMAND_GOTO_PREVIOUS = "Player.GoTo.Previous";
    public static final String COMMAND_PLAYER_OPEN = "Player.Open";


    public static final String COMMAND_MUTE = "Application.SetMute";

    public static final String COMMAND_SET_VOLUME = "Application.SetVolume";
    public static final String COMMAND_GET_PROPERTIES = "Application.GetProperties";
    public static final String COMMAND_GET_MOVEIS = "VideoLibrary.GetMovies";
    public static final String COMMAND_GET_ACTIVE_PLAYERS = "Player.GetActivePlayers";


    public static final String COMMAND_RIGHT = "Input.Right";
    public static final String COMMAND_LEFT = "Input.Left";
    public static final String COMMAND_TOP = "Input.Up";
    public static final String COMMAND_BOTTOM = "Input.Down";
    public static final String COMMAND_SUSPEND = "System.Suspend";
    public static final String COMMAND_REBOOT = "System.Reboot";
    public static final String COMMAND_SHUTDOWN = "System.Shutdown";
    public static final String COMMAND_GETINFOLABELS = "XBMC.GetInfoLabels";
    public static final String COMMAND_INFO = "Input.Info";
    public static final String COMMAND_SELECT = "Input.Select";
    public static final String COMMAND_BACK = "Input.Back";
    public static final String COMMAND_HOME = "Input.Home";
    public static final String COMMAND_SEND_TEXT = "Input.SendText";

    /**
     * InfoLabel names that can be requested through XBMC.GetInfoLabels.
     */
    public static final String LABEL_FRIENDLY_NAME = "System.FriendlyName";
    public static final String LABEL_BUILD = "System.BuildVersion";
    public static final String LABEL_KERNEL = "System.KernelVersion";
    public static final String LABEL_FPS = "System.FPS";
    public static final String LABEL_MEMORY_TOTAL = "System.Memory(total)";
    public static final String LABEL_MEMORY_USED = "System.Memory(used)";
    public static final String LABEL_IP = "Network.IPAddress";
    public static final String LABEL_SCREEN_HEIGHT = "System.ScreenHeight";
    public static final String LABEL_SCREEN_WIDTH = "System.ScreenWidth";
    public static final String LABEL_CPU_USAGE = "System.CpuUsage";


    /**
     * Created along with the device, so getConnection does not return null on a constructed
     * device.
     */
    DeviceConnection connection = new DeviceConnection();

    String name;
    String id;
    private int numColumns = 3;

    private ArrayList<CommandButtonModel> shortcuts;

    private String keyboardLayout;

    private MonitorSettings monitor;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Generates a random id the first time it is read while none is stored, then keeps it so every
     * later read returns the same value.
     */
    public String getId() {
        if (id == null || id.equals("")) {
            id = Utils.randomString();
        }
        return id;
    }

    public DeviceConnection getConnection() {
        return connection;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    /**
     * Creates and stores an empty list when none exists, so items added to the returned list are
     * kept with the device.
     */
    public ArrayList<CommandButtonModel> getShortcuts() {
        if (shortcuts == null)
            shortcuts = new ArrayList<>();
        return shortcuts;
    }

    public void setShortcuts(ArrayList<CommandButtonModel> shortcuts) {
        this.shortcuts = shortcuts;
    }

    /**
     * Falls back to "en_us" without storing it, so the field itself stays null until it is set.
     */
    public String getKeyboardLayout() {
        return this.keyboardLayout == null ? "en_us" : this.keyboardLayout;
    }

    public void setKeyboardLayout(String keyboardLayout) {
        this.keyboardLayout = keyboardLayout;
    }

    /**
     * Creates and keeps default monitor settings on first read, so changes made to the returned
     * object persist.
     */
    public MonitorSettings getMonitor() {
        if (monitor == null)
            monitor = new MonitorSettings();
        return monitor;
    }

    /**
     * As a non-static inner class, each connection holds a reference to its KodiDevice and is
     * serialized together with it.
     */
    public class DeviceConnection implements Serializable {

        String ip;
        int port = 80;
        String user;
        String password;

        private String mac;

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
         * When the stored MAC fails MacAddressManager's check, the getter looks it up by ip in the
         * shared LAN device collection and stores whatever comes back, so a valid result replaces
         * an invalid one.
         */
        public String getMac() {
            if (!MacAddressManager.isMacValid(this.mac)) {
                LanDeviceCollection lanDevices = LanDeviceCollection.getInstance();
                this.mac = lanDevices.getMacByIp(this.ip);
            }

            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getUrl() {

            return "http://" + this.ip + ":" + this.port + "/jsonrpc";
        }

        public String getImageUrl(String imgUrl) {
            String encodedurl = imgUrl;
            try {
                encodedurl = URLEncoder.encode(imgUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return "http://" + this.ip + ":" + this.port + "/image/" + encodedurl.replace("image://", "");
        }
    }

}
