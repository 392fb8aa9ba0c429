// Stand-in for Google Play Services Analytics (com.google.android.gms.analytics.Logger), which
// Maven Central does not serve. Nothing is logged.
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);

    class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }
}
