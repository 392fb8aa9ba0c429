/*
 * Builds a form for adding or editing a remote-control device that is reached either over Wi-Fi
 * (IP and port) or over Bluetooth (MAC), and both need a passcode. onCreateView picks or creates
 * the SimpleDeviceModel, and initViews copies it into the edit fields. The spinner, the QR scan
 * result and the picker callbacks switch the connection type and fill the fields. connect() reads
 * the fields back into the shared model, validates them and saves the model through DeviceManager.
 * Wi-Fi devices open the remote control at once, while Bluetooth devices open it only after an
 * asynchronous connection attempt succeeds.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.QrCodeScanActivity;
import com.zendavik.linuxcontrolcenterbase.asynctasks.ConnectSimpleBluetoothDeviceAsyncTask;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.BluetoothDevicePickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.LanDevicePickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.ConnectDeviceListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.FetchBluetoothDeviceListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.FetchNetworkDeviceListener;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.manager.MacAddressManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.BluetoothDeviceModel;
import com.zendavik.linuxcontrolcenterbase.models.NetworkInfoModel;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

public class AddSimpleDeviceFragment extends SuperFragment implements View.OnClickListener, FetchNetworkDeviceListener, FetchBluetoothDeviceListener {

    /**
     * Request codes that let onActivityResult tell the Bluetooth-enable result apart from the QR
     * scanner result.
     */
    private static final int REQ_ENABLE_BT = 12;
    private static final int REQ_QR_CODE = 13;
    /**
     * Model edited by the whole form: set in onCreateView, then read or written by initViews,
     * connect, the picker callbacks and the QR result handler.
     */
    SimpleDeviceModel device;
    EditText etName, etIp, etPort, etPasscode, etBluetoothMac;
    Spinner spDeviceType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_simple_device, container, false);

        Bundle extras = getArguments();
        if (extras != null) {
            // A "type" argument marks a new device. When it is missing, the default -1 selects
            // edit mode, which expects the existing device under "EXTRA_DEVICE".
            int remoteDeviceType = extras.getInt("type", -1);
            if (remoteDeviceType != -1) {
                TrackerManager.trackScreen(getActivity(), "screen-add-simple-device");
                ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.add_device));
                device = new SimpleDeviceModel(remoteDeviceType);
                SimpleDeviceModel.SimpleDeviceConnection connection = device.getConnection();
                // New devices start as Wi-Fi with a prefilled IP and port 5555, which the user can
                // overwrite.
                connection.setType(SimpleDeviceModel.SimpleDeviceConnection.TYPE_LAN);
                connection.setIp(Utils.getShortedIpAddress(getActivity()));
                connection.setPort(5555);
            } else {
                TrackerManager.trackScreen(getActivity(), "screen-edit-device");
                ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.edit_device));
                device = (SimpleDeviceModel) extras.getSerializable("EXTRA_DEVICE");
            }
        }

        initViews(view);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                startBluetoothDevicePicker();
            }
        } else if (requestCode == REQ_QR_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanner returns JSON, and Gson maps its keys onto the QRCodeInfo fields.
                // Keys that are absent stay null, so the matching fields get null text. Any parse
                // error is caught and printed, leaving the form as it was.
                String result = data.getStringExtra("result");
                try {
                    QRCodeInfo qrCodeInfo = new Gson().fromJson(result, QRCodeInfo.class);

                    etName.setText(qrCodeInfo.getName());
                    etIp.setText(qrCodeInfo.getIp());
                    etPasscode.setText(qrCodeInfo.getPasscode());
                    etPort.setText(qrCodeInfo.getPort());
                    etBluetoothMac.setText(qrCodeInfo.getBluetoothMac());

                    // The presence of an IP decides the type. A payload with only name, passcode
                    // and bluetoothMac takes the Bluetooth branch, which also shows the enable
                    // prompt or the picker. Either way, connect() then runs immediately with the
                    // filled fields.
                    if (qrCodeInfo.getIp() != null) {
                        showWifiInput();
                        device.getConnection().setType(SimpleDeviceModel.SimpleDeviceConnection.TYPE_LAN);
                    } else {
                        showBluetoothInput();
                        device.getConnection().setType(SimpleDeviceModel.SimpleDeviceConnection.TYPE_BLUETOOTH);
                    }

                    connect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initViews(View view) {
        // Each of these buttons is routed through onClick below.
        final int CLICKABLES[] = {R.id.btnAddSimpleDeviceConnect, R.id.btnAddSimpleDeviceDeviceList, R.id.btnAddSimpleDeviceBluetoothDeviceList, R.id.btnAddSimpleDeviceScanQRCode, R.id.btnAddSimpleDeviceDownloadServer};
        for (int clickable : CLICKABLES) {
            view.findViewById(clickable).setOnClickListener(this);
        }

        SimpleDeviceModel.SimpleDeviceConnection connection = device.getConnection();

        etName = (EditText) view.findViewById(R.id.etAddSimpleDeviceName);
        etName.setText(device.getDisplayNameOrEmpty());
        etIp = (EditText) view.findViewById(R.id.etAddSimpleDeviceIp);
        etIp.setText(connection.getIp());
        etPort = (EditText) view.findViewById(R.id.etAddSimpleDevicePort);
        // The port is an int in the model, so it is shown as text here and connect() parses it
        // back.
        etPort.setText(String.valueOf(connection.getPort()));
        etBluetoothMac = (EditText) view.findViewById(R.id.etAddSimpleDeviceBluetoothMac);
        etBluetoothMac.setText(connection.getBluetoothMac());
        etPasscode = (EditText) view.findViewById(R.id.etAddSimpleDevicePasscode);
        etPasscode.setText(connection.getPasscode());

        spDeviceType = (Spinner) view.findViewById(R.id.spAddSimpleDeviceType);
        ArrayAdapter<CharSequence> spDeviceTypeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.connectiontypes, android.R.layout.simple_spinner_item);
        spDeviceTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDeviceType.setAdapter(spDeviceTypeAdapter);
        // The stored type picks the position, so the first selection callback keeps it.
        spDeviceType.setSelection(connection.getType());
        // Runs on every selection, including the initial one, so a stored Bluetooth type opens the
        // enable prompt or the picker as soon as the form appears. Position 0 means Wi-Fi and any
        // other position means Bluetooth.
        spDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    showWifiInput();
                    device.getConnection().setType(SimpleDeviceModel.SimpleDeviceConnection.TYPE_LAN);
                } else {
                    showBluetoothInput();
                    device.getConnection().setType(SimpleDeviceModel.SimpleDeviceConnection.TYPE_BLUETOOTH);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void showWifiInput() {
        // getView() is null until onCreateView has returned and after the view is destroyed. In
        // that case only the visibility change is skipped.
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.llAddSimpleDeviceBluetooth).setVisibility(View.GONE);
            view.findViewById(R.id.llAddSimpleDeviceWifi).setVisibility(View.VISIBLE);
        }
    }

    private void showBluetoothInput() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.llAddSimpleDeviceBluetooth).setVisibility(View.VISIBLE);
            view.findViewById(R.id.llAddSimpleDeviceWifi).setVisibility(View.GONE);
        }

        // A null default adapter means the phone has no Bluetooth, so nothing more happens. If
        // Bluetooth is disabled, the system enable dialog is shown, and onActivityResult opens the
        // picker only when the user agrees.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQ_ENABLE_BT);
            } else {
                startBluetoothDevicePicker();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnAddSimpleDeviceDownloadServer) {
            Intent browserIntent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://downloads.example/remotecontrolserver/RemoteControlServer.zip"));
            startActivity(browserIntent);
        } else if (view.getId() == R.id.btnAddSimpleDeviceScanQRCode) {
            Intent i = new Intent(getActivity(), QrCodeScanActivity.class);
            startActivityForResult(i, REQ_QR_CODE);
        } else if (view.getId() == R.id.btnAddSimpleDeviceConnect) {
            connect();
        } else if (view.getId() == R.id.btnAddSimpleDeviceDeviceList) {
            FragmentManager fm = getChildFragmentManager();
            LanDevicePickerDialogFragment devicePickerDialogFragment = LanDevicePickerDialogFragment.newInstance();
            devicePickerDialogFragment.show(fm, LanDevicePickerDialogFragment.class.getSimpleName());
        } else if (view.getId() == R.id.btnAddSimpleDeviceBluetoothDeviceList) {
            startBluetoothDevicePicker();
        }
    }

    private void startBluetoothDevicePicker() {
        // Posting to the main looper defers adding the dialog to a later main-thread pass.
        // commitAllowingStateLoss lets the dialog be added even when this is reached from
        // onActivityResult after the fragment's state was saved, where commit() would throw.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BluetoothDevicePickerDialogFragment devicePickerDialogFragment = BluetoothDevicePickerDialogFragment.newInstance();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(devicePickerDialogFragment, BluetoothDevicePickerDialogFragment.class.getSimpleName());
                transaction.commitAllowingStateLoss();
            }
        };
        mainHandler.post(myRunnable);
    }

    private void connect() {
        String displayName = etName.getText().toString();
        String passcode = etPasscode.getText().toString();
        boolean isValid = true;

        // isValid collects every failure, so each invalid field shows its error in the same pass
        // instead of the check stopping at the first one.
        if ("".equals(passcode)) {
            etPasscode.setError(getString(R.string.not_valid));
            isValid = false;
        }

        // The passcode and name are written into the model before validation finishes. The model
        // only reaches storage if isValid stays true.
        SimpleDeviceModel.SimpleDeviceConnection connection = device.getConnection();
        connection.setPasscode(passcode);
        device.setDisplayName(displayName);

        // Connection type 0 is Wi-Fi, 1 is Bluetooth
        int type = device.getConnection().getType();

        if (type == SimpleDeviceModel.SimpleDeviceConnection.TYPE_LAN) {
            String ip = etIp.getText().toString();
            String port = etPort.getText().toString();
            int portNumber = 0;

            // A non-numeric port such as "abc", or empty text, marks an error and leaves
            // portNumber at 0. That 0 is still written to the model, but nothing is saved.
            try {
                portNumber = Integer.parseInt(port);
            } catch (NumberFormatException nfe) {
                etPort.setError(getString(R.string.not_a_valid_number));
                isValid = false;
            }

            connection.setIp(ip);
            connection.setPort(portNumber);

            // Wi-Fi devices are stored with their id and the remote control is opened without any
            // connection test here.
            if (isValid) {
                DeviceManager.saveSimpleDevice(getContext(), device);
                DeviceManager.saveSimpleDeviceId(getContext(), device.getId());
                FragmentManagerPro.startSimpleRemoteControlFragment(getActivity());
            }
        } else if (type == SimpleDeviceModel.SimpleDeviceConnection.TYPE_BLUETOOTH) {
            String mac = etBluetoothMac.getText().toString();

            // MacAddressManager decides which formats are accepted. A rejected MAC is still copied
            // into the model, but nothing is saved or connected.
            if (!MacAddressManager.isMacValid(mac)) {
                etBluetoothMac.setError(getString(R.string.not_valid));
                isValid = false;
            }

            connection.setBluetoothMac(mac);

            if (isValid) {
                connectViaBluetooth(getContext());
            }
        }
    }

    private void connectViaBluetooth(final Context context) {
        // The device and its id are stored before the connection attempt, so they stay saved even
        // when the attempt fails.
        DeviceManager.saveSimpleDevice(context, device);
        DeviceManager.saveSimpleDeviceId(context, device.getId());
        ConnectSimpleBluetoothDeviceAsyncTask connectTask = new ConnectSimpleBluetoothDeviceAsyncTask(context, new ConnectDeviceListener() {
            @Override
            public void onSuccess() {
                FragmentManagerPro.startSimpleRemoteControlFragment(getActivity());
            }

            @Override
            public void onFail(String error) {
                try {
                    // The callback can arrive after the fragment has left its activity, when
                    // getActivity() may be null. The toast call is therefore wrapped, and any
                    // exception is only printed.
                    Toast.makeText(getActivity(), R.string.error_connection_fail, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Kept in the asyncTasks list inherited from SuperFragment before being started.
        asyncTasks.add(connectTask);
        connectTask.execute();
    }

    @Override
    public void onFetched(NetworkInfoModel networkInfoModel) {
        etIp.setText(networkInfoModel.getIp());
        if ("".equals(etName.getText().toString())) {
            etName.setText(networkInfoModel.getName());
        }
        device.getConnection().setMac(networkInfoModel.getMac());
    }

    @Override
    public void onFetchedBluetoothDevice(BluetoothDeviceModel bluetoothDevice) {
        etBluetoothMac.setText(bluetoothDevice.getMac());
        if ("".equals(etName.getText().toString())) {
            etName.setText(bluetoothDevice.getName());
        }
    }

    /**
     * Target type for Gson when parsing the scanned JSON. The port is kept as a String so it can
     * be put straight into the port field without conversion.
     */
    public class QRCodeInfo {
        String name;
        String ip;
        String port;
        String passcode;
        String bluetoothMac;

        public String getName() {
            return name;
        }

        public String getIp() {
            return ip;
        }

        public String getPort() {
            return port;
        }

        public String getPasscode() {
            return passcode;
        }

        public String getBluetoothMac() {
            return bluetoothMac;
        }
    }
}
