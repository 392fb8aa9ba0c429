/*
 * Full-screen host for a file picker. On create it places a new FilePickerDialogFragment in the
 * container layout, and it sends back-button presses to that fragment.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.FilePickerDialogFragment;

public class FileExplorerActivity extends AppCompatActivity {

    FilePickerDialogFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filepicker);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fragment = new FilePickerDialogFragment();
        ft.replace(R.id.container, fragment, "tag");
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // The activity's own back handling is never called, so whether this screen closes is left
        // to the fragment.
        fragment.onBackPressed();
    }
}
