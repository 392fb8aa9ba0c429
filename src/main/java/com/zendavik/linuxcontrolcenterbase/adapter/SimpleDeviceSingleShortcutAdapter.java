/*
 * Lists shortcuts as plain rows showing a description and an icon, with no checkbox or selection
 * state of its own. The entry list is fixed at construction and read by position.
 */
package com.zendavik.linuxcontrolcenterbase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.models.SimpleDeviceShortcutModel;
import com.zendavik.linuxcontrolcenterbase.viewholder.SimpleShortcutViewHolder;

import java.util.ArrayList;

public class SimpleDeviceSingleShortcutAdapter extends BaseAdapter {

	private ArrayList<SimpleDeviceShortcutModel> mEntries = new ArrayList<SimpleDeviceShortcutModel>();
	Context mContext;

	/**
	 * The list is held by reference; no method here calls notifyDataSetChanged, so changes the
	 * caller makes to it are not redrawn by this class.
	 */
	public SimpleDeviceSingleShortcutAdapter(Context context, ArrayList<SimpleDeviceShortcutModel> entries) {
		mContext = context;
		mEntries = entries;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		SimpleShortcutViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Uses a layout without a checkbox but the same holder type, so holder.selected stays
			// null for these rows.
			convertView = inflater.inflate(R.layout.cell_simpledevice_dialog_single_shortcut, parent, false);

			holder = new SimpleShortcutViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.tvSimpleDeviceShortcutDialogTitle);
			holder.image = (ImageView) convertView.findViewById(R.id.ivSimpleDeviceShortcutDialogIcon);
			convertView.setTag(holder);
		} else {
			holder = (SimpleShortcutViewHolder) convertView.getTag();
		}

		SimpleDeviceShortcutModel shortcut = getItem(position);

		holder.name.setText(shortcut.getDesc());
		holder.image.setImageResource(shortcut.getImageRes(mContext));

		return convertView;
	}

}
