/*
 * Callback that delivers the selected shortcuts as a Set of strings, so it holds no duplicates.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import java.util.Set;

public interface UnityShortcutsSelectedListener {

    void onShortcutsSelected(Set<String> shortcuts);
}
