/*
 * Supplies a spinner with a fixed list of version rows for one OS id, each row labelled by the
 * name DistroManager returns for that OS and version. The constructor builds the list once from
 * the os argument, and the other methods only read it. getItemId returns the version number rather
 * than the row position. getSelectedPositionForVersion maps a stored version back to a row so the
 * spinner can be preselected.
 */
package com.zendavik.linuxcontrolcenterbase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.manager.DistroManager;

import java.util.ArrayList;

public class OsVersionAdapter extends BaseAdapter implements SpinnerAdapter {

	/**
	 * Filled only in the constructor, and the order of the adds is the row order, so reordering a
	 * case changes which version sits at each position and which row getSelectedPositionForVersion
	 * falls back to.
	 */
	private ArrayList<OsVersion> osVersions = new ArrayList<OsVersionAdapter.OsVersion>();
	LayoutInflater inflater;

	/**
	 * Only os values 1, 2, 3 and 7 add rows; any other value leaves the list empty, so getCount
	 * returns 0 and the spinner shows nothing.
	 */
	public OsVersionAdapter(Context context, int os) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// -100 marks an unknown version
		switch (os) {

		// Rows here are not in numeric order: version 4 is row 0, so it is the row chosen when a
		// looked-up version is not in the list.
		case 1:
			osVersions.add(new OsVersion(os, 4));
			osVersions.add(new OsVersion(os, 3));
			osVersions.add(new OsVersion(os, 5));
			osVersions.add(new OsVersion(os, 2));
			osVersions.add(new OsVersion(os, 6));
			osVersions.add(new OsVersion(os, 7));
			osVersions.add(new OsVersion(os, 8));
			osVersions.add(new OsVersion(os, 1));
			osVersions.add(new OsVersion(os, 9));
			osVersions.add(new OsVersion(os, 10));
			osVersions.add(new OsVersion(os, 11));
			osVersions.add(new OsVersion(os, 12));
			osVersions.add(new OsVersion(os, 13));
			osVersions.add(new OsVersion(os, 14));
			osVersions.add(new OsVersion(os, 15));
			osVersions.add(new OsVersion(os, 16));
			osVersions.add(new OsVersion(os, 17));
			osVersions.add(new OsVersion(os, 18));
			osVersions.add(new OsVersion(os, 19));
			osVersions.add(new OsVersion(os, 20));
			osVersions.add(new OsVersion(os, 21));
			osVersions.add(new OsVersion(os, 22));
			osVersions.add(new OsVersion(os, 23));
			osVersions.add(new OsVersion(os, -100));
			break;

		// Listed in descending order, so row 0 is version 21 and the unknown entry is last.
		case 2:
			osVersions.add(new OsVersion(os, 21));
			osVersions.add(new OsVersion(os, 20));
			osVersions.add(new OsVersion(os, 19));
			osVersions.add(new OsVersion(os, 18));
			osVersions.add(new OsVersion(os, 17));
			osVersions.add(new OsVersion(os, 16));
			osVersions.add(new OsVersion(os, 15));
			osVersions.add(new OsVersion(os, 14));
			osVersions.add(new OsVersion(os, 13));
			osVersions.add(new OsVersion(os, 12));
			osVersions.add(new OsVersion(os, 11));
			osVersions.add(new OsVersion(os, 10));
			osVersions.add(new OsVersion(os, 9));
			osVersions.add(new OsVersion(os, 8));
			osVersions.add(new OsVersion(os, 7));
			osVersions.add(new OsVersion(os, 6));
			osVersions.add(new OsVersion(os, 5));
			osVersions.add(new OsVersion(os, 4));
			osVersions.add(new OsVersion(os, 3));
			osVersions.add(new OsVersion(os, 2));
			osVersions.add(new OsVersion(os, 1));
			osVersions.add(new OsVersion(os, -100));
			break;

		case 3:
			osVersions.add(new OsVersion(os, 4));
			osVersions.add(new OsVersion(os, 3));
			osVersions.add(new OsVersion(os, 2));
			osVersions.add(new OsVersion(os, 1));
			osVersions.add(new OsVersion(os, -100));
			break;

		case 7:
			osVersions.add(new OsVersion(os, 10));
			osVersions.add(new OsVersion(os, 9));
			osVersions.add(new OsVersion(os, 8));
			osVersions.add(new OsVersion(os, 7));
			osVersions.add(new OsVersion(os, 6));
			osVersions.add(new OsVersion(os, 5));
			osVersions.add(new OsVersion(os, 4));
			osVersions.add(new OsVersion(os, 3));
			osVersions.add(new OsVersion(os, 2));
			osVersions.add(new OsVersion(os, 1));
			osVersions.add(new OsVersion(os, -100));
			break;

		default:
			break;
		}
	}

	@Override
	public int getCount() {
		return osVersions.size();
	}

	@Override
	public OsVersion getItem(int position) {
		return osVersions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the version itself, e.g. the unknown row yields id -100, so ids stay
		// distinct only while no version is added twice to one case.
		return osVersions.get(position).getVersion();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OsVersion osVersion = getItem(position);

		// A recycled row is reused as is; only its text is replaced below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_advanced_settings_os_version, parent, false);
		}

		TextView txtName = (TextView) convertView.findViewById(R.id.cell_advanced_settings_os_version_tv_name);
		txtName.setText(osVersion.getName());

		return convertView;
	}

	/**
	 * Linear scan that returns the first row whose version matches; with no match or an empty list
	 * it returns 0, e.g. os 2 with version 30 gives row 0, which is version 21.
	 */
	public int getSelectedPositionForVersion(int version) {

		for (int i = 0; i < osVersions.size(); i++) {
			if (osVersions.get(i).getVersion() == version)
				return i;
		}

		return 0;
	}

	/**
	 * A non-static inner class, so each instance keeps a reference to its enclosing adapter.
	 */
	public class OsVersion {

		String name;
		private int version;

		public OsVersion(int os, int v) {
			// The display name is resolved once here and stored, so getName does no further
			// lookup.
			name = DistroManager.getDistroVersionNameById(os, v);
			version = v;
		}

		public String getName() {
			return name;
		}

		public int getVersion() {
			return version;
		}
	}
}
