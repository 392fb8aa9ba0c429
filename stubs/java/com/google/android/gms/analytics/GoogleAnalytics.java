// Stand-in for Google Play Services Analytics (com.google.android.gms.analytics.GoogleAnalytics),
// which Maven Central does not serve. It records and sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Logger logger = new Logger() {
        @Override
        public void setLogLevel(int level) {
        }
    };

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * The configuration resource is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
