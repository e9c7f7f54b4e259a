/*
 * Shows a white section header bar whose child views come from an inflated ButtonImageBinding.
 * Each constructor inflates the binding first and then applies the sectionBarAttrs values, because
 * applyAttributes reads the binding's fields. The attributes decide which of the icon, the count
 * and label texts, and the button are shown, and they also set the title. After construction, the
 * public setters change the title, button text, icon, right-arrow visibility and click listeners
 * directly on the bound children.
 */
package com.lanretix.android.mamoru.views;

import com.lanretix.android.mamoru.R;

import app.ui.binding.ButtonImageBinding;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lanretix.android.mamoru.commons.StringUtils;

/**
 * セクションバーのアイテム
 */
public class SectionBarView extends FrameLayout
{
    final ButtonImageBinding binding;

    public SectionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The binding must exist before applyAttributes runs, since that method reads and changes
        // its views.
        binding = inflateBinding(context);
        applyAttributes(context, attrs);
    }

    public void setTitleText(String title)
    {
        binding.textThree.setText(title);
    }

    public void setTitleText(int title)
    {
        binding.textThree.setText(title);
    }

    public SectionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = inflateBinding(context);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs)
    {
        TypedArray styleable = null;

        // 右矢印は初期状態で非表示
        binding.imageOne.setVisibility(View.GONE);

        // スタイルの取得
        if (attrs != null && context.getTheme() != null) {
            // The values below are read by raw index 0 to 4, so each read gets whatever attribute
            // sits at that position in this styleable array.
            styleable = context.getTheme().obtainStyledAttributes(attrs, R.styleable.sectionBarAttrs, 0, 0);
        }

        // With no attributes or no theme, every optional part is hidden and the title is left as
        // inflated. There is nothing to recycle on this path.
        if (styleable == null){
            binding.button.setVisibility(View.GONE);
            binding.imageTwo.setVisibility(View.GONE);
            binding.textOne.setVisibility(View.GONE);
            binding.textTwo.setVisibility(View.GONE);
            return;
        }

        // Index 0 selects the mode and defaults to 0 when unset, so an unset mode falls to the
        // final branch and hides the icon and both texts.
        int viewMode = styleable.getInt(0, 0);
        if(viewMode == 1) {
            // アイコンを表示
            binding.imageTwo.setVisibility(View.VISIBLE);
            binding.textOne.setVisibility(View.GONE);
            binding.textTwo.setVisibility(View.GONE);

            // The icon resource comes from index 2 and is 0 when the attribute is absent.
            int resourceId = styleable.getResourceId(2, 0);
            binding.imageTwo.setImageResource(resourceId);
        }else if(viewMode == 2) {
            // カウント数と文字を表示
            binding.imageTwo.setVisibility(View.GONE);
            binding.textOne.setVisibility(View.VISIBLE);
            binding.textTwo.setVisibility(View.VISIBLE);
        }else if(viewMode == 3) {
            // 文字のみ表示
            binding.imageTwo.setVisibility(View.GONE);
            binding.textOne.setVisibility(View.VISIBLE);
            binding.textTwo.setVisibility(View.GONE);
        }else{
            // 何も表示しない
            binding.imageTwo.setVisibility(View.GONE);
            binding.textOne.setVisibility(View.GONE);
            binding.textTwo.setVisibility(View.GONE);
        }

        // ボタンのスタイル
        if(styleable.getBoolean(3, false)) {
            binding.button.setVisibility(View.VISIBLE);
            // The button label is read from index 1, but only when the boolean at index 3 is true.
            binding.button.setText(styleable.getString(1));
        }else {
            binding.button.setVisibility(View.GONE);
        }

        // The title comes from index 4 and is set whatever the mode is.
        binding.textThree.setText(styleable.getString(4));

        // スタイルを開放
        styleable.recycle();
    }

    /**
     * Passing this as parent with attach set to true adds the inflated content as a child of this
     * view. The method is protected, so a subclass can supply its own inflation.
     */
    protected ButtonImageBinding inflateBinding(Context context)
    {
        // The inflated content is attached to this view, so it shows.
        ButtonImageBinding content = ButtonImageBinding.inflate(LayoutInflater.from(context), this, true);
        this.setBackgroundColor(Color.WHITE);

        return content;
    }

    /**
     * Text that StringUtils.isEmpty judges empty makes the button INVISIBLE, which keeps its
     * space. applyAttributes uses GONE instead.
     */
    public void setButtonText(String text)
    {
        if (StringUtils.isEmpty(text)) {
            binding.button.setVisibility(View.INVISIBLE);
        } else {
            binding.button.setText(text);
            binding.button.setVisibility(View.VISIBLE);
        }
    }

    public void setMoreButtonClickListener(OnClickListener listener)
    {
        binding.button.setOnClickListener(listener);
    }

    /**
     * false uses GONE, so the layout closes the gap the arrow leaves.
     */
    public void setRightArrowVisibile(boolean visible)
    {
        int visibility = visible ? View.VISIBLE : View.GONE;
        binding.imageOne.setVisibility(visibility);
    }

    /**
     * The listener goes on the footer child, not on this view.
     */
    public void setRootClickListener(OnClickListener listener)
    {
        binding.footer.setOnClickListener(listener);
    }

    public void setRootClickable(boolean clickable)
    {
        binding.footer.setClickable(clickable);
    }

    /**
     * This forces the icon visible even when the attribute mode hid it.
     */
    public void setTitleIcon(int resourceId)
    {
        binding.imageTwo.setImageResource(resourceId);
        binding.imageTwo.setVisibility(VISIBLE);
    }
}
