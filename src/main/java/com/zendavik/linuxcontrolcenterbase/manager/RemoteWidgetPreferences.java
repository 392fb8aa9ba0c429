package com.zendavik.linuxcontrolcenterbase.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Per-widget settings. Each key has the app widget id appended, e.g. KEY_ID for widget 12 is
 * stored as "key_id12".
 */
public class RemoteWidgetPreferences {

    public static final String KEY_POSITIONS = "key_shortcut_ids";
    public static final String KEY_ID = "key_id";
    public static final String KEY_NAME = "key_name";
    public static final String KEY_TYPE = "key_type";
    private static final String PREFS_NAME = "RemoteWidget";

    static public void savePref(Context context, int appWidgetId, String name, String id, int type) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(KEY_NAME + appWidgetId, name);
        prefs.putString(KEY_ID + appWidgetId, id);
        prefs.putInt(KEY_TYPE + appWidgetId, type);
        // apply writes to disk asynchronously, but reads made afterwards already see the new
        // values.
        prefs.apply();
    }

    static public void saveShortcutIds(Context context, int appWidgetId, Set<String> idList) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putStringSet(KEY_POSITIONS + appWidgetId, idList);
        prefs.apply();
    }

    static public String getId(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // A missing value reads as "", or as 0 for the type.
        return prefs.getString(KEY_ID + appWidgetId, "");
    }

    static public String getName(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getString(KEY_NAME + appWidgetId, "");
    }

    static public int getType(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getInt(KEY_TYPE + appWidgetId, 0);
    }

    static public Set<String> getShortcutIds(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // The returned set must not be modified. Copy it before changing it.
        return prefs.getStringSet(KEY_POSITIONS + appWidgetId, new HashSet<String>());
    }

}
