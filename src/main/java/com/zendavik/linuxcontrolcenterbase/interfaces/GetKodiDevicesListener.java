/*
 * Callback in which onFetched receives each KodiDevice individually and onFinish carries no data.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import com.zendavik.linuxcontrolcenterbase.models.KodiDevice;

public interface GetKodiDevicesListener {

    void onFetched(KodiDevice info);

    void onFinish();
}
