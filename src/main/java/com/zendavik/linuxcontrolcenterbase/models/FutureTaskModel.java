/*
 * Pairs a list of command strings with a long time value. The constructor keeps the caller's list
 * itself, so later changes to that list show here.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import java.io.Serializable;
import java.util.ArrayList;

public class FutureTaskModel implements Serializable {


    ArrayList<String> commands;
    long time;

    public FutureTaskModel(ArrayList<String> commands, long time) {
        this.commands = commands;
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public ArrayList<String> getCommands() {
        return commands;
    }
}
