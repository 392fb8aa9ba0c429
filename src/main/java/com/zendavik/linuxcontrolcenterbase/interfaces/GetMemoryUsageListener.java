/*
 * Callback that delivers memory figures as two long values: used first, then total.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface GetMemoryUsageListener {

    void onFetchedMemoryUsage(long used, long total);
}
