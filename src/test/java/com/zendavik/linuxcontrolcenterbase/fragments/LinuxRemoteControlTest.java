/*
 * Checks the shortcut grid and the regulator of a connected Linux device by what happens on the
 * host. Most tests store a device with saveDevice, change and store it again where needed, connect
 * through the device list, act on the grid or on dialogs the screen opens, then read files that
 * host commands wrote under the test's tmp prefix. Stored state is checked by clearing the
 * manager's current device and reading the device back by id. One test instead rebuilds the
 * missing-package dialog from its saved arguments, to check that it survives recreation.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.ColorPickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.PackageMissingDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.SudoPasswordDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.Regulator;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/**
 * The shortcut grid and the regulator of a connected Linux device, checked on the host.
 */
@RunWith(RobolectricTestRunner.class)
public class LinuxRemoteControlTest extends LinuxHostScreens {

    /**
     * The shortcut grid of the current remote control fragment.
     */
    private DynamicGridView grid() {
        return (DynamicGridView) view(R.id.gvAdvancedRemote);
    }

    @Test
    public void shortcutRunsItsCommandOnTheHost() throws Exception {
        // The command writes $LCC_MARK, which only the environment export defines, so the file's
        // content shows the export ran before the command.
        Device device = saveDevice("echo $LCC_MARK > " + tmp);
        device.getGeneral().setEnvironmentExport("export DISPLAY=:0; export LCC_MARK=exported;");
        // Stored again, because saveDevice stored the device before the export was set.
        DeviceManager.saveDevice(context, device);
        connect();
        // Taps the first shortcut in the grid, the only one here.
        clickRow(grid(), 0);

        // hostFile waits for the file to appear, so the command may finish after the click
        // returns.
        assertEquals("exported", hostFile(tmp));
    }

    @Test
    public void sudoShortcutAsksForTheSudoPasswordThenRunsWithIt() throws Exception {
        Device device = saveDevice("sudo sh -c 'id -un > " + tmp + "'");
        connect();
        clickRow(grid(), 0);

        // dialog waits until the prompt is among the remote control's child fragments.
        View asked = dialog(SudoPasswordDialogFragment.class).getView();
        ((EditText) asked.findViewById(R.id.etSudoPassword)).setText(PASSWORD);
        asked.findViewById(R.id.btnSudoPasswordSend).performClick();

        // root shows that sudo accepted the password typed into the dialog.
        assertEquals("root", hostFile(tmp));
        DeviceManager.clearAdvancedDevice();
        // With the save box left untouched, the typed password is expected in the stored
        // connection.
        assertEquals(PASSWORD, DeviceManager.getAdvancedDeviceById(context, device.getId()).getConnection().getSudoPassword());
    }

    @Test
    public void sudoPasswordNotToBeSavedRunsTheCommandAndIsNotStored() throws Exception {
        Device device = saveDevice("sudo sh -c 'id -un > " + tmp + "'");
        connect();
        clickRow(grid(), 0);

        View asked = dialog(SudoPasswordDialogFragment.class).getView();
        ((EditText) asked.findViewById(R.id.etSudoPassword)).setText(PASSWORD);
        // The click flips the save box; in this state the command must run while the password
        // stays unstored.
        asked.findViewById(R.id.cbSudoPasswordSave).performClick();
        asked.findViewById(R.id.btnSudoPasswordSend).performClick();

        assertEquals("root", hostFile(tmp));
        DeviceManager.clearAdvancedDevice();
        // null: no sudo password was kept with the device.
        assertNull(DeviceManager.getAdvancedDeviceById(context, device.getId()).getConnection().getSudoPassword());
    }

    @Test
    public void missingXdotoolOffersTheDistrosInstallCommand() throws Exception {
        // a PATH with `which` and a recording `sudo` only: xdotool is absent for the device
        host("mkdir -p " + tmp + " && ln -s /usr/bin/which " + tmp + "/which && printf '#!/bin/sh\\nread -r pw; echo \"$* $pw\" > " + tmp
                + ".install\\n' > " + tmp + "/sudo && chmod 755 " + tmp + "/sudo");
        Device device = saveDevice("echo");
        // The install command offered depends on the distro type; for type 4 the test expects the
        // pacman one.
        device.setDistroType(4);
        // PATH holds only the folder with which and the recording sudo, so xdotool cannot be found
        // while sudo still resolves.
        device.getGeneral().setEnvironmentExport("export PATH=" + tmp + ";");
        // The sudo password is already stored; the fake sudo reads it from its standard input.
        device.getConnection().setSudoPassword(PASSWORD);
        DeviceManager.saveDevice(context, device);
        // Connecting runs the package check that opens the dialog.
        connect();

        View missing = dialog(PackageMissingDialogFragment.class).getView();
        String shown = ((TextView) missing.findViewById(R.id.fragment_missingpackage_tv_install_manually)).getText().toString();
        assertTrue(shown, shown.endsWith("sudo pacman -S --noconfirm xdotool"));
        // Ticking this box is expected to turn the package check off, as the last assertion reads.
        missing.findViewById(R.id.cbMissingPackageCheck).performClick();
        missing.findViewById(R.id.btnMissingPackageInstall).performClick();

        // The fake sudo wrote "$* $pw": its arguments joined by spaces, then the password it read;
        // the two spaces after -p are what $* gives for an empty argument between them.
        assertEquals("-S -p  pacman -S --noconfirm xdotool " + PASSWORD, hostFile(tmp + ".install"));
        // The default is true, so a missing key fails this assertion just as a stored true would.
        assertFalse(AppManager.getSharedPreferences(context).getBoolean("KEY_CHECK_PACKAGES", true));
    }

