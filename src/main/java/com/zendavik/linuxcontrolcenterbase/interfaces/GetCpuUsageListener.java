/*
 * Callback that delivers the CPU usage reading as a single int.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface GetCpuUsageListener {

    void onFetchedCpuUsage(int usage);

}
