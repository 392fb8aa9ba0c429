/*
 * Callback that hands over one BluetoothDeviceModel each time a device is fetched.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import com.zendavik.linuxcontrolcenterbase.models.BluetoothDeviceModel;

public interface FetchBluetoothDeviceListener {

    void onFetchedBluetoothDevice(BluetoothDeviceModel info);
}
