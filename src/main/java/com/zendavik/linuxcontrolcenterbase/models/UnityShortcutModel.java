/*
 * Identifies a shortcut by id and carries its image either as Base64 text or as a resource id.
 * Each constructor fills one of these and puts a placeholder in the other.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import java.io.Serializable;

public class UnityShortcutModel implements Serializable {
    private String id;
    private String imgBase64;

    private int imgResId;

    public UnityShortcutModel(String id, String imgBase64) {
        this.id = id;
        this.imgBase64 = imgBase64;
        // -1 in imgResId marks an image that comes from Base64 text.
        imgResId = -1;
    }

    public UnityShortcutModel(String id, int imgResId) {
        this.id = id;
        imgBase64 = "";
        this.imgResId = imgResId;
    }

    public String getId() {
        return id;
    }

    public int getImgResId() {
        return imgResId;
    }

    public String getImgBase64() {
        return imgBase64;
    }
}
