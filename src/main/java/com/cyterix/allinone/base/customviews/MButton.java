package com.cyterix.allinone.base.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.cyterix.allinonebase.R;

//USE FOR CUSTOMIZED BUTTON

public class MButton extends Button {
	private Context mContext;

	public MButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}

	//initializes the parameter that is passed...
	private void init(final AttributeSet attrs) {
		// Reads the MTextView attributes for background selectors and font, as MCheckBox does.
		if(!isInEditMode()) {
			// Stays null without attrs; the font is still set, with no font name.
			String fontName = null;
			if (attrs != null) {
				TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(attrs,
						R.styleable.MTextView, 0, 0);
				CustomViewUtils.setBackGroundSelector(this, typedArray);
				fontName = typedArray.getString(R.styleable.MTextView_font);
				// Recycled only after both reads, since a recycled TypedArray cannot be read.
				typedArray.recycle();
			}
			FontFactory.setFont(mContext, this, fontName);
		}
	}
}
