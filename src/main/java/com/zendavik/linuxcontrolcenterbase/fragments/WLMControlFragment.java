/*
 * Remote-control screen for the current simple device: its buttons are CommandButtonModel entries
 * stored on the device, and a tap sends the button's code as a text command through
 * SendSimpleCommand. On a fresh creation, a device still holding legacy shortcut lists has them
 * converted into the button list, while a device with no buttons at all gets a shortcut chooser
 * whose result arrives in onSimpleShortcutsSelected. Both paths lay the shortcuts out row by row
 * across the device's column count and then append a fixed block of navigation and media keys
 * below them.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendSimpleCommand;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.WLMShortcutChooserDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.SimpleRemoteShortcutsSelectedListener;
import com.zendavik.linuxcontrolcenterbase.manager.CommandButtonManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceCustomShortcutModel;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceShortcutModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.util.ArrayList;

public class WLMControlFragment extends RemoteControlFragment implements SimpleRemoteShortcutsSelectedListener, View.OnClickListener {

	public WLMControlFragment() {
		// Required empty public constructor
	}

	@Override
	public int getNumColumns() {
		SimpleDeviceModel device = DeviceManager.getCurrentSimpleDevice(getActivity());
		return device.getNumColumns();
	}

	@Override
	public ArrayList<CommandButtonModel> getShortcuts() {
		SimpleDeviceModel device = DeviceManager.getCurrentSimpleDevice(getActivity());
		return device.getShortcutsNew();
	}

	@Override
	public void saveShortcuts(ArrayList<CommandButtonModel> shortcuts) {
		SimpleDeviceModel device = DeviceManager.getCurrentSimpleDevice(getActivity());
		device.setShortcutsNew(shortcuts);
		DeviceManager.saveSimpleDevice(getActivity(), device);
	}

	@Override
	public void onShortcutClicked(CommandButtonModel shortcut) {
		String command = shortcut.getCode();
		new SendSimpleCommand(getActivity(), null, null).execute(new String[] { command });
	}

	@Override
	public void onCustomRegulatorChanged(int progress, int id) {

	}

	@Override
	public boolean isSoundControlEnabled() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TrackerManager.trackScreen(getActivity(), "screen-simple-remotecontrol");
		// Skipped when state is being restored, so conversion and the chooser are considered only
		// on a fresh creation.
		if (savedInstanceState == null) {
			SimpleDeviceModel device = DeviceManager.getCurrentSimpleDevice(getActivity());
			// Legacy lists take priority: if either is non-empty they are converted, and the
			// chooser is offered only when neither legacy nor new shortcuts exist.
			if (device.getShortcuts().size() > 0 || device.getCustomShortcuts().size() > 0) {
				// old shortcuts
				convertToNewShortcuts();
			} else if (device.getShortcutsNew().size() == 0) {
				WLMShortcutChooserDialogFragment fragment = WLMShortcutChooserDialogFragment
						.newInstance(device.getShortcuts());
				fragment.show(getChildFragmentManager(), WLMShortcutChooserDialogFragment.class.getSimpleName());
			}
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
	}

	@Override
	public void onSimpleShortcutsSelected(ArrayList<SimpleDeviceShortcutModel> shortcuts) {
		SimpleDeviceModel device = DeviceManager.getCurrentSimpleDevice(getActivity());

		// x is the column and y the row of the next button; x wraps to 0 and y advances when x
		// reaches the device's column count. With 3 columns and 5 shortcuts the positions are
		// (0,0), (1,0), (2,0), (0,1), (1,1), x ends at 2, and y becomes 2 below.
		int x = 0;
		int y = 0;
		ArrayList<CommandButtonModel> items = device.getShortcutsNew();
		for (SimpleDeviceShortcutModel sdsm : shortcuts) {
			items.add(new CommandButtonModel(x, y,
					Utils.getBase64String(getActivity(), sdsm.getImageRes(getActivity())), null, sdsm.getCommand(),
					sdsm.getDesc()));
			x++;
			if (x == device.getNumColumns()) {
				x = 0;
				y++;
			}
		}
		// A partly filled last row still counts as a row, so the fixed keys start on the next
		// empty row; after a full row x is already 0 and y already points past it.
		if (x != 0) {
			y++;
		}

		addNavigationAndMediaButtons(items, y);

		// The prepared list is only handed to the adapter; the device is saved without it being
		// set back through setShortcutsNew.
		items = CommandButtonManager.prepareButtonsForGridView(items, getNumberColumns(), isInLandscape());
		DeviceManager.saveSimpleDevice(getActivity(), device);
		adapter.updateEntries(items);
	}

	/**
	 * Uses the same layout as onSimpleShortcutsSelected, but legacy shortcuts come first and
	 * custom shortcuts continue on the same x and y, using their stored Base64 image and the
	 * description "Custom command". Both legacy lists are then cleared and the device is saved.
	 */
	private void convertToNewShortcuts() {
		SimpleDeviceModel device = DeviceManager.getCurrentSimpleDevice(getActivity());

		int x = 0;
		int y = 0;
		ArrayList<CommandButtonModel> items = device.getShortcutsNew();
		for (SimpleDeviceShortcutModel sdsm : device.getShortcuts()) {
			items.add(new CommandButtonModel(x, y,
					Utils.getBase64String(getActivity(), sdsm.getImageRes(getActivity())), null, sdsm.getCommand(),
					sdsm.getDesc()));
			x++;
			if (x == device.getNumColumns()) {
				x = 0;
				y++;
			}
		}
		for (SimpleDeviceCustomShortcutModel sdcsm : device.getCustomShortcuts()) {
			items.add(new CommandButtonModel(x, y, sdcsm.getBase64Image(), null, sdcsm.getCommand(), "Custom command"));
			x++;
			if (x == device.getNumColumns()) {
				x = 0;
				y++;
			}
		}
		if (x != 0) {
			y++;
		}

		addNavigationAndMediaButtons(items, y);

		device.getShortcuts().clear();
		device.getCustomShortcuts().clear();
		DeviceManager.saveSimpleDevice(getActivity(), device);
	}

	/**
	 * Appends 14 keys in five rows starting at row y, always at columns 0 to 2 whatever the
	 * device's column count; the last row, previous and next, leaves column 1 empty. y is advanced
	 * only locally, so the caller's row is unchanged.
	 */
	private void addNavigationAndMediaButtons(ArrayList<CommandButtonModel> items, int y) {
		// One colored background is built once and shared by the four arrow keys and the enter
		// key; the other keys pass null.
		String backgroundArrow = Utils.getBase64String(Utils.getBitmapByColor("#ab64c9"));
		items.add(new CommandButtonModel(0, y, Utils.getBase64String(getActivity(), R.drawable.icon_reply), null,
				"key escape", getString(R.string.desc_back)));
		items.add(new CommandButtonModel(1, y, Utils.getBase64String(getActivity(), R.drawable.icon_chevron_up),
				backgroundArrow, "key up", getString(R.string.desc_navigate_up)));
		items.add(new CommandButtonModel(2, y, Utils.getBase64String(getActivity(), R.drawable.icon_home), null,
				"key home", getString(R.string.desc_home)));
		y++;
		items.add(new CommandButtonModel(0, y, Utils.getBase64String(getActivity(), R.drawable.icon_chevron_left),
				backgroundArrow, "key left", getString(R.string.desc_navigate_left)));
		items.add(new CommandButtonModel(1, y, Utils.getBase64String(getActivity(), R.drawable.icon_square_o),
				backgroundArrow, "key return", getString(R.string.desc_enter)));
		items.add(new CommandButtonModel(2, y, Utils.getBase64String(getActivity(), R.drawable.icon_chevron_right),
				backgroundArrow, "key right", getString(R.string.desc_navigate_right)));
		y++;
		items.add(new CommandButtonModel(0, y,
				Utils.getBase64String(getActivity(), R.drawable.icon_chevron_left_double), null, "key pagedown",
				getString(R.string.desc_navigate_left)));
		items.add(new CommandButtonModel(1, y, Utils.getBase64String(getActivity(), R.drawable.icon_chevron_down),
				backgroundArrow, "key down", getString(R.string.desc_navigate_down)));
		items.add(new CommandButtonModel(2, y,
				Utils.getBase64String(getActivity(), R.drawable.icon_chevron_right_double), null, "key pageup",
				getString(R.string.desc_navigate_right)));
		y++;
		items.add(new CommandButtonModel(0, y, Utils.getBase64String(getActivity(), R.drawable.pause), null,
				"media pause", getString(R.string.desc_media_pause)));
		items.add(new CommandButtonModel(1, y, Utils.getBase64String(getActivity(), R.drawable.play), null,
				"media play", getString(R.string.desc_media_play)));
		items.add(new CommandButtonModel(2, y, Utils.getBase64String(getActivity(), R.drawable.stop), null,
				"media stop", getString(R.string.desc_media_stop)));
		y++;
		items.add(new CommandButtonModel(0, y, Utils.getBase64String(getActivity(), R.drawable.prev), null,
				"media previous", getString(R.string.desc_media_prev)));
		items.add(new CommandButtonModel(2, y, Utils.getBase64String(getActivity(), R.drawable.next), null,
				"media next", getString(R.string.desc_media_next)));
	}
}
