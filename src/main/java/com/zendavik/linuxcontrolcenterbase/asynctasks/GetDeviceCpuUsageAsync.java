package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zendavik.linuxcontrolcenterbase.interfaces.GetCpuUsageListener;

import java.io.RandomAccessFile;

/**
 * Measures the phone's CPU usage from two readings of /proc/stat one second apart and hands the
 * percentage to the callback. If /proc/stat cannot be read, nothing is reported.
 */
public class GetDeviceCpuUsageAsync extends AsyncTask<String, Integer, String> {

    Context mContext;

    GetCpuUsageListener mCallback;

    public GetDeviceCpuUsageAsync(Context _context, GetCpuUsageListener _callback) {
        this.mContext = _context;
        this.mCallback = _callback;
    }

    @Override
    protected String doInBackground(String... command) {
        try {
            long[] first = readCpuTimes();
            Thread.sleep(1000);
            long[] second = readCpuTimes();
            long total = second[0] - first[0];
            long idle = second[1] - first[1];
            if (total > 0) {
                // Passed through publishProgress so the callback runs on the main thread.
                publishProgress((int) ((total - idle) * 100 / total));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * From the "cpu" line: total time (user to steal) and idle time (idle plus iowait).
     */
    private static long[] readCpuTimes() throws Exception {
        RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
        String[] fields = reader.readLine().trim().split(" +");
        reader.close();
        long total = 0;
        for (int i = 1; i <= 8 && i < fields.length; i++) {
            total += Long.parseLong(fields[i]);
        }
        return new long[]{total, Long.parseLong(fields[4]) + Long.parseLong(fields[5])};
    }

    @Override
    protected void onProgressUpdate(Integer... param) {
        super.onProgressUpdate(param);
        mCallback.onFetchedCpuUsage(param[0]);
    }
}
