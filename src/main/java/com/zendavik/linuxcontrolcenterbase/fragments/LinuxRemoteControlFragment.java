/*
 * Drives a Linux device's remote-control screen: shortcut buttons, a regulator slider and a
 * package check all act on the device DeviceManager reports as current, which is looked up again
 * on each call. Shortcut clicks and slider moves become shell commands sent through async tasks.
 * Regulator reads and the package check use execute tasks whose text response comes back through a
 * ResponseInterface. The slider's tag holds the index of the shown regulator and is the state
 * shared by the click handler, the slider listener and the response callback. initRegulatorControl
 * sets the view fields that onClick and updateRegulatorControl rely on.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendAdvancedExecuteAsyncTask;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendAdvancedShellAsyncTask;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.PackageMissingDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.SudoPasswordDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.ResponseInterface;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.Regulator;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.util.ArrayList;

public class LinuxRemoteControlFragment extends RemoteControlFragment implements View.OnClickListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRegulatorControl(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TrackerManager.trackScreen(getActivity(),"screen-advanced-remotecontrol");
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getNumColumns() {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        return device.getNumColumns();
    }

    @Override
    public ArrayList<CommandButtonModel> getShortcuts() {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        ArrayList<CommandButtonModel> list = device.getShortcuts();

        // The package check runs on every getShortcuts call unless the KEY_CHECK_PACKAGES
        // preference is false; a missing key counts as true.
        if (AppManager.getSharedPreferences(getActivity()).getBoolean(AppManager.KEY_CHECK_PACKAGES, true)) {
            checkIfXdotoolIsInstalled(device, "xdotool");
        }

        return list;
    }

    @Override
    public void saveShortcuts(ArrayList<CommandButtonModel> list) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        device.setShortcuts(list);
        DeviceManager.saveDevice(getActivity(), device);
    }

    @Override
    public void onShortcutClicked(CommandButtonModel button) {
        // Any code containing the substring sudo anywhere, not only as a leading word, goes
        // through the execute task below, and the return keeps it from also reaching
        // sendShellCommand.
        String command = button.getCode();
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());


        // sudo
        if (command.contains("sudo")) {
            String pw = device.getConnection().getSudoPassword();

            // A password is asked for only when the connection requires one and none is stored;
            // null and the empty string both count as none, and the dialog receives the pending
            // command.
            if (device.getConnection().isSudoPasswordRequired() && (pw == null || "".equals(pw))) {
                SudoPasswordDialogFragment sudoPasswordDialogFragment = SudoPasswordDialogFragment
                        .newInstance(command);
                sudoPasswordDialogFragment.show(getChildFragmentManager(),
                        SudoPasswordDialogFragment.class.getCanonicalName());
            } else {
                // The execute task gets a null listener, so no response is handled here, and it is
                // not added to asyncTasks, so sendShellCommand's threshold does not count it.
                new SendAdvancedExecuteAsyncTask(getActivity(), device.getId(), null).execute(command);
            }

            return;
        }

        sendShellCommand(command);
    }

    @Override
    public void onCustomRegulatorChanged(int value, int id) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        Regulator regulator = device.getRegulators(getActivity()).get(id);

        // The slider position is scaled down by the regulator's divider, the inverse of the
        // multiplication in fetchCurrentRegulatorProgress; for example value 50 with divider 10
        // gives 5.0.
        float progress = value / regulator.getDivider();

        // String.replace substitutes every [progress] in the template, here with text such as 5.0
        // from String.valueOf of a float, and the command then goes through sendShellCommand's
        // task limit.
        String command = regulator.getCommand().replace("[progress]", String.valueOf(progress));
        sendShellCommand(command);
    }

    @Override
    public boolean isSoundControlEnabled() {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        boolean enabled = false;

        // Sound control counts as enabled whenever the device has at least one regulator.
        if (device.getRegulators(getActivity()).size() > 0) {
            enabled = true;
        }

        return enabled;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_remotecontrol_iv_next_regulator) {
            // The tag is read through String.valueOf and parseInt, so this works whether the tag
            // holds an Integer or its text.
            int currentId = Integer.parseInt(String.valueOf(sbRegulator.getTag()));
            currentId++;

            Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
            // Wraps past the last regulator: with three regulators, index 2 becomes 3 and then 0.
            if (currentId >= device.getRegulators(getActivity()).size()) {
                currentId = 0;
            }

            updateRegulatorControl(currentId);
        }


        // The superclass still receives every click, including the next-regulator one.
        super.onClick(v);
    }

    private void initRegulatorControl(View view) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());

        // With no regulators the slider, icon and next button are not looked up or wired here, and
        // no current value is fetched.
        if (device.getRegulators(getActivity()).size() > 0) {
            sbRegulator = (SeekBar) view.findViewById(R.id.fragment_remotecontrol_sb_regulator);
            // Seeds the tag with index 0 so the listener can parse it even before
            // updateRegulatorControl sets it.
            sbRegulator.setTag(0);



            sbRegulator.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int regulatorId = Integer.parseInt(String.valueOf(seekBar.getTag()));

                    // Only user drags send commands; setProgress from
                    // fetchCurrentRegulatorProgress reports fromUser as false, so showing a
                    // fetched value does not send it back to the device.
                    if (fromUser) {
                        onCustomRegulatorChanged(progress, regulatorId);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            ivRegulatorIcon = (ImageView) view.findViewById(R.id.fragment_remotecontrol_iv_regulator);

            ivRegulatorNext = (ImageView) view.findViewById(R.id.fragment_remotecontrol_iv_next_regulator);
            ivRegulatorNext.setOnClickListener(this);


            updateRegulatorControl(0);
        }
    }

    private void updateRegulatorControl(final int regulatorId) {

        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        final Regulator regulator = device.getRegulators(getActivity()).get(regulatorId);

        // The tag is set before the fetch starts so the response callback's index check matches
        // this regulator, and setMax comes first so the fetched value is not clamped to the
        // previous regulator's maximum.
        sbRegulator.setTag(regulatorId);
        sbRegulator.setMax(regulator.getMax());

        ivRegulatorIcon.setImageBitmap(Utils.getBitmapByBase64String(regulator.getIconBase64()));

        fetchCurrentRegulatorProgress(regulatorId);

    }

    public void fetchCurrentRegulatorProgress(final int regulatorId) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        final Regulator regulator = device.getRegulators(getActivity()).get(regulatorId);

        String command = regulator.getCurrentValueCommand();

        SendAdvancedExecuteAsyncTask sendAdvancedExecuteAsyncTask = new SendAdvancedExecuteAsyncTask(getActivity(), device.getId(), new ResponseInterface() {
            @Override
            public void onSuccess(String response) {
                // -1 marks a response that parsed as neither int nor float; a genuine value of -1
                // is therefore ignored as well.
                int value = -1;

                try {
                    // Integer parsing is tried first; text such as 5.0, or text with trailing
                    // whitespace, fails it and falls through to Float.parseFloat, which accepts
                    // both. With divider 10, 5.0 becomes 50.
                    value = (int) (Integer.parseInt(response) * regulator.getDivider());
                } catch (Exception e) {
                    try {
                        value = (int) (Float.parseFloat(response) * regulator.getDivider());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }

                // A late response for a regulator the user has since switched away from is
                // dropped, because the tag now holds a different index.
                if (value != -1 && ((Integer) sbRegulator.getTag()).intValue() == regulatorId) {
                    sbRegulator.setProgress(value);
                }

            }

            @Override
            public void onError(int errorcode) {

            }
        });

        // Tracked in asyncTasks, so it counts toward sendShellCommand's threshold.
        asyncTasks.add(sendAdvancedExecuteAsyncTask);
        sendAdvancedExecuteAsyncTask.execute(command);
    }

    public void checkIfXdotoolIsInstalled(Device device, final String packageName) {
        // With xdotool passed in this builds which xdotool; the dialog names whatever packageName
        // was given.
        String command = "which [package]".replace("[package]", packageName);

        SendAdvancedExecuteAsyncTask sendAdvancedExecuteAsyncTask = new SendAdvancedExecuteAsyncTask(getActivity(), device.getId(), new ResponseInterface() {
            @Override
            public void onSuccess(String response) {
                try {
                    // An empty response from which is taken to mean the package is missing;
                    // onError shows nothing.
                    if (response.equals("")) {
                        showXdoToolDialog(packageName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorcode) {

            }
        });
        asyncTasks.add(sendAdvancedExecuteAsyncTask);
        sendAdvancedExecuteAsyncTask.execute(command);
    }

    private void showXdoToolDialog(String packageName) {
        PackageMissingDialogFragment packageMissingDialogFragment = PackageMissingDialogFragment.newInstance(packageName);
        packageMissingDialogFragment.show(getChildFragmentManager(), PackageMissingDialogFragment.class.toString());
    }

    private void sendShellCommand(String command) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        SendAdvancedShellAsyncTask sendAdvancedShellAsyncTask = new SendAdvancedShellAsyncTask(getActivity(), device.getId());

        // Six or more tracked tasks trigger the inherited cancelAsyncTasks before the new task is
        // added and started.
        if (asyncTasks.size() > 5) {
            cancelAsyncTasks();
        }

        asyncTasks.add(sendAdvancedShellAsyncTask);
        sendAdvancedShellAsyncTask.execute(command);
    }
}
