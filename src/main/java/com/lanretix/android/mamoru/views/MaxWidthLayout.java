package com.lanretix.android.mamoru.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Caps this layout's width at 400dp; narrower widths from the parent are passed through unchanged.
 */
public class MaxWidthLayout extends RelativeLayout
{
    DisplayMetrics displayMetrics = new DisplayMetrics();
    public MaxWidthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxWidthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int MAX_LAYOUT_WIDTH = 400; // in dp
        final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

        Display display = getDisplay();
        if (display == null){
            // not attached yet: measure without the width limit
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        display.getRealMetrics(displayMetrics);

        // The dp cap is turned into pixels using the real display density, e.g. 400dp at density
        // 2.0 gives 800px.
        int desiredWidth = (int) TypedValue.applyDimension ( TypedValue.COMPLEX_UNIT_DIP, MAX_LAYOUT_WIDTH, displayMetrics );
        // Only a parent width larger than the cap is replaced; the cap is then forced as an
        // EXACTLY spec, so the layout fills the full 400dp.
        if (widthSize > desiredWidth){
            //we override the width of the layout, that means that it can't be larger than our maximal value
            super.onMeasure(desiredWidth | MeasureSpec.EXACTLY, heightMeasureSpec);
        }
        else{
            //we don't need to override the width, because it fits our constraints
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
