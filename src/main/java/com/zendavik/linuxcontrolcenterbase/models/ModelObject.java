/*
 * Holds an id, a name and a vendor id, all set once by the constructor and read through getters
 * only.
 */
package com.zendavik.linuxcontrolcenterbase.models;

public class ModelObject {

    long id, vendorId;
    String name;

    public ModelObject(long id, String name, long vendorId) {
        this.id = id;
        this.name = name;
        this.vendorId = vendorId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getVendorId() {
        return vendorId;
    }
}
