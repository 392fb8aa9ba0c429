/*
 * Static helpers that swap the fragment shown in the activity's R.id.container view. Each helper
 * picks a fragment, sometimes attaches arguments, and hands it to one shared private transaction
 * routine. Many helpers first look for an instance already held by the fragment manager under a
 * tag equal to the class's simple name and reuse it; others always build a new one. The
 * transaction routine hides the soft keyboard, sets the requested screen orientation, replaces the
 * container's content and pushes the change onto the back stack under that same tag. The activity
 * must be an AppCompatActivity, because every lookup, pop and transaction casts to it.
 */
package com.zendavik.linuxcontrolcenterbase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.AddKodiDeviceFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.AddLinuxDeviceFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.AddSimpleDeviceFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.AddWakeDeviceFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.DeviceCategoriesFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.DeviceListFragment;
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
import com.zendavik.linuxcontrolcenterbase.fragments.ModelListFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.SystemMonitorFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.TelevisionFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.VendorListFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMControlFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMFileSystemFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMFutureTasksFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMKeyboardFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMMonitorFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMMouseFragment;
import com.zendavik.linuxcontrolcenterbase.fragments.WLMSettingsFragment;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.KodiDevice;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceModel;
import com.zendavik.linuxcontrolcenterbase.models.WakeDeviceModel;

public class FragmentManagerPro {

