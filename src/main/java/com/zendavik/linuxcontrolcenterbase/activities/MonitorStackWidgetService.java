/*
 * Gives the widget host a MonitorStackRemoteViewsFactory for each request, built on the
 * application context and the request's intent.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class MonitorStackWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new MonitorStackRemoteViewsFactory(getApplicationContext(), intent);
    }
}
