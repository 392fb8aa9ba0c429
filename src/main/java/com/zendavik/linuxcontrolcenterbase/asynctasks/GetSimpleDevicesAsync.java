/*
 * Loads all saved simple devices from their preferences store on a background thread, one JSON
 * value per entry, parsed into SimpleDeviceModel. Each parsed device goes to the listener's
 * onFetched on the UI thread as it is read, followed by a single onFinish. Unreadable entries are
 * logged and skipped without stopping the loop.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetSimpleDevicesListener;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;

import java.util.ArrayList;
import java.util.Map;

public class GetSimpleDevicesAsync extends AsyncTask<String, SimpleDeviceModel, ArrayList<SimpleDeviceModel>> {

    Context mContext;
    GetSimpleDevicesListener mCallback;

    public GetSimpleDevicesAsync(Context _context, GetSimpleDevicesListener _callback) {
        super();
        mContext = _context;
        mCallback = _callback;
    }

    @Override
    protected ArrayList<SimpleDeviceModel> doInBackground(String... params) {

        Map<String, ?> keys = AppManager.getSimpleDevicePreferences(mContext).getAll();

        if (keys != null) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {

                try {
                    // A value that is not valid JSON for this model throws into the catch, losing
                    // only this entry.
                    SimpleDeviceModel device = new Gson().fromJson(entry.getValue().toString(), SimpleDeviceModel.class);

                    if (device != null) {
                        publishProgress(device);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

        // The return type is unused; onPostExecute receives null and callers rely on the
        // per-device callbacks.
        return null;
    }

    @Override
    protected void onProgressUpdate(SimpleDeviceModel... values) {
        super.onProgressUpdate(values);
        mCallback.onFetched(values[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<SimpleDeviceModel> _devices) {
        super.onPostExecute(_devices);
        // Fires after all onFetched calls, even when the store held nothing.
        mCallback.onFinish();
    }
}
