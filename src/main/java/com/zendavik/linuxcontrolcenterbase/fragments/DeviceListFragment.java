/*
 * Shows the stored devices of every kind in one list and turns a tap into the matching connect,
 * open or wake action. When the list is empty on resume, five loader tasks run in parallel, and
 * each adds entries to the shared DeviceListAdapter with a per-device options menu for actions
 * such as wake, edit, export and delete. A tap is dispatched on the entry's type. Televisions open
 * their fragment, wake entries send a wake packet to the MAC, and Linux, simple and Kodi devices
 * start a connect task that opens the matching remote on success or shows a failure dialog or
 * toast on error. Bluetooth simple devices first ask the system to switch Bluetooth on and
 * continue in onActivityResult. Loader and connect tasks are added to the inherited asyncTasks
 * list, and the retry and edit callbacks at the end reconnect or open the editor by device id.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.DeviceListAdapter;
import com.zendavik.linuxcontrolcenterbase.asynctasks.ConnectAdvancedDeviceAsyncTask;
import com.zendavik.linuxcontrolcenterbase.asynctasks.ConnectSimpleBluetoothDeviceAsyncTask;
import com.zendavik.linuxcontrolcenterbase.asynctasks.ConnectSimpleDeviceAsyncTask;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetKodiDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetSimpleDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetTelevisionDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetWakeDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.HttpPostRequestAsyncTask;
import com.zendavik.linuxcontrolcenterbase.asynctasks.WakeAsyncTask;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.ConnectDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.KodiDeviceConnectionFailDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.LinuxConnectionFailDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.WLMConnectionFailDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.CancelDialogListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.ConnectDeviceListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.ConnectLinuxDeviceListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.DeviceConnectionFailDialogInterface;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetDevicesListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetKodiDevicesListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetSimpleDevicesListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetTelevisionDevicesListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetWakeDevicesListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.ResponseInterface;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.manager.PopupMenuManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.EntryModel;
import com.zendavik.linuxcontrolcenterbase.models.KodiDevice;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.models.TelevisionModel;
import com.zendavik.linuxcontrolcenterbase.models.WakeDeviceModel;
import com.zendavik.linuxcontrolcenterbase.utils.AsyncTaskUtils;

/**
 * The list UI is built in onCreateView and filled from onResume. The implemented interfaces supply
 * the connection-fail callbacks (edit or retry by device id) and the Linux connect result methods
 * at the end.
 */
public class DeviceListFragment extends SuperFragment implements View.OnClickListener, DeviceConnectionFailDialogInterface, ConnectLinuxDeviceListener {

    /**
     * Holds the entries of all device kinds together. It is created anew in initViews each time
     * the view is inflated, onResume uses its emptiness to decide whether to load, and the delete
     * helpers remove entries from it by id.
     */
    DeviceListAdapter adapter;

    /**
     * constants
     */
    static final int REQ_ENABLE_BT = 93;


