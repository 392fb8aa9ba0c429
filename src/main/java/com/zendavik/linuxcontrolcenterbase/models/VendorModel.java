/*
 * Describes a vendor by id, name and number of models. Its image resource is fixed in the
 * constructor.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import com.zendavik.linuxcontrolcenterbase.R;

public class VendorModel {

    long id;
    String name;
    int imgRes;
    int modelsCount;

    public VendorModel(long id, final String name, final int _count) {
        this.id = id;
        this.name = name;
        imgRes = getResourceIdByVendorName(name);
        modelsCount = _count;
    }

    public String getName() {
        return name;
    }

    public int getImgRes() {
        return imgRes;
    }

    public long getId() {
        return id;
    }

    public int getModelsCount() {
        return modelsCount;
    }


    /**
     * Ignores the name and returns R.color.transparent, so every vendor gets the same image
     * resource.
     */
    private int getResourceIdByVendorName(final String name) {
        return R.color.transparent;
    }
}
