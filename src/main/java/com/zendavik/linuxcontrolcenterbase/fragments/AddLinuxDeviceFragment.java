/*
 * Lets the user enter or edit an SSH-based Linux device: name, IP, port, user, password or key
 * file with passphrase, MAC address, and distribution type and version. Arguments carrying
 * EXTRA_DEVICE mean that Device is edited. Otherwise a new Device starts with the shortened local
 * IP, port 22 and empty credentials. The spinners write the chosen distribution and its
 * environment export into the device as they change, and the radio buttons switch between password
 * and key login. A picked key file's path is stored when the file picker returns. Connect
 * validates the form, copies it into the device, saves it and starts a connection task. On success
 * the task opens the remote control; on failure the IP field is marked.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.OsTypeAdapter;
import com.zendavik.linuxcontrolcenterbase.adapter.OsVersionAdapter;
import com.zendavik.linuxcontrolcenterbase.asynctasks.ConnectAdvancedDeviceAsyncTask;
import com.zendavik.linuxcontrolcenterbase.constants.CommandConstants;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.LanDevicePickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.ConnectDeviceListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.FetchNetworkDeviceListener;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.DistroManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.manager.MacAddressManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.NetworkInfoModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.io.File;

public class AddLinuxDeviceFragment extends SuperFragment implements View.OnClickListener, FetchNetworkDeviceListener {

    /**
     * Request code for the key file picker. onActivityResult matches it to take the chosen file.
     */
    private static final int REQ_SSH_KEY_FILE = 0;

    Device device;
    EditText etName, etIpAddress, etPort, etUser, etPassword, etPassphrase, etMac;
    Button btnLoadKeyFromFile, btnLoadKeyAsText;

    Spinner spOsType, spOsVersion;
    /**
     * The root view is kept so the failure Snackbar in connect() can be attached to it.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_add_advanced_device, container, false);

        Bundle extras = getArguments();
        if (extras == null) {
            TrackerManager.trackScreen(getActivity(), "screen-add-advanced-device");
            ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.add_device));
        } else {
            TrackerManager.trackScreen(getActivity(), "screen-edit-device");
            ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.edit_device));
        }

        // Only the device-list and connect buttons are wired here. The two key buttons get this
        // listener in initCredentialsView.
        int[] CLICKABLES = new int[]{R.id.btnAddDeviceDeviceList, R.id.btnConnect};
        for (int id : CLICKABLES) {
            view.findViewById(id).setOnClickListener(this);
        }

        // initDevice must come first, because the spinner, connection and credential setups all
        // read device.
        initDevice(getActivity());
        initOsSpinner(view);
        initConnectionView(view);
        initCredentialsView(view);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_SSH_KEY_FILE:
                    // Only RESULT_OK results reach this point, so a cancelled picker leaves the
                    // key unchanged.
                    Uri sshKeyFile = data.getData();   // uri has to be converted to a real file path

                    try {
                        File sshKeyFileRealPath = Utils.getFile(getActivity(), sshKeyFile);
                        // If Utils.getFile returns null, the key path becomes an empty string. If
                        // it throws, the previous key path stays and the stack trace is printed.
                        device.getConnection().setSshKey(sshKeyFileRealPath == null ? "" : sshKeyFileRealPath.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnAddDeviceLoadKey) {
            startKeyPicker();
        } else if (id == R.id.btnConnect) {
            connect();
        } else if (id == R.id.btnAddDevicePasteKey) {
            // pasting a key as text does nothing yet
        } else if (id == R.id.btnAddDeviceDeviceList) {
            LanDevicePickerDialogFragment fragment = LanDevicePickerDialogFragment.newInstance();
            fragment.show(getChildFragmentManager(), LanDevicePickerDialogFragment.class.getSimpleName());
        }
    }

    private void connect() {

        boolean cancelConnection = false;

        // All three checks run before deciding, so every empty required field is flagged at once.
        // Name, password, passphrase and MAC may be empty.
        if (etIpAddress.getText().toString().isEmpty()) {
            etIpAddress.setError(getString(R.string.error_empty));
            cancelConnection = true;
        }
        if (etUser.getText().toString().isEmpty()) {
            etUser.setError(getString(R.string.error_empty));
            cancelConnection = true;
        }
        if (etPort.getText().toString().isEmpty()) {
            etPort.setError(getString(R.string.error_empty));
            cancelConnection = true;
        }

        if (!cancelConnection) {

            device.setDisplayName(etName.getText().toString());
            String user = etUser.getText().toString();
            String ip = etIpAddress.getText().toString();
            String password = etPassword.getText().toString();
            String sshKeyPassphrase = etPassphrase.getText().toString();
            String mac = etMac.getText().toString();
            // 22 is kept when the port text does not parse as an int, for example "22x" or a
            // number beyond int range.
            int port = 22;
            try {
                port = Integer.parseInt(etPort.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The key path is not set here. onActivityResult sets it on the device directly, and
            // enablePasswordSection clears it.
            Device.DeviceConnection connection = device.getConnection();
            connection.setIp(ip);
            connection.setPort(port);
            connection.setUser(user);
            connection.setPassword(password);
            connection.setSshKeyPassphrase(sshKeyPassphrase);
            connection.setMac(mac);

            // The device is stored before the task starts, and the task receives only
            // device.getId(). A failed connection therefore still leaves the entered data saved.
            DeviceManager.saveDevice(getActivity(), device);

            ConnectAdvancedDeviceAsyncTask connectAdvancedDeviceAsyncTask = new ConnectAdvancedDeviceAsyncTask(getActivity(), getChildFragmentManager(), device.getId(), new ConnectDeviceListener() {

                @Override
                public void onSuccess() {
                    // Before switching to the remote control, this tracks the names DistroManager
                    // gives for the stored distro type and version.
                    TrackerManager.trackDistroAction(getActivity(), DistroManager.getDistroNameById(device.getDistroType()), DistroManager.getDistroVersionNameById(device.getDistroType(), device.getDistroVersion()));
                    FragmentManagerPro.startLinuxRemoteControlFragment(getActivity());
                }

                private static final String ERROR_NO_ADRESS = "No address associated with hostname";
                private static final String ERROR_UNREACHABLE = "EHOSTUNREACH";
                private static final String ERROR_SOCKET = "Socket is not established";

                @Override
                public void onFail(String error) {
                    // The raw error text is always shown. The checks below add a field error based
                    // on substrings of it.
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();

                    // The checks are independent. If the text contains more than one marker, the
                    // last matching setError replaces the earlier one on the IP field.
                    if (error.contains(ERROR_NO_ADRESS)) {
                        etIpAddress.setError(getString(R.string.error_invalid_ip_address));
                    }
                    if (error.contains(ERROR_UNREACHABLE)) {
                        etIpAddress.setError(getString(R.string.error_host_not_reachable));
                    }
                    if (error.contains(ERROR_SOCKET)) {
                        etIpAddress.setError(getString(R.string.error_cannot_connect_to_socket));
                    }

                    Snackbar snackbar = Snackbar
                            .make(view, R.string.add_linux_device_advice, Snackbar.LENGTH_LONG)
                            .setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The action opens the simple-device screen with TYPE_WINDOWS,
                                    // but only while getActivity() is non-null.
                                    if (getActivity() != null) {
                                        FragmentManagerPro.startAddSimpleDeviceFragment(getActivity(), DeviceManager.TYPE_WINDOWS);
                                    }
                                }
                            });
                    snackbar.show();

                }
            });
            asyncTasks.add(connectAdvancedDeviceAsyncTask);
            connectAdvancedDeviceAsyncTask.execute();

        }
    }

    private void initDevice(Context context) {
        Bundle extras = getArguments();
        if (extras != null) { // Edit Device
            device = (Device) extras.getSerializable("EXTRA_DEVICE");
        } else { // Add Device

            // A new device takes the value from Utils.getShortedIpAddress, port 22, and empty
            // password, user and passphrase. Distro, MAC and key keep whatever the Device
            // constructor sets.
            String ip = Utils.getShortedIpAddress(context);

            device = new Device(context);

            Device.DeviceConnection connection = device.getConnection();
            connection.setIp(ip);
            connection.setPort(22);
            connection.setPassword("");
            connection.setUser("");
            connection.setSshKeyPassphrase("");
        }
    }

    private void initOsSpinner(View view) {

        final OsTypeAdapter osTypeAdapter = new OsTypeAdapter(getContext());
        spOsType = (Spinner) view.findViewById(R.id.fragment_add_advanced_device_sp_os_type);
        spOsType.setAdapter(osTypeAdapter);
        // The saved distro type is selected before any listener is attached, so this selection
        // does not go through the rebuild in onItemSelected.
        spOsType.setSelection(osTypeAdapter.getSelectedPositionForType(device.getDistroType()));

        // The listener is attached in a posted Runnable, which runs after this method has
        // returned. By then spOsVersion, assigned further down, is set for the listener to use.
        spOsType.post(new Runnable() {
            @Override
            public void run() {
                spOsType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The item id of the chosen row serves as the distro type for which
                        // versions are loaded.
                        OsVersionAdapter osVersionAdapter = new OsVersionAdapter(getContext(), (int) id);
                        // An empty list also drops the previous type's version.
                        spOsVersion.setAdapter(osVersionAdapter);
                        // A type with no versions hides the version spinner.
                        if (osVersionAdapter.getCount() > 0) {
                            spOsVersion.setVisibility(View.VISIBLE);
                        } else {
                            spOsVersion.setVisibility(View.GONE);
                        }
                        // This runs after the new adapter is set, so the version read comes from
                        // the new list.
                        updateDistro();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        OsVersionAdapter osVersionAdapter = new OsVersionAdapter(getContext(), device.getDistroType());
        spOsVersion = (Spinner) view.findViewById(R.id.fragment_add_advanced_device_sp_os_version);

        // When the saved type has no versions, the spinner gets no adapter and is hidden.
        if (osVersionAdapter.getCount() > 0) {
            spOsVersion.setAdapter(osVersionAdapter);
            spOsVersion.setSelection(osVersionAdapter.getSelectedPositionForVersion(device.getDistroVersion()));
        } else {
            spOsVersion.setVisibility(View.GONE);
        }

        spOsVersion.post(new Runnable() {
            @Override
            public void run() {
                spOsVersion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        updateDistro();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        // Writes the spinner state into the device once during setup, so an unedited device is
        // saved with the type and version that are shown.
        updateDistro();
    }

    private void updateDistro() {
        // Item ids, not positions, become the stored distro type and version. They are also passed
        // to CommandConstants.getEnvVariable to build the environment export.
        int osType = (int) spOsType.getSelectedItemId();
        int osVersion = (int) spOsVersion.getSelectedItemId();

        String environmentExport = CommandConstants.getEnvVariable(osType, osVersion);
        device.getGeneral().setEnvironmentExport(environmentExport);
        device.setDistroType(osType);
        device.setDistroVersion(osVersion);

    }

    private void initCredentialsView(View view) {
        Device.DeviceConnection connection = device.getConnection();

        etUser = (EditText) view.findViewById(R.id.etUser);
        etUser.setText(connection.getUser());
        // Clears the empty-field error set by connect() as soon as the user edits the user field.
        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                etUser.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                etUser.setError(null);
            }
        });

        etPassword = (EditText) view.findViewById(R.id.etPassword);
        etPassword.setText(connection.getPassword());

        etPassphrase = (EditText) view.findViewById(R.id.etAddDeviceSshKeyPassphrase);
        etPassphrase.setText(connection.getSshKeyPassphrase());

        btnLoadKeyFromFile = (Button) view.findViewById(R.id.btnAddDeviceLoadKey);
        btnLoadKeyFromFile.setOnClickListener(this);

        btnLoadKeyAsText = (Button) view.findViewById(R.id.btnAddDevicePasteKey);
        btnLoadKeyAsText.setOnClickListener(this);

        RadioButton rbPassword = (RadioButton) view.findViewById(R.id.rbPassword);
        rbPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    enablePasswordSection();
                }
            }
        });

        RadioButton rbSshKey = (RadioButton) view.findViewById(R.id.rbSshKey);
        rbSshKey.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    enableSshKeySection();
                }
            }
        });

        // The listeners are attached above, so checking a button here runs the matching enable
        // method. That sets the initial enabled state of the password and key fields.
        if (device.getConnection().hasShhKey()) {
            rbSshKey.setChecked(true);
        } else {
            rbPassword.setChecked(true);
        }
    }

    private void initConnectionView(View view) {
        Device.DeviceConnection connection = device.getConnection();

        etName = (EditText) view.findViewById(R.id.etName);
        etName.setText(device.getDisplayNameOrEmpty());

        etIpAddress = (EditText) view.findViewById(R.id.etIpAdress);
        etIpAddress.setText(connection.getIp());
        // Puts the cursor after the prefilled IP.
        etIpAddress.setSelection(etIpAddress.getText().length());
        etIpAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                etIpAddress.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                etIpAddress.setError(null);
            }
        });

        etPort = (EditText) view.findViewById(R.id.etPort);
        etPort.setText(String.valueOf(connection.getPort()));

        etMac = (EditText) view.findViewById(R.id.etMac);
        etMac.setText(String.valueOf(connection.getMac()));
    }

    private void startKeyPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is offered through a chooser. If no activity can handle it, a toast asks
        // the user to install a file manager.
        intent.setType("*/*");
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_ssh_key)), REQ_SSH_KEY_FILE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.install_a_file_manager, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Choosing password login clears the stored key path and disables the key buttons and
     * passphrase. The password is left as it is.
     */
    private void enablePasswordSection() {
        device.getConnection().setSshKey("");
        etPassword.setEnabled(true);
        btnLoadKeyAsText.setEnabled(false);
        btnLoadKeyFromFile.setEnabled(false);
        etPassphrase.setEnabled(false);
    }

    /**
     * Choosing key login clears the password in both the device and the field, so after the switch
     * only one credential remains.
     */
    private void enableSshKeySection() {
        device.getConnection().setPassword("");
        etPassword.setText("");
        etPassword.setEnabled(false);
        btnLoadKeyAsText.setEnabled(true);
        btnLoadKeyFromFile.setEnabled(true);
        etPassphrase.setEnabled(true);
    }

    @Override
    public void onFetched(NetworkInfoModel networkInfo) {
        // The IP is always overwritten and the name only when its field is empty. The MAC changes
        // only when MacAddressManager accepts the fetched value, so an invalid one leaves the
        // field as it was.
        etIpAddress.setText(networkInfo.getIp());
        if (etName.getText().toString().isEmpty()) {
            etName.setText(networkInfo.getName());
        }
        if (MacAddressManager.isMacValid(networkInfo.getMac())) {
            etMac.setText(networkInfo.getMac());
        }
    }
}
