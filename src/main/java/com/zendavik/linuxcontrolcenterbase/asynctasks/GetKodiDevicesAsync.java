/*
 * Reads every stored Kodi device entry on a background thread and parses each JSON value into a
 * KodiDevice. Each one is passed to the listener on the UI thread, and onFinish follows. Entries
 * that fail to parse are logged and skipped; nothing is migrated or saved back.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetKodiDevicesListener;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.models.KodiDevice;

import java.util.ArrayList;
import java.util.Map;

public class GetKodiDevicesAsync extends AsyncTask<String, KodiDevice, ArrayList<KodiDevice>> {

    Context mContext;
    GetKodiDevicesListener mCallback;

    public GetKodiDevicesAsync(Context _context, GetKodiDevicesListener _callback) {
        super();
        mContext = _context;
        mCallback = _callback;
    }

    @Override
    protected ArrayList<KodiDevice> doInBackground(String... params) {

        Map<String, ?> keys = AppManager.getKodiDevicePreferences(mContext).getAll();

        if (keys != null) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                try {
                    // A malformed value throws into the catch, so only that entry is lost and the
                    // loop continues.
                    KodiDevice device = new Gson().fromJson(entry.getValue().toString(), KodiDevice.class);
                    if (device != null) {
                        publishProgress(device);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Results arrive only through onFetched; onPostExecute gets null.
        return null;
    }

    @Override
    protected void onProgressUpdate(KodiDevice... values) {
        super.onProgressUpdate(values);
        mCallback.onFetched(values[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<KodiDevice> _devices) {
        super.onPostExecute(_devices);
        // Called once after every onFetched, including when no entry was stored.
        mCallback.onFinish();
    }
}
