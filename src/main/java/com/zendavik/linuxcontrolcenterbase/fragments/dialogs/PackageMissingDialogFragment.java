/*
 * Tells the user that a package is missing on the current advanced device and offers to install
 * it. onCreateView builds the install command by formatting the package name into the install
 * template for the device's distro, then shows that command as manual instructions. Either button
 * first saves the "don't check again" choice. Install then runs the command with
 * SendAdvancedExecuteAsyncTask, or opens SudoPasswordDialogFragment with the command when a sudo
 * password is required but none is stored.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendAdvancedExecuteAsyncTask;
import com.zendavik.linuxcontrolcenterbase.constants.CommandConstants;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;

public class PackageMissingDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Private key, so arguments can be supplied only through newInstance.
     */
    private static final String KEY_PACKAGE_NAME = "key_package_name";

    public static PackageMissingDialogFragment newInstance(String name) {
        PackageMissingDialogFragment fragment = new PackageMissingDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PACKAGE_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    String packageName;
    /**
     * Built in onCreateView and read in onClick, so onClick depends on the view having been
     * created.
     */
    String command;

    CheckBox cbDontCheckAgain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The package name comes from the arguments so it survives recreation.
        packageName = getArguments().getString(KEY_PACKAGE_NAME);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TrackerManager.trackScreen(getActivity(), "screen-missing-package");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_missing_package, container, false);

        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        // String.format fills the template's format specifier with packageName.
        // getCurrentAdvancedDevice must return a device here, because its distro type is read
        // without a null check.
        command = String.format(CommandConstants.getPackageInstallSoftware(device.getDistroType()), packageName);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvDialogTitle);
        tvTitle.setText(R.string.fragment_packagemissing_missing_package);

        TextView tvInstall = (TextView) rootView.findViewById(R.id.fragment_missingpackage_tv_install_manually);
        // The finished command is formatted again, this time into the localized manual-install
        // text.
        tvInstall.setText(String.format(getString(R.string.fragment_missingpackage_install_manually), command));

        cbDontCheckAgain = (CheckBox) rootView.findViewById(R.id.cbMissingPackageCheck);

        // Both buttons share this listener; onClick tells them apart by view id.
        final int[] CLICKABLES = {R.id.btnMissingPackageInstall, R.id.btnMissingPackageCancel};
        for (int id : CLICKABLES) {
            rootView.findViewById(id).setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Runs for both buttons before branching. A checked box stores false, so packages are no
        // longer checked; an unchecked box stores true. apply() writes the value asynchronously.
        AppManager.getSharedPreferencesEditor(getActivity()).putBoolean(AppManager.KEY_CHECK_PACKAGES, !cbDontCheckAgain.isChecked()).apply();

        if (v.getId() == R.id.btnMissingPackageInstall) {
            Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
            // Only a command containing "sudo" is sent from here. For any other command, Install
            // just dismisses the dialog.
            if (command.contains("sudo")) {
                String pass = device.getConnection().getSudoPassword();
                // The password prompt opens only when the connection requires a sudo password and
                // the stored one is null or empty. Otherwise the command is sent straight away.
                if (device.getConnection().isSudoPasswordRequired() && (pass == null || pass.isEmpty())) {
                    SudoPasswordDialogFragment dialogFragment = SudoPasswordDialogFragment.newInstance(command);
                    // Shown through the activity's fragment manager rather than as a child,
                    // because this dialog is dismissed immediately afterwards.
                    dialogFragment.show(getActivity().getSupportFragmentManager(), SudoPasswordDialogFragment.class.getCanonicalName());
                } else {
                    new SendAdvancedExecuteAsyncTask(getActivity(), device.getId(), null).execute(command);
                }
            }

            // Reached on every Install path, whether the command was sent, deferred to the
            // password dialog, or skipped.
            dismiss();
        } else if (v.getId() == R.id.btnMissingPackageCancel) {
            dismiss();
        }
    }
}
