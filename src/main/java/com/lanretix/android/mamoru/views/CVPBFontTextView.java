/*
 * A checkable text view that draws in the CVPB font and applies line and letter spacing from its
 * styled attributes. Checked state feeds the drawable state, so selectors can style it. The
 * regular and bold typefaces are cached in static fields and shared by every instance after the
 * first load.
 */
package com.lanretix.android.mamoru.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.lanretix.android.mamoru.commons.FontStyle;

public class CVPBFontTextView extends CustomFontTextView implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private static Typeface regularTypeface, boldTypeface;
	
	private boolean checked = false;

	public CVPBFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CVPBFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so state_checked can be merged in.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
	
	@Override
    public void setChecked( boolean checked )
    {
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
        this.setChecked( ! this.checked);
    }
    
	@Override
	protected void applyStyledAttributes(final TypedArray styledAttrs) {
		// Index 0 is bold, 1 is letter spacing and 2 is the line spacing multiplier. This runs
		// from the superclass constructor, before this class's field initializers.
		final boolean bold = styledAttrs.getBoolean(0, false);
		final float spMultiplier = styledAttrs.getFloat(2, 0.5f);
		final float letterSpace = styledAttrs.getFloat(1, 0);
		styledAttrs.recycle();

		Context context = this.getContext();
		Typeface typeFace = null;
		if (this.isInEditMode()) {
			typeFace = regularTypeface;
			if (typeFace == null) {
				regularTypeface = this.getTypeface();
				typeFace = boldTypeface;
			}
			if (bold) {
				if (boldTypeface == null) {
					boldTypeface = Typeface.create(regularTypeface, Typeface.BOLD);
				}
				typeFace = boldTypeface;
			}
		} else {
			if (bold) {
				if (boldTypeface == null) {
					boldTypeface = loadTypeface(context, FontStyle.CVPB, true);
				}
				typeFace = boldTypeface;
			} else {
				if (regularTypeface == null)
					regularTypeface = loadTypeface(context, FontStyle.CVPB, false);
				typeFace = regularTypeface;
			}
		}
		
		// When no font loads, the inherited typeface stays.
		if (typeFace != null) this.setTypeface(typeFace);
				
		// Extra line spacing is the text size times the multiplier; for example, 40 px text with
		// the default 0.5 adds 20 px.
		setLineSpacing(getTextSize() * spMultiplier, 1.0f);

		setLetterSpacing(letterSpace);
	}

}
