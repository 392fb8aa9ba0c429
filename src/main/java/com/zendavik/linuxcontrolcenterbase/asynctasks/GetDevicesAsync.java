/*
 * Loads every saved advanced device from its preferences store on a background thread and hands
 * each one to the listener on the UI thread. It parses each stored value as JSON into a Device and
 * delivers it through publishProgress and onProgressUpdate, then calls onFinish. A device with a
 * version below 1.3 is migrated before delivery. If its environment export is exactly the DISPLAY
 * line, every "[envExport]" placeholder is removed from its shortcut, mouse and keyboard commands.
 * In either case its version is raised to 1.3 and it is saved back. An entry that fails to parse
 * or migrate is logged and skipped, and the loop moves on.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetDevicesListener;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.KeyboardSettings;
import com.zendavik.linuxcontrolcenterbase.models.MouseSettings;

import java.util.ArrayList;
import java.util.Map;

public class GetDevicesAsync extends AsyncTask<String, Device, ArrayList<Device>> {

    Context mContext;
    /**
     * Called on the UI thread: onFetched once per delivered device, then onFinish once after the
     * background work ends.
     */
    GetDevicesListener mCallback;

    public GetDevicesAsync(Context _context, GetDevicesListener _callback) {
        super();
        mContext = _context;
        mCallback = _callback;
    }

    @Override
    protected ArrayList<Device> doInBackground(String... params) {

        // Each value is expected to be a Device as a JSON string; the keys themselves are not
        // used.
        Map<String, ?> keys = AppManager.getAdvancedDevicePreferences(mContext).getAll();

        if (keys != null) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {

                try {
                    // toString means a non-string preference is parsed from its string form; a
                    // malformed value throws into the catch below, which drops only this entry.
                    Device device = new Gson().fromJson(entry.getValue().toString(), Device.class);

                    if (device != null) {
                        // Example: a device stored as 1.2 enters here and is saved as 1.3, so
                        // later loads skip this block for it.
                        if (device.version < 1.3f) {
                            // Only this exact string triggers placeholder removal; any other
                            // export value leaves the commands as they are, but the device is
                            // still stamped 1.3 and saved.
                            if (device.getGeneral().getEnvironmentExport().equals("export DISPLAY=:0;")) {
                                // The models are changed in place, so the Device saved below
                                // carries the cleaned commands.
                                for (CommandButtonModel model : device.getShortcuts()) {
                                    String command = model.getCode();
                                    command = command.replace("[envExport]", "");
                                    model.setCode(command);
                                }

                                // If the mouse settings or any of these commands is null, the
                                // exception skips this whole device: nothing is saved or published
                                // for it.
                                MouseSettings mouseSettings = device.getMouse();
                                mouseSettings.setLeftClickCommand(mouseSettings.getLeftClickCommand().replace("[envExport]", ""));
                                mouseSettings.setRightClickCommand(mouseSettings.getRightClickCommand().replace("[envExport]", ""));
                                mouseSettings.setMiddleClickCommand(mouseSettings.getMiddleClickCommand().replace("[envExport]", ""));
                                mouseSettings.setMoveCommand(mouseSettings.getMoveCommand().replace("[envExport]", ""));
                                mouseSettings.setLeftDownCommand(mouseSettings.getLeftDownCommand().replace("[envExport]", ""));
                                mouseSettings.setLeftUpCommand(mouseSettings.getLeftUpCommand().replace("[envExport]", ""));
                                mouseSettings.setScrollDownCommand(mouseSettings.getScrollDownCommand().replace("[envExport]", ""));
                                mouseSettings.setScrollUpCommand(mouseSettings.getScrollUpCommand().replace("[envExport]", ""));
                                mouseSettings.setScrollHorizontalDownCommand(mouseSettings.getScrollHorizontalDownCommand().replace("[envExport]", ""));
                                mouseSettings.setScrollHorizontalUpCommand(mouseSettings.getScrollHorizontalUpCommand().replace("[envExport]", ""));

                                KeyboardSettings keyboardSettings = device.getKeyboard();
                                keyboardSettings.setKeyCommand(keyboardSettings.getKeyCommand().replace("[envExport]", ""));
                                keyboardSettings.setTextCommand(keyboardSettings.getTextCommand().replace("[envExport]", ""));
                            }
                            // The version is raised whether or not the placeholder step ran, and
                            // the device is saved before it is published, so the listener gets the
                            // migrated form.
                            device.version = 1.3f;
                            DeviceManager.saveDevice(mContext, device);
                        }

                        // Each call carries exactly one device, which onProgressUpdate forwards on
                        // the UI thread.
                        publishProgress(device);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // No list is built; results reach the caller only through onFetched, and onPostExecute
        // receives null.
        return null;
    }

    @Override
    protected void onProgressUpdate(Device... values) {
        super.onProgressUpdate(values);
        // Only the first element is read because every publishProgress call here passes a single
        // device.
        mCallback.onFetched(values[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<Device> _devices) {
        super.onPostExecute(_devices);
        // Runs after all progress updates posted from doInBackground, so the listener can treat it
        // as the end of the list, including when the store was empty.
        mCallback.onFinish();
    }
}
