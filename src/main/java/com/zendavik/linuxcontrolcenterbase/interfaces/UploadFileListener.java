/*
 * Callbacks for an upload: a start signal with no data, then a finish signal that carries the
 * File.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import java.io.File;

public interface UploadFileListener {

    void onStart();

    void onFinish(File file);
}
