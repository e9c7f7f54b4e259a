/*
 * Binds the CheckBoxRightTextBinding layout into the parent row's holder once the parent's
 * onFinishInflate calls bindViews. The right text fills the name slot and the progress slot is
 * null, so the parent skips its progress setup.
 */
package com.lanretix.android.mamoru.views;

import app.ui.binding.CheckBoxRightTextBinding;

import android.content.Context;
import android.util.AttributeSet;

public class SimpleCheckBoxSelectItemRightTextView extends SimpleCheckBoxSelectItemView
{
    public SimpleCheckBoxSelectItemRightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleCheckBoxSelectItemRightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindViews()
    {
        final CheckBoxRightTextBinding binding = CheckBoxRightTextBinding.bind(this);

        // Views are passed by position as root, checkBox, icon, name, progress, textButton and
        // textButtonLabel.
        bindViewHolder(new SimpleCheckBoxViewHolder(
                binding.container,
                binding.checkBox,
                binding.icon,
                binding.rightText,
                null,
                binding.details,
                binding.titleText
        ));
    }
}
