/*
 * Holds one shortcut's command, icon resource name, description and string id. The id is generated
 * on first read if it is missing.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import android.content.Context;

import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.io.Serializable;

public class SimpleDeviceShortcutModel implements Serializable {
    private String command;
    private String icon;
    private String id;
    private String desc;

    public boolean generateId() {
        // Fills a null or empty id with a random string and returns true. An existing id is kept
        // and false is returned.
        if (this.id == null || this.id.equals("")) {
            this.id = Utils.randomString();
            return true;
        }
        return false;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() { return desc; }

    public String getId() {
        if(this.id == null || this.id.equals("")) {
            this.generateId();
        }
        return id;
    }

    public void setId(String id) {this.id = id;}

    public int getImageRes(Context context) {

        // Resolves the icon name to a drawable resource id in the app's own package. Android
        // returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(this.icon, "drawable",
                context.getPackageName());
    }
}
