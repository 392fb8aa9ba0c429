package com.zendavik.linuxcontrolcenterbase.utils;

import android.os.AsyncTask;

/**
 * Starts tasks on the thread pool, so a long task (scan, download) does not block the others.
 */
public class AsyncTaskUtils {

    @SafeVarargs
    public static <P> void startParallelTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
