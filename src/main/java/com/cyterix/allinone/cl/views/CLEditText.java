package com.cyterix.allinone.cl.views;

import android.content.Context;
import android.util.AttributeSet;

import com.cyterix.allinone.base.customviews.MEditText;

/**
 * Input field of a checklist row. It tells its listener when text is pasted into it.
 */
public class CLEditText extends MEditText {

	private InputFieldListener inputFieldListener;

	public CLEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInputFieldListener(InputFieldListener inputFieldListener) {
		this.inputFieldListener = inputFieldListener;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The paste runs first, so the listener already finds the pasted text in the field.
		boolean handled = super.onTextContextMenuItem(id);
		if (id == android.R.id.paste && inputFieldListener != null) {
			inputFieldListener.onPaste();
		}
		return handled;
	}

	/**
	 * onPaste runs on the thread that handled the menu item, after the text is already inserted.
	 */
	public interface InputFieldListener {
		public abstract void onPaste();
	}
}
