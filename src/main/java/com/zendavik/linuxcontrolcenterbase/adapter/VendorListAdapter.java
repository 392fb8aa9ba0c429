/*
 * Lists vendors in a spinner or list, showing each vendor's name, model count and logo. The list
 * comes from the constructor and can be swapped with updateEntries, which redraws the rows.
 */
package com.zendavik.linuxcontrolcenterbase.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.models.VendorModel;

import java.util.ArrayList;

public class VendorListAdapter extends BaseAdapter implements SpinnerAdapter {

	private ArrayList<VendorModel> companies = new ArrayList<VendorModel>();
	LayoutInflater inflater;

	public VendorListAdapter(Activity activity, ArrayList<VendorModel> _companies) {
		// The inflater comes from the activity, so rows are inflated with the activity's theme.
		inflater = activity.getLayoutInflater();
		companies = _companies;
	}

	@Override
	public int getCount() {
		return companies.size();
	}

	@Override
	public VendorModel getItem(int position) {
		return companies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VendorModel vendor = getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_company_list_item, parent, false);
		}

		TextView txtName = (TextView) convertView.findViewById(R.id.tvCompanyListName);
		txtName.setText(vendor.getName());

		TextView txtModels = (TextView) convertView.findViewById(R.id.tvCompanyListModels);
		// Pluralises the label: 1 gives "1 Model", while 0 or 3 give "0 Models" and "3 Models".
		txtModels.setText(vendor.getModelsCount() + " Model" + (vendor.getModelsCount() == 1 ? "" : "s"));

		ImageView ivLogo = (ImageView) convertView.findViewById(R.id.ivCompanyListLogo);
		ivLogo.setImageResource(vendor.getImgRes());

		// The vendor id is stored as a Long under R.id.ID, separate from getItemId, which returns
		// only the row position.
		convertView.setTag(R.id.ID, Long.valueOf(vendor.getId()));

		return convertView;
	}

	/**
	 * Replaces the list reference and then redraws every row.
	 */
	public void updateEntries(ArrayList<VendorModel> _companies) {
		companies = _companies;
		notifyDataSetChanged();
	}

}
