package com.zendavik.linuxcontrolcenterbase.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zendavik.linuxcontrolcenterbase.utils.Utils;

/**
 * A bar of hues from left to right. Lifting the finger picks the hue under it and reports the
 * colour as a Base64 bitmap, the form in which button backgrounds are stored.
 */
public class ColorPickerView extends View {

    public interface OnColorSelectedListener {
        void onColorSelected(String color);
    }

    private static final float SATURATION = 0.6f, VALUE = 0.85f;

    private final Paint paint = new Paint();
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Colour at a horizontal position; 0 is the left edge, 1 the right one.
     */
    private static int getColorAt(float fraction) {
        float hue = Math.max(0f, Math.min(1f, fraction)) * 360f;
        return Color.HSVToColor(new float[]{hue, SATURATION, VALUE});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = getColorAt(i / (float) (colors.length - 1));
        }
        paint.setShader(new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null && getWidth() > 0) {
            int color = getColorAt(event.getX() / getWidth());
            String hex = String.format("#%06X", 0xFFFFFF & color);
            listener.onColorSelected(Utils.getBase64String(Utils.getBitmapByColor(hex)));
        }
        return true;
    }
}
