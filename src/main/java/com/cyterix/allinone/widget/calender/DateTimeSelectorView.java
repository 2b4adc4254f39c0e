/*
 * Lets the user pick a date and a time in a dialog and hands both to a listener.
 * showDateTimeSelector builds the dialog; its date label, time label and Done button share this
 * class as their click handler and are told apart by integer view tags. Each picker callback
 * writes into one shared DateTimeSelectedData and sets a flag, and if the other half is still
 * unset it opens the other picker, so a single tap can walk through both. Done passes the data on
 * only when both flags are set.
 */
package com.cyterix.allinone.widget.calender;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinone.base.customviews.BaseDialog;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.utils.CalenderUtils;
import com.cyterix.allinone.base.utils.Logging;
import com.cyterix.allinonebase.R;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public class DateTimeSelectorView implements View.OnClickListener {

	private Context mContext;
	private FragmentManager fragmentManager;

	private static final String TAG = "date selector";

	private static final int ID_DATE = 0;
	private static final int ID_TIME = 1;
	/**
	 * The tag values only need to be distinct; onClick switches on them.
	 */
	private static final int ID_DONE = 3;

	private Dialog dialog;
	private MTextView tvDate;
	private MTextView tvTime;
	/**
	 * These flags are not cleared when the dialog is shown again, so a second showing remembers
	 * earlier picks.
	 */
	private boolean isDateSet = false;
	private boolean isTimeSet = false;
	private DateTimeSelectedData selectedData;
	private DateTimeSelectorListener mListener;

	public DateTimeSelectorView(Context mContext, FragmentManager fragmentManager,
								DateTimeSelectorListener mListener) {
		this.mContext = mContext;
		this.fragmentManager = fragmentManager;
		this.mListener = mListener;
		
		// One object per view: every pick changes it, and the listener receives this same
		// reference.
		selectedData = new DateTimeSelectedData();

	}

	/**
	 * Shows a dialog containing date and time pickers and passes the
	 * selected values to the listener
	 */
	public void showDateTimeSelector() {

		dialog = new BaseDialog(mContext) {

			@Override
			public View getAnimateContentView() {
				return dialog.findViewById(R.id.dialogContentView);
			}

			@Override
			public View getBackgroundView() {
				return dialog.findViewById(R.id.alertDialogParent);
			}

			@Override
			public boolean shouldAnimateContentView() {
				return true;
			}

			@Override
			public boolean shouldSetAppBGColor() {
				return true;
			}
		};

		// The views are looked up after setContentView, so the lookups below depend on this order.
		dialog.setContentView(R.layout.date_time_selector_dialog);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		tvDate = (MTextView) dialog.findViewById(R.id.tvDate);
		tvTime = (MTextView) dialog.findViewById(R.id.tvTime);
		dialog.findViewById(R.id.alertDialogParent).setBackgroundColor(
				AppTheme.getAppTheme(mContext).getColorWithOpacity());
		Button btnDone = (Button) dialog.findViewById(R.id.btnDone);

		// The tags are boxed Integers, read back in onClick by an Integer cast.
		tvDate.setTag(ID_DATE);
		tvTime.setTag(ID_TIME);
		btnDone.setTag(ID_DONE);

		tvDate.setOnClickListener(this);
		tvTime.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		
		tvDate.underLine();
		tvTime.underLine();
		
		dialog.show();

		btnDone.setOnClickListener(this);
	}

	// date callback
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePickerDialog datePickerDialog, int year,
								int month, int day) {
			String msg = CalenderUtils.getDisplayableDate(year, month, day);
			Logging.d(TAG, "selected date" + msg);
			selectedData.setDateData(year, month, day);
			isDateSet = true;
			tvDate.setText(msg);
			
			// Example: picking a date first opens the time picker; when the time is then set,
			// isDateSet is true, so no further picker opens.
			if(!isTimeSet){
				openTimePicker();
			}
		}
	};

	// time callback
	private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(RadialPickerLayout view, int hour, int minute) {

			String timeStr = CalenderUtils.getDisplayableTime(hour, minute);
			tvTime.setText(timeStr);
			isTimeSet = true;
			selectedData.setTimeData(hour, minute);
			
			// Mirrors the date callback, so starting from the time also leads to the date picker.
			if(!isDateSet){
				openDatePicker();
			}
		}
	};
	

	// open date picker
	private void openDatePicker(){
		// The picker opens at today's date, not at an earlier pick.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = DatePickerDialog
				.newInstance(onDateSetListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE), false);

		datePickerDialog.setCloseOnSingleTapDay(false);
		datePickerDialog.show(fragmentManager, "datepicker");
	}
	
	// open time picker
	private void openTimePicker(){
		Calendar calendar = Calendar.getInstance();
		TimePickerDialog timePickerDialog = TimePickerDialog
				.newInstance(onTimeSetListener,
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), false, false);

		timePickerDialog.setCloseOnSingleTapMinute(false);
		timePickerDialog.show(fragmentManager, "timePicker");
	}
	
	@Override
	public void onClick(View v) {

		int id = (Integer) v.getTag();

		switch (id) {

		case ID_DATE:

			openDatePicker();

			break;

		case ID_TIME:

			openTimePicker();

			break;

		case ID_DONE:
			
			// Without both halves the dialog closes and the listener is not called.
			if (isDateSet && isTimeSet){
				//selected date
				if(mListener != null)
					mListener.onDateTimeSelected(selectedData);

				dialog.dismiss();
			}else{
				dialog.dismiss();
			}

			break;
			
		// Not reached by the three tags set in showDateTimeSelector.
		default:
				
			break;
		}
	}
}
