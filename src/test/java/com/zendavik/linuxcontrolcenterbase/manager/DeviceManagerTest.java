/*
 * Exercises DeviceManager storage for five device kinds: Linux (Device), universal
 * (SimpleDeviceModel), Kodi, television and wake. Each kind goes round trip through save, lookup
 * by id, export and import. The tests also cover the parallel fetch tasks that build the device
 * list, the upgrade of an older stored Linux device, and checks that failed imports store nothing.
 * An export is observed through the share intent the activity starts, and the path of that
 * intent's stream is the file the import then reads back. Fetch results arrive through listeners,
 * and the tests idle the main looper until every task has called onFinish.
 */
package com.zendavik.linuxcontrolcenterbase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.zendavik.linuxcontrolcenterbase.asynctasks.GetDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetKodiDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetSimpleDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetTelevisionDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.asynctasks.GetWakeDevicesAsync;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetDevicesListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetKodiDevicesListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetSimpleDevicesListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetTelevisionDevicesListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.GetWakeDevicesListener;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.KodiDevice;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.models.TelevisionModel;
import com.zendavik.linuxcontrolcenterbase.models.WakeDeviceModel;
import com.zendavik.linuxcontrolcenterbase.utils.AsyncTaskUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private Context context;
    /**
     * A real activity, built through its lifecycle, so that exports can start the share intent and
     * the shadow can record it.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** The file the last export wrote, taken from its share intent. */
    private String exportedPath() {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call uses up one
        // export and must follow exactly one export call.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The Uri's path is opened as a plain local file by the callers, either through
        // FileInputStream or by passing it to an import method that takes a path.
        return ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
    }

    /** Idles the main looper until the fetch tasks of the device list have all finished. */
    private static void awaitFinished(List<String> finished, int count) throws InterruptedException {
        // The loop gives up after 1000 rounds of about 10 ms, roughly ten seconds. The assertion
        // then fails and reports how many tasks did finish.
        for (int i = 0; i < 1000 && finished.size() < count; i++) {
            // Idling runs the callbacks queued on the main looper, and the sleep gives the
            // background task threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, finished.size());
    }

    @Test
    public void deviceListFetchesEveryStoredKind() throws Exception {
        Device linux = new Device(context);
        DeviceManager.saveDevice(context, linux);
        // A Windows-typed simple device is the universal kind that AppManagerTest also counts
        // toward the cap.
        SimpleDeviceModel simple = new SimpleDeviceModel(DeviceManager.TYPE_WINDOWS);
        DeviceManager.saveSimpleDevice(context, simple);
        KodiDevice kodi = new KodiDevice();
        DeviceManager.saveKodiDevice(context, kodi);
        TelevisionModel tv = new TelevisionModel();
        DeviceManager.saveTelevisionDevice(context, tv);
        WakeDeviceModel wake = new WakeDeviceModel("nas", "01:23:45:67:89:ab");
        DeviceManager.saveWakeDevice(context, wake);

        final List<String> ids = new ArrayList<>();
        final List<String> finished = new ArrayList<>();
        // Each kind has its own fetch task and listener, so the device list needs all five tasks.
        // startParallelTask is given an empty parameter array.
        AsyncTaskUtils.startParallelTask(new GetDevicesAsync(context, new GetDevicesListener() {
            public void onFetched(Device d) { ids.add(d.getId()); }
            public void onFinish() { finished.add("linux"); }
        }), new String[0]);
        AsyncTaskUtils.startParallelTask(new GetSimpleDevicesAsync(context, new GetSimpleDevicesListener() {
            public void onFetched(SimpleDeviceModel d) { ids.add(d.getId()); }
            public void onFinish() { finished.add("simple"); }
        }), new String[0]);
        AsyncTaskUtils.startParallelTask(new GetKodiDevicesAsync(context, new GetKodiDevicesListener() {
            public void onFetched(KodiDevice d) { ids.add(d.getId()); }
            public void onFinish() { finished.add("kodi"); }
        }), new String[0]);
        AsyncTaskUtils.startParallelTask(new GetTelevisionDevicesAsync(context, new GetTelevisionDevicesListener() {
            public void onFetched(TelevisionModel d) { ids.add(d.getId()); }
            public void onFinish() { finished.add("tv"); }
        }), new String[0]);
        AsyncTaskUtils.startParallelTask(new GetWakeDevicesAsync(context, new GetWakeDevicesListener() {
            public void onFetched(WakeDeviceModel d) { ids.add(d.getId()); }
            public void onFinish() { finished.add("wake"); }
        }), new String[0]);
        // The count of 5 matches the five tasks started above. Each task adds one entry when it
        // calls onFinish.
        awaitFinished(finished, 5);

        // The ids are compared as sets because the parallel tasks can report in any order.
        assertEquals(new HashSet<>(Arrays.asList(linux.getId(), simple.getId(), kodi.getId(), tv.getId(), wake.getId())),
                new HashSet<>(ids));
    }

    @Test
    public void deviceListMigratesOldLinuxDevices() throws Exception {
        // Writes a version 1.2 entry straight into the Linux device store under the key "old",
        // bypassing saveDevice. The JSON uses single quotes, and the shortcut code carries an
        // "[envExport]" prefix.
        AppManager.getAdvancedDevicePreferencesEditor(context).putString("old",
                "{'version':1.2,'name':'old','connection':{'ip':'127.0.0.1'},'shortcuts':[{'code':'[envExport]xdotool key F5'}]}").commit();

        final List<Device> fetched = new ArrayList<>();
        final List<String> finished = new ArrayList<>();
        AsyncTaskUtils.startParallelTask(new GetDevicesAsync(context, new GetDevicesListener() {
            public void onFetched(Device d) { fetched.add(d); }
            public void onFinish() { finished.add("linux"); }
        }), new String[0]);
        awaitFinished(finished, 1);

        // The fetched device's shortcut code has lost the "[envExport]" prefix, so the fetch
        // upgrades older entries.
        assertEquals("xdotool key F5", fetched.get(0).getShortcuts().get(0).getCode());
        DeviceManager.clearAdvancedDevice();
        // After clearAdvancedDevice, the device read back by id reports version 1.3 instead of the
        // stored 1.2. A delta of 0 requires an exact float match.
        assertEquals(1.3f, DeviceManager.getAdvancedDeviceById(context, "old").version, 0f);
    }

    @Test
    public void linuxDeviceIsStoredExportedAndImported() throws Exception {
        Device device = new Device(context);
        device.getConnection().setIp("127.0.0.1");
        // The user sits in the nested connection object, so the round trip shows that nested
        // fields survive saving, export and import.
        device.getConnection().setUser("lcctest");
        DeviceManager.saveDevice(context, device);
        assertEquals("lcctest", DeviceManager.getAdvancedDeviceById(context, device.getId()).getConnection().getUser());

        DeviceManager.exportDevice(activity, device);
        // This import reads from an InputStream and returns the id it stored the device under.
        String id = DeviceManager.importAdvancedDevice(context, new FileInputStream(exportedPath()));

        // The import gets a new id, so the copy is stored next to the original rather than
        // replacing it.
        assertNotEquals(device.getId(), id);
        assertEquals("lcctest", DeviceManager.getAdvancedDeviceById(context, id).getConnection().getUser());
    }

    @Test
    public void universalDeviceIsStoredExportedAndImportedAsCurrent() {
        SimpleDeviceModel device = new SimpleDeviceModel(DeviceManager.TYPE_WINDOWS);
        device.getConnection().setIp("127.0.0.1");
        device.getConnection().setPasscode("1234");
        DeviceManager.saveSimpleDevice(context, device);
        assertEquals("1234", DeviceManager.getSimpleDeviceById(context, device.getId()).getConnection().getPasscode());

        DeviceManager.exportSimpleDevice(activity, device);
        // This import takes the activity and a file path and reports success as a boolean instead
        // of returning an id.
        assertTrue(DeviceManager.importSimpleDevice(activity, exportedPath()));

        // No id comes back from the import, so the test finds the imported device as the current
        // simple device. Its id differs from the original.
        SimpleDeviceModel imported = DeviceManager.getCurrentSimpleDevice(context);
        assertNotEquals(device.getId(), imported.getId());
        assertEquals("1234", imported.getConnection().getPasscode());
    }

    @Test
    public void kodiDeviceIsStoredExportedAndImported() {
        KodiDevice device = new KodiDevice();
        device.setName("living room");
        device.getConnection().setIp("127.0.0.1");
        DeviceManager.saveKodiDevice(context, device);
        assertEquals("127.0.0.1", DeviceManager.getKodiDeviceById(context, device.getId()).getConnection().getIp());

        DeviceManager.exportDevice(activity, device);
        // The device is deleted before the import. The lookup that follows uses the original id,
        // so the Kodi import keeps the exported id.
        DeviceManager.deleteKodiDevice(context, device);
        assertTrue(DeviceManager.importKodiDevice(context, exportedPath()));

        assertEquals("living room", DeviceManager.getKodiDeviceById(context, device.getId()).getName());
    }

    @Test
    public void televisionIsStoredExportedAndImported() {
        TelevisionModel device = new TelevisionModel();
        device.setName("tv");
        DeviceManager.saveTelevisionDevice(context, device);
        assertEquals("tv", DeviceManager.getTelevisionDeviceById(context, device.getId()).getName());

        DeviceManager.exportDevice(activity, device);
        // Deleted first as in the Kodi test, so the name found by the original id can only come
        // from the import.
        DeviceManager.deleteTelevisionDevice(context, device);
        assertTrue(DeviceManager.importTelevisionDevice(context, exportedPath()));

        assertEquals("tv", DeviceManager.getTelevisionDeviceById(context, device.getId()).getName());
    }

    @Test
    public void wakeDeviceIsStoredExportedAndImported() {
        WakeDeviceModel device = new WakeDeviceModel("nas", "01:23:45:67:89:ab");
        DeviceManager.saveWakeDevice(context, device);
        assertEquals("01:23:45:67:89:ab", DeviceManager.getWakeDeviceById(context, device.getId()).getMac());

        DeviceManager.exportWakeDevice(activity, device);
        // After the delete, the wake store should hold only what the import adds.
        DeviceManager.deleteWakeDevice(context, device);
        assertTrue(DeviceManager.importWakeDevice(activity, exportedPath()));

        Map<String, ?> stored = AppManager.getWakePreferences(context).getAll();
        // Exactly one entry remains, and its key is the id the import assigned. That id differs
        // from the original, unlike the Kodi and television imports.
        assertEquals(1, stored.size());
        String id = stored.keySet().iterator().next();
        assertNotEquals(device.getId(), id);
        assertEquals("01:23:45:67:89:ab", DeviceManager.getWakeDeviceById(context, id).getMac());
    }

    @Test
    public void failedImportsStoreNothing() {
        // This JSON has a name and display name but no connection object, and the import of it
        // returns null.
        String withoutConnection = "{'name':'x','displayName':'box'}";
        assertNull(DeviceManager.importAdvancedDevice(context, new ByteArrayInputStream(withoutConnection.getBytes())));
        // The Linux device store is still empty, so the failed parse left nothing half-saved.
        assertTrue(AppManager.getAdvancedDevicePreferences(context).getAll().isEmpty());

        // A path that does not exist makes the television import return false instead of throwing.
        assertFalse(DeviceManager.importTelevisionDevice(context, "/nonexistent/tv.json"));
        // hasDevices is false after both failures, so neither import stored a device of any kind.
        assertFalse(DeviceManager.hasDevices(context));
    }
}
