/*
 * A RecyclerView whose measured height is capped by a maximum read once from its attributes at
 * construction.
 */
package com.lanretix.android.mamoru.views;

import com.lanretix.android.mamoru.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView capable of having specify maximum height
 */
public class MaxHeightRecyclerView extends RecyclerView {

    private int maxHeight;

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
	super(context, attrs);
	readAttributes(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        
	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.maxHeightRecyclerView);
	// Defaults to 0. match_parent and wrap_content read as negative values, so both leave the
	// height uncapped.
	this.maxHeight = a.getLayoutDimension(0, this.maxHeight);
	a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
	// A positive cap replaces the parent's spec; for example, a 300 px cap under an exact 500 px
	// spec measures at most 300 px.
	heightSpec = this.maxHeight > 0 ?
				 MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.AT_MOST) :
				                     heightSpec;

	super.onMeasure(widthSpec, heightSpec);	
    }
}
