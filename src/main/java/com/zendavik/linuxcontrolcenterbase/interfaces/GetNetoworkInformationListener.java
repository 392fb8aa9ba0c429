/*
 * Callback that delivers the internal IP, external IP and MAC address as three strings.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface GetNetoworkInformationListener {

    void onFetchedNetworkInfo(String internalIp, String externalIp, String macAddress);
}
