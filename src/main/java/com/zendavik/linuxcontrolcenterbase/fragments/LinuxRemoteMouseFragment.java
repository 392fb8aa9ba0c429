/*
 * Forwards touchpad and keyboard gestures to the selected advanced device as shell commands built
 * from that device's templates. onCreate loads the mouse templates into the inherited settings
 * field, or returns to the device list when no device is selected. Each later callback looks the
 * device up again, fills placeholders such as [angle], [distance], [text] or [key], and runs the
 * result through a new SendAdvancedShellAsyncTask. Non-premium installs add up scaled movement and
 * show an upgrade dialog once per fragment instance.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendAdvancedShellAsyncTask;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.UpgradeDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

public class LinuxRemoteMouseFragment extends MouseFragment {
    /**
     * Scaled movement added up since the fragment was created or the upgrade dialog was last
     * shown; it is reset only when the dialog is shown.
     */
    private int pixelsMoved=0;
    /**
     * Set once the dialog has been shown, after which every move goes through the else branch.
     */
    boolean adShownInThisSession =false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Device device = DeviceManager.getCurrentAdvancedDevice(getContext());
        if (device == null) {
            Toast.makeText(getActivity(), R.string.error_default, Toast.LENGTH_SHORT).show();
            FragmentManagerPro.startDevicelistFragment(getActivity());
        } else {
            settings = device.getMouse();
        }
    }

    @Override
    public void onMouseMove(int x, int y, int oldX, int oldY, float sensitivity) {
        // Euclidean distance truncated to int, then scaled; the compound assignment truncates
        // again. Example: a move of 3 by 4 gives 5, and sensitivity 1.5 turns it into 7.
        int distance = (int)Math.sqrt(Math.pow(x-oldX,2)+Math.pow(y-oldY,2));
        distance*=sensitivity;
        // free version shows the upgrade dialog once per session after enough movement
        pixelsMoved+=distance;
        // Past 6000 on a non-premium install with no dialog shown yet, this event sends no move.
        // If a dialog with the same tag is already attached, moves keep being dropped until it is
        // gone.
        if(!AppManager.isPremiumVersion(getContext()) && pixelsMoved>6000 && !adShownInThisSession){
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment dialog = fragmentManager.findFragmentByTag(UpgradeDialogFragment.class.getName());
            if (dialog == null) {
                pixelsMoved=0;
                adShownInThisSession=true;
                UpgradeDialogFragment fragment = UpgradeDialogFragment.newInstance();
                fragment.show(fragmentManager, UpgradeDialogFragment.class.getName());
            }
        }else if(distance!=0) {
            int angle = (int) Utils.getAngleBy2Points(x, y, oldX, oldY);
            Device device = DeviceManager.getCurrentAdvancedDevice(getContext());
            SendAdvancedShellAsyncTask task = new SendAdvancedShellAsyncTask(getContext(), device.getId());
            // Example: a move at angle 90 with length 7 puts "90" and "7" into every [angle] and
            // [distance] in the template.
            String command = settings.getMoveCommand().replace("[angle]", Integer.toString(angle)).replace("[distance]", Integer.toString(distance));
            task.execute(command);
        }
    }

    @Override
    public void onVerticalMouseScroll(int distance) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getContext());
        SendAdvancedShellAsyncTask task = new SendAdvancedShellAsyncTask(getContext(), device.getId());
        // Magnitudes of 1 or less send nothing; the task is created but never executed. Negative
        // values map to the scroll-down template.
        if (distance < -1) {
            task.execute(settings.getScrollDownCommand());
        } else if (distance > 1) {
            task.execute(settings.getScrollUpCommand());
        }
    }

    @Override
    public void onHorizontalMouseScroll(int distance) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getContext());
        SendAdvancedShellAsyncTask task = new SendAdvancedShellAsyncTask(getContext(), device.getId());
        if (distance < -1) {
            task.execute(settings.getScrollHorizontalDownCommand());
        } else if (distance > 1) {
            task.execute(settings.getScrollHorizontalUpCommand());
        }
    }

    @Override
    public void onMouseClick(int button){
        Device device = DeviceManager.getCurrentAdvancedDevice(getContext());
        // Button codes other than the three constants send nothing.
        if(button==CLICK_LEFT) {
            new SendAdvancedShellAsyncTask(getContext(), device.getId()).execute(settings.getLeftClickCommand());
        } else if(button==CLICK_MIDDLE) {
            new SendAdvancedShellAsyncTask(getContext(), device.getId()).execute(settings.getMiddleClickCommand());
        } else if(button==CLICK_RIGHT) {
            new SendAdvancedShellAsyncTask(getContext(), device.getId()).execute(settings.getRightClickCommand());
        }
    }

    @Override
    public void onTextDoneClicked(String keys) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        // The typed text goes into the keyboard template unchanged, without escaping.
        String command = device.getKeyboard().getTextCommand().replace("[text]", keys);
        new SendAdvancedShellAsyncTask(getContext(), device.getId()).execute(command);
    }

    @Override
    public void onKeysClicked(String keys) {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        String command = device.getKeyboard().getKeyCommand().replace("[key]", keys);
        new SendAdvancedShellAsyncTask(getContext(), device.getId()).execute(command);
    }

    @Override
    public void onMouseDown() {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        // Press and release are separate commands, so the left button stays held on the device
        // until onMouseUp sends the release.
        new SendAdvancedShellAsyncTask(getContext(), device.getId()).execute(settings.getLeftDownCommand());
    }

    @Override
    public void onMouseUp() {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        new SendAdvancedShellAsyncTask(getContext(), device.getId()).execute(settings.getLeftUpCommand());
    }
}
