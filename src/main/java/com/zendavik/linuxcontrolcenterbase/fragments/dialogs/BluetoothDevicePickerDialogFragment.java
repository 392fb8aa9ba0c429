/*
 * Fills a list with the paired devices of the default Bluetooth adapter. It keeps a
 * BluetoothDeviceModel per row in devices and the row's label in adapter. On API 31 and up without
 * BLUETOOTH_CONNECT, loading first asks for the permission and shows the empty text; a granted
 * answer reloads the list. A row tap maps the position back to devices and hands that model to the
 * parent fragment.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.interfaces.FetchBluetoothDeviceListener;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.BluetoothDeviceModel;

import java.util.ArrayList;

/**
 * Lists the phone's paired Bluetooth devices. The tapped device goes to the parent only if it
 * implements FetchBluetoothDeviceListener, and the dialog closes.
 */
public class BluetoothDevicePickerDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Request code that onRequestPermissionsResult checks to recognise the answer to this dialog's
     * own permission request.
     */
    private static final int REQ_BLUETOOTH_CONNECT = 94;
    // Manifest.permission.BLUETOOTH_CONNECT, needed from API 31 on to read the paired devices.
    private static final String PERMISSION_BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT";

    public static BluetoothDevicePickerDialogFragment newInstance() {
        return new BluetoothDevicePickerDialogFragment();
    }

    /**
     * devices.get(i) is the device shown in row i of adapter.
     */
    ArrayList<BluetoothDeviceModel> devices = new ArrayList<>();
    ArrayAdapter<String> adapter;
    TextView tvEmpty;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TrackerManager.trackScreen(getActivity(), "screen-bluetooth-device-list");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bluetooth_device_picker, container, false);

        ((TextView) rootView.findViewById(R.id.tvDialogTitle)).setText(getString(R.string.simple_bluetooth_devices));
        tvEmpty = (TextView) rootView.findViewById(R.id.tvBluetoothDevicePickerEmpty);

        // Starts with a mutable ArrayList because loadPairedDevices calls clear() and add() on the
        // adapter, which a fixed-size backing list would reject.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView lvDevices = (ListView) rootView.findViewById(R.id.lvBluetoothDevicePicker);
        lvDevices.setAdapter(adapter);
        lvDevices.setOnItemClickListener(this);

        // Runs after adapter and tvEmpty are assigned, because loadPairedDevices uses both.
        loadPairedDevices();

        return rootView;
    }

    private void loadPairedDevices() {
        // Both lists are cleared together, so that indices stay aligned when the method runs again
        // after a granted permission.
        devices.clear();
        adapter.clear();

        // SDK 31 is Android 12. On older versions the check is skipped and the bonded devices are
        // read directly.
        if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(getActivity(), PERMISSION_BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // The list is filled in onRequestPermissionsResult once the user allows it.
            requestPermissions(new String[]{PERMISSION_BLUETOOTH_CONNECT}, REQ_BLUETOOTH_CONNECT);
        } else {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Without a Bluetooth adapter nothing is added and the empty text is shown.
            if (bluetoothAdapter != null) {
                for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                    devices.add(new BluetoothDeviceModel(device.getName(), device.getAddress()));
                    // Each label is the name above the address; a device whose getName() is null
                    // shows the text "null" through string concatenation.
                    adapter.add(device.getName() + "\n" + device.getAddress());
                }
            }
        }

        // Also visible while the permission request is still open, since devices is empty then.
        tvEmpty.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reloads only on a grant for this request; adapter != null guards against a result
        // arriving before onCreateView has built the view. A denial leaves the empty text showing.
        if (requestCode == REQ_BLUETOOTH_CONNECT && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && adapter != null) {
            loadPairedDevices();
        }
    }

    private FetchBluetoothDeviceListener getCallback() {
        // Null when there is no parent or the parent does not implement the listener; the picked
        // device is then dropped.
        return (getParentFragment() == null || !(getParentFragment() instanceof FetchBluetoothDeviceListener)) ? null : (FetchBluetoothDeviceListener) getParentFragment();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getCallback() != null) {
            // position indexes devices directly because rows were added to adapter in the same
            // order.
            getCallback().onFetchedBluetoothDevice(devices.get(position));
        }

        // The dialog closes whether or not a listener received the device.
        dismiss();
    }
}