    /**
     * The order matters: initViews must create the adapter here, because onResume dereferences it
     * right after the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_devicelist, container, false);

        // Screen tracking and the title are set once per view creation, not on every resume.
        TrackerManager.trackScreen(getActivity(), "screen-devicelist");

        ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.select_device));

        // Builds the adapter, wires row taps and sets up the advertising banner before the view is
        // returned.
        initViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes rows already present, for example after returning from an edit screen, without
        // reloading anything.
        adapter.notifyDataSetChanged();
        // Loads only into an empty adapter, so a plain resume does not append a second copy of
        // every device. A recreated view starts with a new empty adapter and loads again.
        if (adapter.getCount() == 0) {
            startAsyncTasks(getActivity());
        }
    }

    /**
     * Receives the result of the Bluetooth enable request started from a row tap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an accepted request continues. If the user declines or cancels, nothing happens and
        // no message is shown.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The request code is the REQ_ENABLE_BT constant passed to startActivityForResult,
                // so no other result reaches the Bluetooth connect.
                case REQ_ENABLE_BT:
                    connectSimpleBluetoothDevice();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Creates the adapter, attaches it to the list, and routes row taps by entry type. The
     * advertising row is hidden for premium users and opens a store page otherwise.
     */
    private void initViews(View v) {

        adapter = new DeviceListAdapter(getActivity());

        ListView llDeviceList2 = (ListView) v.findViewById(R.id.llDeviceList2);
        llDeviceList2.setAdapter(adapter);
        llDeviceList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The entry comes from the row view's tag keyed by R.id.ID rather than from
                // position i, so the order in which the async loaders add rows does not affect the
                // lookup.
                EntryModel entry = (EntryModel) view.getTag(R.id.ID);
                // entry types: 0 linux, 12 and 14 simple, 16 kodi, 20 television, 30 wake
                if (entry.getType() == DeviceManager.TYPE_TV) {
                    // The television id is stored before navigation because the fragment is
                    // started without passing the id.
                    DeviceManager.saveTelevisionDeviceId(getActivity(), entry.getId());
                    FragmentManagerPro.startTelevisionFragment(getActivity());
                } else if (entry.getType() == DeviceManager.TYPE_WOL) {
                    // Wake entries connect to nothing; tapping only fires a wake task with the
                    // entry's MAC. That task is not added to asyncTasks.
                    new WakeAsyncTask(getActivity()).execute(entry.getMac());
                } else if (entry.getType() == DeviceManager.TYPE_LINUX) {
                    connectLinuxDevice(entry.getId());
                } else if (entry.getType() == DeviceManager.TYPE_WINDOWS || entry.getType() == DeviceManager.TYPE_OSX) {
                    // A Bluetooth device connects once the request to switch Bluetooth on returns.
                    if (DeviceManager.getSimpleDeviceById(getActivity(), entry.getId()).getConnection().getType() == SimpleDeviceModel.SimpleDeviceConnection.TYPE_BLUETOOTH) {
                        // The id must be saved before the system dialog opens, because
                        // onActivityResult gets no device id and connectSimpleBluetoothDevice
                        // takes none.
                        DeviceManager.saveSimpleDeviceId(getActivity(), entry.getId());
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQ_ENABLE_BT);
                    } else {
                        // Any connection type other than Bluetooth connects right away through the
                        // network task.
                        connectSimpleDevice(entry.getId());
                    }
                } else if (entry.getType() == DeviceManager.TYPE_KODI) {
                    // Entries whose type matches none of the branches are ignored on tap.
                    connectKodiDevice(entry.getId());
                }
            }
        });

        // Premium users get no advertising row at all; everyone else gets a clickable banner.
        if (AppManager.isPremiumVersion(getContext())) {
            v.findViewById(R.id.rlAdvertising).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.rlAdvertising).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Tries the store app first through the market: scheme.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zendavik.orcgenocide")));
                    } catch (ActivityNotFoundException anfe) {
                        // If no app handles market: links, the same listing opens through the web
                        // store address, which a browser can show.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zendavik.orcgenocide")));
                    }
                    // The tap is tracked after either launch path.
                    TrackerManager.trackUiAction(getActivity(), "ad-orcgenocide");
                }
            });
        }
    }


    /**
     * Starts one loader per device kind, each in its own brace block so the local names stay
     * separate. Every loader runs in parallel with an empty parameter array, so entries of
     * different kinds can reach the adapter in any order. The onFinish callbacks do nothing.
     */
    private void startAsyncTasks(final Activity activity) {
        {
            GetDevicesAsync getDevicesAsync = new GetDevicesAsync(activity, new GetDevicesListener() {
                @Override
                public void onFetched(final Device model) {
                    // Only the id is captured. The menu handler looks the device up again at click
                    // time, so it acts on the currently stored record rather than the one loaded
                    // with the list.
                    final String deviceId = model.getId();
                    View.OnClickListener onOptionsMenuClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The popup is anchored to the tapped options view inside the row.
                            PopupMenu popup = new PopupMenu(getActivity(), view);
                            popup.getMenuInflater().inflate(R.menu.dropdown_device_settings, popup.getMenu());
                            // Icons in the menu are shown through PopupMenuManager before the
                            // popup opens.
                            PopupMenuManager.forceToShowIcons(popup);
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    // If the device was deleted or changed since the list loaded,
                                    // this lookup reflects the stored state.
                                    Device deviceModel = DeviceManager.getAdvancedDeviceById(getActivity(), deviceId);
                                    int itemId = menuItem.getItemId();
                                    if (itemId == R.id.action_wakeonlan) {
                                        // Wakes the Linux machine through the MAC of its stored
                                        // connection.
                                        new WakeAsyncTask(getActivity()).execute(deviceModel.getConnection().getMac());
                                        TrackerManager.trackUiAction(getActivity(), "wake-on-lan");
                                    } else if (itemId == R.id.action_edit) {
                                        FragmentManagerPro.startEditDeviceFragment(getActivity(), deviceModel);
                                        TrackerManager.trackUiAction(getActivity(), "edit-device");
                                    } else if (itemId == R.id.action_export) {
                                        DeviceManager.exportDevice(getActivity(), deviceModel);
                                        TrackerManager.trackUiAction(getActivity(), "export-settings");
                                    } else if (itemId == R.id.action_delete) {
                                        // Removes the device from storage and from the adapter
                                        // together.
                                        deleteLinuxDevice(deviceModel);
                                        TrackerManager.trackUiAction(getActivity(), "delete-device");
                                    }

                                    // Returning true marks the click as handled for every item,
                                    // including ones not matched above.
                                    return true;
                                }
                            });

                            popup.show();
                        }
                    };
                    // Only Linux entries carry a distro type. All entries carry the id used later
                    // for lookups and deletion.
                    adapter.addEntry(new EntryModel(DeviceManager.TYPE_LINUX, model.getDistroType(), model.getId(), model.getDisplayName(), model.getConnection().getMac(), model.getConnection().getIp(), onOptionsMenuClickListener));
                }

                @Override
                public void onFinish() {
                }
            });

            // The loader is added to the inherited task list before it starts.
            asyncTasks.add(getDevicesAsync);
            // Parallel start means this loader does not wait behind the others.
            AsyncTaskUtils.startParallelTask(getDevicesAsync, new String[0]);
        }

        {
            GetSimpleDevicesAsync getSimpleDevicesAsync = new GetSimpleDevicesAsync(activity, new GetSimpleDevicesListener() {
                @Override
                public void onFetched(SimpleDeviceModel model) {
                    final String deviceId = model.getId();
                    View.OnClickListener onOptionsMenuClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popup = new PopupMenu(getActivity(), view);
                            popup.getMenuInflater().inflate(R.menu.dropdown_device_settings, popup.getMenu());
                            PopupMenuManager.forceToShowIcons(popup);
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    // The simple device is looked up again by id at click time,
                                    // like the Linux case.
                                    SimpleDeviceModel deviceModel = DeviceManager.getSimpleDeviceById(getActivity(), deviceId);
                                    int itemId = menuItem.getItemId();
                                    if (itemId == R.id.action_wakeonlan) {
                                        new WakeAsyncTask(getActivity()).execute(deviceModel.getConnection().getMac());
                                        TrackerManager.trackUiAction(getActivity(), "wake-on-lan");
                                    } else if (itemId == R.id.action_edit) {
                                        // Simple devices open their own edit screen and export
                                        // routine, separate from the Linux ones.
                                        FragmentManagerPro.startEditSimpleDeviceFragment(getActivity(), deviceModel);
                                        TrackerManager.trackUiAction(getActivity(), "edit-device");
                                    } else if (itemId == R.id.action_export) {
                                        DeviceManager.exportSimpleDevice(getActivity(), deviceModel);
                                        TrackerManager.trackUiAction(getActivity(), "export-settings");
                                    } else if (itemId == R.id.action_delete) {
                                        // Deletion keeps storage and the list in step, as for the
                                        // other kinds.
                                        deleteSimpleDevice(deviceModel);
                                        TrackerManager.trackUiAction(getActivity(), "delete-device");
                                    }

                                    return true;
                                }
                            });

                            popup.show();
                        }
                    };
                    // Every loaded simple device is tagged TYPE_WINDOWS, which sends taps into the
                    // simple-device branch of onItemClick. That branch then checks the stored
                    // connection type for Bluetooth.
                    adapter.addEntry(new EntryModel(DeviceManager.TYPE_WINDOWS, model.getId(), model.getDisplayName(), model.getConnection().getMac(), model.getConnection().getIp(), onOptionsMenuClickListener));
                }

                @Override
                public void onFinish() {
                }
            });
            asyncTasks.add(getSimpleDevicesAsync);
            AsyncTaskUtils.startParallelTask(getSimpleDevicesAsync, new String[0]);
        }

        {
            GetKodiDevicesAsync getKodiDevicesAsync = new GetKodiDevicesAsync(activity, new GetKodiDevicesListener() {
                @Override
                public void onFetched(KodiDevice model) {
                    final String deviceId = model.getId();
                    View.OnClickListener onOptionsMenuClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popup = new PopupMenu(getActivity(), view);
                            popup.getMenuInflater().inflate(R.menu.dropdown_device_settings, popup.getMenu());
                            PopupMenuManager.forceToShowIcons(popup);
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    // The Kodi device is fetched again by id when a menu item is
                                    // chosen.
                                    KodiDevice deviceModel = DeviceManager.getKodiDeviceById(getActivity(), deviceId);
                                    int itemId = menuItem.getItemId();
                                    if (itemId == R.id.action_wakeonlan) {
                                        new WakeAsyncTask(getActivity()).execute(deviceModel.getConnection().getMac());
                                        TrackerManager.trackUiAction(getActivity(), "wake-on-lan");
                                    } else if (itemId == R.id.action_edit) {
                                        FragmentManagerPro.startEditKodiDeviceFragment(getActivity(), deviceModel);
                                        TrackerManager.trackUiAction(getActivity(), "edit-device");
                                    } else if (itemId == R.id.action_export) {
                                        // Kodi export goes through the same exportDevice call used
                                        // for Linux and television entries.
                                        DeviceManager.exportDevice(getActivity(), deviceModel);
                                        TrackerManager.trackUiAction(getActivity(), "export-device");
                                    } else if (itemId == R.id.action_delete) {
                                        deleteKodiDevice(deviceModel);
                                        TrackerManager.trackUiAction(getActivity(), "delete-device");
                                    }

                                    return true;
                                }
                            });

                            popup.show();
                        }
                    };
                    // Kodi entries use getName for the label, where Linux and simple devices use
                    // getDisplayName.
                    adapter.addEntry(new EntryModel(DeviceManager.TYPE_KODI, model.getId(), model.getName(), model.getConnection().getMac(), model.getConnection().getIp(), onOptionsMenuClickListener));
                }

                @Override
                public void onFinish() {
                }
            });
            asyncTasks.add(getKodiDevicesAsync);
            AsyncTaskUtils.startParallelTask(getKodiDevicesAsync, new String[0]);
        }

        {
            GetTelevisionDevicesAsync getTelevisionDevicesAsync = new GetTelevisionDevicesAsync(activity, new GetTelevisionDevicesListener() {
                @Override
                public void onFetched(TelevisionModel model) {
                    final String deviceId = model.getId();
                    View.OnClickListener onOptionsMenuClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popup = new PopupMenu(getActivity(), view);
                            // Televisions reuse the wake-device menu, but only export and delete
                            // are handled below. Any other item just returns true.
                            popup.getMenuInflater().inflate(R.menu.dropdown_wake_device_settings, popup.getMenu());
                            PopupMenuManager.forceToShowIcons(popup);
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    TelevisionModel deviceModel = DeviceManager.getTelevisionDeviceById(getActivity(), deviceId);
                                    int itemId = menuItem.getItemId();
                                    if (itemId == R.id.action_export) {
                                        DeviceManager.exportDevice(getActivity(), deviceModel);
                                        TrackerManager.trackUiAction(getActivity(), "export-device");
                                    } else if (itemId == R.id.action_delete) {
                                        deleteTelevisionDevice(deviceModel);
                                        TrackerManager.trackUiAction(getActivity(), "delete-device");
                                    }

                                    return true;
                                }
                            });

                            popup.show();
                        }
                    };
                    // Televisions have no MAC or IP in the list, so both are passed as empty
                    // strings.
                    adapter.addEntry(new EntryModel(DeviceManager.TYPE_TV, model.getId(), model.getName(), "", "", onOptionsMenuClickListener));
                }

                @Override
                public void onFinish() {
                }
            });
            asyncTasks.add(getTelevisionDevicesAsync);
            AsyncTaskUtils.startParallelTask(getTelevisionDevicesAsync, new String[0]);
        }

        {
            GetWakeDevicesAsync getWakeDevicesAsync = new GetWakeDevicesAsync(activity, new GetWakeDevicesListener() {
                @Override
                public void onFetched(WakeDeviceModel model) {
                    final String deviceId = model.getId();
                    View.OnClickListener onOptionsMenuClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popup = new PopupMenu(getActivity(), view);
                            // Wake entries use the reduced menu. Waking itself happens on a row
                            // tap, so this handler has no wake item.
                            popup.getMenuInflater().inflate(R.menu.dropdown_wake_device_settings, popup.getMenu());
                            PopupMenuManager.forceToShowIcons(popup);
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    WakeDeviceModel deviceModel = DeviceManager.getWakeDeviceById(getActivity(), deviceId);
                                    int itemId = menuItem.getItemId();
                                    if (itemId == R.id.action_edit) {
                                        FragmentManagerPro.startEditWakeDeviceFragment(getActivity(), deviceModel);
                                        TrackerManager.trackUiAction(getActivity(), "edit-device");
                                    } else if (itemId == R.id.action_export) {
                                        // Wake devices have their own export routine.
                                        DeviceManager.exportWakeDevice(getActivity(), deviceModel);
                                        TrackerManager.trackUiAction(getActivity(), "export-device");
                                    } else if (itemId == R.id.action_delete) {
                                        deleteWakeDevice(deviceModel);
                                        TrackerManager.trackUiAction(getActivity(), "delete-device");
                                    }

                                    return true;
                                }
                            });

                            popup.show();
                        }
                    };
                    // Type 30 must match the wake branch in onItemClick, which sends the wake packet
                    // to the entry's MAC. Wake entries have no IP.
                    adapter.addEntry(new EntryModel(DeviceManager.TYPE_WOL, model.getId(), model.getDisplayName(), model.getMac(), "", onOptionsMenuClickListener));
                }

                @Override
                public void onFinish() {
                }
            });
            asyncTasks.add(getWakeDevicesAsync);
            AsyncTaskUtils.startParallelTask(getWakeDevicesAsync, new String[0]);
        }
    }


    /**
     * Connects a network simple device through a task that receives the child fragment manager.
     * The remote control opens on success and a retryable failure dialog appears on error.
     */
    private void connectSimpleDevice(final String id) {
        ConnectSimpleDeviceAsyncTask connectSimpleDeviceAsyncTask = new ConnectSimpleDeviceAsyncTask(getActivity(), getChildFragmentManager(), id, new ResponseInterface() {
            @Override
            public void onSuccess(String response) {
                // On success only navigation happens here; the device id is not saved in this
                // method.
                FragmentManagerPro.startSimpleRemoteControlFragment(getActivity());

            }

            @Override
            public void onError(int errorCode) {
                // The dialog keeps the id so its retry or edit action can call back into
                // onRetrySimpleDeviceConnect or onEditSimpleDevice.
                WLMConnectionFailDialogFragment d = WLMConnectionFailDialogFragment.newInstance(id);
                d.show(getChildFragmentManager(), WLMConnectionFailDialogFragment.class.getCanonicalName());
            }
        });

        // The task is added to the inherited list before it runs.
        asyncTasks.add(connectSimpleDeviceAsyncTask);
        connectSimpleDeviceAsyncTask.execute();
    }

    /**
     * Continues the Bluetooth flow after Bluetooth is switched on. It depends on the device id
     * saved in onItemClick before the enable request.
     */
    private void connectSimpleBluetoothDevice() {
        ConnectSimpleBluetoothDeviceAsyncTask connectSimpleBluetoothDeviceAsyncTask = new ConnectSimpleBluetoothDeviceAsyncTask(getActivity(), new ConnectDeviceListener() {
            @Override
            public void onSuccess() {
                FragmentManagerPro.startSimpleRemoteControlFragment(getActivity());
            }

            @Override
            public void onFail(String ip) {
                // A Bluetooth failure only shows a short toast. There is no retry dialog here,
                // unlike the network paths.
                Toast.makeText(getActivity(), R.string.error_connection_fail, Toast.LENGTH_SHORT).show();
            }
        });

        asyncTasks.add(connectSimpleBluetoothDeviceAsyncTask);
        connectSimpleBluetoothDeviceAsyncTask.execute();
    }

    /**
     * Connects a Linux device by id and also serves as the retry path from the failure dialog.
     */
    private void connectLinuxDevice(final String id) {
        ConnectDeviceListener listener = new ConnectDeviceListener() {
            @Override
            public void onSuccess() {
                FragmentManagerPro.startLinuxRemoteControlFragment(getActivity());
            }

            @Override
            public void onFail(String deviceId) {
                // The dialog is built from the id passed to connectLinuxDevice, not from the
                // callback's argument.
                LinuxConnectionFailDialogFragment d = LinuxConnectionFailDialogFragment.newInstance(id);
                d.show(getChildFragmentManager(), LinuxConnectionFailDialogFragment.class.getCanonicalName());
            }
        };
        // The task receives the child fragment manager along with the id and the listener above.
        ConnectAdvancedDeviceAsyncTask connectAdvancedDeviceAsyncTask = new ConnectAdvancedDeviceAsyncTask(getContext(), getChildFragmentManager(), id, listener);

        asyncTasks.add(connectAdvancedDeviceAsyncTask);
        connectAdvancedDeviceAsyncTask.execute();
    }

    /**
     * Tests a Kodi connection by posting a single command with the stored credentials. Any success
     * counts as connected; it saves the id and opens the Kodi remote, while any error opens a
     * retryable failure dialog.
     */
    private void connectKodiDevice(final String id) {
        // The device is read from storage by id here, so the stored record is used for the URL and
        // credentials.
        KodiDevice device = DeviceManager.getKodiDeviceById(getActivity(), id);

        // The progress message puts the device IP into the connecting_to format string.
        String message = String.format(getActivity().getString(R.string.connecting_to), device.getConnection().getIp());
        final ConnectDialogFragment progressDialog = ConnectDialogFragment.newInstance(new CancelDialogListener() {
            @Override
            public void onCancelDialog() {

            }
        }, message);
        // The progress dialog is shown before the request starts, and both callbacks dismiss it so
        // it never stays open after a result.
        progressDialog.show(getChildFragmentManager(), progressDialog.getClass().getSimpleName());

        String uri = device.getConnection().getUrl();
        // Input.Left is the command sent; the connection test relies on the request succeeding,
        // not on the response content.
        String jsonCommand = "Input.Left";

        HttpPostRequestAsyncTask httpPostRequestAsync = new HttpPostRequestAsyncTask(device.getConnection().getUser(), device.getConnection().getPassword(), null, new ResponseInterface() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                // The id is saved only after a successful request, so a failed attempt leaves the
                // previously saved Kodi device in place.
                DeviceManager.saveKodiDeviceId(getActivity(), id);
                FragmentManagerPro.startKodiRemoteControlFragment(getActivity());
            }

            @Override
            public void onError(int errorCode) {
                progressDialog.dismiss();
                // The failure dialog holds the id for the retry and edit callbacks below.
                KodiDeviceConnectionFailDialogFragment d = KodiDeviceConnectionFailDialogFragment.newInstance(id);
                d.show(getChildFragmentManager(), KodiDeviceConnectionFailDialogFragment.class.getCanonicalName());
            }
        });

        asyncTasks.add(httpPostRequestAsync);
        // The URL and command are passed as execution parameters rather than through the
        // constructor.
        httpPostRequestAsync.execute(uri, jsonCommand);
    }


    /**
     * Each delete helper removes the stored device first and then the adapter row with the same
     * id, so the list and storage stay in step.
     */
    private void deleteLinuxDevice(Device model) {
        DeviceManager.deleteDevice(getActivity(), model);
        adapter.deleteEntryById(model.getId());
    }

    private void deleteSimpleDevice(SimpleDeviceModel model) {
        DeviceManager.deleteSimpleDevice(getActivity(), model);
        adapter.deleteEntryById(model.getId());
    }

    private void deleteTelevisionDevice(TelevisionModel model) {
        DeviceManager.deleteTelevisionDevice(getActivity(), model);
        adapter.deleteEntryById(model.getId());
    }


    private void deleteKodiDevice(KodiDevice model) {
        DeviceManager.deleteKodiDevice(getActivity(), model);
        adapter.deleteEntryById(model.getId());
    }


    private void deleteWakeDevice(WakeDeviceModel model) {
        DeviceManager.deleteWakeDevice(getActivity(), model);
        adapter.deleteEntryById(model.getId());
    }

    /**
     * Edit callback from the failure dialog. It loads the Linux device by id and opens its editor.
     */
    @Override
    public void onEditAdvancedDevice(String deviceId) {
        Device deviceModel = DeviceManager.getAdvancedDeviceById(getContext(), deviceId);
        FragmentManagerPro.startEditDeviceFragment(getActivity(), deviceModel);
    }

    /**
     * Retrying starts a new connect task, and a new failure dialog if that attempt also fails.
     */
    @Override
    public void onRetryAdvancedDeviceConnect(String deviceId) {
        connectLinuxDevice(deviceId);
    }

    /**
     * Loads the simple device by id again so the editor receives the stored record.
     */
    @Override
    public void onEditSimpleDevice(String deviceId) {
        SimpleDeviceModel deviceModel = DeviceManager.getSimpleDeviceById(getActivity(), deviceId);
        FragmentManagerPro.startEditSimpleDeviceFragment(getActivity(), deviceModel);
    }

    /**
     * Retry goes through the network path only; Bluetooth devices are retried from the row tap
     * instead.
     */
    @Override
    public void onRetrySimpleDeviceConnect(String deviceId) {
        connectSimpleDevice(deviceId);
    }

    /**
     * Loads the Kodi device by id and opens the Kodi editor.
     */
    @Override
    public void onEditKodiDevice(String deviceId) {
        KodiDevice device = DeviceManager.getKodiDeviceById(getActivity(), deviceId);
        FragmentManagerPro.startEditKodiDeviceFragment(getActivity(), device);
    }

    /**
     * Retrying repeats the whole test: a new progress dialog, request and result handling.
     */
    @Override
    public void onRetryKodiDeviceConnect(String deviceId) {
        connectKodiDevice(deviceId);
    }

    @Override
    public void onSuccess(String deviceId) {

    }

    @Override
    public void onFail(String ip, String deviceId) {

    }
}
