/*
 * Receives a broadcast naming a device and a list of shortcut ids, finds the matching shortcut
 * buttons on that device, and runs their codes as one batch. Device type 1 reads a simple device's
 * shortcuts and type 0 an advanced device's. If the device cannot be found, nothing runs.
 */
package com.zendavik.linuxcontrolcenterbase.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendavik.linuxcontrolcenterbase.asynctasks.SendAdvancedShellAsyncTask;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendSimpleCommand;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;

import java.util.ArrayList;

public class FutureTaskReceiver extends BroadcastReceiver {

    public final static String EXTRA_COMMANDS = "extra_commands";
    public final static String EXTRA_DEVICEID = "extra_deviceid";
    public final static String EXTRA_DEVICETYPE = "extra_devicetype";

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> shortcutIds = intent.getStringArrayListExtra(EXTRA_COMMANDS);
        String deviceId = intent.getStringExtra(EXTRA_DEVICEID);
        // -1 when the intent has no type extra.
        int deviceType = intent.getIntExtra(EXTRA_DEVICETYPE, -1);

        ArrayList<String> codes = new ArrayList<>();

        // 1 = simple device, 0 = advanced device
        if (deviceType == 1) {
            SimpleDeviceModel device = DeviceManager.getSimpleDeviceById(context, deviceId);

            if (device == null) {
                // device no longer exists
                return;
            }

            // Codes are added in the device's shortcut order, not the order of the ids in the
            // intent. Example: ids [b, a] with shortcuts a, b, c give the codes of a then b.
            for (CommandButtonModel b : device.getShortcutsNew()) {
                if (shortcutIds.contains(b.getId())) {
                    codes.add(b.getCode());
                }
            }
        } else {
            Device device = DeviceManager.getAdvancedDeviceById(context, deviceId);

            if (device == null) {
                // device no longer exists
                return;
            }

            for (CommandButtonModel b : device.getShortcuts()) {
                if (shortcutIds.contains(b.getId())) {
                    codes.add(b.getCode());
                }
            }
        }
        // Copied to an array because the tasks' execute method takes the commands as a String
        // array.
        String[] commands = new String[codes.size()];

        for (int i = 0; i < codes.size(); i++) {
            commands[i] = codes.get(i);
        }

        // Only type 0 uses SendAdvancedShellAsyncTask. Every other type goes to SendSimpleCommand,
        // with null as its third argument.
        if (deviceType == 0) {
            new SendAdvancedShellAsyncTask(context, deviceId).execute(commands);
        } else {
            new SendSimpleCommand(context, deviceId, null).execute(commands);
        }
    }
}
