/*
 * A CVPB font text view that also stores a BackupTarget, which getTarget returns as null until
 * setTarget is called with a value.
 */
package com.lanretix.android.mamoru.views;

import android.content.Context;
import android.util.AttributeSet;

import com.lanretix.android.mamoru.preferences.BackupTarget;

public class CVPBFontTextViewImpl extends CVPBFontTextView
{	
	private BackupTarget target;
	
	public CVPBFontTextViewImpl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public CVPBFontTextViewImpl(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);		
	}
	
	
	public BackupTarget getTarget() 
	{
		return target;
	}

	public void setTarget(BackupTarget target)
	{
		this.target = target;
	}	
}
