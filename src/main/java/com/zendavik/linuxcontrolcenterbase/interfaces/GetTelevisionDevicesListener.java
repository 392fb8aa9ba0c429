/*
 * Callback in which onFetched receives each TelevisionModel individually and onFinish carries no
 * data.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import com.zendavik.linuxcontrolcenterbase.models.TelevisionModel;

public interface GetTelevisionDevicesListener {

    void onFetched(TelevisionModel info);

    void onFinish();
}
