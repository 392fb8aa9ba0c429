/*
 * Callback that delivers an int signal strength together with the name of the wifi network.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface GetWifiSignalStrengthListener {

    void onFetchedWifiInfo(int signalStrength, String wifiName);
}
