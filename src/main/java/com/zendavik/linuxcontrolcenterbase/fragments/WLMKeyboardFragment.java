/*
 * Sends key presses and typed text to the remote machine as "key" commands, and keeps the keyboard
 * layout in the current device's saved settings. The Android soft keyboard is not offered.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendSimpleCommand;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;

public class WLMKeyboardFragment extends KeyboardFragment {

    @Override
    public void onKeysClicked(String keys) {
        String command;
        // matches needs the whole string to be one capital letter, so only "A" to "Z" keep their
        // case: "A" sends "key A", while "AB" or "Ctrl" become "ab" or "ctrl".
        if (!keys.matches("[A-Z]")) {
            keys = keys.toLowerCase();
        }
        command = "key " + keys;

        // Null callbacks: nothing happens on success or error.
        SendSimpleCommand task = new SendSimpleCommand(getActivity(), null, null);
        task.execute(command);
    }

    @Override
    public void onTextDoneClicked(String keys) {
        // Typed text is sent without changing its case, as on the mouse screen.
        SendSimpleCommand task = new SendSimpleCommand(getActivity(), null, null);
        task.execute("key " + keys);
    }

    @Override
    public void onKeyboardLayoutChanged(String layout) {
        SimpleDeviceModel model = DeviceManager.getCurrentSimpleDevice(getActivity());
        // Reads, changes and saves the whole device model, so the layout persists with the device.
        model.getGeneral().setKeyboardLayout(layout);
        DeviceManager.saveSimpleDevice(getActivity(), model);
    }

    @Override
    public String getLayout() {
        SimpleDeviceModel model = DeviceManager.getCurrentSimpleDevice(getActivity());
        if (model == null) {
            // With no current device the user is told of an error and sent back to the device
            // list, and an empty layout is returned.
            Toast.makeText(getActivity(), R.string.error_default, Toast.LENGTH_SHORT).show();
            FragmentManagerPro.startDevicelistFragment(getActivity());
            return "";
        } else {
            return model.getGeneral().getKeyboardLayout();
        }
    }

    @Override
    public boolean showAndroidKeyboard() {
        return false;
    }
}
