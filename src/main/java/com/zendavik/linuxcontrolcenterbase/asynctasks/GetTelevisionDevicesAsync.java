/*
 * Reads every stored television entry on a background thread and turns each JSON value into a
 * TelevisionModel. Each one is sent to the listener's onFetched on the UI thread as soon as it is
 * parsed. onFinish then runs once at the end. Entries that cannot be parsed are logged and
 * skipped, so one bad entry does not hide the rest.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetTelevisionDevicesListener;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.models.TelevisionModel;

import java.util.ArrayList;
import java.util.Map;

public class GetTelevisionDevicesAsync extends AsyncTask<String, TelevisionModel, ArrayList<TelevisionModel>> {

    Context mContext;
    GetTelevisionDevicesListener mCallback;

    public GetTelevisionDevicesAsync(Context _context, GetTelevisionDevicesListener _callback) {
        super();
        mContext = _context;
        mCallback = _callback;
    }

    @Override
    protected ArrayList<TelevisionModel> doInBackground(String... params) {

        Map<String, ?> keys = AppManager.getTvPreferences(mContext).getAll();

        if (keys != null) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {

                try {
                    // Parsing failures land in the catch below, so the loop continues with the
                    // next stored key.
                    TelevisionModel device = new Gson().fromJson(entry.getValue().toString(), TelevisionModel.class);
                    if (device != null) {
                        publishProgress(device);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

        // Nothing is collected; the caller receives devices only via onFetched, and onPostExecute
        // gets null.
        return null;
    }

    @Override
    protected void onProgressUpdate(TelevisionModel... values) {
        super.onProgressUpdate(values);
        mCallback.onFetched(values[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<TelevisionModel> _devices) {
        super.onPostExecute(_devices);
        // Runs after every published device has been delivered, so it marks the end of the list
        // even if none were found.
        mCallback.onFinish();
    }
}
