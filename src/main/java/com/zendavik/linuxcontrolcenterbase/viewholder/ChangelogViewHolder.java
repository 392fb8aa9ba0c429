/*
 * Bundles a version TextView and a changes TableLayout as public fields.
 */
package com.zendavik.linuxcontrolcenterbase.viewholder;

import android.widget.TableLayout;
import android.widget.TextView;

public class ChangelogViewHolder {

    public TextView version;

    public TableLayout changes;
}
