/*
 * Screen that adds a new checklist entry or edits an existing one in a group, then closes with a
 * fade-and-slide animation. The item and group ids come from the intent; a null or negative item
 * id means a new entry, otherwise the stored record is loaded on a worker thread and bound into
 * the views. Clicks are routed through view tags to one listener. Done, Back and the bar's primary
 * menu all run saveAndFinish, which writes on a worker thread, sets RESULT_OK only when something
 * was written, and then plays the closing animation that calls finish().
 */
package com.cyterix.allinone.cl;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyterix.allinone.base.customviews.CustomDialog;
import com.cyterix.allinone.base.customviews.CustomDialogListener;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.main.SecureBaseActivity;
import com.cyterix.allinone.base.navbar.INavBarListener;
import com.cyterix.allinone.base.navbar.NavBar;
import com.cyterix.allinone.base.navbar.NavBarItems;
import com.cyterix.allinone.base.utils.AnimListener;
import com.cyterix.allinone.base.utils.HardWareUtils;
import com.cyterix.allinone.base.utils.Interpolators;
import com.cyterix.allinone.base.utils.MainThread;
import com.cyterix.allinone.base.utils.TypeCastUtils;
import com.cyterix.allinone.base.views.MPopUpMenu;
import com.cyterix.allinone.cl.controller.CLAlarmHelper;
import com.cyterix.allinone.cl.controller.CLDBController;
import com.cyterix.allinone.cl.controller.CLData;
import com.cyterix.allinone.cl.controller.CheckStatus;
import com.cyterix.allinone.cl.controller.PriorityType;
import com.cyterix.allinone.cl.views.CLAddItemInputView;
import com.cyterix.allinone.widget.calender.DateTimeSelectedData;
import com.cyterix.allinone.widget.calender.DateTimeSelectorListener;
import com.cyterix.allinone.widget.calender.DateTimeSelectorView;

import java.util.ArrayList;

public class ActivityCLAddOrEdit extends SecureBaseActivity {

	public static final String EXTRA_CL_ITEM_ID = "com.cl.edit.item.id.extra";
	public static final String EXTRA_CL_GROUP_ID = "com.cl.edit.group.id.extra";
	public static final String EXTRA_CL_NEW_TEXT = "com.cl.edit.item.new.text";

	/**
	 * Holds the check state and title text; its input field also drives the keyboard calls.
	 */
	private CLAddItemInputView addEditInputView;
	private CheckBox checkViewIsFolder;
	private View priorityIndicatorView;
	private TextView tvPriorityIndicatorLabel;
	private MTextView tvCLEditReminder;
	/**
	 * Ten density-independent pixels in screen pixels, for example 20 px at density 2.0; icons
	 * next to the reminder text use half of it.
	 */
	private int extraPadding;
	private ImageButton btnFavIcon;

	private String groupID;
	/**
	 * Set once in init when the item id is missing or negative, and read by save, delete,
	 * favourite and reminder logic to choose between insert and update paths.
	 */
	private boolean isNewItem = false;
	private String itemID;
	/**
	 * Stays null for new items, and for existing ones until bindDetails finishes loading.
	 */
	private CLData displayedData;
	private CLDBController dbController;
	/**
	 * Reminder picked in this session but not yet saved; null means the stored reminder, if any,
	 * is kept.
	 */
	private DateTimeSelectedData selectedDateTime;
	private View backgroundView;
	private PriorityType selectedPriority = PriorityType.NONE;

	/**
	 * Values set as view tags in initListener and matched in onClick after TypeCastUtils.objToInt
	 * converts the tag.
	 */
	private static final int ID_BACKGROUND = 455;
	private static final int ID_BTN_CANCEL = 456;
	private static final int ID_BTN_DONE = 457;
	private static final int ID_REMINDER_TV = 458;
	private static final int ID_FAVOURITE = 459;

	private static final int MENU_BACK_PRESS = 1001;
	private static final int MENU_DELETE = 1002;

