/*
 * Callback that delivers the whole selection of SimpleDeviceShortcutModel entries as one list,
 * under the same method name as the single-item variant.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceShortcutModel;

import java.util.ArrayList;

public interface SimpleRemoteShortcutsSelectedListener {

    void onSimpleShortcutsSelected(ArrayList<SimpleDeviceShortcutModel> selectedShortcuts);
}
