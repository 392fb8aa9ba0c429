package com.zendavik.linuxcontrolcenterbase.fragments;

import android.os.Bundle;

import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;

public class WLMFutureTasksFragment extends FutureTasksFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class finds them filled in.
        devicetype = 1;
        SimpleDeviceModel device = DeviceManager.getCurrentSimpleDevice(getActivity());
        // Without a current device the id stays null and the list shows no tasks.
        deviceId = device != null ? device.getId() : null;
        super.onCreate(savedInstanceState);
    }
}
