// Stand-in for uk.co.deanwild.flowtextview.FlowTextView (library not served by Maven Central):
// a plain TextView with the members the app calls; setTextSize takes pixels like the library's.
package uk.co.deanwild.flowtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FlowTextView extends TextView {

    public FlowTextView(Context context) {
        super(context);
    }

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        super.setText(text);
    }

    @Override
    public void setTextSize(float pixelSize) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
    }
}
