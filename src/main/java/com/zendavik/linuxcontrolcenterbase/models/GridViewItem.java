/*
 * Pairs an image string with a command string, both fixed at construction and read through getters
 * only.
 */
package com.zendavik.linuxcontrolcenterbase.models;

public class GridViewItem {

    String img;
    String command;

    public GridViewItem(String img, String command) {
        this.img = img;
        this.command = command;
    }

    public String getImg() {
        return img;
    }

    public String getCommand() {
        return command;
    }
}
