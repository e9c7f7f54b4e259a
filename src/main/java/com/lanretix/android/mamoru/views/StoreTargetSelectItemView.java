/*
 * Binds StoreTargetSelectItemBinding once inflation finishes and hands its thirteen views to an
 * ExtendedStoreItemViewHolder. super.onFinishInflate runs first, before the binding is made.
 */
package com.lanretix.android.mamoru.views;

import app.ui.binding.StoreTargetSelectItemBinding;

import android.content.Context;
import android.util.AttributeSet;

public class StoreTargetSelectItemView extends BaseStoreTargetSelectItemView
{
    public StoreTargetSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreTargetSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        final StoreTargetSelectItemBinding binding = StoreTargetSelectItemBinding.bind(this);

        // Views are matched by argument position, so this order must follow the holder
        // constructor's parameter order.
        bindViewHolder(new BaseStoreTargetSelectItemView.ExtendedStoreItemViewHolder(
                binding.content,
                binding.topDivider,
                binding.bottomDivider,
                binding.thumbnail,
                binding.footerText,
                binding.noteText,
                binding.checkBox,
                binding.subtitleText,
                binding.rightPanel,
                binding.arrow,
                binding.extraText,
                binding.valueText,
                binding.titleText
        ));
    }
}
