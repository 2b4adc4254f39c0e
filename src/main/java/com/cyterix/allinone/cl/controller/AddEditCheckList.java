/*
 * Controls an overlay panel for adding a checklist item or editing an existing one. showEditView
 * fills in the title, reminder and folder checkbox, places the panel near the tapped row but
 * within the list height, and animates the panel and its dimming overlay in. The reminder line
 * switches between a no-reminder label and a date with a tappable delete icon; picking a date
 * cancels the old alarm and keeps the choice in selectedData. Done and an overlay tap call
 * saveData, which decides whether the item needs saving and then hides the panel; Cancel only
 * hides it. The constructor measures the panel height on first layout, which the placement in
 * showEditView depends on.
 */
package com.cyterix.allinone.cl.controller;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.cyterix.allinone.base.config.DisplayConfig;
import com.cyterix.allinone.base.customviews.MButton;
import com.cyterix.allinone.base.customviews.MEditText;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.utils.AnimListener;
import com.cyterix.allinone.base.utils.AnimationUtils;
import com.cyterix.allinone.base.utils.HardWareUtils;
import com.cyterix.allinone.cl.ActivityCLMain;
import com.cyterix.allinone.cl.R;
import com.cyterix.allinone.widget.calender.DateTimeSelectedData;
import com.cyterix.allinone.widget.calender.DateTimeSelectorListener;
import com.cyterix.allinone.widget.calender.DateTimeSelectorView;

public abstract class AddEditCheckList {
	
	/**
	 * Durations in milliseconds; the hide runnable waits 300 + 150 = 450 ms, the end of the
	 * delayed fade.
	 */
	private static final int ANIM_DUR_CONTENT_ALPHA = 300;
	private static final int ANIM_DUR_CONTENT_SCALE = 300;
	private static final int ANIM_DUR_OVERLAY = 300;
	
	
	private MEditText tvCLEditTitle;
	private MTextView tvCLEditReminder;
	private MButton btnDone, btnCancel;
	private RelativeLayout clEditContainer;
	private ActivityCLMain activty;
	private View addView, clEditOverlay;
	private CLDBController dbController;
	private CheckBox chkIsFolder;
	private String groupID;
	private boolean isNewItem;
	private DateTimeSelectedData selectedData;
	
	private CLData clData = null;
	private boolean isShowing = false;
	/**
	 * Stays -1 until the layout listener sees a height above 10 px; showEditView uses it to keep
	 * the panel inside the list.
	 */
	private int editItemHeight = -1;
	

