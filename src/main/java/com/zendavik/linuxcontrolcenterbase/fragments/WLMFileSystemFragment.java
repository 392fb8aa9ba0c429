/*
 * Browses and downloads files on a remote machine by sending text commands through
 * SendSimpleCommand and reading JSON replies. changeFolder is the hub: it sends a home-folder or
 * change-folder request built from the current path, and its reply sets path, appends it to
 * folderHistory and fills the list. oneStepBack trims folderHistory and calls changeFolder again,
 * so path and history advance only from a reply. Sort order, view type and hidden-file visibility
 * are read from and saved to the current device's stored settings.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendSimpleCommand;
import com.zendavik.linuxcontrolcenterbase.interfaces.ResponseInterface;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.UiManager;
import com.zendavik.linuxcontrolcenterbase.models.FileSystemItemModel;
import com.zendavik.linuxcontrolcenterbase.models.FileSystemResponse;
import com.zendavik.linuxcontrolcenterbase.models.ServerFileSystemItem;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;

import java.util.ArrayList;

public class WLMFileSystemFragment extends FileSystemFragment {

    @Override
    public void uploadFile(Uri file) {

    }

    @Override
    public void downloadFile(final String fileName, final long fileSize) {
        // The reply callbacks are empty, so a download gives no result or error here; the task's
        // download, fileName and fileSize fields carry the transfer details.
        final SendSimpleCommand task = new SendSimpleCommand(getActivity(), null, new ResponseInterface() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(int response) {

            }
        });
        task.download = true;
        task.fileName = fileName;
        // The size is narrowed to an int as the task stores it.
        task.fileSize = (int) fileSize;
        // The remote path joins the current folder and the name, e.g. path "/home/u" and "a.txt"
        // give "filesystem download /home/u/a.txt".
        task.execute("filesystem download " + path + "/" + fileName);
    }

    @Override
    public boolean oneStepBack() {
        // The last entry is the folder shown, so with no earlier one nothing is sent and false is
        // returned. The earlier one is asked for as "<it>/." and the reply adds it again.
        if (folderHistory.size() > 1) {
            // Drops the folder now shown.
            folderHistory.remove(folderHistory.size() - 1);
            // Takes the earlier folder off too, because the reply to the request below appends it
            // again; without this removal it would appear twice.
            path = folderHistory.remove(folderHistory.size() - 1);
            // Sends "changefolder <earlier>/." so the server reports that same folder and its
            // contents.
            changeFolder(".");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void changeFolder(final String toPath) {
        String command;
        // A null target asks for the home folder instead of a path relative to the current one.
        if (toPath == null) {
            command = "filesystem gethomefolder";
        } else {
            // Moves relative to the current path, e.g. path "/home/u" and "docs" give "filesystem
            // changefolder /home/u/docs".
            command = "filesystem changefolder " + path + "/" + toPath;
        }

        SendSimpleCommand task = new SendSimpleCommand(getActivity(), null, new ResponseInterface() {
            @Override
            public void onSuccess(String response) {
                ArrayList<FileSystemItemModel> files = new ArrayList<>();
                try {
                    FileSystemResponse fileSystemResponse = new Gson().fromJson(response, FileSystemResponse.class);
                    // The path the server reports replaces the local one and becomes the newest
                    // history entry, before any item is read.
                    path = fileSystemResponse.getPath();
                    folderHistory.add(path);

                    for (ServerFileSystemItem item : fileSystemResponse.getFiles()) {
                        files.add(new FileSystemItemModel(item.getName(), item.isDirectory(), item.getSize()));
                    }

                    // add .. to allow stepping back
                    if (!isInRoot()) {
                        // The ".." entry is a folder of size 0, added after the server's items.
                        files.add(new FileSystemItemModel("..", true, 0));
                    }
                } catch (Exception e) {
                    // On a parse failure the list keeps whatever items were added before the
                    // exception, possibly none, and is still shown below.
                    e.printStackTrace();
                }

                // The list is refreshed and the loading indicator hidden on every successful
                // reply, including one that failed to parse.
                updateFiles(files);
                UiManager.hideFolderLoading(getActivity());
            }

            @Override
            public void onError(int response) {
                // Any exception from showing the message or hiding the indicator is caught and
                // printed, so the callback does not throw.
                try {
                    Toast.makeText(getActivity(), R.string.error_default, Toast.LENGTH_SHORT).show();
                    UiManager.hideFolderLoading(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        task.execute(command);
    }

    @Override
    public void onFileLongClick(FileSystemItemModel file) {

    }

    @Override
    public void saveSortBy(int sortBy) {
        // Each setting is read from and saved to the device current at call time; with no current
        // device nothing is saved.
        SimpleDeviceModel model = DeviceManager.getCurrentSimpleDevice(getActivity());
        if (model != null) {
            model.getFilesystem().setSortBy(sortBy);
            DeviceManager.saveSimpleDevice(getActivity(), model);
        }
    }

    @Override
    public void saveViewType(int viewType) {
        SimpleDeviceModel model = DeviceManager.getCurrentSimpleDevice(getActivity());
        if (model != null) {
            model.getFilesystem().setViewType(viewType);
            DeviceManager.saveSimpleDevice(getActivity(), model);
        }
    }

    @Override
    public int getSortBy() {
        SimpleDeviceModel model = DeviceManager.getCurrentSimpleDevice(getActivity());
        // With no current device, sort order and view type fall back to 0 and hidden files to
        // false.
        return model != null ? model.getFilesystem().getSortBy() : 0;
    }

    @Override
    public int getViewType() {
        SimpleDeviceModel model = DeviceManager.getCurrentSimpleDevice(getActivity());
        return model != null ? model.getFilesystem().getViewType() : 0;
    }

    @Override
    public boolean showHiddenFiles() {
        SimpleDeviceModel model = DeviceManager.getCurrentSimpleDevice(getActivity());
        return model != null && model.getFilesystem().isShowHiddenFilesEnabled();
    }

    @Override
    public void setShowHiddenFiles(boolean showHiddenFiles) {
        SimpleDeviceModel model = DeviceManager.getCurrentSimpleDevice(getActivity());
        if (model != null) {
            model.getFilesystem().setShowHiddenFiles(showHiddenFiles);
            DeviceManager.saveSimpleDevice(getActivity(), model);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // uploadFile has an empty body here, so its button is hidden; INVISIBLE keeps the button's
        // space in the layout.
        view.findViewById(R.id.btnFileSystemUploadFile).setVisibility(View.INVISIBLE);
    }
}