	private boolean isFavourite = false;
	private boolean isSaving = false;

	/**
	 * These three arrays are parallel: index i gives the icon, label and PriorityType of one
	 * priority, ordered HIGH, MEDIUM, LOW, NONE. The popup menu is built from the icons and
	 * labels, so its click position indexes all three, and reordering one without the others
	 * mismatches them.
	 */
	private static final int[] arrPriorityIcons = new int[] { R.drawable.cl_priority_indicator_high, R.drawable.cl_priority_indicator_medium,
			R.drawable.cl_priority_indicator_low, R.drawable.cl_priority_indicator_none };
	private static final int[] arrPriorityLabels = new int[] { R.string.cl_priority_hight, R.string.cl_priority_medium, R.string.cl_priority_low,
			R.string.cl_priority_none };
	private static final PriorityType[] arrPriorityORder = new PriorityType[] { PriorityType.HIGH, PriorityType.MEDIUM, PriorityType.LOW,
			PriorityType.NONE };

	private DateTimeSelectorListener dateTimeListener = new DateTimeSelectorListener() {

		@Override
		public void onDateTimeSelected(DateTimeSelectedData selectedData) {
			// The old alarm is cancelled by deleteReminder before the new choice is stored,
			// because deleteReminder cancels whatever selectedDateTime or the stored reminder
			// currently holds and then clears selectedDateTime.
			setReminderText(DBSchema.convertDataToDbInsertable(selectedData), false, true);
			deleteReminder();
			ActivityCLAddOrEdit.this.selectedDateTime = selectedData;
		}
	};

	private MPopUpMenu.PopUpMenuListener popUpMenuListener = new MPopUpMenu.PopUpMenuListener() {

		@Override
		public void onItemClick(int pos) {
			// Also called from bindDetails to show the stored priority, not only on popup clicks.
			selectedPriority = arrPriorityORder[pos];
			tvPriorityIndicatorLabel.setText(getString(arrPriorityLabels[pos]));
			tvPriorityIndicatorLabel.setCompoundDrawablesWithIntrinsicBounds(arrPriorityIcons[pos], 0, 0, 0);
		}
	};

	private View.OnClickListener onClick = new View.OnClickListener() {

		public void onClick(View v) {

			int id = TypeCastUtils.objToInt(v.getTag());

			switch (id) {
			case ID_BTN_CANCEL:
				animateMainContent(false);
				break;

			case ID_BTN_DONE:
				saveAndFinish();
				break;

			case ID_REMINDER_TV:
				onReminderTextClick();
				break;

			case ID_FAVOURITE:
				toggleFavourite();
				break;
			}
		}
	};

