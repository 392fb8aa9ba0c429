/*
 * Callback that delivers one boolean premium flag once purchased items are fetched.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface FetchPurchasedItemsListener {

    void isPremium(boolean premium);
}
