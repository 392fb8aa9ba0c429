/*
 * Builds the default shortcut buttons for the advanced remote off the UI thread through
 * CommandButtonManager. The resulting list is then handed to the listener on the UI thread. The
 * task takes no arguments from execute.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zendavik.linuxcontrolcenterbase.interfaces.InitializedShortcutGroup;
import com.zendavik.linuxcontrolcenterbase.manager.CommandButtonManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;

import java.util.ArrayList;

public class InitShortcutGroupAsyncTask extends AsyncTask<String, ArrayList<CommandButtonModel>, ArrayList<CommandButtonModel>> {

    Context mContext;
    InitializedShortcutGroup mListener;

    public InitShortcutGroupAsyncTask(Context _context, InitializedShortcutGroup _listener)
    {
        super();
        mContext = _context;
        mListener = _listener;
    }

    @Override
    protected ArrayList<CommandButtonModel> doInBackground(String... params) {
        return CommandButtonManager.getDefaultButtonsForAdvancedRemote(mContext);
    }

    @Override
    protected void onPostExecute(ArrayList<CommandButtonModel> _group) {
        super.onPostExecute(_group);
        // Receives exactly what getDefaultButtonsForAdvancedRemote returned, passed on without
        // checks.
        mListener.onInitialized(_group);
    }
}
