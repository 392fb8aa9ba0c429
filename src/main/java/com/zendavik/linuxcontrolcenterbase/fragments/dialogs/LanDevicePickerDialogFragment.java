/*
 * Lists LAN devices and lets the user pick one for the parent fragment. The list starts with a
 * copy of the entries already in LanDeviceCollection. Each time the view is created, a
 * ScanNetworkForDevicesAsync starts; its listener appends each found device to the adapter and
 * turns the refresh spinner off when the scan finishes. Pull-to-refresh starts a new scan, and
 * onPause cancels any scan still held. Tapping a row passes its NetworkInfoModel to the parent
 * through FetchNetworkDeviceListener, if the parent implements it, and then dismisses.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.NetworkDeviceListAdapter;
import com.zendavik.linuxcontrolcenterbase.asynctasks.ScanNetworkForDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.collections.LanDeviceCollection;
import com.zendavik.linuxcontrolcenterbase.interfaces.FetchNetworkDeviceListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.NetworkScanListener;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.NetworkInfoModel;

import java.util.ArrayList;

public class LanDevicePickerDialogFragment extends DialogFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    public static LanDevicePickerDialogFragment newInstance() {
        return new LanDevicePickerDialogFragment();
    }

    /**
     * Built on a shallow clone of the shared collection's list, so the adapter's list object
     * differs from the one LanDeviceCollection holds.
     */
    NetworkDeviceListAdapter adapter;
    /**
     * Null before the first scan and again after cancelScan. scan() replaces it with a new task
     * every time.
     */
    ScanNetworkForDevicesAsync scanNetworkForDevicesAsync;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs each time the dialog is created, recreation included.
        TrackerManager.trackScreen(getActivity(), "screen-network-device-list");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_network_device_list, container, false);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvDialogTitle);
        tvTitle.setText(getString(R.string.lan_devices));

        initViews(rootView);
        // Must come after initViews, because the scan listener and the spinner post both use
        // adapter and swipeLayout.
        scan();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check is required because cancelScan dereferences the field without checking.
        if (scanNetworkForDevicesAsync != null) cancelScan();
    }

    SwipeRefreshLayout swipeLayout;

    private void initViews(View view) {
        ListView lvDevices = (ListView) view.findViewById(R.id.lvNetworkDeviceList);
        LanDeviceCollection devices = LanDeviceCollection.getInstance();
        // clone() returns Object, so the result is cast back to ArrayList<NetworkInfoModel>.
        adapter = new NetworkDeviceListAdapter(getActivity(), (ArrayList<NetworkInfoModel>) devices.getEntries().clone());
        lvDevices.setAdapter(adapter);
        lvDevices.setOnItemClickListener(this);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(
                R.color.color_alizarin,
                R.color.color_orange,
                R.color.color_nephritis,
                R.color.color_wisteria);
    }

    private void scan() {
        // Only a RUNNING task is cancelled here. A PENDING or FINISHED task is simply replaced by
        // the new one below.
        if (scanNetworkForDevicesAsync != null && scanNetworkForDevicesAsync.getStatus() == AsyncTask.Status.RUNNING)
            cancelScan();

        scanNetworkForDevicesAsync = new ScanNetworkForDevicesAsync(getActivity(), new NetworkScanListener() {
            @Override
            public void onFetchedNewDevice(NetworkInfoModel networkInfoModel) {
                // Each device reported by the scan is appended to the adapter's copy as it
                // arrives.
                adapter.addEntry(networkInfoModel);
            }

            @Override
            public void onFinishDeviceScan() {
                // Turns the spinner off that the post below turned on.
                swipeLayout.setRefreshing(false);
            }
        });
        scanNetworkForDevicesAsync.execute();

        // Posted to the layout's queue, so the spinner is switched on after the current pass,
        // including the first call from onCreateView.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    private void cancelScan() {
        // cancel(true) allows the worker thread to be interrupted. Clearing the field lets scan()
        // and onPause treat the task as gone.
        scanNetworkForDevicesAsync.cancel(true);
        scanNetworkForDevicesAsync = null;
    }

    private FetchNetworkDeviceListener getCallback() {
        // Checks instanceof first, so a parent without FetchNetworkDeviceListener gets no call
        // instead of a ClassCastException.
        return (getParentFragment() == null || !(getParentFragment() instanceof FetchNetworkDeviceListener)) ? null : (FetchNetworkDeviceListener) getParentFragment();
    }

    public void saveResult(NetworkInfoModel networkInfoModel) {
        if (getCallback() != null)
            getCallback().onFetched(networkInfoModel);
    }

    @Override
    public void onRefresh() {
        scan();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter must have tagged each row with its NetworkInfoModel under R.id.ID.
        NetworkInfoModel entity = (NetworkInfoModel) view.getTag(R.id.ID);

        saveResult(entity);

        dismiss();
    }
}
