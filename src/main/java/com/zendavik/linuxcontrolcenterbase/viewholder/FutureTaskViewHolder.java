/*
 * Pairs a time TextView with the icons LinearLayout; both fields start null.
 */
package com.zendavik.linuxcontrolcenterbase.viewholder;

import android.widget.LinearLayout;
import android.widget.TextView;

public class FutureTaskViewHolder {

    public TextView time;

    public LinearLayout icons;
}
