/*
 * Lists the device types a user can add and offers an import menu that reads an exported device
 * file. Tapping a category row opens that type's add screen through FragmentManagerPro, and some
 * rows are gated by the device limit. The import button opens a popup whose item picks a request
 * code for the system file picker. When the picker returns, onActivityResult routes the picked Uri
 * by that code to the matching DeviceManager import. All imports except the advanced one first
 * copy the file into the cache with getPickedFilePath.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.DeviceCategoryListAdapter;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.UpgradeDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.manager.PopupMenuManager;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class DeviceCategoriesFragment extends Fragment implements View.OnClickListener {

    /**
     * Category ids stored in each DeviceCategory row and matched against the row's tag in the list
     * click switch.
     */
    private static final int ID_WINDOWS = 1;
    private static final int ID_LINUX = 2;
    private static final int ID_WAKE = 3;
    private static final int ID_CAMERA = 4;
    private static final int ID_TV = 5;
    private static final int ID_KODI = 6;
    private static final int ID_OSX = 7;

    /**
     * Request codes handed to startActivityForResult by openDeviceFilePicker; onActivityResult
     * chooses the import routine by the code that comes back, so the five values must stay
     * distinct.
     */
    static final int REQUEST_FILE_TELEVISION = 88;
    static final int REQUEST_FILE_KODI = 89;
    static final int REQUEST_FILE_ADVANCED = 90;
    static final int REQUEST_FILE_SIMPLE = 91;
    static final int REQUEST_FILE_WAKE = 92;

    /**
     * Row data for DeviceCategoryListAdapter: the id the click handler switches on, a drawable
     * resource, a title, and the requirements text shown with it.
     */
    public class DeviceCategory {
        int id;
        int imgRes;
        String title;
        String requirements;

        public DeviceCategory(int id, int imgRes, String title, String requirements) {
            this.id = id;
            this.imgRes = imgRes;
            this.title = title;
            this.requirements = requirements;
        }

        public int getId() {
            return id;
        }

        public int getImgRes() {
            return imgRes;
        }

        public String getTitle() {
            return title;
        }

        public String getRequirements() {
            return requirements;
        }
    }

    public DeviceCategoriesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container only supplies layout parameters; the
        // fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_add_device_categories, container, false);
        ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.choose_device_type));

        initViews(getActivity(), view);

        return view;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the import button is registered with this listener; category rows use the list's
        // item click listener.
        if (i == R.id.btnDeviceListImport) {

            // At the device limit the upgrade dialog replaces the import menu, so no file can be
            // picked until the limit check passes.
            if (AppManager.maximumDevicesReached(getActivity())) {
                UpgradeDialogFragment dialog = new UpgradeDialogFragment();
                dialog.show(getChildFragmentManager(), UpgradeDialogFragment.class.getCanonicalName());
            } else {
                openFilePickerPopup(v);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, or any result other than RESULT_OK, does nothing; a request code not
        // listed here also falls through silently.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FILE_ADVANCED: {
                    // A null Intent or a null Uri is ignored without any toast, so the user stays
                    // on this screen.
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            // The content resolver opens file and content Uris alike, as pickers
                            // answer either.
                            try {
                                InputStream is = getActivity().getContentResolver().openInputStream(uri);
                                // Unlike the path-based imports, the advanced import takes the
                                // stream directly and returns the new device's id, with null
                                // meaning it failed.
                                String deviceID = DeviceManager.importAdvancedDevice(getActivity(), is);
                                if (deviceID == null) {
                                    Toast.makeText(getActivity(), R.string.error_import_failed, Toast.LENGTH_LONG).show();
                                } else {
                                    // After a successful import, going back leaves the category
                                    // screen for the one that opened it.
                                    getActivity().onBackPressed();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failure while opening or reading the stream shows the same
                                // toast as a null id.
                                Toast.makeText(getActivity(), R.string.error_import_failed, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                case REQUEST_FILE_SIMPLE: {
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            // The content is first copied to a cache file so the import gets a
                            // readable file path; see getPickedFilePath.
                            String path = getPickedFilePath(uri);
                            // These imports report a boolean. False shows the failure toast; on
                            // success importSimpleDevice has already opened the device's remote
                            // control, which going back here would pop again.
                            boolean success = DeviceManager.importSimpleDevice(getActivity(), path);
                            try {
                                if (!success) {
                                    Toast.makeText(getActivity(), R.string.error_import_failed, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case REQUEST_FILE_WAKE: {
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String path = getPickedFilePath(uri);
                            // On success importWakeDevice has already shown the device list
                            // alone; going back here would close the app.
                            boolean success = DeviceManager.importWakeDevice(getActivity(), path);
                            try {
                                if (!success) {
                                    Toast.makeText(getActivity(), R.string.error_import_failed, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case REQUEST_FILE_TELEVISION: {
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String path = getPickedFilePath(uri);
                            // Like the advanced import, the television and Kodi imports go back
                            // after success and show the failure toast otherwise.
                            boolean success = DeviceManager.importTelevisionDevice(getActivity(), path);
                            try {
                                if (!success) {
                                    Toast.makeText(getActivity(), R.string.error_import_failed, Toast.LENGTH_LONG).show();
                                } else {
                                    getActivity().onBackPressed();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case REQUEST_FILE_KODI: {
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String path = getPickedFilePath(uri);
                            boolean success = DeviceManager.importKodiDevice(getActivity(), path);
                            try {
                                if (!success) {
                                    Toast.makeText(getActivity(), R.string.error_import_failed, Toast.LENGTH_LONG).show();
                                } else {
                                    getActivity().onBackPressed();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Wires the import button and builds the category rows; the order in which rows are added is
     * the order they appear in the list.
     */
    private void initViews(final Activity activity, View view) {
        view.findViewById(R.id.btnDeviceListImport).setOnClickListener(this);

        ListView list = (ListView) view.findViewById(R.id.lvDeviceCategories);

        ArrayList<DeviceCategory> items = new ArrayList<DeviceCategory>();
        // The title and requirements here are literal text rather than string resources.
        items.add(new DeviceCategory(ID_WINDOWS, R.drawable.icon_device_windows, "Universal (Windows,Mac,Linux)", "Remote Control Server"));

        items.add(new DeviceCategory(ID_LINUX, R.drawable.icon_device_linux, getString(R.string.add_linux_device), "SSH Server, xdotool"));

        items.add(new DeviceCategory(ID_KODI, R.drawable.icon_device_kodi, "XBMC/Kodi", getString(R.string.webserver_enabled)));

        items.add(new DeviceCategory(ID_TV, R.drawable.icon_device_tv, getString(R.string.television) + " BETA", "IR blaster"));

        items.add(new DeviceCategory(ID_WAKE, R.drawable.icon_magic_big, getString(R.string.wake_on_lan_device), getString(R.string.land_adapter_in_g_mode)));

        DeviceCategoryListAdapter adapter = new DeviceCategoryListAdapter(activity, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {

                // The row's tag is turned into text and parsed, so it must hold an integer's
                // digits that match one of the ID constants; a row whose id has no case does
                // nothing.
                int id = Integer.valueOf(String.valueOf(view.getTag(R.id.ID)));

                switch (id) {
                    case ID_LINUX: {
                        // Linux, Kodi and Universal rows check the device limit first, while the
                        // Wake-on-LAN and television rows open their add screens without it.
                        if (AppManager.maximumDevicesReached(getActivity())) {
                            UpgradeDialogFragment dialog = new UpgradeDialogFragment();
                            dialog.show(getChildFragmentManager(), UpgradeDialogFragment.class.getCanonicalName());
                        } else {
                            FragmentManagerPro.startAddDeviceFragment(getActivity());
                        }
                        break;
                    }
                    case ID_WAKE: {
                        FragmentManagerPro.startAddWakeDeviceFragment(getActivity());
                        break;
                    }
                    case ID_TV: {
                        FragmentManagerPro.startAddTelevisionFragment(getActivity());
                        break;
                    }
                    case ID_KODI: {
                        if (AppManager.maximumDevicesReached(getActivity())) {
                            UpgradeDialogFragment dialog = new UpgradeDialogFragment();
                            dialog.show(getChildFragmentManager(), UpgradeDialogFragment.class.getCanonicalName());
                        } else {
                            FragmentManagerPro.startAddKodiDeviceFragment(getActivity());
                        }
                        break;
                    }
                    case ID_WINDOWS: {
                        if (AppManager.maximumDevicesReached(getActivity())) {
                            UpgradeDialogFragment dialog = new UpgradeDialogFragment();
                            dialog.show(getChildFragmentManager(), UpgradeDialogFragment.class.getCanonicalName());
                        } else {
                            // The Universal row opens the simple add screen with the Windows
                            // device type.
                            FragmentManagerPro.startAddSimpleDeviceFragment(getActivity(), DeviceManager.TYPE_WINDOWS);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * The path-based imports read a file, so what the picked Uri holds (a file or a content Uri)
     * is copied into the cache first. If it cannot be read, the Uri's own path is returned.
     */
    private String getPickedFilePath(Uri uri) {
        // try-with-resources closes the stream whether or not the copy succeeds.
        try (InputStream is = getActivity().getContentResolver().openInputStream(uri)) {
            // The cache file name is fixed, so each pick overwrites the previous copy before the
            // import reads it.
            File file = new File(getActivity().getCacheDir(), "import.json");
            FileUtils.copyInputStreamToFile(is, file);
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return uri.getPath();
        }
    }

    private void openDeviceFilePicker(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_an_exorted_device)), requestCode);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), getString(R.string.install_a_file_manager),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void openFilePickerPopup(View v) {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(getActivity(), v);
        //Inflating the Popup using xml file
        popup.getMenuInflater()
                .inflate(R.menu.dropdown_import_device, popup.getMenu());

        // Called after the menu is inflated and before show, so the icons it enables are present
        // when the popup opens.
        PopupMenuManager.forceToShowIcons(popup);

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                int i = item.getItemId();
                if (i == R.id.action_import_advanced) {
                    openDeviceFilePicker(REQUEST_FILE_ADVANCED);
                } else if (i == R.id.action_import_simple) {
                    openDeviceFilePicker(REQUEST_FILE_SIMPLE);
                } else if (i == R.id.action_import_wake) {
                    openDeviceFilePicker(REQUEST_FILE_WAKE);
                } else if (i == R.id.action_import_television) {
                    openDeviceFilePicker(REQUEST_FILE_TELEVISION);
                } else if (i == R.id.action_import_kodi) {
                    openDeviceFilePicker(REQUEST_FILE_KODI);
                }


                // Returning true marks every menu click as handled, including one that matches no
                // import item.
                return true;
            }
        });

        popup.show();
    }
}
