/*
 * Runs on the IntentService worker thread. It reads a MAC address from the intent's extras under
 * WakeAppWidgetProvider.EXTRA_MAC and hands it to WakeAsyncTask.
 */
package com.zendavik.linuxcontrolcenterbase.services;

import android.app.IntentService;
import android.content.Intent;

import com.zendavik.linuxcontrolcenterbase.activities.WakeAppWidgetProvider;
import com.zendavik.linuxcontrolcenterbase.asynctasks.WakeAsyncTask;

public class WakeService extends IntentService {

    public WakeService() {
        super("WakeOnLanService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        try {
            // A null intent or an intent without extras does nothing. A missing MAC key is passed
            // on as null.
            if (workIntent != null && workIntent.getExtras() != null) {
                String mac = workIntent.getExtras().getString(WakeAppWidgetProvider.EXTRA_MAC);

                new WakeAsyncTask(this).execute(mac);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
