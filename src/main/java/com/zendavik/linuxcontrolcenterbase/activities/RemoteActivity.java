/*
 * Hosts every screen in one container and hands navigation to FragmentManagerPro. On a fresh start
 * the first screen is picked from an intent extra, the options menu opens the screen that was
 * tapped, and back closes the activity once one back-stack entry is left. Before the menu is
 * drawn, each of three device groups is shown only while one of its listed screen classes is
 * visible. Hardware key events go first to a KeyboardFragment visible in the container. The
 * premium purchase runs through the PremiumBilling object built in onCreate, and a paid result is
 * saved as a flag in shared preferences.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.vending.billing.PremiumBilling;
import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.KeyboardFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.KodiMonitorFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.KodiMovieLibraryFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.KodiRemoteFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.KodiRemoteKeyboardFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteControlFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteFileSystemFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteFutureTasksFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteKeyboardFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteMonitorFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteMouseFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteSettingsFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteSpyFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteTerminalFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMControlFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMFileSystemFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMFutureTasksFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMKeyboardFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMMonitorFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMMouseFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMSettingsFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.AboutDialogFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.HelpDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.ClickSupportListener;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;

import java.io.ByteArrayOutputStream;

/**
 * The main activity: hosts every screen in R.id.container (swapped by FragmentManagerPro) and
 * offers, in its options menu, the screens of the device kind currently shown.
 */
public class RemoteActivity extends AppCompatActivity implements ClickSupportListener {

    /**
     * int extra choosing the first screen; START_SCREEN_ADD_DEVICE opens the device kinds,
     * anything else the device list.
     */
    public static final String EXTRA_START_SCREEN = "EXTRA_START_SCREEN";
    /**
     * Compared with the extra read with default 0, so an intent without the extra opens the device
     * list.
     */
    public static final int START_SCREEN_ADD_DEVICE = 2;

    /**
     * Product id handed to PremiumBilling.purchase.
     */
    private static final String SKU_PREMIUM = "premium";

    /**
     * Shared SSH output buffer. Created at class load, so widgets and alarms can use it without
     * the activity ever being shown.
     */
    private static final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    /**
     * Screens per menu group, matched by simple class name against the visible fragments. While no
     * screen in these three arrays is visible, all three device groups stay hidden.
     */
    private static final Class[] LINUX_SCREENS = {LinuxRemoteControlFragment.class, LinuxRemoteMouseFragment.class,
            LinuxRemoteKeyboardFragment.class, LinuxRemoteFileSystemFragment.class, LinuxRemoteMonitorFragment.class,
            LinuxRemoteFutureTasksFragment.class, LinuxRemoteTerminalFragment.class, LinuxRemoteSpyFragment.class,
            LinuxRemoteSettingsFragment.class};
    private static final Class[] SIMPLE_SCREENS = {WLMControlFragment.class, WLMMouseFragment.class,
            WLMKeyboardFragment.class, WLMFileSystemFragment.class, WLMMonitorFragment.class,
            WLMFutureTasksFragment.class, WLMSettingsFragment.class};
    private static final Class[] KODI_SCREENS = {KodiRemoteFragment.class, KodiRemoteKeyboardFragment.class,
            KodiMonitorFragment.class, KodiMovieLibraryFragment.class};

    /**
     * Built in onCreate; onClickSupport uses it, so it relies on onCreate having run.
     */
    PremiumBilling billing;

    /**
     * Returns the same static stream to every caller, so all callers read and write one shared
     * buffer.
     */
    public static ByteArrayOutputStream getByteArrayOutputStream() {
        return byteArrayOutputStream;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A new billing object is made on every creation, including after a configuration change.
        billing = new PremiumBilling(this);

        // After recreation the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            // Any value other than START_SCREEN_ADD_DEVICE, including the default 0, leads to the
            // device list.
            if (getIntent().getIntExtra(EXTRA_START_SCREEN, 0) == START_SCREEN_ADD_DEVICE)
                FragmentManagerPro.startAddDeviceCategoriesFragment(this);
            else
                FragmentManagerPro.startDevicelistFragment(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.remote_activity, menu);
        return true;
    }

