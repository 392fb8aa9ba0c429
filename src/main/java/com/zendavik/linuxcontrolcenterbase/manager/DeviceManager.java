/*
 * Stores and loads five kinds of device record as Gson JSON strings, each kind in its own
 * SharedPreferences store from AppManager and keyed by the record's id, and keeps the ids of the
 * currently selected devices in the settings store. Advanced and simple records are read through
 * one-entry static caches, so a lookup by the same id returns the same object until a clear or
 * save-id call drops it. Every miss in the advanced lookup runs SSHManager.killSession before the
 * new record is read. Import methods parse JSON from a stream or a file path and store it; export
 * methods write JSON to a file in external storage and pass it to a send intent. Integer type
 * codes pick the store and the icon.
 */
package com.zendavik.linuxcontrolcenterbase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.KodiDevice;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.models.TelevisionModel;
import com.zendavik.linuxcontrolcenterbase.models.WakeDeviceModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class DeviceManager {

    /**
     * Type codes read by doesDeviceExists, getCurrentDeviceIdByType and getImageResourceByType; in
     * the first two only TYPE_LINUX selects the advanced store, and every other code falls to the
     * simple store.
     */
    public static final int TYPE_LINUX = 0;
    public static final int TYPE_OSX = 14;
    public static final int TYPE_WINDOWS = 12;
    public static final int TYPE_KODI = 16;
    public static final int TYPE_WOL = 30;
    public static final int TYPE_TV = 20;
    /**
     * Last simple record parsed by getSimpleDeviceById, shared by all callers; null means the next
     * lookup reads storage again.
     */
    private static SimpleDeviceModel simpleDevice = null;
    /**
     * Last advanced record parsed by getAdvancedDeviceById; set to null by clearAdvancedDevice and
     * saveAdvancedDeviceId so the next lookup reloads it.
     */
    private static Device device = null;

    public static SimpleDeviceModel getSimpleDeviceById(Context context, String pId) {
        // A hit needs a non-null cached record whose id equals pId. An id absent from storage
        // reads as the empty string, which Gson turns into null, so a miss leaves the cache null
        // and every later call reads storage again.
        if (simpleDevice == null || !pId.equals(simpleDevice.getId())) {
            SharedPreferences preferences = AppManager.getSimpleDevicePreferences(context);
            String json = preferences.getString(pId, "");
            Gson gson = new Gson();
            simpleDevice = gson.fromJson(json, SimpleDeviceModel.class);
        }
        return simpleDevice;
    }

    public static Device getAdvancedDeviceById(Context context, String pId) {
        if (device == null || !pId.equals(device.getId())) {
            // Runs on every miss, including the first load after a clear and lookups of ids that
            // are not stored, so it runs whenever the cached advanced device would change.
            SSHManager.killSession();
            SharedPreferences preferences = AppManager.getAdvancedDevicePreferences(context);

            String json = preferences.getString(pId, "");
            Gson gson = new Gson();
            device = gson.fromJson(json, Device.class);
        }
        return device;
    }

    /**
     * Uncached: each call parses the stored JSON into a new object, or returns null when pId is
     * not stored.
     */
    public static WakeDeviceModel getWakeDeviceById(Context context, String pId) {
        SharedPreferences preferences = AppManager.getWakePreferences(context);

        String json = preferences.getString(pId, "");
        Gson gson = new Gson();
        return gson.fromJson(json, WakeDeviceModel.class);
    }

    /**
     * Answering also replaces the matching cache, and with TYPE_LINUX an id different from the
     * cached one runs SSHManager.killSession. For example, TYPE_KODI with an id stored only in the
     * Kodi store still looks in the simple store and returns false.
     */
    public static boolean doesDeviceExists(Context context, int type, String pId) {
        if (type == TYPE_LINUX) {
            Device device = getAdvancedDeviceById(context, pId);
            if (device != null)
                return true;
        } else {
            SimpleDeviceModel device = getSimpleDeviceById(context, pId);
            if (device != null)
                return true;
        }
        return false;
    }

    public static void clearSimpleDevice() {
        simpleDevice = null;
    }

    public static void clearAdvancedDevice() {
        device = null;
    }

    /**
     * When nothing was selected the lookup key is the empty string, and the result is null unless
     * a record is stored under it.
     */
    public static Device getCurrentAdvancedDevice(Context context) {
        SharedPreferences preferences = AppManager.getSettingsPreferences(context);
        String id = preferences.getString(AppManager.KEY_CURRENT_ADVANCED_DEVICE, "");

        return getAdvancedDeviceById(context, id);
    }

    /**
     * commit writes synchronously, so the new selection is on disk before the cache is dropped.
     * Dropping it makes the next getCurrentAdvancedDevice reload from storage, and run
     * killSession, even when pId equals the cached id.
     */
    public static void saveAdvancedDeviceId(Context context, String pId) {
        SharedPreferences.Editor editor = AppManager.getSettingsPreferencesEditor(context);
        editor.putString(AppManager.KEY_CURRENT_ADVANCED_DEVICE, pId);
        editor.commit();
        device = null;
    }

    public static SimpleDeviceModel getCurrentSimpleDevice(Context context) {
        SharedPreferences preferences = AppManager.getSettingsPreferences(context);
        String id = preferences.getString(AppManager.KEY_CURRENT_SIMPLE_DEVICE, "");

        return getSimpleDeviceById(context, id);
    }

    /**
     * Television and Kodi records have no cache, so each current lookup parses storage again and
     * returns a new object.
     */
    public static TelevisionModel getCurrentTelevisionDevice(Context context) {
        SharedPreferences preferences = AppManager.getSettingsPreferences(context);
        String id = preferences.getString(AppManager.KEY_CURRENT_TELEVISION_DEVICE, "");

        return getTelevisionDeviceById(context, id);
    }

    public static KodiDevice getCurrentKodiDevice(Context context) {
        SharedPreferences preferences = AppManager.getSettingsPreferences(context);
        String id = preferences.getString(AppManager.KEY_CURRENT_KODI_DEVICE, "");

        return getKodiDeviceById(context, id);
    }


    public static TelevisionModel getTelevisionDeviceById(Context context, String pId) {
        SharedPreferences preferences = AppManager.getTvPreferences(context);
        String json = preferences.getString(pId, "");
        Gson gson = new Gson();
        return gson.fromJson(json, TelevisionModel.class);
    }

    public static KodiDevice getKodiDeviceById(Context context, String pId) {
        SharedPreferences preferences = AppManager.getKodiDevicePreferences(context);
        String json = preferences.getString(pId, "");
        Gson gson = new Gson();
        return gson.fromJson(json, KodiDevice.class);
    }

    /**
     * Same order as saveAdvancedDeviceId: commit first, then drop the simple cache so the next
     * lookup reloads.
     */
    public static void saveSimpleDeviceId(Context context, String pId) {
        SharedPreferences.Editor editor = AppManager.getSettingsPreferencesEditor(context);
        editor.putString(AppManager.KEY_CURRENT_SIMPLE_DEVICE, pId);
        editor.commit();
        simpleDevice = null;
    }

    /**
     * Only the stored selection changes; there is no television cache to drop.
     */
    public static void saveTelevisionDeviceId(Context context, String pId) {
        SharedPreferences.Editor editor = AppManager.getSettingsPreferencesEditor(context);
        editor.putString(AppManager.KEY_CURRENT_TELEVISION_DEVICE, pId);
        editor.commit();
    }

    public static void saveKodiDeviceId(Context context, String pId) {
        SharedPreferences.Editor editor = AppManager.getSettingsPreferencesEditor(context);
        editor.putString(AppManager.KEY_CURRENT_KODI_DEVICE, pId);
        editor.commit();
    }

    /**
     * Stored under the record's id with apply, which returns before the write reaches disk, and
     * writing the same id again overwrites the old JSON. The advanced cache is left alone, so a
     * cached record with this id is still the one getAdvancedDeviceById returns until it is
     * cleared. A null pDevice throws at getId, outside the try.
     */
    public static void saveDevice(Context context, Device pDevice) {
        SharedPreferences.Editor editor = AppManager.getAdvancedDevicePreferencesEditor(context);

        String id = pDevice.getId();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(pDevice);
            editor.putString(id, json);
            editor.apply();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as saveDevice, in the television store; nothing is cached for this kind.
     */
    public static void saveTelevisionDevice(Context context, TelevisionModel pDevice) {
        SharedPreferences.Editor editor = AppManager.getTvPreferencesEditor(context);

        String id = pDevice.getId();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(pDevice);
            editor.putString(id, json);
            editor.apply();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as saveDevice, in the wake store.
     */
    public static void saveWakeDevice(Context context, WakeDeviceModel pDevice) {
        SharedPreferences.Editor editor = AppManager.getWakePreferencesEditor(context);

        String id = pDevice.getId();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(pDevice);
            editor.putString(id, json);
            editor.apply();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as saveDevice, in the simple store; the simple cache is not updated, so
     * clearSimpleDevice or saveSimpleDeviceId is needed before a changed record with the cached id
     * is read back.
     */
    public static void saveSimpleDevice(Context context, SimpleDeviceModel pDevice) {
        SharedPreferences.Editor editor = AppManager.getSimpleDevicePreferencesEditor(context);

        String id = pDevice.getId();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(pDevice);
            editor.putString(id, json);
            editor.apply();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as saveDevice, in the Kodi store.
     */
    public static void saveKodiDevice(Context context, KodiDevice pDevice) {
        SharedPreferences.Editor editor = AppManager.getKodiDevicePreferencesEditor(context);

        String id = pDevice.getId();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(pDevice);
            editor.putString(id, json);
            editor.apply();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * True as soon as any of the five stores holds at least one entry. It counts entries of any
     * kind and does not check that they parse as devices.
     */
    public static boolean hasDevices(Context context) {
        ArrayList<Map<String, ?>> keys = new ArrayList<>();
        keys.add(AppManager.getSimpleDevicePreferences(context).getAll());
        keys.add(AppManager.getAdvancedDevicePreferences(context).getAll());
        keys.add(AppManager.getKodiDevicePreferences(context).getAll());
        keys.add(AppManager.getWakePreferences(context).getAll());
        keys.add(AppManager.getTvPreferences(context).getAll());

        for (Map<String, ?> key : keys)
            if (key != null && key.size() > 0)
                return true;

        return false;
    }

    /**
     * commit removes the record synchronously. The advanced cache and the saved current id are not
     * changed, so a cached record with this id is still returned until the cache is cleared.
     */
    public static void deleteDevice(Context context, Device pDevice) {
        SharedPreferences.Editor editor = AppManager.getAdvancedDevicePreferencesEditor(context);
        editor.remove(pDevice.getId());
        editor.commit();
    }

    /**
     * Removes only the wake record; no selection or cache refers to wake devices here.
     */
    public static void deleteWakeDevice(Context context, WakeDeviceModel pDevice) {
        SharedPreferences.Editor editor = AppManager.getWakePreferencesEditor(context);
        editor.remove(pDevice.getId());
        editor.commit();
    }

    public static void deleteTelevisionDevice(Context context, TelevisionModel pDevice) {
        SharedPreferences.Editor editor = AppManager.getTvPreferencesEditor(context);
        editor.remove(pDevice.getId());
        editor.commit();
    }

    /**
     * As deleteDevice, for the simple store; the simple cache and the current simple id are not
     * changed.
     */
    public static void deleteSimpleDevice(Context context, SimpleDeviceModel pDevice) {
        SharedPreferences.Editor editor = AppManager.getSimpleDevicePreferencesEditor(context);
        editor.remove(pDevice.getId());
        editor.commit();
    }

    public static void deleteKodiDevice(Context context, KodiDevice pDevice) {
        SharedPreferences.Editor editor = AppManager.getKodiDevicePreferencesEditor(context);
        editor.remove(pDevice.getId());
        editor.commit();
    }

    /**
     * Reads line by line and appends '\n' after each, so a file holding lines a and b becomes
     * "a\nb\n". Any failure, such as a missing file, is printed, and the text read so far,
     * possibly empty, is returned.
     */
    private static StringBuilder getStringBuilderByPath(String pPath) {
        File file = new File(pPath);

        StringBuilder text = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Returns the stored record's id, or null if reading, parsing, the connection check,
     * generateName or saving throws. The whole stream is read into one string and is not closed
     * here, so the caller keeps ownership of it. generateName runs before saving, so whatever it
     * sets is part of the stored JSON.
     */
    public static String importAdvancedDevice(Context context, InputStream pInputStream) {
        String id = null;
        try {
            String json = IOUtils.toString(pInputStream);

            Gson gson = new Gson();
            Device device = gson.fromJson(json, Device.class);
            // fails for imports without a connection
            device.getConnection().getIp();
            device.generateName();

            saveDevice(context, device);
            id = device.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * An empty or unreadable file gives an empty string, Gson returns null, and
     * saveTelevisionDevice then throws at getId; the catch turns that into false. No name is
     * generated and the record is not made current.
     */
    public static boolean importTelevisionDevice(Context context, String pPath) {
        StringBuilder builder = getStringBuilderByPath(pPath);
        try {
            Gson gson = new Gson();
            TelevisionModel device = gson.fromJson(builder.toString(), TelevisionModel.class);
            saveTelevisionDevice(context, device);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same flow as importTelevisionDevice, in the Kodi store; an unreadable file ends in false the
     * same way.
     */
    public static boolean importKodiDevice(Context context, String pPath) {
        StringBuilder builder = getStringBuilderByPath(pPath);
        try {
            Gson gson = new Gson();
            KodiDevice device = gson.fromJson(builder.toString(), KodiDevice.class);
            saveKodiDevice(context, device);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Order: store the record, make it the current simple device (which also drops the simple
     * cache so the new id is loaded), then open the simple remote control screen. An exception
     * returns false, but steps that already ran are not undone.
     */
    public static boolean importSimpleDevice(Activity activity, String pPath) {
        StringBuilder builder = getStringBuilderByPath(pPath);
        try {
            Gson gson = new Gson();
            SimpleDeviceModel device = gson.fromJson(builder.toString(), SimpleDeviceModel.class);
            // fails for imports without a connection
            device.getConnection().getIp();
            device.generateName();

            saveSimpleDevice(activity, device);
            saveSimpleDeviceId(activity, device.getId());
            FragmentManagerPro.startSimpleRemoteControlFragment(activity);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike importSimpleDevice there is no connection check and the record is not made current;
     * the device list screen opens after saving.
     */
    public static boolean importWakeDevice(Activity activity, String pPath) {
        StringBuilder builder = getStringBuilderByPath(pPath);
        try {
            Gson gson = new Gson();
            WakeDeviceModel device = gson.fromJson(builder.toString(), WakeDeviceModel.class);
            device.generateName();

            saveWakeDevice(activity, device);
            FragmentManagerPro.startDevicelistFragment(activity);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing when either argument is null. The file is named display name, '@', IP address
     * and '.json'; a failed write is only printed and no intent is sent.
     */
    public static void exportDevice(Activity pActivity, Device pDevice) {
        if (pActivity != null && pDevice != null) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(pDevice, Device.class);

                File file = DeviceManager.createFile(json, pDevice.getDisplayName() + "@" + pDevice.getConnection().getIp() + ".json");
                startFileChooser(pActivity, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overload for a FragmentActivity; same effect as exportTelevisionDevice, with the file named
     * from getName.
     */
    public static void exportDevice(FragmentActivity pActivity, TelevisionModel pDevice) {
        if (pActivity != null && pDevice != null) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(pDevice, TelevisionModel.class);

                File file = DeviceManager.createFile(json, pDevice.getName() + ".json");
                startFileChooser(pActivity, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same naming as the advanced export, display name '@' IP; no name or connection check beyond
     * the null guards.
     */
    public static void exportSimpleDevice(Activity pActivity, SimpleDeviceModel pDevice) {
        if (pActivity != null && pDevice != null) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(pDevice, SimpleDeviceModel.class);

                File file = DeviceManager.createFile(json, pDevice.getDisplayName() + "@" + pDevice.getConnection().getIp() + ".json");
                startFileChooser(pActivity, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * File named from the display name only, since no IP is read here.
     */
    public static void exportWakeDevice(Activity pActivity, WakeDeviceModel pDevice) {
        if (pActivity != null && pDevice != null) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(pDevice, WakeDeviceModel.class);

                File file = DeviceManager.createFile(json, pDevice.getDisplayName() + ".json");
                startFileChooser(pActivity, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * File named from getName; a second device with the same name overwrites the first file.
     */
    public static void exportDevice(Activity pActivity, KodiDevice pDevice) {
        if (pActivity != null && pDevice != null) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(pDevice, KodiDevice.class);

                File file = DeviceManager.createFile(json, pDevice.getName() + ".json");
                startFileChooser(pActivity, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void exportTelevisionDevice(Activity pActivity, TelevisionModel pDevice) {
        if (pActivity != null && pDevice != null) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(pDevice, TelevisionModel.class);

                File file = DeviceManager.createFile(json, pDevice.getName() + ".json");
                startFileChooser(pActivity, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The path is the external storage root plus pName. createNewFile's result is not checked, and
     * FileWriter opens without append, so an existing file with this name is replaced.
     */
    private static File createFile(String pJson, String pName) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + pName);
        file.createNewFile();
        FileWriter fileWriter = new FileWriter(file);
        fileWriter.append(pJson);
        fileWriter.flush();
        fileWriter.close();
        return file;
    }

    /**
     * Sends a file Uri in EXTRA_STREAM with type text/plain through ACTION_SEND. startActivity
     * throws ActivityNotFoundException when no app accepts it, and the export methods catch only
     * IOException.
     */
    private static void startFileChooser(Activity pActivity, File pFile) {
        Uri uri = Uri.fromFile(pFile);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        pActivity.startActivity(intent);
    }

    /**
     * TYPE_LINUX reads the current advanced selection, any other code the current simple one; an
     * unset selection gives the empty string.
     */
    public static String getCurrentDeviceIdByType(Context context, int type) {
        SharedPreferences settings = AppManager.getSettingsPreferences(context);
        return type == TYPE_LINUX ? settings.getString(AppManager.KEY_CURRENT_ADVANCED_DEVICE, "") : settings.getString(AppManager.KEY_CURRENT_SIMPLE_DEVICE, "");
    }

    /**
     * Starts from the generic icon, so codes with no branch, such as 5, return it.
     */
    public static int getImageResourceByType(int type) {
        int resource = R.drawable.icon_device_mac_linux_win;
        if (type == TYPE_LINUX)
            resource = R.drawable.icon_device_linux;
        else if (type == TYPE_WINDOWS)
            resource = R.drawable.icon_device_windows;
        else if (type == TYPE_OSX)
            resource = R.drawable.icon_device_mac;
        else if (type == TYPE_WOL)
            resource = R.drawable.icon_magic;
        else if (type == TYPE_TV)
            resource = R.drawable.icon_device_tv;
        else if (type == TYPE_KODI)
            resource = R.drawable.icon_device_kodi;

        return resource;
    }
}
