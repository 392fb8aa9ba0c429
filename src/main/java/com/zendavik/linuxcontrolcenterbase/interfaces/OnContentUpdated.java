/*
 * Callback with no arguments that signals some content was updated.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface OnContentUpdated {

    void onUpdate();
}
