/*
 * A base dialog fragment that cancels every task its subclasses put in asyncTasks whenever it
 * pauses.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

public class SuperDialogFragment extends DialogFragment {

    /**
     * Nothing here removes entries, so tasks that finished or were cancelled stay in the list and
     * are cancelled again on later pauses.
     */
    ArrayList<AsyncTask> asyncTasks = new ArrayList<>();

    @Override
    public void onPause() {
        super.onPause();

        // Cancel all running asyncTasks
        for (AsyncTask asyncTask : asyncTasks) {
            // Null entries are skipped. On a task that has already finished, cancel(true) has no
            // effect.
            if (asyncTask != null) asyncTask.cancel(true);
        }
    }
}
