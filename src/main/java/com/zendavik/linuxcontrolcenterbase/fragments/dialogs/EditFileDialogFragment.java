/*
 * Shows a dialog for one remote file, with its name in an editable field plus its modified and
 * accessed dates, permissions, GID and UID, and buttons to rename or delete it. newInstance puts
 * the file model into the arguments as a serializable, and onCreate reads it back, so initViews
 * can rely on it. Save and delete each start an async task that uses the current device's id. On
 * success, the task's listener tells the parent file-system fragment, if there is one, to update,
 * then closes the dialog. On failure it only shows the error in a toast and keeps the dialog open.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.RemoveFileAsyncTask;
import com.zendavik.linuxcontrolcenterbase.asynctasks.RenameFileAsyncTask;
import com.zendavik.linuxcontrolcenterbase.fragments.LinuxRemoteFileSystemFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.RemoveFileListener;
import com.zendavik.linuxcontrolcenterbase.interfaces.RenameFileListener;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;
import com.zendavik.linuxcontrolcenterbase.models.FileSystemItemModel;

public class EditFileDialogFragment extends SuperDialogFragment implements View.OnClickListener {

    /**
     * Bundle key used by both newInstance and onCreate; the framework restores arguments when it
     * recreates the fragment, so the file survives recreation only through this key.
     */
    private static final String KEY_FILE = "key_file";

    /**
     * Set in onCreate from the arguments; rename and remove both hand this same instance to the
     * parent callback.
     */
    FileSystemItemModel file;
    EditText etName;

    public static EditFileDialogFragment newInstance(FileSystemItemModel file) {
        EditFileDialogFragment fragment = new EditFileDialogFragment();
        Bundle bundle = new Bundle();
        // Stored in the arguments rather than a field so the file is still there after the
        // framework recreates the fragment.
        bundle.putSerializable(KEY_FILE, file);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        file = (FileSystemItemModel) getArguments().getSerializable(KEY_FILE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TrackerManager.trackScreen(getActivity(), "screen-edit-file");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Hides the platform title bar; the layout has its own title view, which onCreateView
        // fills in.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_file, container, false);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(getString(R.string.edit_file));
        initViews(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, registered in initViews; clicks from any other id are
        // ignored.
        int id = view.getId();
        if (id == R.id.btnEditFileSave) {
            saveFile();
        } else if (id == R.id.btnEditFileDelete) {
            removeFile();
        }
    }

    private void initViews(View view) {
        etName = (EditText) view.findViewById(R.id.etEditFileName);
        // Prefilled with the current name; saveFile reads whatever text is here at click time as
        // the new name.
        etName.setText(file.getName());

        TextView tvInfoDateModified = (TextView) view.findViewById(R.id.tvEditFileInfoDateModified);
        tvInfoDateModified.setText(getString(R.string.modified_) + file.getDateModified());

        TextView tvInfoDateAccessed = (TextView) view.findViewById(R.id.tvEditFileInfoDateAccessed);
        tvInfoDateAccessed.setText(getString(R.string.accessed_) + file.getDateAccessed());

        TextView tvInfoPermission = (TextView) view.findViewById(R.id.tvEditFileInfoPermission);
        tvInfoPermission.setText(getString(R.string.permissions_) + file.getPermission());

        TextView tvInfoGID = (TextView) view.findViewById(R.id.tvEditFileInfoGID);
        tvInfoGID.setText("GID: " + file.getGID());

        TextView tvInfoUID = (TextView) view.findViewById(R.id.tvEditFileInfoUID);
        tvInfoUID.setText("UID: " + file.getUID());

        Button btnSave = (Button) view.findViewById(R.id.btnEditFileSave);
        btnSave.setOnClickListener(this);
        Button btnDelete = (Button) view.findViewById(R.id.btnEditFileDelete);
        btnDelete.setOnClickListener(this);
    }

    private void saveFile() {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        // The text is taken as is, untrimmed, and an empty field is passed on unchanged.
        String newName = etName.getText().toString();
        RenameFileAsyncTask task = new RenameFileAsyncTask(getActivity(), device.getId(), file, newName, new RenameFileListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(Boolean success) {
                // Only a true result updates the parent and closes; false leaves the dialog open
                // with no message.
                if (success) {
                    if (getCallback() != null)
                        getCallback().renameFile(file);
                    // Dismisses whether or not a parent callback exists.
                    dismiss();
                }
            }

            @Override
            public void onFail(String err) {
                // Any exception from building or showing the toast is caught and printed, so
                // reporting a failure cannot itself throw out of the listener.
                try {
                    Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Recorded in the inherited asyncTasks list before it starts, as each task in this dialog
        // is.
        asyncTasks.add(task);
        task.execute();
    }

    private void removeFile() {
        Device device = DeviceManager.getCurrentAdvancedDevice(getActivity());
        RemoveFileAsyncTask task = new RemoveFileAsyncTask(getActivity(), device.getId(), file, new RemoveFileListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(Boolean success) {
                if (success) {
                    if (getCallback() != null)
                        getCallback().removeFileFromAdapter(file);
                    dismiss();
                }
            }

            @Override
            public void onFail(String err) {
                try {
                    Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        asyncTasks.add(task);
        task.execute();
    }

    /**
     * Returns the hosting parent fragment cast to the file-system screen, or null when the dialog
     * was shown without a parent fragment; callers check for null first.
     */
    private LinuxRemoteFileSystemFragment getCallback() {
        return getParentFragment() == null ? null : (LinuxRemoteFileSystemFragment) getParentFragment();
    }
}
