/*
 * Lists the Linux devices reported by GetDevicesAsync and, when one is tapped, connects to it and
 * then uploads the file behind the hosting FileSaverActivity's uri. GetDevicesAsync feeds the
 * adapter one device at a time. A row tap runs ConnectAdvancedDeviceAsyncTask, and its success
 * callback starts the upload and finishes the activity. The fetch and connect tasks go into
 * asyncTasks so the base class cancels them on pause. The upload task is not tracked and gets the
 * application context, which stays valid after the activity is finished.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.FileSaverActivity;
import com.zendavik.linuxcontrolcenterbase.adapter.DeviceListAdapter;
import com.zendavik.linuxcontrolcenterbase.asynctasks.ConnectAdvancedDeviceAsyncTask;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.UploadAsyncTask;
import com.zendavik.linuxcontrolcenterbase.interfaces.ConnectDeviceListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetDevicesListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.UploadFileListener;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.EntryModel;
import com.zendavik.linuxcontrolcenterbase.utils.AsyncTaskUtils;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.io.File;

/**
 * Share target screen: lists the Linux devices, and uploads the shared file (the activity's uri)
 * over SFTP into the remote folder of the one tapped, like the file system screen does.
 */
public class FileSaverFragment extends SuperFragment {

    /**
     * The click handler expects each row view to carry its EntryModel as tag R.id.ID, so the
     * adapter has to set that tag on every row it builds.
     */
    DeviceListAdapter adapter;

    public static FileSaverFragment newInstance() {
        return new FileSaverFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_saver, container, false);
        TrackerManager.trackScreen(getActivity(), "screen-file-saver");

        adapter = new DeviceListAdapter(getActivity());
        ListView list = (ListView) view.findViewById(R.id.lvFileSaverDevices);
        // tvFileSaverNoDevices stays visible until the first device is added, and for good if none
        // is fetched.
        list.setEmptyView(view.findViewById(R.id.tvFileSaverNoDevices));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View row, int i, long l) {
                // The device is found through the row's tag, not through position i; a row with no
                // EntryModel tag makes entry null and throws on getId().
                EntryModel entry = (EntryModel) row.getTag(R.id.ID);
                connectAndUpload(entry.getId());
            }
        });

        GetDevicesAsync getDevicesAsync = new GetDevicesAsync(getActivity(), new GetDevicesListener() {
            @Override
            public void onFetched(Device model) {
                // model.getConnection() is dereferenced for both MAC and IP, so a device without a
                // connection object would throw here.
                adapter.addEntry(new EntryModel(DeviceManager.TYPE_LINUX, model.getDistroType(), model.getId(), model.getDisplayName(), model.getConnection().getMac(), model.getConnection().getIp(), null));
            }

            @Override
            public void onFinish() {
            }
        });
        // Added before the start so a pause while fetching cancels the task; it gets an empty
        // String array as its params.
        asyncTasks.add(getDevicesAsync);
        AsyncTaskUtils.startParallelTask(getDevicesAsync, new String[0]);

        return view;
    }

    /**
     * The connect task makes the device the current one, which UploadAsyncTask uploads to.
     */
    private void connectAndUpload(String id) {
        ConnectAdvancedDeviceAsyncTask connectTask = new ConnectAdvancedDeviceAsyncTask(getContext(), getChildFragmentManager(), id, new ConnectDeviceListener() {
            @Override
            public void onSuccess() {
                upload();
            }

            @Override
            public void onFail(String error) {
                // On failure the activity is not finished, so the user can tap another device.
                Toast.makeText(getActivity(), R.string.error_connection_fail, Toast.LENGTH_LONG).show();
            }
        });
        // Tracked like the fetch task, so onPause cancels an unfinished connect as well.
        asyncTasks.add(connectTask);
        // Started with plain execute(), unlike the other two tasks, which go through
        // AsyncTaskUtils.startParallelTask.
        connectTask.execute();
    }

    /**
     * The upload goes on in the background with its own notification, so the screen closes.
     */
    private void upload() {
        try {
            // The cast requires the host activity to be FileSaverActivity; a ClassCastException,
            // like any failure of Utils.getFile, lands in the catch below and shows the default
            // error.
            File file = Utils.getFile(getActivity(), ((FileSaverActivity) getActivity()).uri);
            Context context = getActivity().getApplicationContext();
            // Both listener hooks are empty, so this screen reacts neither to the start nor to the
            // end of the upload.
            UploadAsyncTask uploadAsync = new UploadAsyncTask(context, new UploadFileListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(File file) {
                }
            }, file);
            // Deliberately not added to asyncTasks: finishing the activity triggers onPause, and
            // cancelAsyncTasks would otherwise stop the upload.
            AsyncTaskUtils.startParallelTask(uploadAsync, "");
            // finish() runs right after the start, well before the upload completes.
            getActivity().finish();
        } catch (Exception e) {
            // On error the screen stays open and the user can try another device.
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_default, Toast.LENGTH_LONG).show();
        }
    }
}
