/*
 * Lists ModelObject entries by name, for a plain list or a spinner. It reuses the company list
 * cell layout, with the logo blanked and the model-count field hidden. The entries can be swapped
 * through updateEntries, which redraws the views. Each cell stores the model's id under the
 * R.id.ID tag.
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
import com.zendavik.linuxcontrolcenterbase.models.ModelObject;

import java.util.ArrayList;

public class ModelListAdapter extends BaseAdapter implements SpinnerAdapter
{
	/**
	 * Replaced as a whole by the constructor and by updateEntries; the caller's list is kept, not
	 * copied.
	 */
	private ArrayList<ModelObject> mEntries = new ArrayList<ModelObject>();

	LayoutInflater inflater;

	public ModelListAdapter(Activity activity, ArrayList<ModelObject> _models)
	{
		inflater = activity.getLayoutInflater();
		this.mEntries = _models;
	}

	@Override
	public int getCount()
	{
		return mEntries.size();
	}

	@Override
	public ModelObject getItem(int position)
	{

		return mEntries.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ModelObject model = getItem(position);

		// No view holder is used here, so each call looks the views up again with findViewById.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.cell_company_list_item, parent, false);

		}

		TextView txtName = (TextView) convertView.findViewById(R.id.tvCompanyListName);
		txtName.setText(model.getName());

		ImageView ivLogo = (ImageView) convertView.findViewById(R.id.ivCompanyListLogo);
		// Setting the transparent colour resource blanks any logo that a recycled cell or the
		// layout was showing.
		ivLogo.setImageResource(R.color.transparent);

		// INVISIBLE hides the field but keeps its space in the layout.
		convertView.findViewById(R.id.tvCompanyListModels).setVisibility(View.INVISIBLE);

		// set id as tag
		convertView.setTag(R.id.ID, model.getId());

		return convertView;
	}

	public void updateEntries(ArrayList<ModelObject> _models)
	{
		this.mEntries = _models;
		// Tells the attached view to redraw from the new list.
		notifyDataSetChanged();
	}

}
