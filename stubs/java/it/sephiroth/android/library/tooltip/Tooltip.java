/*
 * Stand-in for it.sephiroth.android.library.tooltip.Tooltip (android-target-tooltips, not served
 * by Maven Central). Only the members the app calls: a text bubble in a PopupWindow below its
 * anchor, shown after the activate delay, hidden after the close timeout or by
 * removeAll. The style id is applied to the bubble's TextView.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public final class Tooltip {

    public enum Gravity {BOTTOM}

    public static final class ClosePolicy {
        public static final ClosePolicy TOUCH_NONE = new ClosePolicy();
    }

    private static final ArrayList<TooltipView> sShown = new ArrayList<>();

    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    /**
     * Hides every tooltip made with this context, pending ones included.
     */
    public static void removeAll(Context context) {
        for (TooltipView tooltip : new ArrayList<>(sShown)) {
            if (tooltip.context == context) {
                tooltip.hide();
            }
        }
    }

    public static final class Builder {
        final int id;
        View anchor;
        long closeTimeout = 0;
        CharSequence text;
        long activateDelay = 0;
        int styleId = 0;
        int maxWidth = 0;

        public Builder(int id) {
            this.id = id;
        }

        /**
         * The gravity is ignored, so this stub always drops the bubble below the anchor, whereas
         * the library places the tooltip on the side its gravity names.
         */
        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            return this;
        }

        /**
         * Only the timeout is kept and the ClosePolicy is ignored, so in this stub no touch closes
         * the bubble, unlike the library, where the policy decides which touches close it.
         */
        public Builder closePolicy(ClosePolicy policy, long timeout) {
            this.closeTimeout = timeout;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder activateDelay(long delay) {
            this.activateDelay = delay;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static final class TooltipView {
        final Context context;
        final Builder builder;
        final Handler handler = new Handler(Looper.getMainLooper());
        PopupWindow popup;

        private final Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                TextView tv = new TextView(context, null, 0, builder.styleId);
                tv.setText(builder.text);
                if (builder.maxWidth > 0) {
                    tv.setMaxWidth(builder.maxWidth);
                }
                popup = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (builder.anchor.getWindowToken() == null) {
                    hide();
                    return;
                }
                popup.showAsDropDown(builder.anchor);
                if (builder.closeTimeout > 0) {
                    handler.postDelayed(hideRunnable, builder.closeTimeout);
                }
            }
        };

        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };

        TooltipView(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        public void show() {
            sShown.add(this);
            handler.postDelayed(showRunnable, builder.activateDelay);
        }

        public void hide() {
            handler.removeCallbacks(showRunnable);
            handler.removeCallbacks(hideRunnable);
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }
            sShown.remove(this);
        }
    }
}
