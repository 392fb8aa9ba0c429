/*
 * Keeps one folder's items in a private list that is re-sorted whenever items are added, replaced
 * or changed, using the last chosen sort mode. getView builds list rows when viewType is 0 and
 * grid cells otherwise, recreating a recycled view whose holder belongs to the other layout. Each
 * call that changes the items or the layout ends in notifyDataSetChanged, so the view redraws.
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
import com.zendavik.linuxcontrolcenterbase.models.FileSystemItemModel;
import com.zendavik.linuxcontrolcenterbase.viewholder.GridFileViewHolder;
import com.zendavik.linuxcontrolcenterbase.viewholder.ListFileViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Files of one folder, shown as list rows (view type 0) or grid cells (view type 1) and kept in
 * the chosen sort order. Each view carries its FileSystemItemModel under the R.id.ID tag.
 */
public class FileSystemAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<FileSystemItemModel> mEntries = new ArrayList<>();
    /**
     * 0 gives list rows, any other value grid cells.
     */
    private int viewType;
    /**
     * Remembered so that addEntry, updateEntries and updateEntry keep the current order.
     */
    private int sortBy;

    public FileSystemAdapter(Context context, int viewType, int sortBy) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.viewType = viewType;
        this.sortBy = sortBy;
    }

    public void updateEntries(ArrayList<FileSystemItemModel> entries) {
        // Copied, so sorting never reorders the caller's list.
        mEntries = new ArrayList<>(entries);
        sort(sortBy);
    }

    public void addEntry(FileSystemItemModel entry) {
        mEntries.add(entry);
        sort(sortBy);
    }

    public void removeEntry(FileSystemItemModel entry) {
        // Removal finds the item by equals. The rest keeps its order, so no re-sort is needed.
        mEntries.remove(entry);
        notifyDataSetChanged();
    }

    /**
     * The entry is the same object that is listed, changed in place (e.g. renamed).
     */
    public void updateEntry(FileSystemItemModel entry) {
        // Re-sorts the whole list because the changed fields may move the item to another place.
        sort(sortBy);
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        notifyDataSetChanged();
    }

    /**
     * 0 name, 1 size, 2 type, 3 date. Name and type go up, size and date go down (largest and
     * newest first); the sort keys of FileSystemItemModel keep folders on top in every mode.
     */
    public void sort(int sortBy) {
        this.sortBy = sortBy;
        Comparator<FileSystemItemModel> comparator;
        switch (sortBy) {
            case 1:
                comparator = new Comparator<FileSystemItemModel>() {
                    @Override
                    public int compare(FileSystemItemModel a, FileSystemItemModel b) {
                        // Arguments are swapped for descending order. With a = 10 and b = 20,
                        // compare returns 1, so the 20-byte item comes first.
                        return Long.compare(b.getSizeForSorting(), a.getSizeForSorting());
                    }
                };
                break;
            case 2:
                comparator = new Comparator<FileSystemItemModel>() {
                    @Override
                    public int compare(FileSystemItemModel a, FileSystemItemModel b) {
                        // Case is ignored, so "jpg" and "JPG" sort as equal.
                        return a.getTypeForSorting().compareToIgnoreCase(b.getTypeForSorting());
                    }
                };
                break;
            case 3:
                comparator = new Comparator<FileSystemItemModel>() {
                    @Override
                    public int compare(FileSystemItemModel a, FileSystemItemModel b) {
                        return Long.compare(b.getDateForSorting(), a.getDateForSorting());
                    }
                };
                break;
            // Covers 0 and any unknown value, so an invalid mode falls back to sorting by name.
            default:
                comparator = new Comparator<FileSystemItemModel>() {
                    @Override
                    public int compare(FileSystemItemModel a, FileSystemItemModel b) {
                        return a.getNameForSorting().compareToIgnoreCase(b.getNameForSorting());
                    }
                };
        }
        // Collections.sort is stable, so items with equal keys keep their previous relative order.
        Collections.sort(mEntries, comparator);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public FileSystemItemModel getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position, so ids change whenever the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FileSystemItemModel file = getItem(position);

        if (viewType == 0) {
            ListFileViewHolder holder;
            // A recycled view of the other view type is inflated afresh.
            if (view == null || !(view.getTag() instanceof ListFileViewHolder)) {
                view = mLayoutInflater.inflate(R.layout.cell_filesystem_list, parent, false);
                holder = new ListFileViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.ivFileIcon);
                holder.name = (TextView) view.findViewById(R.id.tvFileName);
                holder.size = (TextView) view.findViewById(R.id.tvFileSize);
                view.setTag(holder);
            } else {
                holder = (ListFileViewHolder) view.getTag();
            }
            holder.image.setImageResource(file.getImgRes());
            holder.name.setText(file.getName());
            // Only list rows show the size; grid cells show icon and name.
            holder.size.setText(file.getSize());
        } else {
            GridFileViewHolder holder;
            if (view == null || !(view.getTag() instanceof GridFileViewHolder)) {
                view = mLayoutInflater.inflate(R.layout.cell_filesystem_grid, parent, false);
                holder = new GridFileViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.ivFileIcon);
                holder.name = (TextView) view.findViewById(R.id.tvFileName);
                view.setTag(holder);
            } else {
                holder = (GridFileViewHolder) view.getTag();
            }
            holder.image.setImageResource(file.getImgRes());
            holder.name.setText(file.getName());
        }

        // Separate from the holder tag, so click handlers can read the model without knowing which
        // layout is used.
        view.setTag(R.id.ID, file);
        return view;
    }
}
