/*
 * Callback for a connection outcome, where only the failure path carries a text error.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface ConnectDeviceListener {

    void onSuccess();

    void onFail(String error);
}
