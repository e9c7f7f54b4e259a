/*
 * Base for layouts that list notice items as tappable single-line rows. Subclasses call
 * addItemView once per item. A tap posts an ItemHolder wrapping that item to the ConfigHolder
 * instance, so its receivers learn which notice was chosen.
 */
package com.lanretix.android.mamoru.views;

import app.ui.binding.SingleTextBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.ConfigHolder;
import com.lanretix.android.mamoru.commons.NoticeItem;

public abstract class BaseInformationLayout extends FrameLayout 
{
	/**
	 * Event object carrying the tapped notice.
	 */
	public static class ItemHolder
	{
		private final NoticeItem item;
		
		ItemHolder(NoticeItem item)
		{
			this.item = item;
		}
		
		public NoticeItem getItem()
		{
			return this.item;
		}
	}
	
	public BaseInformationLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BaseInformationLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private static void onItemClicked(NoticeItem item, View view)
	{
		ConfigHolder.getInstance().post(new ItemHolder(item));
	}
	
	protected void addItemView(ViewGroup container, 
			                                NoticeItem item,
			                                boolean addMargin)
	{
	    // Inflated without attaching, so the row is added once, explicitly, below.
	    SingleTextBinding binding = SingleTextBinding.inflate(
	    		LayoutInflater.from(this.getContext()), container, false);
	    View itemView = binding.getRootView();
	    itemView.setTag(item);
	    itemView.setOnClickListener(v -> BaseInformationLayout.onItemClicked(item, v));
	    binding.textView.setText(item.getTitle());
	    container.addView(itemView);
	    if (addMargin)
		{
	        // The cast requires the container to be a LinearLayout. The bottom margin is the card
	        // padding dimension truncated to whole pixels, so 12.6 becomes 12.
	        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) itemView.getLayoutParams();
	        int space = (int) this.getResources().getDimension(R.dimen.common_cardview_padding);
	        param.setMargins(0, 0, 0, space);
		}
	}
}
