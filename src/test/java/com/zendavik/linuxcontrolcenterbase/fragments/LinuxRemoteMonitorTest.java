/*
 * Checks the monitor screen against a host reached over SSH: it waits for the tiles to fill,
 * matches each tile's text against the host's values, and waits for a refresh. It then drags the
 * info tile onto the CPU tile and checks that the new order is stored and kept after the next
 * refresh. A second test opens the monitor with no connected device. Each test gets its own
 * resolver on a local port, and the device's external-IP command is pointed at that port.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.MonitorSettings;
import com.zendavik.linuxcontrolcenterbase.models.SystemInfoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.MyIpDnsServer;

/**
 * The Linux system monitor (menu "Monitor") against the OpenSSH server. The device's external-IP
 * command asks the resolver stand-in on 127.0.0.1 instead of OpenDNS, so nothing leaves the machine.
 */
@RunWith(RobolectricTestRunner.class)
public class LinuxRemoteMonitorTest extends LinuxHostScreens {

    /**
     * Created before and closed after each test, so no test reuses another's listening socket.
     */
    private MyIpDnsServer resolver;
    private MonitorFragment monitor;

    @Before
    public void startResolver() throws Exception {
        // Port 0 is asked for, and the test then builds the dig command from whatever getPort
        // reports.
        resolver = new MyIpDnsServer(0);
    }

    @After
    public void stopResolver() {
        resolver.close();
    }

    /**
     * Lists the type of each adapter item in adapter order, so one assertion can compare the tile
     * sequence.
     */
    private List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < monitor.adapter.getCount(); i++)
            types.add(((SystemInfoItem) monitor.adapter.getItem(i)).getType());
        return types;
    }

    private String text(int position) {
        return ((SystemInfoItem) monitor.adapter.getItem(position)).getText();
    }

    private void touch(int action, View cell) {
        long now = SystemClock.uptimeMillis();
        // Sends the event straight to the grid's onTouchEvent, at the centre of the given cell,
        // with down time equal to event time. Unlike ScreenSteps.touch, it does not go through
        // dispatchTouchEvent and does not idle the looper afterwards.
        monitor.gv.onTouchEvent(MotionEvent.obtain(now, now, action, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
    }

    @Test
    public void tilesFillFromTheHostRefreshAndKeepTheirNewOrder() throws Exception {
        Device device = newDevice();
        // Appending the resolver's port makes dig query the local resolver, so the external IP the
        // tile shows is the one that resolver returns.
        device.getMonitor().setExternalIpCommand("dig +short myip.opendns.com @127.0.0.1 -p " + resolver.getPort());
        connectAndOpen(device, R.id.action_linux_monitor);
        monitor = (MonitorFragment) current();
        // Waits until at least one tile exists before reading any of them.
        waitInRealTime(() -> monitor.adapter.getCount() > 0);

        // no battery, disk, screen or Bluetooth on this host
        assertEquals(List.of(MonitorSettings.TYPE_INFO, MonitorSettings.TYPE_CPU, MonitorSettings.TYPE_RAM,
                MonitorSettings.TYPE_SWAP, MonitorSettings.TYPE_NETWORK), types());
        // The info tile's first line must equal the kernel version the JVM reports, because the
        // SSH host is the machine the tests run on.
        assertTrue(text(0).startsWith(System.getProperty("os.version") + "\n"));
        assertTrue(text(0).endsWith("\nlcctest"));
        assertTrue(text(1).matches("\\d+%"));
        // For the RAM tile, the used amount may be in plain bytes while the total must carry a k,
        // M, G or T prefix. For example, "512 MB/7.7 GB" matches.
        assertTrue(text(2).matches("[\\d.]+ [kMGT]?B/[\\d.]+ [kMGT]B"));
        // For swap, both sides may lack a prefix, so "0 B/0 B" matches on a host without swap in
        // use.
        assertTrue(text(3).matches("[\\d.]+ [kMGT]?B/[\\d.]+ [kMGT]?B"));
        // Passes the tile text as the assertion message so that a mismatch shows what the host
        // returned.
        assertTrue(text(4), text(4).matches(context.getString(R.string.external_ip) + "\n127.0.0.1\n"
                + context.getString(R.string.internal_ip) + "\n\\d+\\.\\d+\\.\\d+\\.\\d+"));

        Object shown = monitor.adapter.getItem(0);
        // The refresh is detected by item 0 becoming a different object, not by its text changing.
        waitInRealTime(() -> monitor.adapter.getCount() > 0 && monitor.adapter.getItem(0) != shown);

        // long press on the info tile, drag it onto the CPU tile, lift the finger
        waitInRealTime(() -> monitor.gv.getChildCount() == 5);
        // Calls the long-click listener directly to start the drag on the info tile before any
        // finger movement.
        monitor.gv.getOnItemLongClickListener().onItemLongClick(monitor.gv, monitor.gv.getChildAt(0), 0, 0);
        touch(MotionEvent.ACTION_MOVE, monitor.gv.getChildAt(1));
        touch(MotionEvent.ACTION_UP, monitor.gv.getChildAt(1));
        assertEquals(List.of(MonitorSettings.TYPE_CPU, MonitorSettings.TYPE_INFO),
                stored(device).getMonitor().getOrder().subList(0, 2));
        Object moved = monitor.adapter.getItem(0);
        waitInRealTime(() -> monitor.adapter.getItem(0) != moved);
        assertEquals(MonitorSettings.TYPE_CPU, (int) types().get(0));
    }

    @Test
    public void withoutACurrentDeviceTheMonitorGoesBackToTheDeviceList() {
        FragmentManagerPro.startAdvancedMonitorFragment(activity);
        idle();
        // Advances the paused main looper six seconds so that delayed work posted by the monitor
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertTrue(current() instanceof DeviceListFragment);
    }
}
