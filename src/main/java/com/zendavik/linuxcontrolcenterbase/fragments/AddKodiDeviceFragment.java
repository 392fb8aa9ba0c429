/*
 * Lets the user enter or edit the connection to a Kodi device and tests it before storing it. When
 * arguments are present, it edits the KodiDevice passed under EXTRA_DEVICE. Otherwise it starts a
 * new device with the shortened local IP, port 80 and empty credentials. The form is filled from
 * that device. Connect copies the fields back into the device and posts a JSON-RPC test call to
 * it. Only a successful reply saves the device, stores its id and opens the remote control.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.HttpPostRequestAsyncTask;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.LanDevicePickerDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.FetchNetworkDeviceListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.ResponseInterface;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.KodiDevice;
import com.zendavik.linuxcontrolcenterbase.models.NetworkInfoModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

public class AddKodiDeviceFragment extends SuperFragment implements View.OnClickListener, FetchNetworkDeviceListener {

    /**
     * The device being added or edited. initDevice sets it, initViews and connect() read it, and
     * the success callback saves this same object.
     */
    KodiDevice device;
    EditText etIpAddress, etPort, etUser, etPassword, etName;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_add_kodi_device, container, false);

        // The arguments only choose which screen is tracked and which title is shown. initDevice
        // repeats the same add/edit split to pick the device.
        Bundle extras = getArguments();
        if (extras == null) {
            TrackerManager.trackScreen(getActivity(), "screen-add-kodi-device");
            ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.add_device));
        } else {
            TrackerManager.trackScreen(getActivity(), "screen-edit-device");
            ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.edit_device));
        }

        // initDevice must run first, because initViews reads every field from device.
        initDevice(getActivity());
        initViews(v);

        return v;
    }

    private void initDevice(Activity activity) {
        Bundle extras = getArguments();
        if (extras != null) { // Edit Device
            device = (KodiDevice) extras.getSerializable("EXTRA_DEVICE");
        } else { // Add Device

            // A new device starts with the value from Utils.getShortedIpAddress, port 80 and empty
            // user and password. Its name is whatever a new KodiDevice holds.
            String ip = Utils.getShortedIpAddress(activity);

            device = new KodiDevice();

            KodiDevice.DeviceConnection connection = device.getConnection();
            connection.setIp(ip);
            connection.setPort(80);
            connection.setPassword("");
            connection.setUser("");
        }
    }

    private void initViews(View v) {
        v.findViewById(R.id.btnAddKodiDeviceConnect).setOnClickListener(this);
        v.findViewById(R.id.btnAddKodiDeviceDeviceList).setOnClickListener(this);

        etName = (EditText) v.findViewById(R.id.etAddKodiDeviceName);
        etName.setText(device.getName());

        etIpAddress = (EditText) v.findViewById(R.id.etAddKodiDeviceIp);
        etIpAddress.setText(device.getConnection().getIp());

        etPort = (EditText) v.findViewById(R.id.etAddKodiDevicePort);
        etPort.setText(String.valueOf(device.getConnection().getPort()));

        etUser = (EditText) v.findViewById(R.id.etAddKodiDeviceUser);
        etUser.setText(device.getConnection().getUser());

        etPassword = (EditText) v.findViewById(R.id.etAddKodiDevicePassword);
        etPassword.setText(device.getConnection().getPassword());
    }

    private void connect() {

        boolean cancelConnection = false;

        // Both checks run before deciding, so an empty IP and an empty port are flagged together.
        // Name, user and password may be empty.
        if ("".equals(etIpAddress.getText().toString())) {
            etIpAddress.setError("empty");
            cancelConnection = true;
        }
        if ("".equals(etPort.getText().toString())) {
            etPort.setError("empty");
            cancelConnection = true;
        }

        if (!cancelConnection) {

            device.setName(etName.getText().toString());
            String user = etUser.getText().toString();
            String ip = etIpAddress.getText().toString();
            String password = etPassword.getText().toString();
            // 80 is kept when the port text is not an int, for example "80a" or "99999999999",
            // which is beyond int range. The parse failure is only printed.
            int port = 80;
            try {
                port = Integer.parseInt(etPort.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The in-memory device takes the typed values before the test call, so it holds them
            // even if the call fails. It is only persisted in onSuccess.
            KodiDevice.DeviceConnection connection = device.getConnection();
            connection.setIp(ip);
            connection.setPort(port);
            connection.setUser(user);
            connection.setPassword(password);

            String url = "http://" + ip + ":" + port + "/jsonrpc";
            String methodTest = "Input.Left";
            HttpPostRequestAsyncTask asyncTask = new HttpPostRequestAsyncTask(user, password, null, new ResponseInterface() {

                @Override
                public void onSuccess(String result) {
                    DeviceManager.saveKodiDevice(getActivity(), device); // save connection credentials
                    DeviceManager.saveKodiDeviceId(getActivity(), device.getId());  // mark for automatic reconnect

                    FragmentManagerPro.startKodiRemoteControlFragment(getActivity());
                }

                @Override
                public void onError(int errorCode) {
                    try {
                        // Code 1 shows the webserver-unreachable message, code 2 the closed-port
                        // message, and any other code the generic connection failure.
                        if (errorCode == 1) {
                            Toast.makeText(getActivity(), getString(R.string.error_kodi_webserver_not_reachable), Toast.LENGTH_SHORT).show();
                        } else if (errorCode == 2) {
                            Toast.makeText(getActivity(), getString(R.string.error_kodi_port_closed), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.error_connection_fail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) { // getString(R.string.) could fail if the fragment is not attached
                        e.printStackTrace();
                    }
                }
            });
            // The task is added to the asyncTasks list inherited from SuperFragment before it
            // starts. execute receives the URL first, then the method name.
            asyncTasks.add(asyncTask);
            asyncTask.execute(url, methodTest);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddKodiDeviceConnect) {
            connect();
        } else if (v.getId() == R.id.btnAddKodiDeviceDeviceList) {
            LanDevicePickerDialogFragment fragment = LanDevicePickerDialogFragment.newInstance();
            fragment.show(getChildFragmentManager(), LanDevicePickerDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void onFetched(NetworkInfoModel networkInfo) {
        etIpAddress.setText(networkInfo.getIp());
        // The IP is always overwritten. A name the user already typed is kept, and only an empty
        // name field takes the fetched name.
        if ("".equals(etName.getText().toString())) {
            etName.setText(networkInfo.getName());
        }
    }
}
