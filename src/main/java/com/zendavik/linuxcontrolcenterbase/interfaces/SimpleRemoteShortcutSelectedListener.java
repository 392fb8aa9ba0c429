/*
 * Callback that delivers one chosen SimpleDeviceShortcutModel; it uses the same method name as the
 * variant that takes a list.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceShortcutModel;

public interface SimpleRemoteShortcutSelectedListener {
    void onSimpleShortcutsSelected(SimpleDeviceShortcutModel selectedShortcut);
}
