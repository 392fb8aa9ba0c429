package com.zendavik.linuxcontrolcenterbase.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Name and MAC shown and woken by each wake widget. Each key has the app widget id appended,
 * e.g. KEY_MAC for widget 12 is stored as "key_mac12".
 */
public class WakeWidgetPreferences {

    public static final String KEY_NAME = "key_name";
    public static final String KEY_MAC = "key_mac";
    private static final String PREFS_NAME = "WakeWidget";

    static public void savePref(Context context, int appWidgetId, String name, String mac) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(KEY_NAME + appWidgetId, name);
        prefs.putString(KEY_MAC + appWidgetId, mac);
        prefs.apply();
    }

    static public String loadMacPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // A missing value reads as "", which WakeAsyncTask skips as not a valid MAC.
        return prefs.getString(KEY_MAC + appWidgetId, "");
    }

    static public String loadNamePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getString(KEY_NAME + appWidgetId, "");
    }

    static public void deletePref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(KEY_NAME + appWidgetId);
        prefs.remove(KEY_MAC + appWidgetId);
        prefs.apply();
    }
}
