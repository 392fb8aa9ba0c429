/*
 * Scan callback: each discovered NetworkInfoModel arrives in its own call, and a separate call
 * with no data marks the end of the scan.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import com.zendavik.linuxcontrolcenterbase.models.NetworkInfoModel;

public interface NetworkScanListener {

    void onFetchedNewDevice(NetworkInfoModel networkInfoModel);

    void onFinishDeviceScan();
}
