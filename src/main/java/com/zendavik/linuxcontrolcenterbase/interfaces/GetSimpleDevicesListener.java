/*
 * Callback in which onFetched receives each SimpleDeviceModel individually and onFinish carries no
 * data.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;

public interface GetSimpleDevicesListener {

    void onFetched(SimpleDeviceModel info);

    void onFinish();
}
