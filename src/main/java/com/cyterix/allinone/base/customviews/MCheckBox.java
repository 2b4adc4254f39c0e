/*
 * CheckBox that applies the shared MTextView attributes: a background selector through
 * CustomViewUtils, and a font through FontFactory, which uses Roboto regular when no font name is
 * given.
 */
package com.cyterix.allinone.base.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.cyterix.allinonebase.R;

//USE FOR CUSTOMIZED CHECKBOX

public class MCheckBox extends CheckBox {
	private Context mContext;

	public MCheckBox(final Context context) {
		this(context, null);
	}

	public MCheckBox(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}

	//initializes the parameter that is passed...
	private void init(final AttributeSet attrs) {
		// In edit mode, neither the background nor the font is applied.
		if(!isInEditMode()) {
			String fontName = null;
			if (attrs != null) {
				TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(attrs,
						R.styleable.MTextView, 0, 0);
				CustomViewUtils.setBackGroundSelector(this, typedArray);
				fontName = typedArray.getString(R.styleable.MTextView_font);
				typedArray.recycle();
			}
			// fontName stays null when there are no attrs or no font attribute, and FontFactory
			// then falls back to its default.
			setFontType(fontName);
		}
	}
	public void setFontType(final String fontName) {
		FontFactory.setFont(mContext, this, fontName);
	}

	/**
	 * Only defers to the superclass.
	 */
	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(tf);
	}
}
