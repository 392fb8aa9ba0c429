/*
 * Drives the settings screen of a connected device and changes its name, OS type, environment
 * export, sudo password, input commands, an added shortcut with an icon, and a custom regulator.
 * It then leaves the screen, reloads the device from storage and checks the stored values. The
 * other screens must then use those values on the host: the regulator reads 40 through the export,
 * the sudo shortcut runs as root without a password dialog, mouse and keyboard commands write
 * their files, and the device list shows the new name. Two smaller tests cover a shortcut picked
 * from the command library and the listing of a shortcut saved at a non-zero position.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.zendavik.linuxcommandbibliotheca.CommandBibliothecaActivity;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.IconPickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.SudoPasswordDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.IconManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.EntryModel;
import com.zendavik.linuxcontrolcenterbase.models.Regulator;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * Settings of a connected Linux device: what the screen changes is stored, and the other screens
 * then use it on the host.
 */
@RunWith(RobolectricTestRunner.class)
public class LinuxSettingsTest extends LinuxHostScreens {

    private void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /** The last row of a settings list (shortcuts, regulators). */
    private View lastRow(int list) {
        // The add buttons append rows to these LinearLayouts, so the newest row is the last child.
        LinearLayout rows = (LinearLayout) view(list);
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    @Test
    public void changedSettingsAreStoredAndUsedByTheScreens() throws Exception {
        // The device starts with one shortcut, "echo", so a shortcut added later sits at index 1.
        Device device = saveDevice("echo");
        connect();
        shadowOf(activity).clickMenuItem(R.id.action_linux_settings);
        View settings = current().getView();

        type(settings, R.id.etSettingsDisplayName, "settings host");
        ((Spinner) view(R.id.fragment_settings_sp_ostype)).setSelection(2);
        // Idles the main looper so that the selection listener runs before more fields are typed.
        idle();
        type(settings, R.id.etSettingsEnvironmentVariableExport, "export DISPLAY=:0; export LCC_LEVEL=40;");
        type(settings, R.id.etSettingsSudoPassword, PASSWORD);
        type(settings, R.id.etSettingsKeyboardSendText, "echo [text] > " + tmp + ".text");
        type(settings, R.id.etSettingsMouseLeftClick, "echo left > " + tmp + ".click");

        view(R.id.fragment_settings_btn_add_shortcut).performClick();
        View shortcut = lastRow(R.id.llSettingsCustomCommands);
        type(shortcut, R.id.etSettingsCustomCommand, "sudo sh -c 'id -un > " + tmp + ".root'");
        shortcut.findViewById(R.id.ivSettingsCustomCommandIcon).performClick();
        clickRow((GridView) dialog(IconPickerDialogFragment.class).getView().findViewById(R.id.gvIcons), 0);

        view(R.id.fragment_settings_btn_custom_regulators).performClick();
        // The regulator button opens a popup; the custom entry adds a row to the regulator list.
        clickPopupItem(R.id.action_custom_regulator);
        View regulator = lastRow(R.id.fragment_settings_ll_custom_regulators);
        type(regulator, R.id.fragment_settings_et_custom_regulator_setcommand, "echo [progress] > " + tmp + ".level");
        type(regulator, R.id.fragment_settings_et_custom_regulator_getcommand, "echo $LCC_LEVEL");

        // leaving the screen stores the settings
        shadowOf(activity).clickMenuItem(R.id.action_linux_control);
        idle();
        // Clears the device held in DeviceManager, so the lookup on the next line has to read it
        // back from storage.
        DeviceManager.clearAdvancedDevice();
        Device saved = DeviceManager.getAdvancedDeviceById(context, device.getId());
        assertEquals("settings host", saved.getDisplayName());
        assertEquals(7, saved.getDistroType());
        assertEquals(PASSWORD, saved.getConnection().getSudoPassword());
        // the icon is the first of the bundled set
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), IconManager.getIconResourceIds()[0]);
        // The icon is stored as a Base64 string, so it is compared with the Base64 form of the
        // freshly decoded resource.
        assertTrue(Utils.getBase64String(icon).equals(saved.getShortcuts().get(1).getImg()));
        // Index 0 of getRegulators is expected to be the regulator added above.
        Regulator addedRegulator = saved.getRegulators(context).get(0);
        assertEquals("echo [progress] > " + tmp + ".level", addedRegulator.getCommand());

