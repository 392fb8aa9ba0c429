/*
 * Builds a form that creates or edits a WakeDeviceModel holding a MAC address and a display name.
 * initDevice takes the device from the "EXTRA_DEVICE" argument or makes a new one, and initViews
 * copies it into the two fields. A LAN device picker can fill those fields. save() checks the MAC,
 * writes both fields into the model, stores it through DeviceManager and opens the device list.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.LanDevicePickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.FetchNetworkDeviceListener;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.manager.MacAddressManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.NetworkInfoModel;
import com.zendavik.linuxcontrolcenterbase.models.WakeDeviceModel;

public class AddWakeDeviceFragment extends SuperFragment implements View.OnClickListener, FetchNetworkDeviceListener {

    /**
     * Shared by initViews, save and onFetched. onCreateView calls initDevice before initViews, so
     * the model exists before the fields read from it.
     */
    WakeDeviceModel device;
    EditText etAddress, etName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_wake_device, container, false);

        TrackerManager.trackScreen(getActivity(), "screen-add-wake-device");
        ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.add_wol_device));

        initDevice();
        initViews(view);

        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnAddWakeDeviceSave) {
            save();
        } else if (id == R.id.btnAddWakeDeviceDeviceList) {
            FragmentManager fm = getChildFragmentManager();
            LanDevicePickerDialogFragment devicePickerDialogFragment = LanDevicePickerDialogFragment.newInstance();
            // Opens the network device picker as a child dialog of this fragment.
            devicePickerDialogFragment.show(fm, LanDevicePickerDialogFragment.class.getCanonicalName());
        }
    }

    private void initDevice() {
        // Edit the passed device if arguments are given, otherwise create a new one
        Bundle extras = getArguments();
        if (extras != null) {
            device = (WakeDeviceModel) extras.getSerializable("EXTRA_DEVICE");
        } else {
            device = new WakeDeviceModel();
        }
    }

    private void initViews(View view) {
        etAddress = (EditText) view.findViewById(R.id.etAddWakeDeviceAdresse);
        etAddress.setText(device.getMac());
        etName = (EditText) view.findViewById(R.id.etAddWakeDeviceName);
        etName.setText(device.getDisplayName());

        ImageButton btnNetworkDeviceList = (ImageButton) view.findViewById(R.id.btnAddWakeDeviceDeviceList);
        btnNetworkDeviceList.setOnClickListener(this);

        Button btnSave = (Button) view.findViewById(R.id.btnAddWakeDeviceSave);
        btnSave.setOnClickListener(this);
    }

    private void save() {
        // Only the MAC is checked, so an empty name is accepted. When the MAC fails, the model is
        // left unchanged and the form stays open showing the error.
        boolean isValid = true;
        String mac = etAddress.getText().toString();
        if (!MacAddressManager.isMacValid(mac)) {
            etAddress.setError(getString(R.string.not_valid));
            isValid = false;
        }

        if (isValid) {
            String displayName = etName.getText().toString();

            device.setDisplayName(displayName);
            device.setMac(mac);

            // After the model is stored, the device list is opened in place of this form.
            DeviceManager.saveWakeDevice(getActivity(), device);
            FragmentManagerPro.startDevicelistFragment(getActivity());
        }
    }

    @Override
    public void onFetched(NetworkInfoModel networkInfoModel) {
        etAddress.setText(networkInfoModel.getMac());
        if ("".equals(etName.getText().toString())) {
            etName.setText(networkInfoModel.getName());
        }
    }
}
