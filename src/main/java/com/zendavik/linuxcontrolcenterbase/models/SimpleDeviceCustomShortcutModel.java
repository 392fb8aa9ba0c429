package com.zendavik.linuxcontrolcenterbase.models;

import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.io.Serializable;

public class SimpleDeviceCustomShortcutModel implements Serializable {
    private String sid; // string random unique id for the array e.g. 12sdswerhbn
    private int id; // the id of the command so you know witch one is by the icon
    private String base64Image;

    public int getCommandId() {
        return this.id;
    }

    public String getBase64Image() {
        return this.base64Image;
    }

    public void setBase64Image(String image) {
        this.base64Image = image;
    }

    /**
     * Builds the command from the numeric id, e.g. id 7 gives "command 7".
     */
    public String getCommand() {
        return "command " + this.id;
    }

    /**
     * Returns the string sid, creating one if it is empty. setId, by contrast, sets the numeric
     * id, not this value.
     */
    public String getId() {
        if(this.sid == null || this.sid.equals("")) {
            this.generateId();
        }
        return sid;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Checks if an id exists and generates one if not.
     * Returns true if a new one was generated.
     */
    public boolean generateId() {
        if (this.sid == null || this.sid.equals("")) {
            this.sid = Utils.randomString();
            return true;
        }
        return false;
    }
}
