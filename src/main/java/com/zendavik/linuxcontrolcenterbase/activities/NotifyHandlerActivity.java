/*
 * Opens a downloaded file when its notification is tapped, then finishes at once without showing a
 * screen. The path comes from the EXTRA_FILE_PATH extra; if it names a readable regular file, an
 * ACTION_VIEW intent for it is started with a MIME type looked up from the file name.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.io.File;

/**
 * This class handles the notification click event when a file has downloaded in background
 */
public class NotifyHandlerActivity extends Activity {

    public static final String EXTRA_FILE_PATH = "downloadedFilePath";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String downloadedFilePath = bundle.getString(EXTRA_FILE_PATH);
                if (downloadedFilePath != null) {
                    File theFile = new File(downloadedFilePath);
                    // Directories, missing files and unreadable files are skipped without any
                    // message.
                    if (theFile.isFile() && theFile.canRead()) {
                        startOpenFileIntent(theFile);
                    }
                }
                // Clears the path from this activity's intent so later reads of the intent find no
                // file to open.
                NotifyHandlerActivity.this.getIntent().removeExtra(EXTRA_FILE_PATH);
            }
        } catch (Exception e) {
            // Any failure, for example no installed app able to view the file, is only printed,
            // and finish still runs below.
            e.printStackTrace();
        }
        finish();
    }


    private void startOpenFileIntent(File file) {
        String mimeType = Utils.getFileMimeType(file.getName(), "text/*");
        Intent openFileIntent = new Intent();
        openFileIntent.setAction(Intent.ACTION_VIEW);
        openFileIntent.setDataAndType(
                Uri.fromFile(file),
                mimeType
        );
        startActivity(openFileIntent);
    }
}
