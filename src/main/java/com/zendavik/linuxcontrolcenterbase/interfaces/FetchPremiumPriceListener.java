/*
 * Callback that delivers the premium price as a String rather than a number.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface FetchPremiumPriceListener {

    void onFinish(String price);
}
