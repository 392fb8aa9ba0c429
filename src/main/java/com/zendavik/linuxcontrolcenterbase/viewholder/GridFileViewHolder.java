/*
 * Holds only image and name views, with no size field; both start null.
 */
package com.zendavik.linuxcontrolcenterbase.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class GridFileViewHolder {

    public ImageView image;

    public TextView name;
}
