/*
 * Shows a dialog with the title and text carried as extras of the launching intent, with one
 * button labelled from the ok string, and closes the activity when that dialog is cancelled. The
 * dialog is built only after a 550 ms delay posted from onCreate.
 */
package com.cyterix.allinone.widget.calender;

import android.os.Bundle;
import android.os.Handler;

import com.cyterix.allinone.base.customviews.CustomDialog;
import com.cyterix.allinone.base.customviews.CustomDialogListener;
import com.cyterix.allinone.base.main.NonSecureBaseActivity;
import com.cyterix.allinonebase.R;

public class ActivityAlarmDialog extends NonSecureBaseActivity {

	public static final String EXTRA_TITLE_ID = "com.cyterix.allinone.alarm.dialog.title";
	public static final String EXTRA_TEXT_ID = "com.cyterix.allinone.alarm.dialog.text";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				init();
			}
		}, 550);
		
	}
	
	private void init(){
		String title = getIntent().getStringExtra(EXTRA_TITLE_ID);
		String text = getIntent().getStringExtra(EXTRA_TEXT_ID);
		

		CustomDialog dialog = new CustomDialog(this, title, text, getResources().getString(R.string.ok), new CustomDialogListener() {

			@Override
			public boolean onButtonClick(int btnIndex) {
				return false;
			}

			@Override
			public void onCancelled() {
				// Cancelling the dialog ends the activity, so it does not stay open without
				// content.
				finish();
			}
		});
		
		dialog.show();
	}
	
}
