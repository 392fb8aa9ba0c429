package com.zendavik.linuxcontrolcenterbase.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendSimpleCommand;
import com.zendavik.linuxcontrolcenterbase.interfaces.ResponseInterface;
import com.zendavik.linuxcontrolcenterbase.interfaces.SystemInfoUpdateListener;
import com.zendavik.linuxcontrolcenterbase.models.SystemInfoItem;
import com.zendavik.linuxcontrolcenterbase.models.SystemInfoModel;

import java.util.ArrayList;

/**
 * Asks a simple device's companion server for its system info, which comes back as one line of
 * SystemInfoModel JSON, and passes the parsed entries to the listener.
 */
public class WLMMonitorManager extends MonitorManager {

    public static final String CMD_MONITOR = "monitor getinfo";

    SystemInfoUpdateListener listener;
    SendSimpleCommand asyncTask;
    Context context;
    String deviceId;
    ArrayList<Integer> infoPositions;

    public WLMMonitorManager(Context context, String id, SystemInfoUpdateListener listener) {
        this.listener = listener;
        this.context = context;
        this.deviceId = id;
    }

    public void pause() {
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

    /**
     * Only one request runs at a time. A call made while the previous task is not FINISHED is
     * dropped. Requests run one after another, as all messages share the socket over Bluetooth.
     */
    public void fetchInfo(ArrayList<Integer> positions) {
        if (asyncTask != null &&
                (asyncTask.getStatus() != AsyncTask.Status.FINISHED)) {
            return;
        }
        this.infoPositions = positions;
        asyncTask = new SendSimpleCommand(context, deviceId, new ResponseInterface() {
            @Override
            public void onSuccess(String response) {
                try {
                    SystemInfoModel info = new Gson().fromJson(response, SystemInfoModel.class);
                    // Derived the same way as for Linux devices when the server leaves them out.
                    if (info.getBatteryLifeTimeSeconds() >= 0) {
                        info.setHasBattery(true);
                    }
                    if (info.getBluetoothName() != null && info.getBluetoothAdress() != null) {
                        info.setBluetoothState(1);
                    }
                    ArrayList<SystemInfoItem> entries = MonitorManager.getEntriesFromInfo(context, info, WLMMonitorManager.this.infoPositions);
                    listener.onUpdate(entries);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On error the listener gets no update, so the last shown values stay.
            @Override
            public void onError(int code) {
            }
        });
        asyncTask.execute(CMD_MONITOR);
    }
}
