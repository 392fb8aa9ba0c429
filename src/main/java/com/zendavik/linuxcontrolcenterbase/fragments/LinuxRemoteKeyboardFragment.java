/*
 * Sends keyboard input to the current Linux device by filling the device's key and text command
 * templates and running them as shell tasks, and stores the chosen keyboard layout on the device.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.asynctasks.SendAdvancedShellAsyncTask;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.models.Device;

public class LinuxRemoteKeyboardFragment extends KeyboardFragment {

    @Override
    public void onKeysClicked(String command) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        // Each [key] in the device's key template is replaced by the pressed key's text; the task
        // is not added to any tracked list.
        command = device.getKeyboard().getKeyCommand().replace("[key]", command);

        new SendAdvancedShellAsyncTask(getActivity(),device.getId()).execute(command);
    }

    @Override
    public void onTextDoneClicked(String command) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        // Same pattern as key presses, with every [text] replaced by the entered text.
        command = device.getKeyboard().getTextCommand().replace("[text]", command);

        new SendAdvancedShellAsyncTask(getActivity(),device.getId()).execute(command);
    }

    @Override
    public void onKeyboardLayoutChanged(String keyboard) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        // The layout is persisted immediately through DeviceManager.saveDevice.
        device.getGeneral().setKeyboardLayout(keyboard);
        DeviceManager.saveDevice(getActivity(), device);
    }

    @Override
    public String getLayout() {
        String keyboardLayout = "";
        Activity activity = getActivity();
        Device device = DeviceManager.getCurrentAdvancedDevice(activity);

        // Without a current device this shows a toast, switches to the device list and returns the
        // empty string as the layout.
        if (device == null) {
            Toast.makeText(activity, "something went wrong", Toast.LENGTH_SHORT).show();

            FragmentManagerPro.startDevicelistFragment(activity);
        } else {
            keyboardLayout = device.getGeneral().getKeyboardLayout();
        }
        return keyboardLayout;
    }

    @Override
    public boolean showAndroidKeyboard() {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        // type 1 means the Android keyboard is used
        return device.getKeyboard().getType() == 1;
    }
}
