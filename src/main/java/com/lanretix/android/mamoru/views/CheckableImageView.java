/*
 * An ImageView that implements Checkable by adding state_checked to its drawable state, so
 * state-list drawables can follow it. Both toggle and setChecked go through the same path.
 */
package com.lanretix.android.mamoru.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean checked = false;

	public CheckableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Reserves one slot for the merged checked state.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
	
	@Override
    public void setChecked( boolean checked )
    {
        // Skips the drawable refresh when the state is unchanged.
        if ( this.checked == checked )
		{
            return;
        }
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public void toggle()
    {
        // Routes through setChecked so the drawable state refreshes.
        this.setChecked( ! this.checked);
    }
}
