/*
 * Implements a checkbox row whose whole root toggles the check on click. After inflation,
 * onFinishInflate calls bindViews, which subclasses override to bind another layout into the same
 * SimpleCheckBoxViewHolder shape. Until a holder is bound, every setter does nothing,
 * isItemChecked returns false and getTextButtonVisibility returns GONE. All check changes go
 * through applyChecked, which reports to the CheckChangeListener only when the state actually
 * changes.
 */
package com.lanretix.android.mamoru.views;

import app.ui.binding.CheckBoxSelectItemBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.GlideImageLoader;

public class SimpleCheckBoxSelectItemView extends RelativeLayout
{
    /**
     * Stays null until bindViews runs from onFinishInflate, which is why every accessor checks it.
     */
    SimpleCheckBoxViewHolder holder = null;
    private CheckChangeListener listener;

    public SimpleCheckBoxSelectItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SimpleCheckBoxSelectItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    protected void bindViewHolder(SimpleCheckBoxViewHolder holder)
    {
        this.holder = holder;

        // The click handler is set on the holder's root, so a tap anywhere on the row toggles the
        // checkbox.
        this.holder.root.setOnClickListener(this::onItemClick);

        // ロード中指定
        if (this.holder.progress != null) {
            // The progress image starts GONE and gets its drawable now, so setProgressVisible only
            // has to switch its visibility later.
            this.holder.progress.setVisibility(View.GONE);
            // 非同期処理の進捗アイコン
            GlideImageLoader.loadImageInto(this, this.holder.progress, R.drawable.ic_status_progress_active);
        }
    }

    protected void bindViews()
    {
        final CheckBoxSelectItemBinding binding = CheckBoxSelectItemBinding.bind(this);

        // Slots are filled by position: subtitleText becomes the name, arrow becomes progress,
        // details becomes the text button and titleText becomes its label.
        bindViewHolder(new SimpleCheckBoxViewHolder(
                binding.container,
                binding.checkBox,
                binding.icon,
                binding.subtitleText,
                binding.arrow,
                binding.details,
                binding.titleText
        ));
    }

    public boolean isItemChecked()
    {
        // Returns false before a holder is bound.
        return holder != null && holder.checkBox.isChecked();
    }

    /**
     * チェックの状態と使ってリスナーに通知する
     */
    public void notifyListener(CheckBox checkBox)
    {
        // リスナーのコール
        if (listener != null) {
            // The listener receives the state read from the given checkbox, not a value passed in.
            listener.onCheckedChanged(checkBox.isChecked());
        }
    }

    /**
     * Click on row
     */
    public void onItemClick(View view)
    {
        // Toggles from the current state and notifies the listener.
        applyChecked(!isItemChecked(), true);
    }

    public void applyChecked(boolean checked, boolean callListener)
    {
        // Nothing happens when the state is unchanged, so the listener is not called again. For
        // example, calling setCheckBox(true) twice notifies once.
        if (holder != null && checked != holder.checkBox.isChecked()) {
            holder.checkBox.setChecked(checked);

            if (callListener) {
                notifyListener(holder.checkBox);
            }
        }
    }

    public void setName(CharSequence name)
    {
        if (holder != null) {
            holder.name.setText(name);
        }
    }

    public void setName(int name)
    {
        if (holder != null) {
            holder.name.setText(name);
        }
    }

    public int getTextButtonVisibility()
    {
        // Returns GONE when no holder is bound.
        if (holder == null) return View.GONE;

        return holder.textButton.getVisibility();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Binding happens only after the children are inflated, because the generated binding
        // looks them up inside this view.
        bindViews();
    }

    /**
     * Program checcked item
     */
    public void setCheckBox(boolean state)
    {
        // Notifies the listener, but only if the state changes.
        applyChecked(state, true);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // セレクターの有効無効
        if (this.holder != null) {
            // The root becomes disabled and unclickable, and the text button below follows the
            // same flag.
            holder.root.setEnabled(enabled);
            holder.root.setClickable(enabled);
        }

        // ボタンも変更
        setTextButtonEnable(enabled);
    }

    public void setIconImageResource(int resId)
    {
        if (holder != null) {
            holder.icon.setImageResource(resId);
        }
    }

    public void setImageVisibility(int visibility)
    {
        if (holder != null) {
            holder.icon.setVisibility(visibility);
        }
    }

    public void setListener(CheckChangeListener listener)
    {
        this.listener = listener;
    }

    public void setProgressVisible(boolean state)
    {
        if (holder != null && holder.progress != null) {
            // false uses INVISIBLE, which keeps the space, unlike the GONE set at bind time.
            holder.progress.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setTextButtonClickListener(OnClickListener listener)
    {
        if (holder != null) {
            holder.textButton.setOnClickListener(listener);
        }
    }

    public void setTextButtonEnable(boolean enabled)
    {
        if (holder != null) {
            // ボタンの有効無効
            holder.textButton.setEnabled(enabled);
            holder.textButton.setClickable(enabled);
        }
    }

    public void setTextButtonText(int text)
    {
        if (holder != null) {
            holder.textButtonLabel.setText(text);
        }
    }

    public void setTextButtonVisibility(int visibility)
    {
        if (holder != null) {
            holder.textButton.setVisibility(visibility);
        }
    }

    public interface CheckChangeListener
    {
        void onCheckedChanged(boolean checked);
    }

    /**
     * Holds the row's child views in fixed slots. progress may be null, as in the right-text
     * variant.
     */
    protected static class SimpleCheckBoxViewHolder
    {
        final View root;
        final CheckBox checkBox;
        final ImageView icon;
        final ImageView progress;
        final TextView name;
        final View textButton;
        final TextView textButtonLabel;

        public SimpleCheckBoxViewHolder(View root, CheckBox checkBox, ImageView icon, TextView name, ImageView progress, View textButton, TextView textButtonLabel)
        {
            this.root = root;
            this.checkBox = checkBox;
            this.icon = icon;
            this.name = name;
            this.progress = progress;
            this.textButton = textButton;
            this.textButtonLabel = textButtonLabel;
        }
    }
}
