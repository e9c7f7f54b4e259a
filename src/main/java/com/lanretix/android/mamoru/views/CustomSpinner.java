/*
 * A spinner whose item-selected listener is wrapped in a gate that drops callbacks until the view
 * is activated. The first window focus change activates it, so selections reported before then
 * never reach the caller's listener.
 */
package com.lanretix.android.mamoru.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean activated = false;
	private GatedItemSelectedListener itemSelectedListener;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Activates on any focus change, whether focus is gained or lost.
		this.setActivated(true);
	}
	
	@Override
	public void setActivated(boolean activated) {
		this.activated = activated;
		// A later setActivated(false) closes the gate again.
		if (itemSelectedListener != null) itemSelectedListener.setDelegateEnabled(activated);
	}	

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {		
		// The wrapper starts with the current activation state, and passing null clears the
		// listener.
		itemSelectedListener = listener != null ? new GatedItemSelectedListener(listener, activated) : null;
		super.setOnItemSelectedListener(itemSelectedListener);
	}
	
	/**
	 * Forwards both callbacks to the delegate only while enabled; setActivated on the spinner
	 * keeps this flag in step.
	 */
	public static class GatedItemSelectedListener implements OnItemSelectedListener {

		private final OnItemSelectedListener delegate;
		private boolean enabled;
		
		public GatedItemSelectedListener(OnItemSelectedListener listener, boolean enabled) {
			this.delegate = listener;
			this.enabled = enabled;
		}
		
		public void setDelegateEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (enabled) delegate.onItemSelected(parent, view, position, id);			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			if (enabled) delegate.onNothingSelected(parent);
		}
		
		
	}

}
