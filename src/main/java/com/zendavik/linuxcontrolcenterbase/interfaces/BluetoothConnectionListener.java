/*
 * Callback that reports the outcome of a connection attempt as a success or a failure, neither
 * carrying any data.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface BluetoothConnectionListener {
    void onSuccess();
    void onFail();
}
