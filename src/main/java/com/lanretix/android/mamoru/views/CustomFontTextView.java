/*
 * A text view whose typeface comes from a font file in the app's files directory, chosen by a
 * styled attribute index into FontStyle. Both constructors read the attributes and apply them.
 * Subclasses override applyStyledAttributes to change how this is done, and loadTypeface is static
 * so they can load fonts the same way.
 */
package com.lanretix.android.mamoru.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanretix.android.mamoru.R;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.FileUtils;
import com.lanretix.android.mamoru.commons.FontStyle;

import java.io.File;

public class CustomFontTextView extends AppCompatTextView 
{

	public CustomFontTextView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		applyStyledAttributes(context.obtainStyledAttributes(attrs, R.styleable.customFontTextView));
	}

	public CustomFontTextView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		applyStyledAttributes(context.obtainStyledAttributes(attrs, R.styleable.customFontTextView, defStyle, 0));
	}

	private FontStyle fontTypeFromIndex(final int index)
	{
		FontStyle[] values = FontStyle.values();
		// Out-of-range indices, including the default -1, give null, which leaves the typeface
		// unchanged.
		return (index >= 0 && index < values.length) ? values[index] : null;
	}

	public static Typeface loadTypeface(Context context, FontStyle fontStyle, boolean bold)
	{
		if ((context != null) && (fontStyle != null))
		{
			String dir = context.getFilesDir().toString();
			// The path is the files directory plus the style's relative font path.
			File fontFile = new File(dir + File.separator + fontStyle.getFontPathInFilesDir());
			boolean exists = fontFile.exists();
			AppLogger.info("font file=" + fontFile + ": exists=" + exists);

			if (exists)
			{
				try
				{
					Typeface tf = Typeface.createFromFile(fontFile.toString());
					if (bold && (tf != null))
					{
						// Bold is synthesized from the loaded face rather than read from a
						// separate file.
						tf = Typeface.create(tf, Typeface.BOLD);
					}
					if (tf != null)
					{
						AppLogger.info("could obtain font");
						return tf;
					}
				}
				catch (Throwable th)
				{
					AppLogger.error(th);
					// A file that fails to load is deleted, so later calls find it missing and
					// return null at once.
					FileUtils.forceDelete(fontFile);
				}
			}
		}

		AppLogger.info("could not obtain font");
		return null;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	protected void applyStyledAttributes(final TypedArray styledAttrs)
	{
		if (styledAttrs == null) return;

		// Index 3 selects the font style and index 0 requests bold.
		final int fontType = styledAttrs.getInt(3, -1);
		final boolean bold = styledAttrs.getBoolean(0, false);
		styledAttrs.recycle();

		// now load and use the appropriate font
		final Context context = this.getContext();

		FontStyle style = fontTypeFromIndex(fontType);

		Typeface typeFace = loadTypeface(context, style, bold);
		if (typeFace != null)
		{
			this.setTypeface(typeFace);
		}
	}
}
