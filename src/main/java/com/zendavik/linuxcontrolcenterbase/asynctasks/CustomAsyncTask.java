/*
 * Raw AsyncTask base that adds one abstract stop method for subclasses to implement.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.os.AsyncTask;

@SuppressWarnings("rawtypes")
public abstract class CustomAsyncTask extends AsyncTask {

    public abstract void stop();
}
