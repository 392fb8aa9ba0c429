/*
 * Backs a spinner for picking a Linux distribution from a fixed list of distro types, each named
 * by DistroManager and shown with its name and logo. Item ids are the distro type numbers, not
 * positions. getSelectedPositionForType turns a saved type back into a spinner position. The
 * static icon lookup works without an adapter instance.
 */
package com.zendavik.linuxcontrolcenterbase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.manager.DistroManager;

import java.util.ArrayList;

public class OsTypeAdapter extends BaseAdapter implements SpinnerAdapter
{
	private ArrayList<OsType> osTypes = new ArrayList<OsType>();
	LayoutInflater inflater;

	public OsTypeAdapter(Context context)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Entries are added in name order, not type order, so position and type differ: type 4
		// sits at position 0 and type 1 at position 9.
		osTypes.add(new OsType(4)); // Arch
		osTypes.add(new OsType(6)); // CentOS
		osTypes.add(new OsType(7)); // Debian
		osTypes.add(new OsType(3)); // elementary OS
		osTypes.add(new OsType(5)); // Fedora
		osTypes.add(new OsType(8)); // Gentoo
		osTypes.add(new OsType(2)); // Linux Mint
		osTypes.add(new OsType(9)); // openSUSE
		osTypes.add(new OsType(10)); // Slackware
		osTypes.add(new OsType(1)); // Ubuntu
	}

	public static int getIconResourceByDistroType(int type)
	{
		// A type outside 1 to 10 matches no case and keeps this default, so it shows the Ubuntu
		// logo.
		int res = R.drawable.linux_distro_ubuntu;

		switch (type)
		{
		case 1:
			res = R.drawable.linux_distro_ubuntu;
			break;

		case 2:
			res = R.drawable.linux_distro_mint;
			break;

		case 3:
			res = R.drawable.linux_distro_elementary_os;
			break;

		case 4:
			res = R.drawable.linux_distro_arch;
			break;

		case 5:
			res = R.drawable.linux_distro_fedora;
			break;

		case 6:
			res = R.drawable.linux_distro_centos;
			break;

		case 7:
			res = R.drawable.linux_distro_debian;
			break;

		case 8:
			res = R.drawable.linux_distro_gentoo;
			break;

		case 9:
			res = R.drawable.linux_distro_opensuse;
			break;

		case 10:
			res = R.drawable.linux_distro_slackware;
			break;
		}

		return res;
	}

	@Override
	public int getCount()
	{
		return osTypes.size();
	}

	@Override
	public OsType getItem(int position)
	{
		return osTypes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Because the id is the type rather than the position, a spinner's selected item id is the
		// distro type; position 0 gives id 4.
		return osTypes.get(position).getType();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		OsType osType = getItem(position);

		if (view == null)
		{
			// The cell reuses the sound mixer layout and its view ids for the name and the logo.
			view = inflater.inflate(R.layout.cell_advanced_settings_soundmixer, parent, false);
		}

		TextView txtName = (TextView) view.findViewById(R.id.txtSoundMixerName);
		txtName.setText(osType.getName());

		ImageView ivLogo = (ImageView) view.findViewById(R.id.ivSoundMixerLogo);
		ivLogo.setImageResource(getIconResourceByDistroType(osType.getType()));

		// set distro type as tag
		view.setTag(osType.getType());

		return view;
	}

	/**
	 * Returns position index for a distro type
	 * 
	 * @param distroType
	 *            distro type
	 * @return position index, 0 if the type is not in the list
	 */
	public int getSelectedPositionForType(int distroType)
	{
		for (int i = 0; i < osTypes.size(); i++)
		{
			if (osTypes.get(i).getType() == distroType)
			{
				return i;
			}
		}

		// With the list order set in the constructor, an unknown type selects the first entry,
		// type 4.
		return 0;
	}

	/**
	 * An inner, non-static class, so each OsType holds a reference to its adapter; its name is
	 * looked up once, when it is built.
	 */
	public class OsType
	{
		String name;
		private int type;

		public OsType(int type)
		{
			this.name = DistroManager.getDistroNameById(type);
			this.type = type;
		}

		public String getName()
		{
			return name;
		}

		public int getType()
		{
			return type;
		}

	}
}
