package com.zendavik.linuxcontrolcenterbase.models;

import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A saved IR remote: a name and the button grid built from the IR code database.
 */
public class TelevisionModel implements Serializable {

    String id;
    String name;
    /**
     * Defaults to three columns; the model list lays buttons out at x 0..2.
     */
    int columns = 3;
    ArrayList<CommandButtonModel> buttons;

    public TelevisionModel() {
    }

    public String getId() {
        if (id == null || id.equals("")) {
            id = Utils.randomString();
        }
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColumns() {
        return columns;
    }

    public ArrayList<CommandButtonModel> getButtons() {
        if (buttons == null) {
            buttons = new ArrayList<>();
        }
        return buttons;
    }

    public void setButtons(ArrayList<CommandButtonModel> buttons) {
        this.buttons = buttons;
    }
}
