/*
 * Provides an abstract row that shows one TargetItem and carries its BRInfo. A subclass supplies
 * its views through bindViewHolder, and bindTarget then stores the target and fills the icon and
 * name. Every view update is skipped while no holder is bound. getIconResource is the place to
 * change which icon a target shows.
 */
package com.lanretix.android.mamoru.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretix.android.mamoru.preferences.TargetItem;
import com.lanretix.android.mamoru.services.modules.BRInfo;

/**
 * ターゲットのアイテム表示
 */
public abstract class TargetSelectItemViewBase extends LinearLayout
{
    /**
     * Stays null until a subclass calls bindViewHolder.
     */
    TargetSelectItemViewHolder viewHolder = null;
    protected BRInfo brInfo;
    protected TargetItem target;

    public TargetSelectItemViewBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    protected void setTextStateString(int state)
    {
        if (viewHolder != null) {
            viewHolder.stateText.setText(state);
        }
    }

    protected void setTextStateString(CharSequence state)
    {
        if (viewHolder != null) {
            viewHolder.stateText.setText(state);
        }
    }

    public TargetSelectItemViewBase(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    protected void bindViewHolder(TargetSelectItemViewHolder viewHolder)
    {
        this.viewHolder = viewHolder;
    }

    protected void bindTarget(TargetItem target)
    {
        this.target = target;

        // Name / Icon
        if (viewHolder != null) {
            // The icon comes through getIconResource, so a subclass override takes effect here.
            // The target is stored even when no holder is bound.
            viewHolder.icon.setImageResource(getIconResource(target));
            viewHolder.nameText.setText(target.getName());
        }
    }

    protected int getIconResource(TargetItem target)
    {
        return target.getIcon();
    }

    public BRInfo getBRInfo()
    {
        return brInfo;
    }

    public TargetItem getTarget()
    {
        return target;
    }

    /**
     * This only stores the info and updates no view.
     */
    public void setBRInfo(BRInfo info)
    {
        brInfo = info;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        if (viewHolder != null) {
            viewHolder.root.setEnabled(enabled);
            viewHolder.root.setClickable(enabled);
        }
    }

    public void setIndent(boolean indent)
    {
        if (viewHolder != null && viewHolder.indentView != null) {
            // INVISIBLE keeps the indent view's width as a left margin, while GONE removes it. The
            // indent view may be null.
            viewHolder.indentView.setVisibility(indent ? View.INVISIBLE : View.GONE);
        }
    }

    protected void setTextStateVisibility(int visibility)
    {
        if (viewHolder != null) {
            viewHolder.stateText.setVisibility(visibility);
        }
    }

    protected static abstract class TargetSelectItemViewHolder
    {
        final View root;
        final View indentView;
        final View checkView;
        final ImageView icon;
        final TextView nameText;
        final TextView subText;
        final TextView extraText;
        /**
         * Unlike the other slots, this one is not final.
         */
        TextView stateText;

        public TargetSelectItemViewHolder(View root, View indentView, View checkView, ImageView icon, TextView nameText, TextView subText, TextView extraText, TextView stateText)
        {
            this.root = root;
            this.indentView = indentView;
            this.checkView = checkView;
            this.icon = icon;
            this.nameText = nameText;
            this.subText = subText;
            this.extraText = extraText;
            this.stateText = stateText;
        }
    }
}
