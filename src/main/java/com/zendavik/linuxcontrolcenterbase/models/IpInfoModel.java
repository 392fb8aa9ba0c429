/*
 * Exposes an IP address with its hostname, country code and country name. Nothing in the class
 * assigns these fields, so they stay null unless code outside the class sets them.
 */
package com.zendavik.linuxcontrolcenterbase.models;

public class IpInfoModel {

    String ip;

    public String getIp() {
        return ip;
    }

    public String getHostname() {
        return hostname;
    }

    public String getCountryCode() {
        return country_code;
    }

    public String getCountryName() {
        return country_name;
    }

    String hostname;
    String country_code, country_name;
}
