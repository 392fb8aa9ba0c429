/*
 * Abstract grid screen for system info items that the user can reorder by dragging. Subclasses
 * push data in through onFetchedItems and persist the new order through savePositionInfo. A long
 * press starts DynamicGridView edit mode and a drop ends it. Each position change inside edit mode
 * rebuilds infoPositions from the adapter's item types. The adapter is kept in a field, so it is
 * created only once per fragment instance.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.MonitorGridAdapter;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.SystemInfoItem;

import java.util.ArrayList;

import org.askerov.dynamicgrid.DynamicGridView;

public abstract class MonitorFragment extends SuperFragment
    implements AdapterView.OnItemLongClickListener, DynamicGridView.OnDropListener, AdapterView.OnItemClickListener {

  public abstract void onItemClicked(View view);

  public abstract void savePositionInfo(ArrayList<Integer> ids);

  MonitorGridAdapter adapter;
  public DynamicGridView gv;
  ProgressBar pbLoading;

  /**
   * Item types in grid order, rebuilt after every drag move.
   */
  ArrayList<Integer> infoPositions = new ArrayList<Integer>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_monitor, container, false);

    TrackerManager.trackScreen(getActivity(), "screen-monitor");

    ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.monitor));

    initViews(v);
    return v;
  }

  private void initViews(View v) {
    pbLoading = (ProgressBar) v.findViewById(R.id.pbMonitorLoading);

    gv = (DynamicGridView) v.findViewById(R.id.gvSimpleRemoteMonitor);
    gv.setOnItemClickListener(this);
    gv.setOnItemLongClickListener(this);
    gv.setOnDropListener(this);
    gv.setOnDragListener(new DynamicGridView.OnDragListener() {

      @Override
      public void onDragStarted(int position) {

      }

      @Override
      public void onDragPositionsChanged(int oldPosition, int newPosition) {
        ArrayList<Integer> positions = new ArrayList<Integer>();
        // Reads the adapter after the move, so the list holds the new order. Item types are
        // recorded, not ids or positions.
        for (int i = 0; i < adapter.getCount(); i++) {
          SystemInfoItem item = (SystemInfoItem) adapter.getItem(i);
          positions.add(item.getType());
        }
        infoPositions = positions;
        savePositionInfo(infoPositions);
      }
    });

    // The loading spinner is only shown when the adapter is first created. A recreated view reuses
    // the existing adapter and its items.
    if (adapter == null) {
      adapter = new MonitorGridAdapter(getActivity(), new ArrayList<SystemInfoItem>(), 2);
      adapter.setReorderType(2);
      pbLoading.setVisibility(View.VISIBLE);
    }
    gv.setAdapter(adapter);
  }

  public void onFetchedItems(ArrayList<SystemInfoItem> items) {
    // Updates are skipped while editing, so fetched data does not replace items mid-drag. The
    // spinner is hidden either way.
    if (!gv.isEditMode()) {
      if (Build.VERSION.SDK_INT >= 11) {
        // GridView.getNumColumns exists only from API 11, so the column count is passed on only
        // there.
        adapter.setColumnCount(gv.getNumColumns());
      }
      adapter.updateEntries(items);
    }
    pbLoading.setVisibility(View.GONE);
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // Returning true consumes the long press, so no click follows it.
    gv.startEditMode(position);
    return true;
  }

  @Override
  public void onActionDrop() {
    gv.stopEditMode();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    onItemClicked(view);
  }
}
