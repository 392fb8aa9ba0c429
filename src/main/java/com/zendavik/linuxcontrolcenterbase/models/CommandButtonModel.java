package com.zendavik.linuxcontrolcenterbase.models;

import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.io.Serializable;

/**
 * One button of a remote grid, stored with Gson inside the device models. A model without an image
 * is an empty grid cell. posx2/posy2 hold the landscape position; -1 means "not derived yet".
 */
public class CommandButtonModel implements Serializable {

    String id;
    int posx, posy;
    int posx2 = -1, posy2 = -1;
    String img;
    String background;
    String code;
    String name;

    /**
     * An empty grid cell.
     */
    public CommandButtonModel() {
        img = null;
    }

    public CommandButtonModel(int posx, int posy, String img, String background, String code, String name) {
        this.id = Utils.randomString();
        this.posx = posx;
        this.posy = posy;
        this.img = img;
        this.background = background;
        this.code = code;
        this.name = name;
    }

    /**
     * Widgets and future tasks store this id, so it is created once and kept.
     */
    public String getId() {
        if (id == null || id.equals("")) {
            id = Utils.randomString();
        }
        return id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getPosx() {
        return posx;
    }

    public void setPosx(int posx) {
        this.posx = posx;
    }

    public int getPosy() {
        return posy;
    }

    public void setPosy(int posy) {
        this.posy = posy;
    }

    public int getPosx2() {
        return posx2;
    }

    public void setPosx2(int posx2) {
        this.posx2 = posx2;
    }

    public int getPosy2() {
        return posy2;
    }

    public void setPosy2(int posy2) {
        this.posy2 = posy2;
    }

    public int getPosX(boolean landscape) {
        return landscape ? posx2 : posx;
    }

    public int getPosY(boolean landscape) {
        return landscape ? posy2 : posy;
    }
}
