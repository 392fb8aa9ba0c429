/*
 * Callback that delivers a single boolean verdict on whether a device is valid.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface CheckDeviceAvailabilityListener {

    void onFinish(boolean valid);
}
