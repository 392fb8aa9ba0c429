package com.zendavik.linuxcontrolcenterbase.manager;

import android.content.res.Resources;

import com.zendavik.linuxcontrolcenterbase.R;

import java.text.DateFormat;
import java.util.Date;

public class TimeManager {

    /**
     * A duration such as "2 h 5 min 3 s"; zero parts are left out, "0 s" for no time at all.
     */
    public static String getHourMinuteSecondTime(Resources res, long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(res.getString(R.string.time_hours, hours)).append(' ');
        }
        if (minutes > 0) {
            text.append(res.getString(R.string.time_minutes, minutes)).append(' ');
        }
        if (secs > 0 || text.length() == 0) {
            text.append(res.getString(R.string.time_seconds, secs));
        }
        return text.toString().trim();
    }

    /**
     * Date and time of a scheduled task in the phone's locale.
     */
    public static String getDateForFutureTask(long timeInMillis) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(timeInMillis));
    }
}
