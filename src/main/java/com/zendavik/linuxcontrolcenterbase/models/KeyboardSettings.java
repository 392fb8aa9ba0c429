/*
 * Stores a keyboard mode int and two xdotool command templates: one types text and the other sends
 * a key with modifiers cleared.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import java.io.Serializable;

public class KeyboardSettings implements Serializable {

    private int type = 0;
    /**
     * The [text] and [key] tokens sit inside double quotes in the shell command. Each setter
     * replaces the whole template.
     */
    private String textCommand = "xdotool type \"[text]\"";
    private String keyCommand = "xdotool key --clearmodifiers \"[key]\"";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTextCommand() {
        return textCommand;
    }

    public void setTextCommand(String textCommand) {
        this.textCommand = textCommand;
    }

    public String getKeyCommand() {
        return keyCommand;
    }

    public void setKeyCommand(String keyCommand) {
        this.keyCommand = keyCommand;
    }
}
