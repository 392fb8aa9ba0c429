/*
 * Keeps each device's scheduled tasks as a Gson JSON list in preferences keyed by the device id.
 * Reads drop tasks whose time has passed and sort the rest, and an add writes back that cleaned
 * list plus the new task.
 */
package com.zendavik.linuxcontrolcenterbase.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavik.linuxcontrolcenterbase.comparators.FutureTaskComparator;
import com.zendavik.linuxcontrolcenterbase.models.FutureTaskModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FutureTaskManager {

    /**
     * When nothing usable is stored the result is an empty list; tasks whose time is not strictly
     * after now, including one due this very millisecond, are dropped before sorting with
     * FutureTaskComparator.
     */
    public static ArrayList<FutureTaskModel> getFutureTasks(Context context, String deviceID) {
        String pref = AppManager.getFutureTaskPreferences(context).getString(deviceID, "");
        ArrayList<FutureTaskModel> futureTaskModels = new Gson().fromJson(pref, new TypeToken<List<FutureTaskModel>>() {
        }.getType());
        if (futureTaskModels == null) {
            futureTaskModels = new ArrayList<>();
        }

        ArrayList<FutureTaskModel> futureTaskCleaned = new ArrayList<>();
        for (FutureTaskModel futureTaskModel : futureTaskModels) {
            if (futureTaskModel.getTime() > System.currentTimeMillis()) {
                futureTaskCleaned.add(futureTaskModel);
            }
        }
        Collections.sort(futureTaskCleaned, new FutureTaskComparator());
        return futureTaskCleaned;
    }

    /**
     * Reading through getFutureTasks means expired tasks are pruned from storage on every add; the
     * new task is appended unsorted, and the next read sorts again.
     */
    public static void addFutureTask(Context context, String deviceID, FutureTaskModel model) {
        ArrayList<FutureTaskModel> futureTaskModels = FutureTaskManager.getFutureTasks(context, deviceID);
        futureTaskModels.add(model);

        SharedPreferences.Editor editor = AppManager.getFutureTaskPreferencesEditor(context);
        editor.putString(deviceID, new Gson().toJson(futureTaskModels));
        editor.apply();
    }
}
