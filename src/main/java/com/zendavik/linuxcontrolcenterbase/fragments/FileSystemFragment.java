/*
 * Base for a file browser screen; subclasses provide folder loading, download, upload and the
 * stored preferences through the abstract hooks. Listings arrive through updateFiles, which keeps
 * the full list in files and hands a hidden-file-filtered copy to one adapter shared by a list
 * view and a grid view, only one of which is visible. Search, the hidden toggle and sorting all
 * re-derive the shown entries from files. When there is no saved state the first listing is
 * requested with changeFolder(null); otherwise path and files are restored from the Bundle and
 * shown again.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.FileSystemAdapter;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.FileSystemItemModel;

import java.io.File;
import java.util.ArrayList;

public abstract class FileSystemFragment extends SuperFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Bundle key for the current folder path, written in onSaveInstanceState and read back in
     * onCreateView.
     */
    public static final String KEY_PATH = "KEY_PATH";

    FileSystemAdapter adapter;
    /**
     * Current folder; null before a folder is set, which isInRoot treats as the root.
     */
    String path;

    ArrayList<String> folderHistory = new ArrayList<String>();
    ArrayList<Integer> positionHistory = new ArrayList<Integer>();

    /**
     * Full listing as last received; hidden-file filtering and search work on copies and never
     * change it.
     */
    ArrayList<FileSystemItemModel> files;

    GridView gv;
    ListView list;
    ImageButton btnViewType, btnShowHidden;
    EditText etSearch;

    /**
     * Hooks a subclass must supply: the file operations, folder navigation, and storage for the
     * hidden-file, view type and sort settings.
     */
    public abstract void downloadFile(String name, long size);

    public abstract void onFileLongClick(FileSystemItemModel file);

    public abstract void changeFolder(String path);

    public abstract void uploadFile(Uri uri);

    public abstract void setShowHiddenFiles(boolean show);

    public abstract boolean showHiddenFiles();

    public abstract boolean oneStepBack();

    public abstract void saveViewType(int type);

    public abstract int getViewType();

    public abstract void saveSortBy(int mode);

    public abstract int getSortBy();

    /**
     * Request code for the upload picker started by startFilePicker.
     */
    private static final int REQ_FILE = 0;

    public boolean isInRoot() {
        // True for a null path or exactly "/"; a path such as "/home" is not root.
        return (path == null || path.equals("/"));
    }

    public void updateFiles(ArrayList<FileSystemItemModel> files) {
        // A null list is ignored and leaves files and the shown entries unchanged.
        if (files != null) {
            this.files = files;

            ArrayList<FileSystemItemModel> allowedFiles = new ArrayList<FileSystemItemModel>();
            for (FileSystemItemModel file : files) {
                // An entry is kept if hidden files are shown, if its name does not start with a
                // dot, or if it is "..", so with hidden files off ".bashrc" is dropped while ".."
                // and "docs" stay.
                if (showHiddenFiles() == true || !file.getName().startsWith(".") || file.getName().equals("..")) {
                    allowedFiles.add(file);
                }
            }
            adapter.updateEntries(allowedFiles);

            // Scrolls the list view back to the top for the new listing; the grid view is not
            // scrolled here.
            list.setSelection(0);
        }
    }

    public FileSystemFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filesystem, container, false);
        TrackerManager.trackScreen(getActivity(), "screen-filesystem");
        ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.filesystem));
        initViews(view, getActivity());

        // A recreated view restores the path and listing here, so onViewCreated skips reloading
        // the folder.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString(KEY_PATH);

            // The cast is unchecked; if nothing was saved under this key, files becomes null and
            // updateFiles does nothing.
            files = (ArrayList<FileSystemItemModel>) savedInstanceState.getSerializable(FileSystemItemModel.class.getSimpleName());

            updateFiles(files);

        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState == null) {
            // Only a fresh start asks the subclass for the first listing; null is passed as the
            // folder.
            changeFolder(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_PATH, path);

        // Stored with putSerializable, so each item in the list must be serializable when the
        // Bundle is written.
        outState.putSerializable(FileSystemItemModel.class.getSimpleName(), files);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_FILE:
                    // The picked Uri is passed on unchanged; the subclass's uploadFile does the
                    // transfer.
                    Uri uri = data.getData();
                    uploadFile(uri);
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void enableSearch() {
        etSearch.setVisibility(View.VISIBLE);
        etSearch.requestFocus();
        // Asks the window to show the soft keyboard for the focused search field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void deactivateSearch() {
        etSearch.setVisibility(View.GONE);
        // Clearing the text fires onTextChanged, which runs search with an empty query; an empty
        // query matches every name, hidden ones included.
        etSearch.setText("");
        // Runs after the empty search so the hidden-file filter is applied again to the full
        // listing.
        updateFiles(files);
    }

    private void initViews(View view, final Activity activity) {

        // The adapter is created once with the stored view type and sort mode and reused if the
        // view is built again, so its entries and settings carry over.
        if (adapter == null) {
            adapter = new FileSystemAdapter(activity, getViewType(), getSortBy());
        }

        list = (ListView) view.findViewById(R.id.lvFiles);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);

        gv = (GridView) view.findViewById(R.id.gvFilesystem);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        gv.setOnItemLongClickListener(this);

        view.findViewById(R.id.btnFileSystemUploadFile).setOnClickListener(this);
        view.findViewById(R.id.btnFileSystemSort).setOnClickListener(this);

        view.findViewById(R.id.btnFileSystemSearch).setOnClickListener(this);

        btnViewType = (ImageButton) view.findViewById(R.id.btnFileSystemViewType);
        btnViewType.setOnClickListener(this);

        btnShowHidden = (ImageButton) view.findViewById(R.id.btnFileSystemShowHidden);
        btnShowHidden.setOnClickListener(this);

        if (showHiddenFiles() == true) {
            btnShowHidden.setImageResource(R.drawable.icon_eye_slash_small);
        } else {
            btnShowHidden.setImageResource(R.drawable.icon_eye_small);
        }

        etSearch = (EditText) view.findViewById(R.id.etFileSystemSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, working from the full listing each time rather than
                // from the previous result.
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Stored view type 0 starts in the list view; any other value starts in the grid view.
        if (getViewType() == 0) {
            showListView();
        } else {
            showGridView();
        }
    }

    private void search(String text) {
        try {
            ArrayList<FileSystemItemModel> searchedFiles = new ArrayList<FileSystemItemModel>();
            for (FileSystemItemModel info : files) {

                // Case-insensitive substring match, so "Doc" matches "mydocs.txt"; ".." is always
                // kept so the user can still go up. Hidden-file filtering is not applied to search
                // results.
                if (info.getName().toLowerCase().contains(text.toLowerCase()) ||
                        info.getName().equals("..")) {
                    searchedFiles.add(info);
                }

            }
            adapter.updateEntries(searchedFiles);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showListView() {
        gv.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        btnViewType.setImageResource(R.drawable.icon_th_large);
    }

    private void showGridView() {
        list.setVisibility(View.GONE);
        gv.setVisibility(View.VISIBLE);
        btnViewType.setImageResource(R.drawable.icon_th_list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        // The clicked model is read from the row's tag; a row without one is ignored.
        FileSystemItemModel file = (FileSystemItemModel) view.getTag(R.id.ID);

        if (file != null) {
            if (file.isDirectory()) {
                // Search is closed first so the new folder's listing is not filtered by the old
                // query.
                deactivateSearch();
                // Only the entry's name is passed, such as "..", not a full path.
                changeFolder(file.getName());
            } else {
                // Files start a download with the entry's name and its size from getSizeOrg.
                downloadFile(file.getName(), file.getSizeOrg());
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        FileSystemItemModel file = (FileSystemItemModel) view.getTag(R.id.ID);
        if (file != null) {
            // Long presses on folders are ignored, but true is still returned, consuming the press
            // so no normal click follows.
            if (!file.isDirectory()) {
                onFileLongClick(file);
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnFileSystemUploadFile) {
            startFilePicker();
        } else if (view.getId() == R.id.btnFileSystemSearch) {
            // The search button toggles based on the search field's current visibility.
            if (etSearch.getVisibility() == View.VISIBLE) {
                deactivateSearch();
            } else {
                enableSearch();
            }
        } else if (view.getId() == R.id.btnFileSystemShowHidden) {
            if (showHiddenFiles() == true) {
                setShowHiddenFiles(false);
                btnShowHidden.setImageResource(R.drawable.icon_eye_small);
            } else {
                setShowHiddenFiles(true);
                btnShowHidden.setImageResource(R.drawable.icon_eye_slash_small);

            }

            // The shown entries are rebuilt from the full listing with the new setting.
            updateFiles(files);
        } else if (view.getId() == R.id.btnFileSystemViewType) {
            // view type 0 = list, 1 = grid
            if (list.getVisibility() == View.VISIBLE) {
                // The current mode is read from which view is visible; the views, the adapter and
                // the stored preference are switched together.
                showGridView();
                adapter.setViewType(1);
                saveViewType(1);
            } else {
                showListView();
                adapter.setViewType(0);
                saveViewType(0);
            }
        } else if (view.getId() == R.id.btnFileSystemSort) {
            //Creating the instance of PopupMenu
            PopupMenu popup = new PopupMenu(getActivity(), view);
            //Inflating the Popup using xml file
            popup.getMenuInflater()
                    .inflate(R.menu.dropdown_filesystem_sort, popup.getMenu());

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // sort modes: 0 = name, 1 = size, 2 = type, 3 = date
                    int i = item.getItemId();
                    if (i == R.id.action_sort_by_name) {
                        // The adapter is re-sorted immediately and the mode is saved so the next
                        // adapter is created with it.
                        adapter.sort(0);
                        saveSortBy(0);
                    } else if (i == R.id.action_sort_by_size) {
                        adapter.sort(1);
                        saveSortBy(1);
                    } else if (i == R.id.action_sort_by_type) {
                        adapter.sort(2);
                        saveSortBy(2);
                    } else if (i == R.id.action_sort_by_date) {
                        adapter.sort(3);
                        saveSortBy(3);
                    }
                    return true;
                }
            });

            popup.show();
        }
    }

    private void startFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        try {
            // Upload uses the same any-file chooser as other pickers, with its result routed
            // through REQ_FILE.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file_to_upload)),
                    REQ_FILE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.install_a_file_manager,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void removeFileFromAdapter(FileSystemItemModel file) {
        // Adapter edits are skipped if the views were never set up; files is not changed by these
        // calls.
        if (adapter != null) {
            adapter.removeEntry(file);
        }
    }

    public void renameFile(FileSystemItemModel file) {
        if (adapter != null) {
            adapter.updateEntry(file);
        }
    }

    public void addFile(File file) {
        // Builds an entry from a local File's name and byte length and adds it to the adapter
        // only, not to files.
        FileSystemItemModel fileItem = new FileSystemItemModel(
                file.getName(), false, file.length());
        if (adapter != null) {
            adapter.addEntry(fileItem);
        }
    }
}
