/*
 * Substitutes the custom step attribute into the %s of the view's XML text, once, during
 * construction.
 */
package com.zendavik.linuxcontrolcenterbase.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;

/**
 * TextView with markup %s
 * <p/>
 * e.g. "Step %s"
 */
public class StepTextView extends TextView {

    public StepTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StepTextView);
        String step = ta.getString(R.styleable.StepTextView_step);
        ta.recycle();

        // For example, "Step %s" with step "2" shows "Step 2". A missing step makes getString
        // return null, which shows as "Step null". Text set later through setText is not
        // formatted.
        setText(String.format(getText().toString(), step));
    }
}