    /**
     * Reuses the fragment the manager already holds under this class-name tag, so an earlier
     * instance comes back with its state instead of a fresh one; a null activity makes the call do
     * nothing.
     */
    public static void startFileSystemFragment(Activity activity) {
        if (activity != null) {
            String TAG = LinuxRemoteFileSystemFragment.class.getSimpleName();
            Fragment fragment = getFragmentByTag(activity, TAG);
            if (fragment == null)
                fragment = new LinuxRemoteFileSystemFragment();
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    /**
     * Same lookup-then-create pattern as the file system helper, keyed by the WLMMonitorFragment
     * class name.
     */
    public static void startSimpleMonitorFragment(Activity activity) {
        if (activity != null) {
            String TAG = WLMMonitorFragment.class.getSimpleName();
            Fragment fragment = getFragmentByTag(activity, TAG);
            if (fragment == null)
                fragment = new WLMMonitorFragment();
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    public static void startAdvancedMonitorFragment(Activity activity) {
        if (activity != null) {
            String TAG = LinuxRemoteMonitorFragment.class.getSimpleName();
            Fragment fragment = getFragmentByTag(activity, TAG);
            if (fragment == null)
                fragment = new LinuxRemoteMonitorFragment();
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    public static void startSimpleFileSystemFragment(Activity activity) {
        if (activity != null) {
            String TAG = WLMFileSystemFragment.class.getSimpleName();
            Fragment fragment = getFragmentByTag(activity, TAG);
            if (fragment == null)
                fragment = new WLMFileSystemFragment();
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    public static void startSimpleFutureTaskFragment(Activity activity) {
        if (activity != null) {
            String TAG = WLMFutureTasksFragment.class.getSimpleName();
            Fragment fragment = getFragmentByTag(activity, TAG);
            if (fragment == null)
                fragment = new WLMFutureTasksFragment();
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    /**
     * The tag comes from the fragment class, so this helper and startSimpleFutureTaskFragment
     * never share or reuse each other's instance.
     */
    public static void startAdvancedFutureTaskFragment(Activity activity) {
        if (activity != null) {
            String TAG = LinuxRemoteFutureTasksFragment.class.getSimpleName();
            Fragment fragment = getFragmentByTag(activity, TAG);
            if (fragment == null)
                fragment = new LinuxRemoteFutureTasksFragment();
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    public static void startTerminalFragment(Activity activity) {
        if (activity != null) {
            String TAG = LinuxRemoteTerminalFragment.class.getSimpleName();
            Fragment fragment = getFragmentByTag(activity, TAG);
            if (fragment == null)
                fragment = new LinuxRemoteTerminalFragment();
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    /**
     * Always builds a new instance, unlike the lookup-and-reuse helpers above, so any earlier
     * settings fragment under the same tag is replaced by a freshly constructed one.
     */
    public static void startSettingsFragment(Activity activity) {
        if (activity != null) {
            Fragment fragment = new LinuxRemoteSettingsFragment();
            startFragmentTransaction(activity, fragment, LinuxRemoteSettingsFragment.class.getSimpleName());
        }
    }

    /**
     * Always creates a new fragment, so each call starts this screen from new fragment state.
     */
    public static void startLinuxRemoteControlFragment(Activity activity) {
        if (activity != null) {
            String TAG = LinuxRemoteControlFragment.class.getSimpleName();
            Fragment fragment = new LinuxRemoteControlFragment();
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    public static void startSimpleRemoteControlFragment(Activity activity) {
        if (activity != null) {
            String TAG = WLMControlFragment.class.getSimpleName();
            Fragment fragment = getFragmentByTag(activity, TAG);
            if (fragment == null)
                fragment = new WLMControlFragment();
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    /**
     * New instance on every call, like startSettingsFragment, but under the WLMSettingsFragment
     * tag.
     */
    public static void startSimpleSettingsFragment(Activity activity) {
        if (activity != null) {
            String TAG = WLMSettingsFragment.class.getSimpleName();
            Fragment fragment = new WLMSettingsFragment();
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    /**
     * Picks the orientation itself and calls the four-argument routine directly, so the default
     * KeyboardFragment check in the three-argument overload is not used here.
     */
    public static void startAdvancedKeyboardFragment(Activity activity) {
        if (activity != null) {
            String TAG = LinuxRemoteKeyboardFragment.class.getSimpleName();
            Fragment fragment = new LinuxRemoteKeyboardFragment();
            // Expects a current advanced device that has a keyboard, since both are dereferenced
            // without a check.
            Device device = DeviceManager.getCurrentAdvancedDevice(activity);
            // Keyboard type 1 lets the sensor choose the orientation; any other type locks the
            // screen to landscape.
            boolean isAndroidKeyboard = device.getKeyboard().getType() == 1;
            int orientation = isAndroidKeyboard ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            startFragmentTransaction(activity, fragment, TAG, orientation);
        }
    }

    public static void startSimpleKeyboardFragment(Activity activity) {
        if (activity != null) {
            String TAG = WLMKeyboardFragment.class.getSimpleName();
            Fragment fragment = getFragmentByTag(activity, TAG);
            if (fragment == null)
                fragment = new WLMKeyboardFragment();
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    /**
     * Reuses a held SystemMonitorFragment when present; its tag is that class's simple name, not a
     * name tied to this method.
     */
    public static void startNetworkInfoFragment(Activity activity) {
        if (activity != null) {
            String TAG = SystemMonitorFragment.class.getSimpleName();
            Fragment fragment = getFragmentByTag(activity, TAG);
            if (fragment == null)
                fragment = new SystemMonitorFragment();
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    /**
     * New mouse fragment each call; the three-argument routine still decides the orientation by
     * checking whether it is a KeyboardFragment.
     */
    public static void startLinuxMouseFragment(Activity activity) {
        if (activity != null) {
            String TAG = LinuxRemoteMouseFragment.class.getSimpleName();
            Fragment fragment = new LinuxRemoteMouseFragment();
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    public static void startSimpleMouseFragment(Activity activity) {
        if (activity != null) {
            String TAG = WLMMouseFragment.class.getSimpleName();
            Fragment fragment = new WLMMouseFragment();
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    /**
     * Builds the add form with no arguments, so the fragment gets a null argument bundle.
     */
    public static void startAddDeviceFragment(Activity activity) {
        if (activity != null) {
            String TAG = AddLinuxDeviceFragment.class.getSimpleName();
            Fragment fragment = new AddLinuxDeviceFragment();
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    /**
     * Same fragment class and tag as startAddDeviceFragment, differing only in carrying the device
     * as a Serializable under "EXTRA_DEVICE"; a new instance is always made, so the arguments are
     * set before the fragment is attached.
     */
    public static void startEditDeviceFragment(Activity activity, Device device) {
        if (activity != null) {
            String TAG = AddLinuxDeviceFragment.class.getSimpleName();
            Fragment fragment = new AddLinuxDeviceFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_DEVICE", device);
            fragment.setArguments(bundle);
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    /**
     * Puts the Kodi device under the same "EXTRA_DEVICE" key used by the other edit helpers.
     */
    public static void startEditKodiDeviceFragment(Activity activity, KodiDevice device) {
        if (activity != null) {
            String TAG = AddKodiDeviceFragment.class.getSimpleName();
            Fragment fragment = new AddKodiDeviceFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_DEVICE", device);
            fragment.setArguments(bundle);
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    /**
     * Takes a FragmentActivity rather than an Activity, but it is passed on to routines that still
     * cast it to AppCompatActivity.
     */
    public static void startEditSimpleDeviceFragment(FragmentActivity activity, SimpleDeviceModel device) {
        if (activity != null) {
            String TAG = AddSimpleDeviceFragment.class.getSimpleName();
            Fragment fragment = new AddSimpleDeviceFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_DEVICE", device);
            fragment.setArguments(bundle);
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    public static void startEditWakeDeviceFragment(FragmentActivity activity, WakeDeviceModel device) {
        if (activity != null) {
            String TAG = AddWakeDeviceFragment.class.getSimpleName();
            Fragment fragment = new AddWakeDeviceFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_DEVICE", device);
            fragment.setArguments(bundle);
            startFragmentTransaction(activity, fragment, TAG);
        }
    }

    /**
     * Clears the whole back stack first, so after this call the only back-stack entry is the one
     * for the device list; because the pop is immediate, the tag lookup that follows already sees
     * the manager after the pop.
     */
    public static void startDevicelistFragment(Activity activity) {
        popBackStack(activity);
        String TAG = DeviceListFragment.class.getSimpleName();
        Fragment fragment = getFragmentByTag(activity, TAG);
        if (fragment == null) {
            fragment = new DeviceListFragment();
        }
        startFragmentTransaction(activity, fragment, TAG);
    }

    /**
     * The caller's type is stored as an int under "type" in a new argument bundle on a new
     * fragment.
     */
    public static void startAddSimpleDeviceFragment(Activity activity, int type) {
        String TAG = AddSimpleDeviceFragment.class.getSimpleName();
        Fragment fragment = new AddSimpleDeviceFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);

        startFragmentTransaction(activity, fragment, TAG);
    }

    /**
     * Unlike startEditWakeDeviceFragment, no "EXTRA_DEVICE" argument is set on this instance.
     */
    public static void startAddWakeDeviceFragment(Activity activity) {
        String TAG = AddWakeDeviceFragment.class.getSimpleName();
        Fragment fragment = new AddWakeDeviceFragment();
        startFragmentTransaction(activity, fragment, TAG);
    }

    /**
     * The categories list is reused when the manager still holds it, so going back to it keeps its
     * earlier state.
     */
    public static void startAddDeviceCategoriesFragment(Activity activity) {
        String TAG = DeviceCategoriesFragment.class.getSimpleName();
        Fragment fragment = getFragmentByTag(activity, TAG);
        if (fragment == null)
            fragment = new DeviceCategoriesFragment();
        startFragmentTransaction(activity, fragment, TAG);
    }

    /**
     * Shows the vendor list and uses VendorListFragment's class name as the tag, so
     * isFragmentVisible must be given that name to find it.
     */
    public static void startAddTelevisionFragment(Activity activity) {
        String TAG = VendorListFragment.class.getSimpleName();
        Fragment fragment = getFragmentByTag(activity, TAG);
        if (fragment == null)
            fragment = new VendorListFragment();
        startFragmentTransaction(activity, fragment, TAG);
    }

    /**
     * New add form with no arguments, sharing the tag used by startEditKodiDeviceFragment.
     */
    public static void startAddKodiDeviceFragment(Activity activity) {
        String TAG = AddKodiDeviceFragment.class.getSimpleName();
        Fragment fragment = new AddKodiDeviceFragment();
        startFragmentTransaction(activity, fragment, TAG);
    }

    /**
     * Kodi monitor, remote and keyboard screens are always built new and never looked up by tag.
     */
    public static void startKodiMonitorFragment(Activity activity) {
        String TAG = KodiMonitorFragment.class.getSimpleName();
        Fragment fragment = new KodiMonitorFragment();
        startFragmentTransaction(activity, fragment, TAG);
    }

    public static void startKodiRemoteControlFragment(Activity activity) {
        String TAG = KodiRemoteFragment.class.getSimpleName();
        Fragment fragment = new KodiRemoteFragment();
        startFragmentTransaction(activity, fragment, TAG);
    }

    public static void startKodiRemoteKeyboardFragment(Activity activity) {
        String TAG = KodiRemoteKeyboardFragment.class.getSimpleName();
        Fragment fragment = new KodiRemoteKeyboardFragment();
        startFragmentTransaction(activity, fragment, TAG);
    }

    /**
     * A new instance gets an empty argument bundle before the vendor id is written; a reused one
     * must already carry a bundle, since getArguments() is dereferenced directly.
     */
    public static void startModelListFragment(Activity activity, long vendorId) {
        String TAG = ModelListFragment.class.getSimpleName();
        Fragment fragment = getFragmentByTag(activity, TAG);
        if (fragment == null) {
            fragment = new ModelListFragment();
            // Created here so the put below has a bundle to write into.
            fragment.setArguments(new Bundle());
        }
        // Stored boxed as a Long under "VID", on a reused instance too, so the list is the vendor
        // just tapped.
        fragment.getArguments().putSerializable("VID", vendorId);
        startFragmentTransaction(activity, fragment, TAG);
    }

    public static void startTelevisionFragment(Activity activity) {
        String TAG = TelevisionFragment.class.getSimpleName();
        Fragment fragment = getFragmentByTag(activity, TAG);
        if (fragment == null)
            fragment = new TelevisionFragment();
        startFragmentTransaction(activity, fragment, TAG);
    }

    /**
     * Reuses a held movie library fragment when one is found under its class-name tag.
     */
    public static void startKodiMovieLibraryFragment(Activity activity) {
        String TAG = KodiMovieLibraryFragment.class.getSimpleName();
        Fragment fragment = getFragmentByTag(activity, TAG);
        if (fragment == null)
            fragment = new KodiMovieLibraryFragment();
        startFragmentTransaction(activity, fragment, TAG);
    }

    /**
     * Shows LinuxRemoteSpyFragment under its own class-name tag; a new instance is made on every
     * call.
     */
    public static void startDesktopFragment(Activity activity) {
        String TAG = LinuxRemoteSpyFragment.class.getSimpleName();
        Fragment fragment = new LinuxRemoteSpyFragment();
        startFragmentTransaction(activity, fragment, TAG);
    }

    /**
     * Shared routine behind every helper: it hides the keyboard before the content changes,
     * applies the requested orientation, and then commits a replace that is added to the back
     * stack.
     */
    private static void startFragmentTransaction(Activity activity, Fragment fragment, String tag, int orientation) {
        hideKeyboard(activity);
        activity.setRequestedOrientation(orientation);

        FragmentManager manager = ((AppCompatActivity) activity).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Animations are set only when something is already on the back stack: the first call sees
        // 0 entries and shows its fragment without animation, leaving 1 entry, so the second call
        // sees 1 > 0 and animates.
        if (manager.getBackStackEntryCount() > 0) {
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        }
        // Replace removes whatever fragments are in the container and adds this one under the tag
        // that getFragmentByTag later searches for.
        transaction.replace(R.id.container, fragment, tag);
        // The back-stack entry is named with the same tag, so the back button returns to the
        // previous content.
        transaction.addToBackStack(tag);
        // commit() only schedules the transaction, so isFragmentVisible called right after a start
        // helper may not see the new fragment yet.
        transaction.commit();
    }

    /**
     * Default orientation: any KeyboardFragment is locked to landscape, and every other fragment
     * follows the sensor.
     */
    private static void startFragmentTransaction(Activity activity, Fragment fragment, String tag) {
        int orientation = fragment instanceof KeyboardFragment ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        startFragmentTransaction(activity, fragment, tag, orientation);
    }

    /**
     * Returns null when no fragment under the tag is held by the activity's support fragment
     * manager.
     */
    private static Fragment getFragmentByTag(Activity activity, String tag) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry at once; any exception
     * is printed and swallowed so the caller still goes on to its own transaction.
     */
    private static void popBackStack(Activity activity) {
        FragmentManager manager = ((AppCompatActivity) activity).getSupportFragmentManager();
        try {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a fragment is found under the tag and is currently visible; for the helpers
     * here the tag to pass is the fragment class's simple name.
     */
    public static boolean isFragmentVisible(final Activity activity, final String TAG) {
        Fragment fragment = getFragmentByTag(activity, TAG);
        return fragment != null && fragment.isVisible();
    }

    /**
     * Does nothing when no view has focus; otherwise it hides the input method for that view's
     * window, and HIDE_NOT_ALWAYS leaves it open if the user opened it explicitly.
     */
    private static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
