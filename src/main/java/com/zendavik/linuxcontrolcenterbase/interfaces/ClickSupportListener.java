/*
 * Callback with no arguments that signals a click on the support action.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface ClickSupportListener {

    void onClickSupport();
}
