/*
 * Callbacks for file removal: a start signal with no data, a boxed Boolean result, and a failure
 * that carries response text.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface RemoveFileListener {

    void onStart();

    void onFinish(Boolean success);

    void onFail(String response);
}
