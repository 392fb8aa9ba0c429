/*
 * Reached from PackageMissingDialogFragment when a sudo command needs a password that is not
 * stored. The command travels in the fragment arguments and is read back in onCreate. onCreateView
 * binds the password field and save box, and onClick reads them when Send is pressed. Send always
 * dismisses the dialog afterwards, even if looking up the device, saving it or starting the task
 * throws.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.SendAdvancedExecuteAsyncTask;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;

/**
 * Asks for the sudo password, stores it on the current advanced device when the save box is checked
 * and runs the command passed in.
 */
public class SudoPasswordDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Private key, so newInstance is the only way to supply a command.
     */
    private static final String KEY_COMMAND = "key_command";

    public static SudoPasswordDialogFragment newInstance(String command) {
        SudoPasswordDialogFragment f = new SudoPasswordDialogFragment();

        // Supply the command as an argument.
        Bundle args = new Bundle();
        args.putString(KEY_COMMAND, command);
        f.setArguments(args);

        return f;
    }

    /**
     * Read from the arguments in onCreate. A fragment built without newInstance has null
     * arguments, and onCreate would throw.
     */
    String command;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        command = getArguments().getString(KEY_COMMAND);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TrackerManager.trackScreen(getActivity(), "screen-sudo-password");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sudo_password, container, false);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvDialogTitle);
        tvTitle.setText(R.string.sudo_password);

        // Send is the only control given a click listener.
        Button btnSend = (Button) rootView.findViewById(R.id.btnSudoPasswordSend);
        btnSend.setOnClickListener(this);

        etPassword = (EditText) rootView.findViewById(R.id.etSudoPassword);
        cbSave = (CheckBox) rootView.findViewById(R.id.cbSudoPasswordSave);

        return rootView;
    }

    /**
     * Assigned in onCreateView; onClick reads them without null checks.
     */
    EditText etPassword;
    CheckBox cbSave;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSudoPasswordSend) {

            try {
                Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
                // Nothing validates the text, so an empty field is sent as an empty password.
                String password = etPassword.getText().toString();
                // Stored only when the save box is checked, before the task starts, since the task
                // then reads it from the device. Otherwise the task alone is given the password.
                if (cbSave.isChecked()) {
                    device.getConnection().setSudoPassword(password);
                    DeviceManager.saveDevice(getActivity(), device);
                }
                // The typed password goes to the task as its fourth argument whether or not it was
                // also saved.
                new SendAdvancedExecuteAsyncTask(getActivity(), device.getId(), null, password).execute(command);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dismiss();
        }
    }
}
