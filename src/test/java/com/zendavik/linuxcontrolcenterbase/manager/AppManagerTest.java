/*
 * Checks the device cap that AppManager applies. Without the purchase flag in the default shared
 * preferences, one saved device of either the Linux kind (Device) or the universal kind (a
 * SimpleDeviceModel typed Windows) already reaches the limit. With the flag set to true, the limit
 * is lifted.
 */
package com.zendavik.linuxcontrolcenterbase.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void freeVersionAllowsOneLinuxOrUniversalDevice() {
        // An empty store starts below the cap, so the true results that follow come from the
        // single device each one adds.
        assertFalse(AppManager.maximumDevicesReached(context));

        Device linux = new Device(context);
        DeviceManager.saveDevice(context, linux);
        assertTrue(AppManager.maximumDevicesReached(context));

        // The Linux device is removed first, so the next assertion holds for the universal device
        // on its own.
        DeviceManager.deleteDevice(context, linux);
        DeviceManager.saveSimpleDevice(context, new SimpleDeviceModel(DeviceManager.TYPE_WINDOWS));
        assertTrue(AppManager.maximumDevicesReached(context));
    }

    @Test
    public void premiumVersionHasNoDeviceLimit() {
        // the purchase flag is set here only; the app's billing stand-in never sets it
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AppManager.KEY_SUPPORT_VERSION, true).commit();
        // In the free version this one device would reach the cap, as the first test shows, so a
        // false result here comes from the flag.
        DeviceManager.saveDevice(context, new Device(context));

        assertFalse(AppManager.maximumDevicesReached(context));
    }
}
