package com.cyterix.allinone.base.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cyterix.allinonebase.R;

//USE FOR CUSTOMIZED EDIT TEXT
public class MEditText extends EditText {
	private Context mContext;

	public MEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}

	//initializes the parameter that is passed...
	private void init(final AttributeSet attrs) {
		// Unlike MCheckBox there is no null check on attrs, and the selector is built even in the
		// layout editor.
		TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MTextView, 0, 0);
		CustomViewUtils.setBackGroundSelector(this, typedArray);
		final String fontName = typedArray.getString(R.styleable.MTextView_font);
		if (isInEditMode() == false) {
			setFontType(fontName);
		}
		typedArray.recycle();
		// Set after reading attributes, so these IME options replace any given in XML; the input
		// type is set only when the layout gives none.
		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "inputType") == null)
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
	}

	public void setSimpleInputType() {
		// Replaces the whole input type with plain text without suggestions, dropping sentence
		// capitalisation.
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

	}

	public void setFontType(final String fontName) {
		FontFactory.setFont(mContext, this, fontName);
	}

	private void setTypeFace() {
	}

}
