package com.zendavik.linuxcontrolcenterbase.models;

/**
 * One monitor tile: its type (which value it shows) and the text to display.
 */
public class SystemInfoItem {

    private int type;
    private String text;

    public SystemInfoItem(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
