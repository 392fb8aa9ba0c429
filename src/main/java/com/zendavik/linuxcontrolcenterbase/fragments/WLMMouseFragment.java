/*
 * Turns touch gestures into remote "mouse" and "key" commands sent through SendSimpleCommand.
 * Moves are scaled by sensitivity and, while an earlier move is still running, added up into
 * pending offsets that go out with the next send. On the non-premium version, accumulated movement
 * past a threshold opens an upgrade dialog once per fragment instance. Scrolls are clamped to one
 * step, and clicks and text are passed through.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendSimpleCommand;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.UpgradeDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;

public class WLMMouseFragment extends MouseFragment {

    /**
     * The last move task; its status decides whether a new move can be sent.
     */
    SendSimpleCommand task;
    /**
     * Offsets not yet sent because a move was still running.
     */
    int pendingX = 0;
    int pendingY = 0;

    /**
     * Scaled movement counted toward the upgrade dialog.
     */
    private int pixelsMoved = 0;
    boolean adShownInThisSession = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleDeviceModel model = DeviceManager.getCurrentSimpleDevice(getActivity());
        if (model == null) {
            Toast.makeText(getActivity(), R.string.error_default, Toast.LENGTH_SHORT).show();
            FragmentManagerPro.startDevicelistFragment(getActivity());
        } else {
            // Mouse settings come from the current device; without one the user is sent back to
            // the device list.
            settings = model.getMouse();
        }
    }

    @Override
    public void onMouseMove(int x, int y, int oldX, int oldY, float sensitivity) {
        // Gesture length, truncated to an int, e.g. (100,100) to (103,104) gives 5.
        int distance = (int) Math.sqrt(Math.pow(x - oldX, 2) + Math.pow(y - oldY, 2));
        // The compound assignment truncates back to int: 5 with sensitivity 1.5 gives 7.
        distance *= sensitivity;

        pixelsMoved += distance;
        // While this holds, moves are not sent.
        if (!AppManager.isPremiumVersion(getContext()) && pixelsMoved > 6000 && !adShownInThisSession) {
            FragmentManager fm = getChildFragmentManager();

            // The dialog's tag is looked up so a second copy is not shown.
            boolean alreadyShown = fm.findFragmentByTag(UpgradeDialogFragment.class.getName()) != null;
            if (!alreadyShown) {
                pixelsMoved = 0;
                adShownInThisSession = true;

                UpgradeDialogFragment fragment = UpgradeDialogFragment.newInstance();
                fragment.show(fm, UpgradeDialogFragment.class.getName());
            }
        } else {
            if (distance != 0) {
                // The offset is old minus new plus what is pending: (100,100) to (103,104) with
                // sensitivity 1.5 gives (int)-4.5 = -4 and -6.
                int pX = (int) ((oldX - x) * sensitivity) + pendingX;
                int pY = (int) ((oldY - y) * sensitivity) + pendingY;

                if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
                    if (pX != 0 || pY != 0) {
                        task = new SendSimpleCommand(getActivity(), null, null);
                        // Sends e.g. "mouse move -4 -6".
                        task.execute("mouse move " + pX + " " + pY);
                    }
                    // Pending offsets are cleared once included, even when the sum was zero.
                    pendingX = 0;
                    pendingY = 0;
                } else {
                    // pX already holds the earlier pending amount, so storing it keeps a running
                    // total until a task is free.
                    pendingX = pX;
                    pendingY = pY;
                }
            }
        }
    }

    @Override
    public void onMouseDown() {
    }

    @Override
    public void onMouseUp() {

    }

    @Override
    public void onVerticalMouseScroll(int scroll) {
        SendSimpleCommand task = new SendSimpleCommand(getActivity(), null, null);
        // Sends only -1, 0 or 1: 5 becomes 1 and -3 becomes -1.
        if (scroll < -1) { // limit scroll steps to -1..1
            scroll = -1;
        }
        task.execute("mouse scroll " + (scroll > 1 ? 1 : scroll));
    }

    @Override
    public void onHorizontalMouseScroll(int scroll) {
        SendSimpleCommand task = new SendSimpleCommand(getActivity(), null, null);
        if (scroll < -1) { // limit scroll steps to -1..1
            scroll = -1;
        }
        task.execute("mouse hscroll " + (scroll > 1 ? 1 : scroll));
    }

    @Override
    public void onMouseClick(int button) {
        SendSimpleCommand task = new SendSimpleCommand(getActivity(), null, null);
        // The button number is sent as given.
        task.execute("mouse click " + button);
    }

    @Override
    public void onTextDoneClicked(String keys) {
        // Text is sent without changing its case.
        String command = "key " + keys;
        SendSimpleCommand task = new SendSimpleCommand(getActivity(), null, null);
        task.execute(command);
    }

    @Override
    public void onKeysClicked(String keys) {
        String command;
        // Only a lone capital letter from A to Z keeps its case; all other keys are lowercased.
        if (!keys.matches("[A-Z]")) {
            keys = keys.toLowerCase();
        }
        command = "key " + keys;

        SendSimpleCommand task = new SendSimpleCommand(getActivity(), null, null);
        task.execute(command);
    }
}
