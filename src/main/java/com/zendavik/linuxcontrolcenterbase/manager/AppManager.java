/*
 * Centralizes access to the app's stored settings: the default preference file holds flags,
 * shown-info versions and list positions, while each device kind and the terminal history get
 * their own private named file. Every named file has a paired getter and editor method; an editor
 * writes nothing until the caller calls apply or commit. The setter methods here always call
 * apply, which writes asynchronously. isPremiumVersion reads a boolean from the default file, and
 * maximumDevicesReached combines it with the entry counts of the simple and advanced device files
 * to gate adding devices.
 */
package com.zendavik.linuxcontrolcenterbase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class AppManager {
    /**
     * Names of the private preference files; stored data is found by these exact strings, so
     * renaming one would open an empty file and leave the old entries unreachable.
     */
    private static final String PREF_SIMPLE_DEVICE_FILE_NAME = "SimpleDevicesPrefFile";
    private static final String PREF_FUTURETASK = "FutureTasks";
    private static final String PREF_TERMINAL_HISTORY = "TerminalHistoryPrefFile";
    private static final String PREF_WAKE_DEVICE_FILE_NAME = "WakeOnLanPrefFile";
    private static final String PREF_ADVANCED_DEVICE_FILE_NAME = "AdvancedDevicesPrefFile";
    private static final String PREF_KODI_DEVICE_FILE_NAME = "KodiDevicesPrefFile";
    private static final String PREF_TV_DEVICE_FILE_NAME = "TvDevicesPrefFile";
    private static final String PREF_SETTINGS = "AppSettings";

    /**
     * The default preference file, separate from every named file above, holds the keys declared
     * further down.
     */
    public static SharedPreferences getSharedPreferences(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    /**
     * Returns a fresh editor each call; changes are kept only once the caller applies or commits
     * it.
     */
    public static SharedPreferences.Editor getSharedPreferencesEditor(Context c) {
        SharedPreferences settings = getSharedPreferences(c);
        return settings.edit();
    }

    public static SharedPreferences getFutureTaskPreferences(Context c) {
        return c.getSharedPreferences(PREF_FUTURETASK, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getFutureTaskPreferencesEditor(Context c) {
        SharedPreferences settings = getFutureTaskPreferences(c);
        return settings.edit();
    }

    public static SharedPreferences getTvPreferences(Context c) {
        return c.getSharedPreferences(PREF_TV_DEVICE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getTvPreferencesEditor(Context c) {
        SharedPreferences settings = getTvPreferences(c);
        return settings.edit();
    }

    public static SharedPreferences getSettingsPreferences(Context c) {
        return c.getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getSettingsPreferencesEditor(Context c) {
        SharedPreferences settings = getSettingsPreferences(c);
        return settings.edit();
    }

    public static SharedPreferences getWakePreferences(Context c) {
        return c.getSharedPreferences(PREF_WAKE_DEVICE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getWakePreferencesEditor(Context c) {
        SharedPreferences settings = getWakePreferences(c);
        return settings.edit();
    }

    public static SharedPreferences getTerminalHistoryPreferences(Context c) {
        return c.getSharedPreferences(PREF_TERMINAL_HISTORY, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getTerminalHistoryPreferencesEditor(Context c) {
        SharedPreferences settings = getTerminalHistoryPreferences(c);
        return settings.edit();
    }

    public static SharedPreferences getAdvancedDevicePreferences(Context c) {
        return c.getSharedPreferences(PREF_ADVANCED_DEVICE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getAdvancedDevicePreferencesEditor(Context c) {
        SharedPreferences settings = getAdvancedDevicePreferences(c);
        return settings.edit();
    }

    public static SharedPreferences getSimpleDevicePreferences(Context c) {
        return c.getSharedPreferences(PREF_SIMPLE_DEVICE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getSimpleDevicePreferencesEditor(Context c) {
        SharedPreferences settings = getSimpleDevicePreferences(c);
        return settings.edit();
    }

    public static SharedPreferences getKodiDevicePreferences(Context c) {
        return c.getSharedPreferences(PREF_KODI_DEVICE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getKodiDevicePreferencesEditor(Context c) {
        SharedPreferences settings = getKodiDevicePreferences(c);
        return settings.edit();
    }

    /**
     * Defaults to false when the flag was never written, so a fresh install counts as non-premium;
     * the key string matches KEY_SUPPORT_VERSION declared below.
     */
    public static boolean isPremiumVersion(Context c) {
        final String KEY_SUPPORT_VERSION = "support_version";
        SharedPreferences sp = getSharedPreferences(c);
        return sp.getBoolean(KEY_SUPPORT_VERSION, false);
    }

    /**
     * Premium always returns false. Otherwise every key in the simple and advanced device files is
     * counted, so a single stored entry in either is enough: no simple and one advanced entry
     * gives 1, hence true.
     */
    public static boolean maximumDevicesReached(Context mContext) {
        boolean maximumReached = false;
        if (!AppManager.isPremiumVersion(mContext)) {
            // Without premium only one stored simple or advanced device is allowed.
            int maxDevices = 0;
            try {
                maxDevices += getSimpleDevicePreferences(mContext).getAll().size();
                maxDevices += getAdvancedDevicePreferences(mContext).getAll().size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (maxDevices > 0)
                maximumReached = true;
        }
        return maximumReached;
    }

    private static final String KEY_LAST_SHOWN_MOUSE_INFO = "KEY_LAST_SHOWN_MOUSE_INFO";

    /**
     * Returns 0 until a version is stored, so any positive version compared with it reads as not
     * yet shown.
     */
    public static int getLastShownMouseInfoVersion(Activity activity) {
        SharedPreferences sp = AppManager.getSharedPreferences(activity);
        return sp.getInt(KEY_LAST_SHOWN_MOUSE_INFO, 0);
    }

    public static void setLastShownMouseInfoVersion(Activity activity, int version) {
        SharedPreferences.Editor editor = AppManager.getSharedPreferencesEditor(activity);
        editor.putInt(KEY_LAST_SHOWN_MOUSE_INFO, version);
        editor.apply();
    }

    private static final String KEY_LAST_SHOWN_SHORTCUTS_INFO = "KEY_LAST_SHOWN_SHORtCUTS_INFO";

    public static int getLastShownShortcutsInfoVersion(Activity activity) {
        SharedPreferences sp = AppManager.getSharedPreferences(activity);
        return sp.getInt(KEY_LAST_SHOWN_SHORTCUTS_INFO, 0);
    }

    public static void setLastShownShortcutsInfoVersion(Activity activity, int version) {
        SharedPreferences.Editor editor = AppManager.getSharedPreferencesEditor(activity);
        editor.putInt(KEY_LAST_SHOWN_SHORTCUTS_INFO, version);
        editor.apply();
    }


    private static final String KEY_IRCODE_DATABASE_VERSION = "ircode_database_version";
    /**
     * getIRCodeDatabaseVersion returns 0 until setIRCodeDatabaseVersion stores a value, so a fresh
     * install always reads as below this number.
     */
    public static final int CURRENT_IRCODE_DATABASE_VERSION = 3;

    public static int getIRCodeDatabaseVersion(Activity activity) {
        SharedPreferences sp = AppManager.getSharedPreferences(activity);
        return sp.getInt(KEY_IRCODE_DATABASE_VERSION, 0);
    }

    public static void setIRCodeDatabaseVersion(Activity activity, int version) {
        SharedPreferences.Editor editor = AppManager.getSharedPreferencesEditor(activity);
        editor.putInt(KEY_IRCODE_DATABASE_VERSION, version);
        editor.apply();
    }

    public static final String KEY_DID_ADVANCED_DEVICE_MIGRATION = "KEY_DID_ADVANCED_DEVICE_MIGRATION";

    public static final String KEY_SUPPORT_VERSION = "support_version";

    private static final String KEY_SYSTEM_MONITOR_ITEM_POSITIONS = "KEY_SYSTEM_MONITOR_ITEM_POSITIONS";

    public static final String KEY_CURRENT_SIMPLE_DEVICE = "current_simple_device";
    public static final String KEY_CURRENT_ADVANCED_DEVICE = "current_advanced_device";
    public static final String KEY_CURRENT_KODI_DEVICE = "current_kodi_device";
    public static final String KEY_CURRENT_TELEVISION_DEVICE = "current_television_device";

    public static final String KEY_STORED_IP_ADDRESSES = "stored_ip_addresses";

    /**
     * The position of the icon picker items.
     */
    public static final String KEY_ICONPICKER_LIST_POSITION = "IconPickerPosition";

    public static final String KEY_CHECK_PACKAGES = "KEY_CHECK_PACKAGES";

    /**
     * Stores the system monitor item positions as a comma separated list
     *
     * @param c the current activity
     */
    public static void setSystemMonitorItemPositions(Activity c, ArrayList<Integer> arrayList) {
        // Each value is written followed by a comma, so [2, 0, 1] becomes "2,0,1," and an empty
        // list becomes "".
        SharedPreferences.Editor editor = AppManager.getSharedPreferencesEditor(c);

        StringBuilder sb = new StringBuilder();
        for (int i : arrayList) {
            sb.append(i);
            sb.append(",");
        }
        String string = new String(sb);

        editor.putString(KEY_SYSTEM_MONITOR_ITEM_POSITIONS, string);
        editor.apply();
    }

    public static ArrayList<Integer> getSystemMonitorItemPositions(Activity c) {
        SharedPreferences sp = AppManager.getSharedPreferences(c);
        // Reverses the format above: "2,0,1," splits into 2, 0, 1 because split drops trailing
        // empty strings, while the default "" splits into one empty string that the check below
        // skips, giving an empty list. A non-numeric piece makes Integer.valueOf throw
        // NumberFormatException.
        String string = sp.getString(KEY_SYSTEM_MONITOR_ITEM_POSITIONS, "");
        String[] result = string.split(",");
        ArrayList<Integer> output = new ArrayList<>();
        for (String s : result) {
            if (!"".equals(s))
                output.add(Integer.valueOf(s));
        }

        return output;
    }

    public static final String KEY_UPGRADE_LOCK_TIMESTAMP = "KEY_UPGRADE_LOCK_TIMESTAMP";

    public static final int UPGRADE_DIALOG_INTERVAL = 10;

    public static final String SERVER_DOWNLOAD_URL = "http://downloads.example/remotecontrolserver/RemoteControlServer.zip";
}
