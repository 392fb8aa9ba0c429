/*
 * Holds one remote-control button: its grid position, code string, image string and name.
 */
package com.zendavik.linuxcontrolcenterbase.models;

public class IRButtonModel {

    /**
     * Leaves every field at its default, so both positions are 0 and every string is null.
     */
    public IRButtonModel() {
        img = null;
    }

    int posx, posy;
    String code, img, name;


    public IRButtonModel(int posx, int posy, String img, String code, String name) {
        this.posx = posx;
        this.posy = posy;
        this.code = code;
        this.img = img;
        this.name = name;
    }

    public int getPosx() {
        return posx;
    }

    public int getPosy() {
        return posy;
    }

    public String getCode() {
        return code;
    }

    public String getImg() {
        return img;
    }


    public String getName() {
        return name;
    }
}
