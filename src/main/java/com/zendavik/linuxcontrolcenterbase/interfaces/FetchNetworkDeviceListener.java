/*
 * Callback that receives a single fetched NetworkInfoModel in each call.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import com.zendavik.linuxcontrolcenterbase.models.NetworkInfoModel;

public interface FetchNetworkDeviceListener {

    void onFetched(NetworkInfoModel info);
}
