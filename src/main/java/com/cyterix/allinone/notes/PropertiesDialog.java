/*
 * Shows a note's title, creation date and last-update date in a dialog that the OK button closes.
 */
package com.cyterix.allinone.notes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cyterix.allinone.base.customviews.BaseDialog;
import com.cyterix.allinone.base.customviews.MTextView;

public class PropertiesDialog extends BaseDialog {
	private String title, createdDate, updatedDate;
	private LinearLayout buttonContainer;
	private Context context;

	public PropertiesDialog(Context context, String title, String createdDate, String updatedDate) {
		super(context);
		this.context = context;
		this.createdDate = createdDate;
		this.updatedDate = updatedDate;
		this.title = title;
	}

	/**
	 * No app background colour and no content animation; the null views go with these false flags.
	 */
	@Override
	public boolean shouldSetAppBGColor() {
		return false;
	}

	@Override
	public View getBackgroundView() {
		return null;
	}

	@Override
	public boolean shouldAnimateContentView() {
		return false;
	}

	@Override
	public View getAnimateContentView() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set and filled before the base onCreate runs.
		setContentView(R.layout.properties_dialog_view);
		// A transparent window background leaves only the layout's own drawing visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		init();
		super.onCreate(savedInstanceState);
	}

	private void init() {
		MTextView tvAlertTitle = (MTextView) findViewById(R.id.tvAlertTitle);
		MTextView tvCreatedDate = (MTextView) findViewById(R.id.tvCreatedDate);
		MTextView tvUpdatedDate = (MTextView) findViewById(R.id.tvUpdatedDate);
		tvAlertTitle.setText(title);
		tvCreatedDate.setText(createdDate);
		tvUpdatedDate.setText(updatedDate);
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
