/*
 * Shows a dialog that browses local external storage folder by folder and hands the chosen path to
 * the parent fragment. mPath is the folder on screen. Tapping an entry descends into it and the
 * back key climbs to its parent, and each move rebuilds the list through initList, which lists
 * only subdirectories. The choose button sends mPath's absolute path to the parent through
 * FolderPickerInterface and dismisses; that path is the folder being viewed, not a tapped entry.
 * The title row and button label come from the values given to newInstance.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.FileSystemAdapter;
import com.zendavik.linuxcontrolcenterbase.interfaces.FolderPickerInterface;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.FileSystemItemModel;

import java.io.File;
import java.util.ArrayList;

public class FolderPickerDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnKeyListener {

    File mPath;
    /**
     * Label for the choose button, set by newInstance and applied in onCreateView.
     */
    String buttonText;

    ListView list;

    /**
     * When false the whole title row is hidden, not just left blank.
     */
    boolean showTitle;

    public static FolderPickerDialogFragment newInstance(boolean showTitle, String buttonText) {
        FolderPickerDialogFragment fragment = new FolderPickerDialogFragment();
        fragment.showTitle = showTitle;
        fragment.buttonText = buttonText;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TrackerManager.trackScreen(getActivity(), "screen-folder-picker");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pickfolder, container, false);
        // Lets the root view take focus so its key listener receives the back key.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(this);
        if (showTitle)
            ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(getString(R.string.choose_folder));
        else
            view.findViewById(R.id.fragment_dialog_title).setVisibility(View.GONE);
        list = (ListView) view.findViewById(R.id.lvFolders);
        view.findViewById(R.id.btnChooseFolder).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btnChooseFolder)).setText(buttonText);

        // Browsing starts again at the external storage root each time the view is created.
        mPath = Environment.getExternalStorageDirectory();
        initList();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        FileSystemItemModel file = (FileSystemItemModel) view.getTag(R.id.ID);
        // loadFileList keeps only directories, so every tapped entry is a folder to descend into.
        mPath = new File(mPath, file.getName());
        initList();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnChooseFolder) {
            // Returns the folder currently shown, so choosing right after opening returns the
            // storage root itself.
            returnResult(mPath.getAbsolutePath());
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Above the root, back is consumed on both key down and key up but acts only on up, so one
        // press moves up exactly one level. At the root, returning false lets the dialog handle
        // back itself and close.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mPath.getParentFile() != null) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    mPath = mPath.getParentFile();
                    initList();
                }
                return true;
            }
        }
        return false;
    }

    private void initList() {
        // If the folder does not exist, the previous list stays on screen.
        if (mPath != null && mPath.exists()) {
            ArrayList<FileSystemItemModel> files = loadFileList();

            FileSystemAdapter adapter = new FileSystemAdapter(getActivity(), 0, 0);
            adapter.updateEntries(files);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
        }
    }

    private void returnResult(final String filePath) {
        if (getCallback() != null)
            getCallback().onFolderPicked(filePath);
        // Dismisses even when there is no parent to receive the path.
        dismiss();
    }

    private ArrayList<FileSystemItemModel> loadFileList() {
        ArrayList<FileSystemItemModel> files = new ArrayList<>();
        // A null from an unreadable path gives an empty list; plain files are skipped, so an empty
        // folder and a folder holding only files look the same.
        if (mPath.listFiles() != null) {
            for (File file : mPath.listFiles()) {
                if (file.isDirectory())
                    files.add(new FileSystemItemModel(file.getName(), file.isDirectory(), file.length()));
            }
        }
        return files;
    }

    private FolderPickerInterface getCallback() {
        // the parent fragment is used as callback, whatever fragment implements the interface
        return getParentFragment() == null ? null : (FolderPickerInterface) getParentFragment();
    }
}
