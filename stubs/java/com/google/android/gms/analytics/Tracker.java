// Stand-in for Google Play Services Analytics (com.google.android.gms.analytics.Tracker), which
// Maven Central does not serve. Hits are dropped: nothing is recorded or sent.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