        // the regulator reads its value with the export, the sudo shortcut runs without asking
        SeekBar bar = (SeekBar) view(R.id.fragment_remotecontrol_sb_regulator);
        // The bar reaches 40 only after the get command has run on the host with the export
        // applied.
        waitFor(() -> bar.getProgress() == 40);
        // Grid row 1 is the shortcut added above, after the "echo" shortcut at row 0.
        clickRow((GridView) view(R.id.gvAdvancedRemote), 1);
        // Under sudo, id -un prints root, so the file holds "root" only if the sudo call
        // succeeded.
        assertEquals("root", hostFile(tmp + ".root"));
        assertNull(shown(SudoPasswordDialogFragment.class));

        shadowOf(activity).clickMenuItem(R.id.action_linux_mouse);
        view(R.id.fragment_mouse_btn_mouse_left).performClick();
        assertEquals("left", hostFile(tmp + ".click"));
        type(current().getView(), R.id.fragment_mouse_et_minikeyboard, "typed");
        view(R.id.fragment_mouse_btn_minikeyboard_send).performClick();
        assertEquals("typed", hostFile(tmp + ".text"));

        shadowOf(activity).clickMenuItem(R.id.action_device_list);
        waitFor(() -> deviceRows().getCount() == 1);
        assertEquals("settings host", ((EntryModel) deviceRows().getAdapter().getItem(0)).getName());
    }

    @Test
    public void aShortcutPickedFromTheCommandLibraryKeepsAnIcon() throws Exception {
        Device device = saveDevice("echo");
        connect();
        shadowOf(activity).clickMenuItem(R.id.action_linux_settings);
        view(R.id.fragment_settings_btn_add_shortcut).performClick();
        // The button on the new row opens a popup, and the command-library entry is picked from
        // it.
        lastRow(R.id.llSettingsCustomCommands).findViewById(R.id.btnSettingsDeleteCustomCommand).performClick();
        clickPopupItem(R.id.action_commandlibrary);

        // the library, as the settings screen started it: the user picks "uptime"
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        CommandBibliothecaActivity library = Robolectric.buildActivity(CommandBibliothecaActivity.class, request).setup().get();
        clickRow((ListView) library.findViewById(R.id.lvCommands), 5);
        // Robolectric does not return results by itself, so the library's result code and intent
        // are handed back by hand.
        shadowOf(activity).receiveResult(request, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        idle();

        shadowOf(activity).clickMenuItem(R.id.action_linux_control);
        idle();
        DeviceManager.clearAdvancedDevice();
        CommandButtonModel picked = DeviceManager.getAdvancedDeviceById(context, device.getId()).getShortcuts().get(1);
        assertEquals("uptime", picked.getCode());
        // A shortcut taken from the library gets the bundled icon_linux image, so it is never
        // stored without an icon.
        assertTrue(Utils.getBase64String(context, R.drawable.icon_linux).equals(picked.getImg()));
    }

    @Test
    public void shortcutsListedWithoutAnEmptyFirstRow() {
        Device device = saveDevice("echo");
        // Moves the only shortcut to position 1 before saving, so position 0 holds nothing.
        device.getShortcuts().get(0).setPosx(1);
        DeviceManager.saveDevice(context, device);
        connect();
        shadowOf(activity).clickMenuItem(R.id.action_linux_settings);

        LinearLayout rows = (LinearLayout) view(R.id.llSettingsCustomCommands);
        // The screen must list just one row, the "echo" shortcut, with no blank row for the empty
        // position 0.
        assertEquals(1, rows.getChildCount());
        assertEquals("echo", ((EditText) rows.getChildAt(0).findViewById(R.id.etSettingsCustomCommand)).getText().toString());
    }
}
