package com.zendavik.linuxcontrolcenterbase.fragments;

import android.os.Bundle;

import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;

public class WLMFutureTasksFragment extends FutureTasksFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class finds them filled in.
        devicetype = 1;
        deviceId = DeviceManager.getCurrentSimpleDevice(getActivity()).getId();
        super.onCreate(savedInstanceState);
    }
}
