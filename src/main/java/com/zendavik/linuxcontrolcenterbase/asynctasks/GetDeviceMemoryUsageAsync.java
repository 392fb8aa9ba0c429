/*
 * Reads the available and total memory through Utils on a background thread and passes both values
 * to the listener on the main thread.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zendavik.linuxcontrolcenterbase.interfaces.GetMemoryUsageListener;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

public class GetDeviceMemoryUsageAsync extends AsyncTask<String, Long, String> {

    Context mContext;

    GetMemoryUsageListener mCallback;

    public GetDeviceMemoryUsageAsync(Context _context, GetMemoryUsageListener _callback) {
        this.mContext = _context;
        this.mCallback = _callback;
    }

    @Override
    protected String doInBackground(String... command) {
        long memAvailable = Utils.getAvailableMemory(mContext);
        long memTotal = Utils.getTotalMemory(mContext);

        // Both values travel through publishProgress because the result type is String, and
        // available comes first to match the argument order in onProgressUpdate. The result is
        // always null, so onPostExecute has nothing to deliver.
        publishProgress(memAvailable, memTotal);
        return null;
    }

    @Override
    protected void onProgressUpdate(Long... param) {
        super.onProgressUpdate(param);
        mCallback.onFetchedMemoryUsage(param[0], param[1]);
    }

    @Override
    protected void onPostExecute(String buffer) {
        super.onPostExecute(buffer);

    }
}
