/*
 * Sends screen views and events to the analytics Tracker held by MainApplication; every public
 * method gets the tracker through getTracker and sends nothing when it returns null.
 */
package com.zendavik.linuxcontrolcenterbase.manager;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zendavik.linuxcontrolcenterbase.MainApplication;

/**
 * Usage analytics through the application's tracker. Calls from a detached screen (null context)
 * are dropped.
 */
public class TrackerManager {

    public static void trackScreen(Context context, String screenName) {
        Tracker tracker = getTracker(context);
        if (tracker != null) {
            // The screen name stays set on the shared tracker, so later hits sent through it carry
            // it too.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void trackUiAction(Context context, String action) {
        Tracker tracker = getTracker(context);
        if (tracker != null) {
            // Events use the fixed category ui_action with the given action.
            tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction(action).build());
        }
    }

    public static void trackDistroAction(Context context, String distroName, String distroVersionName) {
        Tracker tracker = getTracker(context);
        if (tracker != null) {
            // The distro name goes in as the action and its version name as the label.
            tracker.send(new HitBuilders.EventBuilder().setCategory("distro").setAction(distroName).setLabel(distroVersionName).build());
        }
    }

    private static Tracker getTracker(Context context) {
        // Also null when the application object is not MainApplication, so no cast is attempted.
        if (context == null || !(context.getApplicationContext() instanceof MainApplication)) {
            return null;
        }
        return ((MainApplication) context.getApplicationContext()).getTracker();
    }
}