    @Test
    public void recreatedMissingPackageDialogStillNamesThePackage() {
        Device device = saveDevice("echo");
        // Marks the stored device as current; no connection is made in this test.
        DeviceManager.saveAdvancedDeviceId(context, device.getId());
        // newInstance keeps the package name in the fragment's arguments, which are all that the
        // recreated copy receives.
        PackageMissingDialogFragment asked = PackageMissingDialogFragment.newInstance("xdotool");
        // what the fragment manager does on recreation: the class again, with the saved arguments
        PackageMissingDialogFragment recreated = (PackageMissingDialogFragment) Fragment.instantiate(context,
                PackageMissingDialogFragment.class.getName(), asked.getArguments());
        recreated.show(activity.getSupportFragmentManager(), "recreated");
        // Runs the show transaction so that the dialog's view exists.
        idle();

        String shown = ((TextView) recreated.getView().findViewById(R.id.fragment_missingpackage_tv_install_manually)).getText().toString();
        // The manual install text must still end with the package name taken from the arguments.
        assertTrue(shown, shown.endsWith(" xdotool"));
    }

    @Test
    public void editModeReordersAndRecoloursAndIsSaved() {
        Device device = saveDevice("echo first", "echo second");
        connect();
        GridView grid = grid();
        View first = grid.getChildAt(0), second = grid.getChildAt(1);
        // A long press on the first cell starts the drag of edit mode.
        grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
        long now = SystemClock.uptimeMillis();
        // Moves to a point 5 px inside the second cell and releases there, so that the two cells
        // swap.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, second.getLeft() + 5, second.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, second.getLeft() + 5, second.getTop() + 5, 0));

        view(R.id.btnRemoteControlBackgroundColor).performClick();
        // dialog waits for the picker; its grid lists the colours.
        GridView colours = dialog(ColorPickerDialogFragment.class).getView().findViewById(R.id.gvColorPickerColors);
        clickRow(colours, 0);
        // Finishing edit mode saves the shortcuts.
        view(R.id.btnRemoteControlEditFinish).performClick();

        DeviceManager.clearAdvancedDevice();
        ArrayList<CommandButtonModel> saved = DeviceManager.getAdvancedDeviceById(context, device.getId()).getShortcuts();
        // The swap is stored: the second command now sits at posx 0, the first at posx 1.
        assertEquals("echo second", saved.get(0).getCode());
        assertEquals(0, saved.get(0).getPosx());
        assertEquals("echo first", saved.get(1).getCode());
        assertEquals(1, saved.get(1).getPosx());
        // The dragged shortcut, now second, carries the first picker colour, compared in the same
        // Base64 bitmap encoding the app stores.
        assertTrue(Utils.getBase64String(Utils.getBitmapByColor("#14000000")).equals(saved.get(1).getBackground()));
    }

    @Test
    public void regulatorShowsTheHostsValueAndSendsTheNewOne() throws Exception {
        // Lies inside the tmp folder, so the inherited cleanup removes it through tmp*.
        String level = tmp + "/level";
        // Mode 777 on the folder and 666 on the file let the device's user overwrite a file the
        // test process created.
        host("mkdir -m 777 " + tmp + " && echo 30 > " + level + " && chmod 666 " + level);
        Device device = saveDevice("echo");
        // [progress] in the set command stands for the new value; the get command reads the
        // current one back from the file.
        device.getRegulators(context).add(new Regulator("echo [progress] > " + level, "cat " + level, 100, 0, 1.0f, null));
        DeviceManager.saveDevice(context, device);
        connect();
        SeekBar bar = (SeekBar) view(R.id.fragment_remotecontrol_sb_regulator);
        // The bar must start at 30, the value the get command read.
        waitFor(() -> bar.getProgress() == 30);

        // a key press moves the bar by one step (5) as the user's hand does
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // "30\n" is 3 bytes, so a length above 3 means the new value has been written; "35.0\n" is
        // 5.
        waitFor(() -> new File(level).length() > 3);
        // 30 plus one step of 5 gives 35, written as a float.
        assertEquals("35.0", hostFile(level));
    }
}
