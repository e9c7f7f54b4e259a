/*
 * A FragmentTabHost that only passes setCurrentTab on when the index differs from the current tab.
 * It takes its change listener through a dedicated TabChangeListener type.
 */
package com.lanretix.android.mamoru.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import androidx.fragment.app.FragmentTabHost;

public class ClickDetectableTabHost extends FragmentTabHost {

	public ClickDetectableTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setClickDetectableListener(TabChangeListener tabChangeListener) {
		super.setOnTabChangedListener(tabChangeListener);
	}
	
	public interface TabChangeListener extends TabHost.OnTabChangeListener {}

	@Override
	public void setCurrentTab(int index) {
		// Reselecting the shown tab does nothing.
		if (index != this.getCurrentTab())
		{
			super.setCurrentTab(index);
		}
	}

	
}
