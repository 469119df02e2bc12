/*
 * An image view that sets its height to keep the drawable's width-to-height ratio at whatever
 * width the layout gives it.
 */
package com.app.artiindia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class ProportionalImageView extends AppCompatImageView {

    public ProportionalImageView(Context context) {
        super(context);
    }

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Keeps the drawable's aspect ratio: height follows from the measured width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable dr = getDrawable();
        if (dr != null) {
            int w = View.MeasureSpec.getSize(widthMeasureSpec);

            // Integer arithmetic truncates: a 300-pixel width with a 400 by 200 drawable gives 300
            // * 200 / 400 = 150. The width spec's mode is not checked, so its size is used as is.
            int h = w * dr.getIntrinsicHeight() /dr.getIntrinsicWidth();

            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
