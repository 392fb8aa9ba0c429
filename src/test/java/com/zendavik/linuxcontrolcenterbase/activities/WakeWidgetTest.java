/*
 * Checks the Wake-on-LAN widget from placement to removal. The test points the app's broadcast
 * address and port at a UDP socket it owns on loopback and stores one wake device. It places a
 * widget with the shadow widget manager, then configures it through
 * WakeAppWidgetConfigureActivity. It clicks the widget button and runs the recorded WakeService
 * start by hand, so the packet can be received and checked. Finally it delivers the widget-deleted
 * broadcast and expects the widget's saved MAC and name to read back empty.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.WakeAsyncTask;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.WakeWidgetPreferences;
import com.zendavik.linuxcontrolcenterbase.models.WakeDeviceModel;
import com.zendavik.linuxcontrolcenterbase.services.WakeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The wake widget: configured for a stored Wake-on-LAN device, its button starts WakeService,
 * which sends the magic packet to the UDP socket on 127.0.0.1 that the app's settings name;
 * removing the widget removes its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeWidgetTest {

    @Test
    public void configureWakeAndRemove() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (DatagramSocket target = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // receive() waits at most 10 s and then throws SocketTimeoutException instead of
            // hanging the test.
            target.setSoTimeout(10000);
            // apply() updates the in-memory preferences at once, so WakeService reads the test
            // socket's address and port.
            AppManager.getSharedPreferencesEditor(context).putString(WakeAsyncTask.KEY_BROADCAST_ADDRESS, "127.0.0.1")
                    .putInt(WakeAsyncTask.KEY_PORT, target.getLocalPort()).apply();
            // The MAC's last byte, 0xab, is what the packet check below looks for.
            DeviceManager.saveWakeDevice(context, new WakeDeviceModel("NAS", "01:23:45:67:89:ab"));
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
            int widgetId = widgets.createWidget(WakeAppWidgetProvider.class, R.layout.appwidget_provider_wake_layout);

            // The home screen opens the configure screen; the user picks the device.
            Activity configure = Robolectric.buildActivity(WakeAppWidgetConfigureActivity.class,
                    new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
            ListView devices = configure.findViewById(R.id.lvWidgetDevices);
            long end = System.currentTimeMillis() + 10000;
            // Polls by wall clock for up to 10 s, idling the main looper so the device list loaded
            // in the background reaches the adapter; fail() throws, which ends the loop.
            while (devices.getCount() == 0) {
                if (System.currentTimeMillis() > end) fail("no devices listed");
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Row 0 is the only stored device; the row view comes from the adapter because the
            // list has no layout pass.
            devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
            assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
            // The result must carry the same widget id, which tells the home screen that
            // configuration finished for this widget.
            assertEquals(widgetId, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            assertTrue(configure.isFinishing());

            // getViewFor returns the view as the last update left it, so the "NAS" label proves
            // the configure screen updated the widget.
            View widget = widgets.getViewFor(widgetId);
            assertEquals("NAS", ((TextView) widget.findViewById(R.id.tvWidgetName)).getText().toString());
            widget.findViewById(R.id.btnWidgetWakeOnLan).performClick();
            // The click's pending intent starts WakeService; the shadow application only records
            // the start, it does not run it.
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(WakeService.class.getName(), start.getComponent().getClassName());
            // Runs onHandleIntent on this thread, so the packet has been sent before receive() is
            // called.
            Robolectric.buildIntentService(WakeService.class, start).create().handleIntent();
            // The buffer is larger than the expected packet, so an over-long packet would show in
            // its length.
            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            target.receive(packet);
            // A Wake-on-LAN magic packet is 6 bytes of 0xFF plus 16 copies of the 6-byte MAC: 6 +
            // 96 = 102.
            assertEquals(102, packet.getLength());
            // Index 101 is the last byte of the 16th MAC copy, the MAC's final 0xab.
            assertEquals((byte) 0xab, packet.getData()[101]);

            new WakeAppWidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
            assertEquals("", WakeWidgetPreferences.loadMacPref(context, widgetId));
            assertEquals("", WakeWidgetPreferences.loadNamePref(context, widgetId));
        }
    }
}