	public AddEditCheckList(ActivityCLMain activty, View detailsView,String groupID,CLDBController dbController) {
		this.activty = activty;
		this.addView = detailsView;
		this.groupID = groupID;
		this.dbController = dbController;
		init();
		// Runs on every layout pass until a real height is measured, then removes itself and hides
		// addView, so the panel is laid out once while visible and can be measured.
		clEditContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				try {
					editItemHeight = clEditContainer.getHeight();
					if (editItemHeight > 10) {
						// removeOnGlobalLayoutListener exists only on API 16 and later (greater
						// than ICE_CREAM_SANDWICH_MR1), so older systems use the deprecated
						// removeGlobalOnLayoutListener.
						if (HardWareUtils.isCurrentOSGreaterThan(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
							clEditContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						else
							clEditContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
						addView.setVisibility(View.GONE);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void init() {
		tvCLEditTitle = (MEditText) addView.findViewById(R.id.tvCLEditTitle);
		tvCLEditReminder = (MTextView) addView.findViewById(R.id.tvCLEditReminder);
		btnDone = (MButton) addView.findViewById(R.id.clBtnEditDone);
		btnCancel = (MButton) addView.findViewById(R.id.clBtnEditCancel);
		clEditContainer = (RelativeLayout) addView.findViewById(R.id.clEditContainer);
		chkIsFolder = (CheckBox) addView.findViewById(R.id.clCheckEditIsFolder);
		clEditOverlay = addView.findViewById(R.id.clEditOverlay);
		tvCLEditReminder.underLine();
		initListener();
	}
	private void initListener() {
		clEditOverlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				saveData(true);
			}
		});
		
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				saveData(true);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideView();
			}
		});
	}

	private void showKeyboard() {
		HardWareUtils.showKeyboard(tvCLEditTitle);
	}
	
	private void hideKeyBoard() {
		HardWareUtils.hideKeyBoard(tvCLEditTitle);
	}
	
	public void showEditView(CLData clData, int itemHeight,int top,int listViewHeight) {
		// A null clData means a new item; the folder checkbox is enabled and shown only for new
		// items, so an existing item's type cannot change here.
		isNewItem = clData == null ? true : false;
		isShowing = true;
		this.clData = clData;
		chkIsFolder.setEnabled(clData == null);
		chkIsFolder.setChecked(clData == null ? false : clData.isFolder());
		addView.setVisibility(View.VISIBLE);
		// A row partly scrolled above the list yields a negative top, which is pinned to 0.
		if (top < 0)
			top = 0;
		displayDetails();
		// With a panel height of 200, top 700 and list height 800, 900 exceeds 800, so top becomes
		// 600 and the panel's bottom lines up with the list's bottom.
		top = (editItemHeight + top > listViewHeight) ? (listViewHeight - editItemHeight) : top;
		clEditContainer.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams) clEditContainer.getLayoutParams();
		editParams.topMargin = top;
		clEditContainer.setLayoutParams(editParams);
		animateContent(true);
		animateOverlay(true);
		
		// The keyboard opens only for new items, after the scale duration, and only if the panel
		// is still showing by then.
		if (clData == null) {
			// Delay showing the keyboard
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (isShowing)
						showKeyboard();
				}
			}, ANIM_DUR_CONTENT_SCALE);
		}
	}	
	
	private void displayDetails() {
		// A new item starts with an empty title and no reminder.
		String title =  clData == null ? "" : clData.getTitle();
		String reminder = clData ==  null ? null : clData.getReminder();
		boolean isReminded = clData ==  null ? false : clData.isReminded();
			
		chkIsFolder.setVisibility(isNewItem ? View.VISIBLE : View.INVISIBLE);
		tvCLEditTitle.setText(title);
		setReminderText(reminder,isReminded);
		
		// The picker is created on each tap, and the keyboard is hidden first so it does not cover
		// the picker.
		tvCLEditReminder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DateTimeSelectorView dateSelectorView = new DateTimeSelectorView(activty, activty.getSupportFragmentManager(), dateTimeListener);
				hideKeyBoard();
				dateSelectorView.showDateTimeSelector();
			}
		});

	}
	
	private void setReminderText(String reminder,boolean isReminded) {
		MTextView.IMTextViewListener textListener = null;
		String displayableDateTime;
		int drawableID;
		boolean noReminder = true;
		// Uses the same no-reminder tests as the list adapter: null, empty or the text "null".
		if (reminder == null || reminder.equals("") || reminder.equalsIgnoreCase("null")) {
			tvCLEditReminder.underLine();
			drawableID = R.drawable.alarm_in_display_not_completed;
			displayableDateTime = (activty.getString(R.string.cl_item_edit_no_reminder));

		} else {
			noReminder = false;
			DateTimeSelectedData date = DBSchema.convertedDbInsertedToData(reminder);
			displayableDateTime = date.getDisplayableDateTime();
			drawableID = R.drawable.cl_edit_icon_alarm_delete;
			if (isReminded) {
				tvCLEditReminder.strikeThru(true);
				tvCLEditReminder.underLine(false);
			} else 
				tvCLEditReminder.underLine();
			// Only the date form gets a delete span; tapping it cancels the alarm and animates the
			// line back to the no-reminder label.
			textListener = new MTextView.IMTextViewListener() {
				
				@Override
				public void onClickImageSpan() {
					deleteReminder();
					displayNoReminderText(null, true);
				}
			};
		}
		
		// 10 dp converted to pixels; at density 2.0 this gives 20 px.
		int drawablePadding = (int) (10 * DisplayConfig.getInstance(activty).getDisplayDensity());
		
		// Without a reminder the alarm icon is a left compound drawable; with one, compound
		// drawables are cleared and the icon goes through setImageSpan together with the listener,
		// which is how a tap on it reaches deleteReminder.
		if (noReminder) {
			tvCLEditReminder.setText(displayableDateTime);
			tvCLEditReminder.setCompoundDrawablesWithIntrinsicBounds(drawableID, 0, 0, 0);
			tvCLEditReminder.setCompoundDrawablePadding(drawablePadding);
		} else {
			String s  = " " + displayableDateTime;
			tvCLEditReminder.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			tvCLEditReminder.setImageSpan(s, 0, drawableID, drawablePadding, textListener);
		}
	}
	
	private void displayNoReminderText(final String reminder, boolean withAnimation) {
		// Squeezes the text horizontally to zero about its centre over 200 ms, then plays in
		// reverse once, 400 ms in total.
		ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
		scale.setDuration(200);
		scale.setRepeatMode(Animation.REVERSE);
		scale.setRepeatCount(1);
		scale.setAnimationListener(new AnimListener() {
			
			@Override
			public void onAnimEvent(int eventType, Object extra) {
				// The text is swapped at the repeat point, while its width is zero, so the change
				// is hidden; a null reminder shows the no-reminder label, and any other value
				// shows that date with isReminded false.
				if (eventType == AnimListener.ANIM_ON_REPEAT) 	
					setReminderText(reminder, false);
				
			}
		});
		tvCLEditReminder.startAnimation(scale);
	}
	
	private void setSelectedDate(DateTimeSelectedData selectedData){
		this.selectedData = selectedData;
	}

	/**
	 * deleteReminder must run before setSelectedDate, because it cancels the old alarm and then
	 * sets selectedData to null, which would discard the new choice if the order were reversed.
	 */
	private DateTimeSelectorListener dateTimeListener = new DateTimeSelectorListener() {
		@Override
		public void onDateTimeSelected(DateTimeSelectedData selectedData) {
			deleteReminder();
			displayNoReminderText(DBSchema.convertDataToDbInsertable(selectedData), false);
			setSelectedDate(selectedData);
		}
	};
	
	private void animateContent(boolean doShow) {
		// With shareInterpolator false each child keeps its own interpolator. Showing fades in
		// over 300 ms while the height grows from the top edge, starting at 150 ms; hiding
		// collapses the height at once and starts the fade at 150 ms.
		AnimationSet setContainerAnim = new AnimationSet(false);
		AlphaAnimation alphaShowContainer;
		ScaleAnimation scaleView;
		if (doShow) {
			 alphaShowContainer = AnimationUtils.getAlphaAnimation(0, 1, ANIM_DUR_CONTENT_ALPHA);
			scaleView = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
			scaleView.setDuration(ANIM_DUR_CONTENT_SCALE);
			scaleView.setStartOffset(ANIM_DUR_CONTENT_SCALE / 2);
		} else {
			alphaShowContainer = AnimationUtils.getAlphaAnimation(1, 0, ANIM_DUR_CONTENT_ALPHA);
			scaleView = new ScaleAnimation(1, 1, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
			scaleView.setDuration(ANIM_DUR_CONTENT_SCALE);
			alphaShowContainer.setStartOffset(ANIM_DUR_CONTENT_SCALE / 2);
		}
		
		setContainerAnim.addAnimation(alphaShowContainer);
		setContainerAnim.addAnimation(scaleView);
		clEditContainer.setAnimation(setContainerAnim);
		clEditContainer.startAnimation(setContainerAnim);
		
		// addView is hidden only after 450 ms, when the last hiding animation has ended, so the
		// collapse stays visible.
		if (!doShow) {
			// Make addView GONE after animation
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (addView != null)
						addView.setVisibility(View.GONE);
				}
			}, ANIM_DUR_CONTENT_SCALE + ANIM_DUR_CONTENT_SCALE / 2);
		}
	} 
	
	private void animateOverlay(boolean doShow) {
		AlphaAnimation alpha;
		if (doShow)
			alpha = AnimationUtils.getAlphaAnimation(0, 1, ANIM_DUR_OVERLAY);
		else 
			alpha = AnimationUtils.getAlphaAnimation(1, 0, ANIM_DUR_OVERLAY);
		
		// fillAfter keeps the overlay at its final alpha; without it the overlay would jump back
		// to full opacity once the fade ends.
		alpha.setFillAfter(true);
		clEditOverlay.startAnimation(alpha);
	}
	
	// Returns whether the edit view was showing
	public boolean saveData(boolean doHideView) {
		// The result is the showing state from before this call.
		boolean doUpdate = isShowing;
		if (isShowing) {
			String title = tvCLEditTitle.getText().toString();
			boolean doSaveItem;
			// A new item is saved only with a non-empty title; an existing item only when its
			// title changed or a new date was picked.
			if (isNewItem) {
				if (!title.equals(""))
					doSaveItem = true;
				else
					doSaveItem = false;
			} else {
				if (selectedData == null && clData.getTitle().equals(title)) 
					doSaveItem = false;
				else
					doSaveItem = true;
			}
			
			
			if (doSaveItem) {
				if(isNewItem)	{
					// Advances the controller's shared maxOrder counter, so each new item takes
					// the next order value.
					int order = ++dbController.maxOrder;
					if (!chkIsFolder.isChecked()) {
					}
				}
				else	{
					String id = clData.getId();
					int position = clData.getPosition();
					boolean isFolder = clData.isFolder();
					int totalItems = clData.getTotalItems();
					int compltetedItems = clData.getCompletedItems();
					if (selectedData == null) { 
						String reminderTime = clData.getReminder();
						boolean isReminded = clData.isReminded();
					} else {
						String reminderTime = DBSchema.convertDataToDbInsertable(selectedData);
					}
				}
			}
			
			if (doHideView)
				hideView();
			// Cleared only after hideView runs, since hideView animates only while isShowing is
			// true; clearing it earlier would skip the hiding animations.
			isShowing = false;
			
		}
		
		return doUpdate;
	}
	
	/**
	 * Schedules an alarm for the pending date under the given item ID, then clears the selection
	 * so the same date is not scheduled twice.
	 */
	private void setReminder(String id) {
		if (selectedData != null) {
			CLAlarmHelper.createNewAlarm(activty, dbController, selectedData, id);
			selectedData = null;
		}
	}
	private void deleteReminder() {
		// New items have no stored alarm. For an existing item, a pending date's alarm is
		// cancelled if one was picked; otherwise the stored reminder's alarm is cancelled and the
		// reminder cleared on the data. The pending date is cleared in every case.
		if (!isNewItem) {
			if (selectedData != null) {
				CLAlarmHelper.cancelAlarm(activty, dbController, selectedData, clData.getId());
			} 
			else {
				String reminder = clData.getReminder();
				if (reminder != null && !reminder.equals("")) 
					CLAlarmHelper.cancelAlarm(activty, dbController, DBSchema.convertedDbInsertedToData(reminder), clData.getId());
				
				clData.setReminder(null);
			}
		}
		selectedData = null;
	}
	
	public abstract void onDataSaved();
	
	private void hideView() {
		// The keyboard is hidden on every call, but the hiding animations run only while the panel
		// is showing, so repeated calls do not replay them.
		hideKeyBoard();
		if (isShowing) { 
			isShowing = false;
			animateContent(false);
			animateOverlay(false);
		}
	}
}
