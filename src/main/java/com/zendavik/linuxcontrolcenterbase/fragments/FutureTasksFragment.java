/*
 * Shows the scheduled tasks of the current device of type devicetype in a list, or an info text
 * when there are none, and lets the user add a task through a dialog. updateList reads the tasks
 * through FutureTaskManager and binds them to an adapter. When any tasks exist, it arms
 * updateHandler to rebuild the list just after the earliest task time passes. onUpdate lets other
 * code ask for the same rebuild, and onDestroyView drops any rebuild still pending.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.FutureTaskAdapter;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.AddFutureTaskDialogFragment;
import com.zendavik.linuxcontrolcenterbase.interfaces.OnContentUpdated;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FutureTaskManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.FutureTaskModel;

import java.util.ArrayList;

public abstract class FutureTasksFragment extends Fragment implements View.OnClickListener, OnContentUpdated {

    /**
     * Selects which device's current id is looked up for the list, and is handed to the adapter
     * and the add dialog; nothing in this class assigns it.
     */
    int devicetype;
    /**
     * Passed only to the add dialog; the list itself uses the id looked up from devicetype.
     */
    String deviceId;
    ListView list;
    TextView tvInfo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cronjobs, container, false);

        TrackerManager.trackScreen(getActivity(), "screen-future-tasks");

        ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.future_tasks));

        tvInfo = (TextView) v.findViewById(R.id.tvCronjobInfo);
        list = (ListView) v.findViewById(R.id.lvCronjobs);
        // Must follow the two lookups above, because updateList toggles the visibility of both
        // list and tvInfo.
        updateList();

        v.findViewById(R.id.btnFutureTaskAdd).setOnClickListener(this);

        return v;
    }

    private void updateList() {
        String id = DeviceManager.getCurrentDeviceIdByType(getActivity(), devicetype);
        ArrayList<FutureTaskModel> models = FutureTaskManager.getFutureTasks(getActivity(), id);
        // An empty result hides the list and shows the info text instead, and no delayed rebuild
        // is scheduled in that case.
        if (models.size() > 0) {
            list.setVisibility(View.VISIBLE);
            tvInfo.setVisibility(View.GONE);
            FutureTaskAdapter adapter = new FutureTaskAdapter(getActivity(), models, devicetype);
            list.setAdapter(adapter);
            setNextUpdateHandler(models);

        } else {
            list.setVisibility(View.GONE);
            tvInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bound to the thread that constructs the fragment; it holds the delayed list rebuilds so that
     * onDestroyView can cancel them all at once.
     */
    Handler updateHandler = new Handler();

    private void setNextUpdateHandler(ArrayList<FutureTaskModel> models) {
        // find the earliest task time
        long next = 0;
        for (FutureTaskModel model : models) {
            // next == 0 seeds the minimum with the first task. For example, times 5000 then 3000
            // give next 5000 and then 3000.
            if (model.getTime() < next || next == 0) {
                next = model.getTime();
            }
        }

        // update list after task will get overdue
        long delay = next - System.currentTimeMillis();
        // With the current time at 1000 and next at 3000, delay is 2000 and the rebuild runs after
        // 2010 ms, so the clock is already past the task time when the list is rebuilt.
        updateHandler.postDelayed(new Runnable() {

                                      @Override
                                      public void run() {
                                          // Exceptions from the rebuild are printed rather than
                                          // thrown, so a failure inside the delayed run does not
                                          // propagate out of the handler's message.
                                          try {
                                              updateList();
                                          } catch (Exception e) {
                                              e.printStackTrace();
                                          }

                                      }
                                  }
                , 10 + delay);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnFutureTaskAdd) {
            // The tag passed to show is the dialog class's canonical name, used by the child
            // fragment manager to identify the dialog.
            AddFutureTaskDialogFragment addCronjobDialogFragment = AddFutureTaskDialogFragment.newInstance(devicetype, deviceId);
            addCronjobDialogFragment.show(getChildFragmentManager(), addCronjobDialogFragment.getClass().getCanonicalName());
        }
    }


    @Override
    public void onDestroyView() {
        // A refresh still pending would run on this destroyed view; onCreateView schedules anew.
        updateHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onUpdate() {
        // Reloads from FutureTaskManager, which arms another delayed rebuild when tasks exist.
        updateList();
    }
}
