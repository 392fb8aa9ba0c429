/*
 * Callback that delivers the refreshed SystemInfoItem entries together as one list in a single
 * call.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import com.zendavik.linuxcontrolcenterbase.models.SystemInfoItem;

import java.util.ArrayList;

public interface SystemInfoUpdateListener {

    void onUpdate(ArrayList<SystemInfoItem> systemInfoItems);
}
