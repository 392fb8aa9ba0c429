/*
 * Loads the saved wake-up device entries from their preferences store on a background thread. It
 * parses each JSON value into a WakeDeviceModel and passes each one to the listener on the UI
 * thread through onFetched. onFinish is called once after all of them. An entry that fails to
 * parse is logged and skipped.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetWakeDevicesListener;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.models.WakeDeviceModel;

import java.util.ArrayList;
import java.util.Map;

public class GetWakeDevicesAsync extends AsyncTask<String, WakeDeviceModel, ArrayList<WakeDeviceModel>> {

    Context mContext;
    GetWakeDevicesListener mCallback;

    public GetWakeDevicesAsync(Context _context, GetWakeDevicesListener _callback) {
        super();
        mContext = _context;
        mCallback = _callback;
    }

    @Override
    protected ArrayList<WakeDeviceModel> doInBackground(String... params) {

        Map<String, ?> keys = AppManager.getWakePreferences(mContext).getAll();

        if (keys != null) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                try {
                    // Invalid JSON or a mismatched structure throws here and only this entry is
                    // dropped.
                    WakeDeviceModel device = new Gson().fromJson(entry.getValue().toString(), WakeDeviceModel.class);

                    if (device != null) {
                        publishProgress(device);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

        // The declared list result is never filled; onPostExecute receives null and delivery
        // happens through onFetched.
        return null;
    }

    @Override
    protected void onProgressUpdate(WakeDeviceModel... values) {
        super.onProgressUpdate(values);
        mCallback.onFetched(values[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<WakeDeviceModel> _devices) {
        super.onPostExecute(_devices);
        // Called once after all onFetched calls, also when there were no stored entries.
        mCallback.onFinish();
    }
}
