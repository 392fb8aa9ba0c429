/*
 * Application subclass that builds an analytics tracker from the global_tracker XML configuration
 * as soon as the process starts.
 */
package com.zendavik.linuxcontrolcenterbase;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        getTracker();
    }

    /**
     * Each call sets the analytics logger to verbose and returns a new tracker; onCreate throws
     * away the one it gets.
     */
    synchronized public Tracker getTracker() {
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        return analytics.newTracker(R.xml.global_tracker);
    }

}
