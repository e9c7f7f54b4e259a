/*
 * Shows a list of notice items as rows in a bound container, using the row building and click
 * posting from BaseInformationLayout.
 */
package com.lanretix.android.mamoru.views;

import app.ui.binding.InformationLayoutBinding;

import android.content.Context;
import android.util.AttributeSet;

import com.lanretix.android.mamoru.commons.NoticeItem;

import java.util.List;

public class InformationLayout extends BaseInformationLayout
{
	InformationLayoutBinding binding = null;

    public InformationLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public InformationLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

	public void setItems(List<NoticeItem> items)
	{
		// Before inflation finishes there is no binding, and the call is ignored.
		if (this.binding == null) return;
		// Clearing first makes each call replace the rows instead of adding to them.
		this.binding.container.removeAllViews();
	    // Every item is shown; each but the last keeps a bottom margin to the next.
	    for (int i = 0; i < items.size(); i++)
	    {
	        this.addItemView(this.binding.container, items.get(i), i < items.size() - 1);
	    }
	    
	}
	
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        this.binding = InformationLayoutBinding.bind(this);
    }
}
