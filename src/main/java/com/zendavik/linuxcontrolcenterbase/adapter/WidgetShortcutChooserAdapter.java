/*
 * Shows a device's shortcuts in a grid, each with a checkbox, and keeps the checked state in a
 * boolean array indexed by position. The array is filled once from the preselected ids. Checkbox
 * changes and cell taps write into it, and getSelectedEntries reads it back.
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

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.models.UnityShortcutModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.util.ArrayList;
import java.util.Set;

/**
 * Grid of a device's shortcut icons, each with a checkbox. mSelected[i] holds the state of
 * mEntries.get(i); shortcuts whose id is in the preselected set start checked.
 */
public class WidgetShortcutChooserAdapter extends BaseAdapter {

	private ArrayList<UnityShortcutModel> mEntries;
	private Context mContext;
	/**
	 * Sized once in the constructor, so the entries list must not change length afterwards or
	 * indexes go out of step.
	 */
	private boolean[] mSelected;

	public WidgetShortcutChooserAdapter(Context context, ArrayList<UnityShortcutModel> entries, Set<String> selectedIds) {
		mContext = context;
		mEntries = entries;
		mSelected = new boolean[entries.size()];
		for (int i = 0; i < entries.size(); i++) {
			// Matched by shortcut id; ids in selectedIds that belong to no entry are ignored.
			mSelected[i] = selectedIds.contains(entries.get(i).getId());
		}
	}

	/**
	 * Returns the checked entries in grid order.
	 */
	public ArrayList<UnityShortcutModel> getSelectedEntries() {
		// A fresh list on each call; an empty one when nothing is checked.
		ArrayList<UnityShortcutModel> entries = new ArrayList<UnityShortcutModel>();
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
	public UnityShortcutModel getItem(int position) {
		return mEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_widget_shortcut_chooser, parent, false);
			holder = new ViewHolder();
			holder.imageview = (ImageView) convertView.findViewById(R.id.ivWidgetShortcut);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.cbWidgetShortcut);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UnityShortcutModel shortcut = getItem(position);
		// -1 marks a shortcut without a bundled drawable, whose image is decoded from its Base64
		// string.
		if (shortcut.getImgResId() != -1) {
			holder.imageview.setImageResource(shortcut.getImgResId());
		} else {
			holder.imageview.setImageBitmap(Utils.getBitmapByBase64String(shortcut.getImgBase64()));
		}

		// The dialog sets no item click listener, so the cell toggles its own checkbox.
		holder.checkbox.setOnCheckedChangeListener(null);
		// The old listener was removed above, because setChecked on a recycled cell would
		// otherwise fire it and write this state into the previous position's slot.
		holder.checkbox.setChecked(mSelected[position]);
		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// position is the final parameter of this bind, so each listener updates only its
				// own slot.
				mSelected[position] = isChecked;
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle fires the listener set above, so mSelected follows the tap.
				holder.checkbox.toggle();
			}
		});
		return convertView;
	}
}
