package com.lanretix.android.mamoru.views;

import com.lanretix.android.mamoru.R;

import app.ui.binding.ImageLabelBinding;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Extends from RelativeLayout which contains a left icon image and
 * a text view
 * 
 *
 */
public class IconTextButton extends RelativeLayout {

    final ImageLabelBinding binding;
	
    /**
     * Constructor
     * @param context context
     * @param attrs attribute set
     * @param defStyle theme style
     */
	public IconTextButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		// Binding is inflated before the attributes are applied, because setText and setIcon write
		// to it.
		this.binding = this.inflateBinding(context);
		applyStyledAttributes(context.obtainStyledAttributes(attrs, R.styleable.iconTextButton, defStyle, 0));
	}
	/**
     * Change label text
     * @param text text to be applied
     */
    public void setText(String text)
    {
    	this.binding.label.setText(text);
    }


    /**
     * Change label text
     * @param resourceId resource id of text
     */
    public void setText(int resourceId)
    {
    	this.binding.label.setText(resourceId);
    }

    /**
     * Constructor
     * @param context context
     * @param attrs attribute set
     */
    public IconTextButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.binding = this.inflateBinding(context);
        applyStyledAttributes(context.obtainStyledAttributes(attrs, R.styleable.iconTextButton));
    }
    
	/**
	 * Apply styled attributes
	 * @param styledAttrs attributes
	 */
    protected void applyStyledAttributes(final TypedArray styledAttrs)
    {
        if (styledAttrs == null) return;
        final String text = styledAttrs.getString(1);
        // Attribute index 1 is the text and 0 is the icon; -1 means no icon, so the icon keeps its
        // layout visibility.
        final int iconId = styledAttrs.getResourceId(0, -1);
        styledAttrs.recycle();
        this.setText(text);
        if (iconId != -1)
        {
        	this.setIcon(iconId);
        }
    }

	/**
     * Inflate view by layout file
     * @param context context
     * @return inflated binding class
     */
    protected ImageLabelBinding inflateBinding(Context context)
	{
    	return ImageLabelBinding.inflate(LayoutInflater.from(context), this, true);
	}

	
	/**
	 * Change icon
	 * @param resourceId resource id of new icon
	 */
	public void setIcon(int resourceId)
	{
		this.binding.icon.setImageResource(resourceId);
		// Setting an icon always makes it visible.
		this.binding.icon.setVisibility(View.VISIBLE);
	}


    /**
     * Applies the padding to the label instead of this layout
     * 
     * @param left pixel equivallent padding left
     * @param top pixel equivallent padding top
     * @param right pixel equivallent padding right
     * @param bottom pixel equivallent padding bottom
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
   		// The padding goes to the label, so this layout's own padding is never changed by this
   		// call.
   		this.binding.label.setPadding(left, top, right, bottom);
    }

    /**
     * Set padding bottom to label
     * @param bottom padding value by pixel
     */
    public void setPaddingBottom(int bottom)
    {
    	this.binding.label.setPadding(this.binding.label.getPaddingLeft(),
    			this.binding.label.getPaddingTop(),
    			this.binding.label.getPaddingRight(),
    			bottom);
    }


    /**
     * Set padding start to label
     * @param left padding value by pixel
     */
    public void setPaddingLeft(int left)
    {
    	this.binding.label.setPadding(left,
    			this.binding.label.getPaddingTop(),
    			this.binding.label.getPaddingRight(),
    			this.binding.label.getPaddingBottom());
    }


    /**
     * Set padding end to label
     * @param right padding value by pixel
     */
    public void setPaddingRight(int right)
    {
    	this.binding.label.setPadding(this.binding.label.getPaddingLeft(),
    			this.binding.label.getPaddingTop(),
    			right,
    			this.binding.label.getPaddingBottom());
    }

    /**
     * Set padding top to label
     * @param top padding value by pixel
     */
    public void setPaddingTop(int top)
    {
    	this.binding.label.setPadding(this.binding.label.getPaddingLeft(),
    			top,
    			this.binding.label.getPaddingRight(),
    			this.binding.label.getPaddingBottom());
    }
}
