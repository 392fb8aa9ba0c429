package com.zendavik.linuxcontrolcenterbase.fragments;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Base of the screens. Subclasses add their tasks to asyncTasks; they are cancelled on pause
 * (like SuperDialogFragment) or on request with cancelAsyncTasks().
 */
public class SuperFragment extends Fragment {

    ArrayList<AsyncTask> asyncTasks = new ArrayList<>();

    @Override
    public void onPause() {
        super.onPause();
        cancelAsyncTasks();
    }

    void cancelAsyncTasks() {
        for (AsyncTask asyncTask : asyncTasks) {
            if (asyncTask != null) asyncTask.cancel(true);
        }
        asyncTasks.clear();
    }
}
