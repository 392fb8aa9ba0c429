package com.zendavik.linuxcontrolcenterbase.manager;

import android.app.Activity;

import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.models.UnityShortcutModel;

import java.util.ArrayList;

/**
 * Lists the shortcuts of a stored device in one form, with the ids that widgets and future tasks
 * keep.
 */
public class ShortcutManager {

    /**
     * Type 0 is an advanced (Linux) device and 12 a simple device. Returns null for another type
     * or an unknown device.
     */
    public static ArrayList<UnityShortcutModel> getUnityShortcutByDeviceId(Activity activity, int type, String deviceId) {
        ArrayList<CommandButtonModel> buttons = null;
        if (type == DeviceManager.TYPE_LINUX) {
            Device device = DeviceManager.getAdvancedDeviceById(activity, deviceId);
            if (device != null) buttons = device.getShortcuts();
        } else if (type == DeviceManager.TYPE_WINDOWS) {
            SimpleDeviceModel device = DeviceManager.getSimpleDeviceById(activity, deviceId);
            if (device != null) buttons = device.getShortcutsNew();
        }
        if (buttons == null) return null;

        ArrayList<UnityShortcutModel> shortcuts = new ArrayList<>();
        for (CommandButtonModel button : buttons) {
            shortcuts.add(new UnityShortcutModel(button.getId(), button.getImg()));
        }
        return shortcuts;
    }
}
