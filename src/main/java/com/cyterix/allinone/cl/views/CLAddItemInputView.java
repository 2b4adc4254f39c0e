/*
 * Input row that inflates a check box and a text field. Callers preset both through displayDetail
 * and read them back as a CheckStatus and a plain string.
 */
package com.cyterix.allinone.cl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cyterix.allinone.base.customviews.MEditText;
import com.cyterix.allinone.cl.R;
import com.cyterix.allinone.cl.controller.CheckStatus;

public class CLAddItemInputView extends RelativeLayout {

	private Context mContext;

	private CheckView checkView;
	private MEditText inputField;
	
	public CLAddItemInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.cl_add_item_row_view, this);
		checkView = (CheckView) findViewById(R.id.clHeaderCheckView);
		inputField = (MEditText) findViewById(R.id.tvClInputField);
		// With horizontal scrolling off and no line limit, long entries wrap onto as many lines as
		// needed instead of scrolling sideways.
		inputField.setHorizontallyScrolling(false);
		inputField.setMaxLines(Integer.MAX_VALUE );
	}
	
	public EditText getInputField() {
		return inputField;
	}
	
	public void displayDetail(CheckStatus checkStatus, String text) {
		// The status change is animated, so presetting a row plays the transition from whatever
		// status it showed before.
		checkView.showStatus(checkStatus, true);
		inputField.setText(text);
	}
	
	public CheckStatus getCheckStatus() {
		return checkView.getCheckStatus();
	}
	
	public String getText() {
		return inputField.getText().toString();
	}
	
	
}
