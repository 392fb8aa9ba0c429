package com.zendavik.linuxcontrolcenterbase.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the icon and command views; both stay null until assigned.
 */
public class CommandListItemViewHolder {
    public ImageView icon;
    public TextView command;
}
