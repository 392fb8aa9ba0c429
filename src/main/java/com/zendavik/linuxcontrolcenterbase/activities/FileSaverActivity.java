/*
 * Takes the stream Uri that the launching intent carries as EXTRA_STREAM and shows a
 * FileSaverFragment in the container layout; finish is called when that extra holds null.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.FileSaverFragment;

public class FileSaverActivity extends AppCompatActivity {

    FileSaverFragment fragment;
    /**
     * Public field holding the Uri that onCreate reads from the launching intent.
     */
    public Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filepicker);

        // Assumes the intent has extras and that the EXTRA_STREAM value is a Uri, since the result
        // of getExtras() is used directly and then cast.
        uri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
        if (uri == null) {
            finish();
        }

        fragment = FileSaverFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, fragment, FileSaverFragment.class.getName());
        ft.commit();
    }
}
