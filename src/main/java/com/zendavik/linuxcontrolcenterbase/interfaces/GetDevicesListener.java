/*
 * Callback in which onFetched receives each Device individually and onFinish carries no data.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import com.zendavik.linuxcontrolcenterbase.models.Device;

public interface GetDevicesListener {

    void onFetched(Device info);

    void onFinish();
}
