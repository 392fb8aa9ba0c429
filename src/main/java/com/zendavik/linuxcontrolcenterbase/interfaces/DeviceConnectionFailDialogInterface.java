/*
 * Dialog callbacks offering edit and retry for three device kinds, so six methods in paired form.
 * Each method receives only the device name string.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface DeviceConnectionFailDialogInterface {
    void onEditKodiDevice(String deviceName);
    void onRetryKodiDeviceConnect(String deviceName);
    void onEditAdvancedDevice(String deviceName);
    void onRetryAdvancedDeviceConnect(String deviceName);
    void onEditSimpleDevice(String deviceName);
    void onRetrySimpleDeviceConnect(String deviceName);
}
