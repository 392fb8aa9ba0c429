/*
 * Callback in which onFetched receives each WakeDeviceModel individually and onFinish carries no
 * data.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import com.zendavik.linuxcontrolcenterbase.models.WakeDeviceModel;

public interface GetWakeDevicesListener {

    void onFetched(WakeDeviceModel info);

    void onFinish();
}
