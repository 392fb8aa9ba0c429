/*
 * Renames one file on the device identified by deviceId through that device's FileSystemHelper. On
 * success it also updates the item's name, so the caller's model matches the new name. The
 * listener gets onStart on the UI thread first. If the rename throws, it then gets onFail with the
 * exception message. onFinish with the success flag always runs last.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zendavik.linuxcontrolcenterbase.interfaces.RenameFileListener;
import com.zendavik.linuxcontrolcenterbase.manager.FileSystemHelper;
import com.zendavik.linuxcontrolcenterbase.models.FileSystemItemModel;

public class RenameFileAsyncTask extends AsyncTask<Void, String, Boolean> {

    Context mContext;
    RenameFileListener callback;
    FileSystemItemModel file;
    String newName;
    String deviceId;

    public RenameFileAsyncTask(Context context, String _deviceId, FileSystemItemModel item, String newName, RenameFileListener callback) {
        this.mContext = context;
        this.callback = callback;
        file = item;
        this.newName = newName;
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
            fileSystemHelper.renameFile(mContext, file.getName(), newName);
            // Set only after renameFile returns, so a failed rename leaves the model with its old
            // name; the change is made on the worker thread to the object the caller passed in.
            file.setName(newName);
        } catch(Exception ex) {
            ex.printStackTrace();
            // Routed through progress so onFail runs on the UI thread before onFinish(false).
            publishProgress(ex.getLocalizedMessage());
            return false;
        }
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
