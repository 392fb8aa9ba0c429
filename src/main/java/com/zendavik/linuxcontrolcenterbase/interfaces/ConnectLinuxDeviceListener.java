/*
 * Callback for a connection outcome: success carries the response text, and failure carries a
 * description plus an error string.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface ConnectLinuxDeviceListener {

    void onSuccess(String response);

    void onFail(String description, String error);
}
