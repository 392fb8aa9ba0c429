/*
 * Callbacks for renaming a file: a start signal with no data, a boxed Boolean result, and a
 * failure that carries response text.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface RenameFileListener {

    void onStart();

    void onFinish(Boolean success);

    void onFail(String response);
}
