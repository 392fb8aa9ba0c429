/*
 * Callback that hands the selected command string back to whoever opened the list.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface CommandListInterface {
    void onCommandSelected(String command);
}
