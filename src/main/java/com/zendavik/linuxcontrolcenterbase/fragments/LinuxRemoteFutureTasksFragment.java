package com.zendavik.linuxcontrolcenterbase.fragments;

import android.os.Bundle;

import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;

public class LinuxRemoteFutureTasksFragment extends FutureTasksFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        devicetype = DeviceManager.TYPE_LINUX;
        // Both fields are set before super.onCreate so they are in place when the base class runs.
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        // Without a current device the id stays null and the list shows no tasks.
        deviceId = device != null ? device.getId() : null;
        super.onCreate(savedInstanceState);
    }
}
