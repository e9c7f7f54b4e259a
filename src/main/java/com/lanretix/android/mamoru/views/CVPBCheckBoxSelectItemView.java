/*
 * A SimpleCheckBoxSelectItemView that takes its child views from CheckBoxSelectItemBinding2 and
 * hands them to the parent through one view holder.
 */
package com.lanretix.android.mamoru.views;

import app.ui.binding.CheckBoxSelectItemBinding2;

import android.content.Context;
import android.util.AttributeSet;

public class CVPBCheckBoxSelectItemView extends SimpleCheckBoxSelectItemView
{
	public CVPBCheckBoxSelectItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CVPBCheckBoxSelectItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
    @Override
    protected void bindViews ()
    {
        CheckBoxSelectItemBinding2 binding = CheckBoxSelectItemBinding2.bind(this);
        // The argument order must match the holder constructor. The fifth slot gets null, so code
        // using that slot must allow for its absence.
        SimpleCheckBoxSelectItemView.SimpleCheckBoxViewHolder holder = new SimpleCheckBoxSelectItemView.SimpleCheckBoxViewHolder(
                binding.containerLayout, 
                binding.checkBox, 
                binding.iconImage, 
                binding.descriptionText, 
                null,
                binding.detailLayout, 
                binding.titleText
                );
        bindViewHolder(holder);
    }
}
