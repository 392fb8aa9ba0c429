/*
 * Runs each given command in turn through Commands.execute for one advanced device, then tells an
 * optional OnFinishListener. The constructor used decides the path: with a byte stream, output
 * goes there with the flag true; otherwise the flag is false.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zendavik.linuxcontrolcenterbase.interfaces.OnFinishListener;
import com.zendavik.linuxcontrolcenterbase.network.Commands;

import java.io.ByteArrayOutputStream;

public class SendAdvancedShellAsyncTask extends AsyncTask<String, String, String> {

    /**
     * Bound to the main looper and handed to Commands.execute, so that code can post work to the
     * UI thread from this background task.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    Context mContext;
    String id;
    ByteArrayOutputStream baos;
    OnFinishListener listener;

    public SendAdvancedShellAsyncTask(Context _context, String _id) {
        mContext = _context;
        id = _id;
    }

    public SendAdvancedShellAsyncTask(Context _context, String _id, OnFinishListener _listener) {
        mContext = _context;
        id = _id;
        listener = _listener;
    }

    public SendAdvancedShellAsyncTask(Context _context, String _id, ByteArrayOutputStream bytearray) {
        mContext = _context;
        baos = bytearray;
        id = _id;
    }

    @Override
    protected String doInBackground(String... params) {
        // Commands are issued in parameter order on this single background thread.
        for (String s : params) {
            if (baos != null) {
                Commands.execute(mContext, id, s, baos, true, mHandler);
            } else {
                Commands.execute(mContext, id, s, false, mHandler);
            }
        }
        // Always null, because onPostExecute reports completion rather than output.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (listener != null) {
            listener.onFinishCommand();
        }
    }
}
