/*
 * Callback that delivers a single chosen UnityShortcutModel each time a shortcut is selected.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import com.zendavik.linuxcontrolcenterbase.models.UnityShortcutModel;

public interface UnityShortcutSelectedListener {

    void onShortcutSelected(UnityShortcutModel shortcut);
}
