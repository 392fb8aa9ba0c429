/*
 * Backs a file browser for the current Linux device: navigation, download and upload run as
 * parallel async tasks, and the current directory comes from the FileSystemHelper instance keyed
 * by the device id. Sort order, view type and hidden-file visibility are stored on the device's
 * filesystem settings and saved through DeviceManager.saveDevice. When no current device exists,
 * the setters store nothing and the getters fall back to 0 or false. Folder changes go through a
 * single ChangeFolderAsyncTask field, which allows only one change at a time.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zendavik.linuxcontrolcenterbase.asynctasks.ChangeFolderAsyncTask;
import com.zendavik.linuxcontrolcenterbase.asynctasks.DownloadFileAsyncTask;
import com.zendavik.linuxcontrolcenterbase.asynctasks.UploadAsyncTask;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.EditFileDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.ChangeFolderListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.UploadFileListener;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FileSystemHelper;
import com.zendavik.linuxcontrolcenterbase.manager.UiManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.FileSystemItemModel;
import com.zendavik.linuxcontrolcenterbase.utils.AsyncTaskUtils;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class LinuxRemoteFileSystemFragment extends FileSystemFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Latest folder-change task; its status is checked before another is started, so folder
     * changes do not overlap.
     */
    private ChangeFolderAsyncTask asyncChangeFolder;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }


    @Override
    public void downloadFile(String filename, long size) {
        Activity activity = getActivity();

        // Without an attached activity the download is silently skipped.
        if (activity != null) {
            Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
            FileSystemHelper fileSystemHelper = FileSystemHelper.getInstance(device.getId());


            DownloadFileAsyncTask downloadFileAsync = new DownloadFileAsyncTask(activity, device.getId());
            // The task receives the file name and the helper's current directory, so the file is
            // fetched from the directory currently being browsed.
            AsyncTaskUtils.startParallelTask(downloadFileAsync, filename, fileSystemHelper.getCurrentDir());
        }
    }

    @Override
    public void uploadFile(Uri uri) {

        try {
            // Any exception, including one while resolving the Uri to a File, is printed and no
            // upload starts.
            File file = Utils.getFile(getActivity(), uri);

            UploadAsyncTask uploadAsync = new UploadAsyncTask(getActivity(), new UploadFileListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(File file) {
                    // The uploaded file is added to the list only once the task reports it
                    // finished.
                    addFile(file);
                }
            }, file);
            AsyncTaskUtils.startParallelTask(uploadAsync, "");
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeFolder(String direction) {

        // A new change starts only if none has run yet or the last one is FINISHED; a request made
        // while one is pending or running is dropped, not queued.
        if (asyncChangeFolder == null || asyncChangeFolder.getStatus() == AsyncTask.Status.FINISHED) {


            asyncChangeFolder = new ChangeFolderAsyncTask(getActivity(), new ChangeFolderListener() {
                @Override
                public void onStart() {
                    try {
                        UiManager.showFolderLoading(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFinish(ArrayList<FileSystemItemModel> fileSystemDataList) {
                    try {
                        // updateFiles runs before the loading indicator is hidden, so if it throws
                        // the indicator stays visible; the catch keeps such errors inside the
                        // callback.
                        updateFiles(fileSystemDataList);

                        UiManager.hideFolderLoading(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
            // Also tracked in the shared asyncTasks list.
            asyncTasks.add(asyncChangeFolder);
            // The task changes into direction first (SFTP traffic stays off the main thread).
            AsyncTaskUtils.startParallelTask(asyncChangeFolder, direction);

        }



    }

    @Override
    public boolean oneStepBack() {
        return false;
    }

    @Override
    public void onFileLongClick(FileSystemItemModel fileSystemItemModel) {
        EditFileDialogFragment editFileDialogFragment = EditFileDialogFragment.newInstance(fileSystemItemModel);
        editFileDialogFragment.show(getChildFragmentManager(), EditFileDialogFragment.class.getCanonicalName());
    }

    @Override
    public void saveSortBy(int sort_by) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());

        // When no current device exists the setting is not stored.
        if (device != null){
            device.getFilesystem().setSortBy(sort_by);
            DeviceManager.saveDevice(getActivity(),device);
        }
    }

    @Override
    public void saveViewType(int view_type) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());

        if (device != null) {
            device.getFilesystem().setViewType(view_type);
            DeviceManager.saveDevice(getActivity(), device);
        }
    }

    @Override
    public int getSortBy() {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        // Falls back to 0 when no current device exists.
        return device != null ? device.getFilesystem().getSortBy() : 0;
    }

    @Override
    public int getViewType(){
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        return device != null ? device.getFilesystem().getViewType() : 0;
    }

    @Override
    public boolean showHiddenFiles() {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        return device != null ? device.getFilesystem().isShowHiddenFilesEnabled() : false;
    }

    @Override
    public void setShowHiddenFiles(boolean enable) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());

        if (device != null) {
            device.getFilesystem().setShowHiddenFiles(enable);
            DeviceManager.saveDevice(getActivity(), device);
        }
    }

    @Override
    public boolean isInRoot() {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        FileSystemHelper fileSystemHelper = FileSystemHelper.getInstance(device.getId());

        // Exact string comparison: only a current directory of exactly / counts as root.
        return fileSystemHelper.getCurrentDir().equals("/");
    }
}
