/*
 * A toolbar whose content comes from DashboardToolbarBinding, bound after inflation. Each
 * clickable child maps to one ToolbarButton value, which is reported to a single ToolbarListener.
 * The title, visibility and color setters act on the bound views. Until onFinishInflate binds the
 * layout, every setter returns without effect, so calls must come after inflation.
 */
package com.lanretix.android.mamoru.views;

import app.ui.binding.DashboardToolbarBinding;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import com.lanretix.android.mamoru.R;

public class DataDefenderToolbar extends Toolbar 
{
	public enum ToolbarButton
	{
		/**
		 * Names the buttons reported to ToolbarListener; bindClickListeners shows which view sends
		 * which.
		 */
		BACK,
		TUTORIAL,
		REFRESH,
		HELP,
		NOTICE,
		TRASH,
		RIGHT_TEXT,
		LEFT_TEXT;
	}
	
	public interface ToolbarListener
	{
		void onToolbarButton(ToolbarButton buttonType);
	}
	
	/**
	 * Null until onFinishInflate; every setter checks it.
	 */
	DashboardToolbarBinding binding = null;
    private ToolbarListener toolbarListener = null;
	
	public DataDefenderToolbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * An overload, not an override: a CharSequence argument resolves to Toolbar's own setTitle
	 * instead of the centered label.
	 */
	public void setTitle(String title)
	{
		if (this.binding == null) return;
		this.binding.thirdLabel.setText(title);
	}
	@Override
	public void setTitle(int resId)
	{
		if (this.binding == null) return;
		this.binding.thirdLabel.setText(this.getResources().getString(resId));
	}

	public DataDefenderToolbar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private void bindClickListeners()
	{
		if (this.binding == null) return;
		DataDefenderToolbar.LayoutParams lparam = 
				(DataDefenderToolbar.LayoutParams) this.binding.thirdLabel.getLayoutParams();
		lparam.gravity = Gravity.CENTER_HORIZONTAL;
		this.binding.thirdLabel.setLayoutParams(lparam);
		if (this.isInEditMode()) this.binding.thirdLabel.setText(R.string.toolbar_preview_title);
		// Clears the built-in Toolbar title so only the centered label shows text.
		super.setTitle("");
		
		// First label sends LEFT_TEXT, first icon TUTORIAL, first item BACK, second label
		// RIGHT_TEXT, second item HELP, third item NOTICE, fourth item REFRESH and fifth item
		// TRASH.
		this.binding.firstLabel.setOnClickListener(v -> onLeftTextClicked(v));
		this.binding.firstIcon.setOnClickListener(v -> onTutorialClicked(v));	
	    this.binding.firstItemLayout.setOnClickListener(v -> onBackClicked(v));
	    this.binding.secondLabel.setOnClickListener(v -> onRightTextClicked(v));
	    this.binding.secondItemLayout.setOnClickListener(v -> onHelpClicked(v));
	    this.binding.thirdItemLayout.setOnClickListener(v -> onNoticeClicked(v));
	    this.binding.fourthItemLayout.setOnClickListener(v -> onRefreshClicked(v));
	    this.binding.fifthItemLayout.setOnClickListener(v -> onTrashClicked(v));	    
	}
	
	private void onBackClicked(View view)
	{
		this.dispatchButton(ToolbarButton.BACK);
	}
	
	private void onTutorialClicked(View view)
	{
		this.dispatchButton(ToolbarButton.TUTORIAL);
	}
	
	private void onRefreshClicked(View view)
	{
		this.dispatchButton(ToolbarButton.REFRESH);
	}
	
	private void onHelpClicked(View view)
	{
		this.dispatchButton(ToolbarButton.HELP);
	}
	
	private void onNoticeClicked(View view)
	{
		this.dispatchButton(ToolbarButton.NOTICE);
	}
	private void onTrashClicked(View view)
	{
		this.dispatchButton(ToolbarButton.TRASH);
	}
    private void onRightTextClicked(View view)
    {
		this.dispatchButton(ToolbarButton.RIGHT_TEXT);
	}
	private void onLeftTextClicked(View view)
	{
		this.dispatchButton(ToolbarButton.LEFT_TEXT);
	}
	
    private void setViewVisible(View view, boolean visible)
    {
    	// Uses GONE rather than INVISIBLE, so hidden buttons free their space.
    	int newVisibility = visible ? View.VISIBLE : View.GONE;
    	view.setVisibility(newVisibility);
	}
    
    void dispatchButton(ToolbarButton button)
    {
    	// Clicks with no listener set are dropped.
    	if (this.toolbarListener != null) this.toolbarListener.onToolbarButton(button); 
    }

	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
        // Binds to children already inflated, then wires the clicks. Setters called before this
        // point had no effect.
        this.binding = DashboardToolbarBinding.bind(this);
		this.bindClickListeners();	
	}
	
	public void setBackButtonIcon(int resourceId)
	{
	    if (this.binding == null) return;
		this.binding.secondIcon.setImageResource(resourceId);
	}
	
	public void setBackButtonVisible(boolean visible)
	{
		if (this.binding == null) return;
		this.setViewVisible(this.binding.firstItemLayout, visible);
	}
	
	public void setHelpButtonVisible(boolean visible)
	{
		if (this.binding == null) return;
		this.setViewVisible(this.binding.secondItemLayout, visible);
	}	

	public void setOnToolbarListener(ToolbarListener toolbarListener) 
	{
		// Keeps the first non-null listener. Later calls are ignored, including null, so the
		// listener cannot be replaced or cleared here.
		if (this.toolbarListener == null) this.toolbarListener = toolbarListener;
	}
	
	public void setRefreshButtonVisible(boolean visible)
	{
		if (this.binding == null) return;
		this.setViewVisible(this.binding.fourthItemLayout, visible);
	}
	
	public void setRightTextColorStateList(ColorStateList colorState)
	{
		if (this.binding == null) return;
		this.binding.secondLabel.setTextColor(colorState);
	}
	
	@Override
	public void setTitleTextColor(int color)
	{
		if (this.binding == null) return;
	    this.binding.thirdLabel.setTextColor(color);
	}
	
	public void setTrashButtonVisible(boolean visible)
	{
		if (this.binding == null) return;
		this.setViewVisible(this.binding.fifthItemLayout, visible);
	}
    
	public void setTutorialButtonVisible(boolean visible)
	{
		if (this.binding == null) return;
		// Targets the first icon alone, not the first item layout that setBackButtonVisible hides.
		this.setViewVisible(this.binding.firstIcon, visible);
	}
}
