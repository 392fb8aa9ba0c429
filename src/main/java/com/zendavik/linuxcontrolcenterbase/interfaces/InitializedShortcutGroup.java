/*
 * Callback that receives a shortcut group's CommandButtonModel items as one list once the group
 * has been initialized.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;

import java.util.ArrayList;

public interface InitializedShortcutGroup {

    void onInitialized(ArrayList<CommandButtonModel> commandButtonGroupItems);
}
