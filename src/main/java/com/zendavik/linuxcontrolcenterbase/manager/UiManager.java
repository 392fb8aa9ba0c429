package com.zendavik.linuxcontrolcenterbase.manager;

import android.app.Activity;
import android.view.View;

import com.zendavik.linuxcontrolcenterbase.R;

/**
 * Shows and hides the folder loading indicator of the file system screen (pbFileSystemLoading in
 * fragment_filesystem). Without an activity or a shown file system screen nothing happens.
 */
public class UiManager {

    public static void showFolderLoading(Activity activity) {
        setFolderLoadingVisibility(activity, View.VISIBLE);
    }

    public static void hideFolderLoading(Activity activity) {
        setFolderLoadingVisibility(activity, View.GONE);
    }

    private static void setFolderLoadingVisibility(Activity activity, int visibility) {
        if (activity != null) {
            View loading = activity.findViewById(R.id.pbFileSystemLoading);
            if (loading != null) {
                loading.setVisibility(visibility);
            }
        }
    }
}