	/**
	 * The primary menu is created with MENU_BACK_PRESS, so it saves like Done; MENU_DELETE sits in
	 * the secondary list.
	 */
	private INavBarListener navBarListener = new INavBarListener() {

		public void onMenuClick(int id, boolean isSecondMenu) {

			switch (id) {
			case MENU_BACK_PRESS:
				saveAndFinish();
				break;

			case MENU_DELETE:
				deleteSelectedCheckLists();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cl_edit_or_add);
		// Zero animation resources skip the system transition, so animateMainContent supplies the
		// only opening effect.
		overridePendingTransition(0, 0);
		init();

		// New items start with the "no reminder" label; existing ones get their label once
		// bindDetails has loaded the record.
		if (isNewItem) {
			setNoReminderText();
		} else {
			bindDetails();
		}

		initListener();
		createNavMenus();
	}

	private void init() {
		groupID = getIntent().getStringExtra(EXTRA_CL_GROUP_ID);
		itemID = getIntent().getStringExtra(EXTRA_CL_ITEM_ID);

		dbController = new CLDBController(this);

		// Null or negative ids are normalised to "-1"; a missing item id also switches the screen
		// into add mode.
		if (DBSchema.checkIdNullOrNegative(groupID)) {
			groupID = "-1";
		}

		if (DBSchema.checkIdNullOrNegative(itemID)) {
			itemID = "-1";
			isNewItem = true;
		}

		extraPadding = (int) (10 * displayConfig.getDisplayDensity());

		addEditInputView = (CLAddItemInputView) findViewById(R.id.clEditItemView);
		checkViewIsFolder = (CheckBox) findViewById(R.id.clCheckEditIsFolder);
		priorityIndicatorView = findViewById(R.id.priorityIndicatorView);
		tvPriorityIndicatorLabel = (TextView) findViewById(R.id.clPriorityIndicatorLabel);
		tvCLEditReminder = (MTextView) findViewById(R.id.tvCLEditReminder);
		btnFavIcon = (ImageButton) findViewById(R.id.btnFavIcon);

		backgroundView = findViewById(R.id.backGroundView);

		// The menu is attached to priorityIndicatorView; the created object is not kept here.
		new MPopUpMenu(mContext, priorityIndicatorView, arrPriorityIcons, arrPriorityLabels, true, popUpMenuListener);

		if (isNewItem) {
			HardWareUtils.showKeyboard(addEditInputView.getInputField());
		} else {
			// The folder checkbox is only used when creating, since an existing item's folder flag
			// is copied from the stored record on save.
			checkViewIsFolder.setVisibility(View.INVISIBLE);
		}

		animateMainContent(true);

		// Optional prefilled title; the cursor is placed after its last character, e.g. after
		// index 4 for "Milk".
		String newItemText = getIntent().getStringExtra(EXTRA_CL_NEW_TEXT);

		if (newItemText != null) {
			EditText et = addEditInputView.getInputField();
			et.setText(newItemText);
			et.setSelection(newItemText.length());
		}
	}

	private void initListener() {
		backgroundView.setTag(ID_BACKGROUND);
		backgroundView.setOnClickListener(onClick);

		View btnDone = findViewById(R.id.btnDone);
		btnDone.setTag(ID_BTN_DONE);
		btnDone.setOnClickListener(onClick);

		View btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setTag(ID_BTN_CANCEL);
		btnCancel.setOnClickListener(onClick);

		tvCLEditReminder.setTag(ID_REMINDER_TV);
		tvCLEditReminder.setOnClickListener(onClick);

		btnFavIcon.setTag(ID_FAVOURITE);
		btnFavIcon.setOnClickListener(onClick);
	}

	/**
	 * The database read runs off the UI thread; the views are then filled on the main thread via
	 * MainThread.runOnUIThread.
	 */
	private void bindDetails() {
		new Thread(new Runnable() {

			public void run() {
				displayedData = dbController.getChecklistData(groupID, itemID);

				MainThread.runOnUIThread(new Runnable() {

					public void run() {
						addEditInputView.displayDetail(displayedData.getCheckStatus(), displayedData.getTitle());
						setReminderText(displayedData.getReminder(), displayedData.isReminded(), false);
						isFavourite = displayedData.isFavourite();
						setFavIcon();
						// The priority is applied in a later message on the view's queue, reusing
						// the popup click handler so label, icon and selectedPriority are set
						// together.
						tvPriorityIndicatorLabel.post(new Runnable() {

							@Override
							public void run() {
								popUpMenuListener.onItemClick(getPosForPriority(displayedData.getPriority()));
							}
						});
					}
				});
			}
		}).start();
	}

	/**
	 * Returns the index of the priority in arrPriorityORder, falling back to the last index (NONE)
	 * when it is not found; for example LOW gives 2 and an unknown value gives 3.
	 */
	private int getPosForPriority(PriorityType priority) {
		int pos = arrPriorityORder.length - 1;

		for (int i = 0; i < arrPriorityORder.length; i++) {
			if (arrPriorityORder[i] == priority) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	private void saveAndFinish() {
		// Done and Back both save; a second press before the screen has closed saves nothing more.
		if (isSaving)
			return;
		isSaving = true;

		new Thread(new Runnable() {

			public void run() {
				final boolean isSaved = saveDetails();

				MainThread.runOnUIThread(new Runnable() {

					public void run() {

						// An empty title writes nothing, so no result is set, yet the screen still
						// closes.
						if (isSaved)
							setResult(RESULT_OK);

						animateMainContent(false);
					}
				});
			}
		}).start();
	}

	/**
	 * Runs on a worker thread. Returns false without writing when the title is empty or an
	 * existing item's data has not yet loaded.
	 */
	private boolean saveDetails() {
		boolean saved = false;
		int order;
		boolean isReminded = false;
		int totalItems = 0;
		int completedItems = 0;
		String inputText;
		String reminder;
		String id;
		boolean isFolder;
		CheckStatus checkStatus;

		if (isNewItem || displayedData != null) {
			inputText = addEditInputView.getText();
			checkStatus = addEditInputView.getCheckStatus();
			reminder = "";
			if (!inputText.equals("")) {
				int priorityInt = selectedPriority.getPriority();

				// A new item gets id "-1", the next order after dbController.maxOrder, and counts
				// from the checkbox: a folder stores 0 total and 0 completed, a plain item 1 total
				// and 1 completed only if it is checked.
				if (isNewItem) {
					id = "-1";
					order = ++dbController.maxOrder;
					isFolder = checkViewIsFolder.isChecked();
					if (!isFolder) {
						totalItems++;
						if (checkStatus == CheckStatus.CHECKED)
							completedItems++;
					}
				} else {
					// An existing item keeps its id, position, folder flag and totals; for a
					// non-folder only the completed count is recomputed, to 1 if checked and
					// otherwise 0.
					id = displayedData.getId();
					order = displayedData.getPosition();
					isFolder = displayedData.isFolder();
					totalItems = displayedData.getTotalItems();
					completedItems = displayedData.getCompletedItems();
					if (!isFolder) {
						if (checkStatus == CheckStatus.CHECKED) {
							completedItems = 1;
						} else {
							completedItems = 0;
						}
					}

					// Without a new pick the stored reminder and its reminded flag are kept; a new
					// pick is stored in its database form with the reminded flag cleared.
					if (selectedDateTime == null) {
						reminder = displayedData.getReminder();
						isReminded = displayedData.isReminded();
					} else {
						reminder = DBSchema.convertDataToDbInsertable(selectedDateTime);
						isReminded = false;
					}
				}

				String insertedId = dbController.saveCheckList(id, inputText, reminder, isReminded, order, isFolder, totalItems, completedItems, groupID,
						priorityInt, isFavourite);

				// Uses the id returned by saveCheckList, so a new item's alarm is tied to its
				// inserted row rather than to "-1".
				setReminder(insertedId);
				saved = true;
			}
		}
		return saved;
	}

	/**
	 * Creates an alarm only for a reminder chosen this session, then clears the pick so it is not
	 * scheduled twice.
	 */
	private void setReminder(String id) {
		if (selectedDateTime != null) {
			CLAlarmHelper.createNewAlarm(mContext, dbController, selectedDateTime, id);
			selectedDateTime = null;
		}
	}

	private void onReminderTextClick() {
		DateTimeSelectorView dateSelectorView = new DateTimeSelectorView(mContext, getSupportFragmentManager(), dateTimeListener);
		// The keyboard is hidden first so it does not cover the date and time picker.
		HardWareUtils.hideKeyBoard(addEditInputView.getInputField());
		dateSelectorView.showDateTimeSelector();
	}

	/**
	 * For an existing item, cancels the pending pick's alarm if there is one; otherwise it cancels
	 * the alarm of the stored reminder and clears that reminder on the loaded record. New items
	 * have no alarm yet, so only the pick is cleared.
	 */
	private void deleteReminder() {
		if (!isNewItem) {
			if (selectedDateTime != null) {
				CLAlarmHelper.cancelAlarm(mContext, dbController, selectedDateTime, displayedData.getId());
			} else {
				String reminder = displayedData.getReminder();
				if (reminder != null && !reminder.equals("")) {
					CLAlarmHelper.cancelAlarm(mContext, dbController, DBSchema.convertedDbInsertedToData(reminder), displayedData.getId());
				}
				displayedData.setReminder(null);
			}
		}

		selectedDateTime = null;
	}

	/**
	 * Showing fades from 0 to 1 and slides the content down from 100 px above its place over 300
	 * ms; hiding does the reverse and the background fades with it. Only the hiding pass ends the
	 * activity.
	 */
	private void animateMainContent(final boolean doShow) {
		AnimationSet set = new AnimationSet(true);
		set.setFillAfter(true);
		AlphaAnimation alpha = new AlphaAnimation((doShow) ? 0 : 1, !doShow ? 0 : 1);
		alpha.setDuration(300);
		alpha.setFillAfter(true);

		TranslateAnimation translate = new TranslateAnimation(0, 0, (doShow) ? -100 : 0, (doShow) ? 0 : -100);
		translate.setDuration(300);
		set.setInterpolator(Interpolators.getInterpolator((doShow) ? Interpolators.TYPE_ACCELERATE_INTERPOLATOR : Interpolators.TYPE_DECELERATE_INTERPOLATOR));

		set.addAnimation(translate);
		set.addAnimation(alpha);

		View containerView = findViewById(R.id.containerView);
		containerView.startAnimation(set);
		backgroundView.startAnimation(alpha);

		set.setAnimationListener(new AnimListener() {

			public void onAnimEvent(int eventType, Object extra) {

				// event 2 marks the end of the animation
				if (eventType == AnimListener.ANIM_ON_END && !doShow) {
					overridePendingTransition(0, 0);
					finish();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		saveAndFinish();
	}

	/**
	 * Existing items are updated in the database at once; for new items the flag is only written
	 * by saveDetails.
	 */
	private void toggleFavourite() {
		isFavourite = !isFavourite;
		setFavIcon();

		if (!isNewItem)
			dbController.makeAsFavourite(isFavourite, itemID);
	}

	private void setFavIcon() {
		if (isFavourite) {
			btnFavIcon.setImageDrawable(getDrawableImg(R.drawable.cl_fav_icon_selected));
		} else {
			btnFavIcon.setImageDrawable(getDrawableImg(R.drawable.cl_fav_icon_normal));
		}
	}

	private void setNoReminderText() {
		tvCLEditReminder.underLine();
		tvCLEditReminder.setText(getString(R.string.cl_item_edit_no_reminder));
		Drawable leftIcon = getDrawableImg(R.drawable.cl_reminder_tv_indicator);
		leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight());
		tvCLEditReminder.setCompoundDrawablePadding(extraPadding / 2);
		tvCLEditReminder.setCompoundDrawables(leftIcon, null, null, null);
	}

	/**
	 * Null, negative-id-like or the literal "null" text shows the no-reminder label. Otherwise the
	 * stored form is turned into display text when it parses, and a trailing space is added so the
	 * close icon span can replace that last character at index length - 1.
	 */
	private void setReminderText(String text, boolean isCompleted, boolean withAnim) {

		if (DBSchema.checkIdNullOrNegative(text) || text.equalsIgnoreCase("null")) {
			setNoReminderText();
		} else {

			tvCLEditReminder.setVisibility(View.VISIBLE);

			DateTimeSelectedData currData = DBSchema.convertedDbInsertedToData(text);
			if (currData != null)
				text = currData.getDisplayableDateTime();

			if (withAnim)
				animateReminderView(true);

			text = text + " ";

			tvCLEditReminder.setImageSpan(text, text.length() - 1, R.drawable.cl_close_reminder, extraPadding, new MTextView.IMTextViewListener() {

				public void onClickImageSpan() {
					// Tapping the close icon cancels the alarm and then resets the label with the
					// shrink-free show animation path skipped, since null text leads to
					// setNoReminderText.
					deleteReminder();
					setReminderText(null, false, true);
				}
			});
			// A reminder that has already fired is struck through and uses the plain indicator; an
			// upcoming one is underlined and uses the upcoming indicator.
			if (isCompleted) {
				tvCLEditReminder.strikeThru(isCompleted);
			} else {
				tvCLEditReminder.underLine();
			}
			Drawable leftIcon = getDrawableImg((isCompleted ? R.drawable.cl_reminder_tv_indicator : R.drawable.cl_reminder_tv_indicator_upcoming));
			leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight());
			tvCLEditReminder.setCompoundDrawablePadding(extraPadding / 2);
			tvCLEditReminder.setCompoundDrawables(leftIcon, null, null, null);
		}
	}

	/**
	 * Scales only horizontally over 200 ms, from 0 to full width when showing, pivoting on the
	 * view's horizontal centre and top edge.
	 */
	private void animateReminderView(final boolean doShow) {
		ScaleAnimation scale = new ScaleAnimation((doShow) ? 0 : 1, (doShow) ? 1 : 0, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0);
		scale.setDuration(200);

		scale.setAnimationListener(new AnimListener() {

			public void onAnimEvent(int eventType, Object extra) {

				if (eventType == AnimListener.ANIM_ON_END) {
					if (doShow) {
						tvCLEditReminder.setVisibility(View.VISIBLE);
					} else {
						tvCLEditReminder.setText("No Reminder");
					}
				}
			}
		});
		tvCLEditReminder.startAnimation(scale);
	}

	private void createNavMenus() {
		NavBar navBarMain = (NavBar) findViewById(R.id.navBarMain);
		NavBarItems menuBack = new NavBarItems(MENU_BACK_PRESS, null, getDrawableImg(R.drawable.nav_bar_icon_done), null);
		NavBarItems menuDelete = new NavBarItems(MENU_DELETE, null, getDrawableImg(R.drawable.nav_bar_icon_delete), null);
		ArrayList<NavBarItems> arrNavBarMenus = new ArrayList<NavBarItems>();

		arrNavBarMenus.add(menuDelete);

		navBarMain.initMenu(arrNavBarMenus, getString(R.string.cl_menu_labe_sec), menuBack, navBarListener);
	}

	/**
	 * A new item has nothing stored, so delete just closes the screen; an existing one asks for
	 * confirmation first.
	 */
	private void deleteSelectedCheckLists() {

		if (isNewItem) {
			animateMainContent(false);
		} else {
			String summary = getString(R.string.cl_delete_single_dialog_summary);

			final CustomDialog dialog = new CustomDialog(mContext, getString(R.string.delete), summary, new String[] { getString(R.string.cancel),
					getString(R.string.ok) }, R.drawable.nav_bar_icon_delete, new CustomDialogListener() {

				@Override
				public void onCancelled() {
				}

				@Override
				public boolean onButtonClick(int position) {

					if (isNewItem) {
						animateMainContent(false);
					} else if (position == 1) {

						new Thread(new Runnable() {

							public void run() {
								ArrayList<CLData> arrClDataToDelete = new ArrayList<CLData>();
								arrClDataToDelete.add(displayedData);
								dbController.deleteItems(arrClDataToDelete);

								MainThread.runOnUIThread(new Runnable() {

									public void run() {
										setResult(RESULT_OK);
										animateMainContent(false);
									}
								});
							}
						}).start();
					}

					return false;
				}
			});

			dialog.show();
		}
	}

	@Override
	protected void onPause() {
		// Hiding the keyboard here keeps it from staying open after this screen leaves the
		// foreground.
		HardWareUtils.hideKeyBoard(addEditInputView.getInputField());
		super.onPause();
	}
}
