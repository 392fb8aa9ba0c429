package com.zendavik.linuxcontrolcenterbase.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.TelevisionModel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TelevisionFragment extends RemoteControlFragment {

	// IR
	Object irdaService;
	Method irWrite;

	// kit kat
	ConsumerIrManager mCIR;

	public TelevisionFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TrackerManager.trackScreen(getActivity(), "screen-television-remotecontrol");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public int getNumColumns() {
		TelevisionModel device = DeviceManager.getCurrentTelevisionDevice(getActivity());
		return device.getColumns();
	}

	@Override
	public ArrayList<CommandButtonModel> getShortcuts() {
		TelevisionModel device = DeviceManager.getCurrentTelevisionDevice(getActivity());
		return device.getButtons();
	}

	@Override
	public void saveShortcuts(ArrayList<CommandButtonModel> shortcuts) {
		TelevisionModel device = DeviceManager.getCurrentTelevisionDevice(getActivity());
		device.setButtons(shortcuts);
		DeviceManager.saveTelevisionDevice(getActivity(), device);
	}

	@Override
	public void onShortcutClicked(CommandButtonModel shortcut) {
		irSend(hex2dec(shortcut.getCode()));
	}

	@Override
	public void onCustomRegulatorChanged(int progress, int id) {

	}

	@Override
	public boolean isSoundControlEnabled() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ConsumerIrManager exists from API 19. Older devices are reached through the "irda"
		// system service by reflection.
		if (Build.VERSION.SDK_INT >= 19) {
			irInit4KitKat();
		} else {
			irInit4JellyBean();
		}
	}

	@TargetApi(19)
	public void irInit4KitKat() {
		mCIR = (ConsumerIrManager) getActivity().getSystemService(Context.CONSUMER_IR_SERVICE);
	}

	public void irInit4JellyBean() {
		// This is null on devices without the service. irWrite then stays null and every send
		// fails in irSend4JellyBean.
		irdaService = getActivity().getSystemService("irda"); // $NON-NLS-1$
		if (irdaService != null) {
			Class irdaClass = irdaService.getClass();
			Class[] paramTypes = { String.class };
			try {
				irWrite = irdaClass.getMethod("write_irsend", paramTypes); // $NON-NLS-1$
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void irSend(String data) {
		if (Build.VERSION.SDK_INT >= 19) {
			irSend4Kitkat(data);
		} else {
			irSend4JellyBean(data);
		}
	}

	@TargetApi(19)
	private void irSend4Kitkat(String data) {
		if (data != null) {
			// data is "frequency,value,value,...". The first entry is the carrier frequency passed
			// to transmit and the rest is the pattern. split drops trailing empty strings, so the
			// trailing comma from hex2dec adds no empty entry. The values are carrier cycles, and
			// transmit takes microseconds, so each is scaled by the carrier period.
			String[] values = data.split(",");
			int[] pattern = new int[values.length - 1];
			for (int i = 0; i < pattern.length; i++) {
				pattern[i] = (int) (Integer.parseInt(values[i + 1]) * 1000000L / Integer.parseInt(values[0]));
			}
			try {
				// A device without the IR service leaves mCIR null, and one without an emitter makes
				// transmit throw; both land in this catch and show the toast.
				mCIR.transmit(Integer.parseInt(values[0]), pattern);
			} catch (Exception exception) {
				exception.printStackTrace();
				Toast.makeText(getActivity(), "Failed to send command.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void irSend4JellyBean(String data) {
		if (data != null) {
			try {
				// A null irWrite makes invoke throw NullPointerException, which lands in this
				// catch and shows the toast.
				irWrite.invoke(irdaService, data);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Failed to send command.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Turns space-separated hex words into the comma list irSend expects. Words 1, 3 and 4 are
	 * dropped, word 2 gives the frequency, and the rest become decimal. Null gives null, and fewer
	 * than four words throws IndexOutOfBoundsException.
	 */
	protected String hex2dec(String irData) {
		if (irData == null) {
			return null;
		}
		List<String> list = new ArrayList<String>(Arrays.asList(irData.split(" ")));
		list.remove(0);
		int frequency = Integer.parseInt(list.remove(0), 16);
		list.remove(0);
		list.remove(0);
		for (int i = 0; i < list.size(); i++) {
			list.set(i, Integer.toString(Integer.parseInt(list.get(i), 16)));
		}
		// Example: frequency word 006D (109) gives 1000000 / (109 * 0.241246) = 38028 after
		// truncation. This value goes first in the list.
		list.add(0, Integer.toString((int) (1000000 / (frequency * 0.241246))));
		String result = "";
		for (String value : list) {
			result += value + ",";
		}
		return result;
	}

}
