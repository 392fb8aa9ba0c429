/*
 * Callback with no arguments that signals a command has finished.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface OnFinishListener {

    void onFinishCommand();
}