    /**
     * Called again on every title change (ActionBarManager), so the device groups follow the
     * screen shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each group is decided on its own. If screens of two kinds were visible at once, both
        // groups would show.
        menu.setGroupVisible(R.id.group_linux, isAnyVisible(LINUX_SCREENS));
        menu.setGroupVisible(R.id.group_simple, isAnyVisible(SIMPLE_SCREENS));
        menu.setGroupVisible(R.id.group_kodi, isAnyVisible(KODI_SCREENS));
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns at the first visible screen; an empty array gives false.
     */
    private boolean isAnyVisible(Class[] screens) {
        for (Class screen : screens) {
            if (FragmentManagerPro.isFragmentVisible(this, screen.getSimpleName()))
                return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id opens its screen or dialog and falls through to return true. Ids not
        // listed reach the else branch.
        int id = item.getItemId();
        if (id == R.id.action_linux_control) {
            FragmentManagerPro.startLinuxRemoteControlFragment(this);
        } else if (id == R.id.action_linux_mouse) {
            FragmentManagerPro.startLinuxMouseFragment(this);
        } else if (id == R.id.action_linux_keyboard) {
            FragmentManagerPro.startAdvancedKeyboardFragment(this);
        } else if (id == R.id.action_linux_filesystem) {
            FragmentManagerPro.startFileSystemFragment(this);
        } else if (id == R.id.action_linux_monitor) {
            FragmentManagerPro.startAdvancedMonitorFragment(this);
        } else if (id == R.id.action_linux_future_tasks) {
            FragmentManagerPro.startAdvancedFutureTaskFragment(this);
        } else if (id == R.id.action_linux_terminal) {
            FragmentManagerPro.startTerminalFragment(this);
        } else if (id == R.id.action_linux_desktop) {
            FragmentManagerPro.startDesktopFragment(this);
        } else if (id == R.id.action_linux_settings) {
            FragmentManagerPro.startSettingsFragment(this);
        } else if (id == R.id.action_simple_control) {
            FragmentManagerPro.startSimpleRemoteControlFragment(this);
        } else if (id == R.id.action_simple_mouse) {
            FragmentManagerPro.startSimpleMouseFragment(this);
        } else if (id == R.id.action_simple_keyboard) {
            FragmentManagerPro.startSimpleKeyboardFragment(this);
        } else if (id == R.id.action_simple_filesystem) {
            FragmentManagerPro.startSimpleFileSystemFragment(this);
        } else if (id == R.id.action_simple_monitor) {
            FragmentManagerPro.startSimpleMonitorFragment(this);
        } else if (id == R.id.action_simple_future_tasks) {
            FragmentManagerPro.startSimpleFutureTaskFragment(this);
        } else if (id == R.id.action_simple_settings) {
            FragmentManagerPro.startSimpleSettingsFragment(this);
        } else if (id == R.id.action_kodi_control) {
            FragmentManagerPro.startKodiRemoteControlFragment(this);
        } else if (id == R.id.action_kodi_keyboard) {
            FragmentManagerPro.startKodiRemoteKeyboardFragment(this);
        } else if (id == R.id.action_kodi_monitor) {
            FragmentManagerPro.startKodiMonitorFragment(this);
        } else if (id == R.id.action_kodi_movies) {
            FragmentManagerPro.startKodiMovieLibraryFragment(this);
        } else if (id == R.id.action_device_list) {
            FragmentManagerPro.startDevicelistFragment(this);
        } else if (id == R.id.action_add_device) {
            FragmentManagerPro.startAddDeviceCategoriesFragment(this);
        } else if (id == R.id.action_network_info) {
            FragmentManagerPro.startNetworkInfoFragment(this);
        } else if (id == R.id.action_help) {
            // Both dialogs use their simple class name as the fragment tag.
            HelpDialogFragment.newInstance().show(getSupportFragmentManager(), HelpDialogFragment.class.getSimpleName());
        } else if (id == R.id.action_about) {
            new AboutDialogFragment().show(getSupportFragmentManager(), AboutDialogFragment.class.getSimpleName());
        } else {
            // Unhandled items, such as the home button, are left to the framework, and its answer
            // is returned.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Every screen is on the back stack, the first one too; leaving the last one closes the app
     * instead of showing an empty container.
     */
    @Override
    public void onBackPressed() {
        // Zero entries also finishes, so back never shows the empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1)
            finish();
        else
            super.onBackPressed();
    }

    /**
     * Hardware keys go to a keyboard screen shown in the container; keys it does not use are
     * handled as usual.
     */
    private KeyboardFragment getVisibleKeyboardFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment must both sit in the container and be visible; a hidden or detached one
        // gets no keys.
        return fragment instanceof KeyboardFragment && fragment.isVisible() ? (KeyboardFragment) fragment : null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        KeyboardFragment fragment = getVisibleKeyboardFragment();
        // Short-circuit: the default handling runs only when no keyboard screen is shown or that
        // screen returns false.
        return (fragment != null && fragment.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        KeyboardFragment fragment = getVisibleKeyboardFragment();
        return (fragment != null && fragment.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        KeyboardFragment fragment = getVisibleKeyboardFragment();
        return (fragment != null && fragment.onKeyLongPress(keyCode, event)) || super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        KeyboardFragment fragment = getVisibleKeyboardFragment();
        return (fragment != null && fragment.onKeyMultiple(keyCode, count, event)) || super.onKeyMultiple(keyCode, count, event);
    }

    /**
     * Starts the purchase of the premium version; only a paid answer sets the premium flag that
     * AppManager.isPremiumVersion reads.
     */
    @Override
    public void onClickSupport() {
        // The listener runs once the purchase flow ends. Only a paid result changes stored state;
        // otherwise a toast tells the user.
        billing.purchase(SKU_PREMIUM, new PremiumBilling.PurchaseListener() {
            @Override
            public void onPurchaseFinished(boolean paid) {
                if (paid) {
                    // apply writes the flag to memory at once and to disk in the background.
                    AppManager.getSharedPreferencesEditor(RemoteActivity.this).putBoolean(AppManager.KEY_SUPPORT_VERSION, true).apply();
                } else {
                    Toast.makeText(RemoteActivity.this, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
