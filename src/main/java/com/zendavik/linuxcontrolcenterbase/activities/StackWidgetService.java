package com.zendavik.linuxcontrolcenterbase.activities;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class StackWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Builds a new factory for each requesting remote widget.
        return new StackRemoteViewsFactory(getApplicationContext(), intent);
    }
}
