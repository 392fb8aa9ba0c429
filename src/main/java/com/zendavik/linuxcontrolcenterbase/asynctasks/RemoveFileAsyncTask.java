/*
 * Deletes one file, by name, on the device identified by deviceId, through that device's
 * FileSystemHelper. The listener hears onStart on the UI thread before the work begins. If the
 * deletion throws, it gets onFail with the exception message, and onFinish with the success flag
 * always comes last.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zendavik.linuxcontrolcenterbase.interfaces.RemoveFileListener;
import com.zendavik.linuxcontrolcenterbase.manager.FileSystemHelper;
import com.zendavik.linuxcontrolcenterbase.models.FileSystemItemModel;

public class RemoveFileAsyncTask extends AsyncTask<Void, String, Boolean> {

    Context mContext;
    RemoveFileListener callback;
    FileSystemItemModel file;
    String deviceId;

    public RemoveFileAsyncTask(Context context, String _deviceId, FileSystemItemModel item, RemoveFileListener callback) {
        this.mContext = context;
        this.callback = callback;
        file = item;
        this.deviceId = _deviceId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }

    @Override
    protected Boolean doInBackground(Void... nothing) {
        try {
            FileSystemHelper fileSystemHelper = FileSystemHelper.getInstance(deviceId);
            fileSystemHelper.removeFile(mContext, file.getName());
        } catch(Exception ex) {
            ex.printStackTrace();
            // Sending the message through the progress channel makes onFail run on the UI thread,
            // ahead of onFinish(false).
            publishProgress(ex.getLocalizedMessage());
            return false;
        }
        // Success means only that removeFile returned without throwing.
        return true;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        callback.onFail(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        callback.onFinish(success);
    }
}
