package com.zendavik.linuxcontrolcenterbase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Poster cell of the movie grid. Movie covers are 2:3, so the height follows the column width.
 */
public class MovieCoverImageView extends ImageView {

    public MovieCoverImageView(Context context) {
        super(context);
    }

    public MovieCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieCoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 3 / 2);
    }
}
