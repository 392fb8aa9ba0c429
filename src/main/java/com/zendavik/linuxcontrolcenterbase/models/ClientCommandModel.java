package com.zendavik.linuxcontrolcenterbase.models;

/**
 * One request line to the desktop companion server. The field names are the wire format:
 * {"command":"...","passcode":"..."}.
 */
public class ClientCommandModel {

    String command;
    String passcode;

    public ClientCommandModel(String command, String passcode) {
        this.command = command;
        this.passcode = passcode;
    }
}
