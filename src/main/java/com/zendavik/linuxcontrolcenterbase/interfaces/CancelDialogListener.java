/*
 * Single-method callback, called with no arguments, that signals a dialog was cancelled.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface CancelDialogListener {

    void onCancelDialog();
}
