/*
 * Lists devices found on the network, one row per NetworkInfoModel, with its name, IP and MAC
 * address and an icon chosen from its device type. Entries are passed in at construction and can
 * be extended one at a time with addEntry, which redraws the list. Rows reuse a private view
 * holder, and each row stores its device under the R.id.ID tag.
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
import com.zendavik.linuxcontrolcenterbase.models.NetworkInfoModel;

import java.util.ArrayList;

public class NetworkDeviceListAdapter extends BaseAdapter
{
	ArrayList<NetworkInfoModel> mEntries = new ArrayList<NetworkInfoModel>();
	LayoutInflater mInflater;

	public NetworkDeviceListAdapter(Context _context, ArrayList<NetworkInfoModel> _entries)
	{
		mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The caller's list object is kept, so entries added through addEntry land in that same
		// list.
		mEntries = _entries;
	}

	public void addEntry(NetworkInfoModel model)
	{
		mEntries.add(model);
		// Redraws so the new device appears as the last row.
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mEntries.size();
	}

	@Override
	public NetworkInfoModel getItem(int position)
	{
		return mEntries.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		NetworkInfoModel device = getItem(position);
		ViewHolder holder;
		if (view == null)
		{
			view = mInflater.inflate(R.layout.cell_network_device, parent, false);

			holder = new ViewHolder();
			holder.tvName = (TextView) view.findViewById(R.id.txtNetworkDeviceName);
			holder.tvIp = (TextView) view.findViewById(R.id.txtNetworkDeviceIp);
			holder.tvMac = (TextView) view.findViewById(R.id.txtNetworkDeviceMac);
			holder.ivIcon = (ImageView) view.findViewById(R.id.ivNetworkDeviceIcon);
			view.setTag(holder);
		} else
		{
			holder = (ViewHolder) view.getTag();
		}

		// The labels are fixed English text joined to the values, so a null value shows as the
		// word null.
		holder.tvName.setText("Name: " + device.getName());
		holder.tvIp.setText("IP: " + device.getIp());
		holder.tvMac.setText("MAC: " + device.getMac());
		holder.ivIcon.setImageResource(getImageResource(device.getDeviceType()));

		view.setTag(R.id.ID, device);

		return view;
	}

	/**
	 * Maps a device type to its drawable. The iPhone, iPad and router types get their own icon,
	 * and every other value, unknown ones included, falls back to the generic device icon.
	 */
	private int getImageResource(int deviceType)
	{
		switch (deviceType)
		{
		case NetworkInfoModel.TYPE_IPHONE:
			return R.drawable.icon_phone_iphone;

		case NetworkInfoModel.TYPE_IPAD:
			return R.drawable.icon_tablet_ipad;

		case NetworkInfoModel.TYPE_ROUTER:
			return R.drawable.icon_device_router;

		default:
			return R.drawable.icon_device;
		}
	}

	private class ViewHolder
	{
		TextView tvName;
		TextView tvIp;
		TextView tvMac;
		ImageView ivIcon;
	}
}
