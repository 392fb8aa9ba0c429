/*
 * Lets the user browse local external storage and pick one file, then returns it to the host
 * activity as a file Uri result. mPath holds the folder being shown. Tapping a folder or going
 * back changes mPath and rebuilds the list through initList. Picking a file sets RESULT_OK with
 * the Uri and finishes the activity; any other exit keeps the RESULT_CANCELED set when the view
 * was created.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.FileSystemAdapter;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.FileSystemItemModel;

import java.io.File;
import java.util.ArrayList;

public class FilePickerDialogFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Folder currently listed; it starts at the external storage root.
     */
    File mPath;

    ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TrackerManager.trackScreen(getActivity(), "screen-file-picker");
        View view = inflater.inflate(R.layout.fragment_pickfile, container, false);
        list = (ListView) view.findViewById(R.id.lvFiles);

        mPath = Environment.getExternalStorageDirectory();
        // Set as the default up front, so finishing without a pick reports cancel.
        getActivity().setResult(Activity.RESULT_CANCELED);

        initList();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        FileSystemItemModel file = (FileSystemItemModel) view.getTag(R.id.ID);
        if (file.isDirectory()) {
            // The child path is built from the current folder and the tapped name, e.g. /sdcard
            // plus Music gives /sdcard/Music.
            mPath = new File(mPath, file.getName());
            initList();
        } else {
            Uri uri = Uri.fromFile(new File(mPath, file.getName()));
            Intent resultIntent = new Intent();
            resultIntent.setData(uri);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            getActivity().finish();
        }
    }

    // sets up the list of files in the current folder
    private void initList() {
        if (mPath != null && mPath.exists()) {
            ArrayList<FileSystemItemModel> files = loadFileList();

            FileSystemAdapter adapter = new FileSystemAdapter(getActivity(), 0, 0);
            adapter.updateEntries(files);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
        } else {
            // A missing folder ends the picker and leaves the cancelled result in place.
            getActivity().finish();
        }
    }

    private ArrayList<FileSystemItemModel> loadFileList() {
        ArrayList<FileSystemItemModel> files = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, which yields an empty
        // list.
        if (mPath.exists() && mPath.listFiles() != null) {
            for (File file : mPath.listFiles()) {
                files.add(new FileSystemItemModel(file.getName(), file.isDirectory(), file.length()));
            }
        }
        return files;
    }

    public void onBackPressed() {
        // At the filesystem root getParentFile is null, so back closes the picker instead of
        // moving up.
        if (mPath.getParentFile() != null) {
            mPath = mPath.getParentFile();
            initList();
        } else {
            getActivity().finish();
        }
    }
}
