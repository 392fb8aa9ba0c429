/*
 * Callback for loading a folder: onStart carries no data, and onFinish receives the folder's
 * FileSystemItemModel entries as one list.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import com.zendavik.linuxcontrolcenterbase.models.FileSystemItemModel;

import java.util.ArrayList;

public interface ChangeFolderListener {

    void onStart();
    void onFinish(ArrayList<FileSystemItemModel> content);
}
