/*
 * Callback that returns the folder the user picked as a path string.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface FolderPickerInterface {

    void onFolderPicked(String path);
}
