/*
 * Lists a folder of the current advanced device through its FileSystemHelper off the main thread,
 * optionally changing into a new folder first. The listener gets onStart before the work begins
 * and onFinish with the resulting items afterwards, both on the main thread.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zendavik.linuxcontrolcenterbase.interfaces.ChangeFolderListener;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FileSystemHelper;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.FileSystemItemModel;

import java.util.ArrayList;

public class ChangeFolderAsyncTask extends AsyncTask<String, Void, ArrayList<FileSystemItemModel>> {

    Context mContext;

    ChangeFolderListener callback;

    public ChangeFolderAsyncTask(Context context, ChangeFolderListener callback) {
        this.mContext = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }

    @Override
    protected ArrayList<FileSystemItemModel> doInBackground(String... command) {
        Device device = DeviceManager.getCurrentAdvancedDevice(mContext);
        // The helper is looked up by device id, so setDir changes the same instance that then
        // lists the items.
        FileSystemHelper fileSystemHelper = FileSystemHelper.getInstance(device.getId());
        // command[0] is the folder to change into first; null just reloads the current folder.
        if (command.length > 0 && command[0] != null) {
            fileSystemHelper.setDir(mContext, command[0]);
        }
        return fileSystemHelper.getFileItemsFromSFTPDict(mContext);
    }

    @Override
    protected void onPostExecute(ArrayList<FileSystemItemModel> items) {
        super.onPostExecute(items);
        // The items are passed on as getFileItemsFromSFTPDict returned them, without filtering or
        // checks.
        callback.onFinish(items);
    }
}
