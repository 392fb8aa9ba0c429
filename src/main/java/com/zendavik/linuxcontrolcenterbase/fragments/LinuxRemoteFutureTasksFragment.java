package com.zendavik.linuxcontrolcenterbase.fragments;

import android.os.Bundle;

import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;

public class LinuxRemoteFutureTasksFragment extends FutureTasksFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        devicetype = 0;
        // Both fields are set before super.onCreate so they are in place when the base class runs.
        deviceId = DeviceManager.getCurrentAdvancedDevice(getActivity()).getId();
        super.onCreate(savedInstanceState);
    }
}
