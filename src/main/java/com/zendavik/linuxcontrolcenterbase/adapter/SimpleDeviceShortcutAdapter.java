/*
 * Shows a checklist of shortcuts, keeping each row's checked state in a boolean array parallel to
 * the entry list. updateEntries must run before getSelectedEntries is called or any row is drawn.
 * It sets the entries, marks those whose command matches a selected model, and copies entry ids
 * onto the matching selected models. Checkbox changes write back into the array, and
 * getSelectedEntries returns the checked entries in list order.
 */
package com.zendavik.linuxcontrolcenterbase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceShortcutModel;
import com.zendavik.linuxcontrolcenterbase.viewholder.SimpleShortcutViewHolder;

import java.util.ArrayList;

public class SimpleDeviceShortcutAdapter extends BaseAdapter {

  /**
   * Index i here matches index i of mSelected; updateEntries replaces both together so their
   * lengths agree.
   */
  private ArrayList<SimpleDeviceShortcutModel> mEntries = new ArrayList<SimpleDeviceShortcutModel>();
  Context mContext;
  /**
   * Null until updateEntries is called, so getSelectedEntries throws before then.
   */
  boolean[] mSelected;

  public SimpleDeviceShortcutAdapter(Context context) {
    mContext = context;
  }

  /**
   * Returns the adapter's own entry objects for the checked rows, not the models that were passed
   * in as selected.
   */
  public ArrayList<SimpleDeviceShortcutModel> getSelectedEntries() {
    ArrayList<SimpleDeviceShortcutModel> entries = new ArrayList<SimpleDeviceShortcutModel>();
    for (int i = 0; i < mSelected.length; i++) {
      if (mSelected[i]) {
        entries.add(mEntries.get(i));
      }
    }
    return entries;
  }

  @Override
  public int getCount() {
    return mEntries.size();
  }

  @Override
  public SimpleDeviceShortcutModel getItem(int position) {
    return mEntries.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is just the row position.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    SimpleShortcutViewHolder holder;

    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      convertView = inflater.inflate(R.layout.cell_simpledevice_dialog_shortcut, parent, false);

      holder = new SimpleShortcutViewHolder();

      holder.name = (TextView) convertView.findViewById(R.id.tvSimpleDeviceShortcutDialogTitle);
      holder.image = (ImageView) convertView.findViewById(R.id.ivSimpleDeviceShortcutDialogIcon);
      holder.selected = (CheckBox) convertView.findViewById(R.id.cbSimpleDeviceShortcutDialog);

      convertView.setTag(holder);
    } else {
      holder = (SimpleShortcutViewHolder) convertView.getTag();
    }

    SimpleDeviceShortcutModel shortcut = getItem(position);

    holder.name.setText(shortcut.getDesc());
    holder.image.setImageResource(shortcut.getImageRes(mContext));

    // The old listener is cleared first so that setting a recycled checkbox's state does not fire
    // the previous row's listener and overwrite that row's flag.
    holder.selected.setOnCheckedChangeListener(null);
    holder.selected.setChecked(mSelected[position]);
    // The new listener captures this row's position, so toggling updates only this row's flag.
    holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mSelected[position] = isChecked;
      }
    });

    return convertView;
  }

  /**
   * The entries list is kept by reference and the selection array is rebuilt from scratch,
   * discarding earlier checks.
   */
  public void updateEntries(ArrayList<SimpleDeviceShortcutModel> _entries, ArrayList<SimpleDeviceShortcutModel> _selectedEntries) {

    mEntries = _entries;

    mSelected = new boolean[_entries.size()];

    for (int i = 0; i < _entries.size(); i++) {
      SimpleDeviceShortcutModel shortcut = _entries.get(i);
      mSelected[i] = false;
      // Matches by command with equals, so each entry's command must be non-null; the inner loop
      // does not stop at a match. For example, entries with commands a and b and a selected model
      // with command b give flags false, true.
      for (SimpleDeviceShortcutModel s : _selectedEntries) {
        if (shortcut.getCommand().equals(s.getCommand())) {
          // Writes the entry's id into the caller's selected model, changing the caller's objects.
          s.setId(shortcut.getId());
          mSelected[i] = true;
        }
      }
    }

    notifyDataSetChanged();
  }
}
