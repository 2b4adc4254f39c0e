/*
 * Shows and edits one PL item: a header with title, icon and icon colour above a list of fields,
 * plus an add-field panel opened from the floating menu. The item and group ids come from intent
 * extras, and when DBSchema flags the item id, the screen treats the item as new: it starts in
 * edit mode, loads the group's default fields, and keeps added fields only in memory. Database
 * reads and writes run on plain background threads, and the view updates that follow are posted
 * through MainThread.runOnUIThread. Saving goes through saveData, called with validation from the
 * header's save toggle and with finishing from back. saveDetailsIntoDb stores the data, keeps the
 * returned id, clears isNew and sets an OK result.
 */
package com.cyterix.allinone.pl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyterix.allinone.base.cusom.floatingmenu.FloatingActionButton;
import com.cyterix.allinone.base.cusom.floatingmenu.FloatingActionsMenu;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.navbar.INavBarListener;
import com.cyterix.allinone.base.navbar.NavBar;
import com.cyterix.allinone.base.navbar.NavBarItems;
import com.cyterix.allinone.base.utils.DisplayUtils;
import com.cyterix.allinone.base.utils.MainThread;
import com.cyterix.allinone.pl.controller.PLDBController;
import com.cyterix.allinone.pl.controller.PLDetailHeaderData;
import com.cyterix.allinone.pl.controller.PLDetails;
import com.cyterix.allinone.pl.views.AddNewView;
import com.cyterix.allinone.pl.views.DetailHeader;
import com.cyterix.allinone.pl.views.DetailsLinearList;

import java.util.ArrayList;

public class ActivityPLDetail extends ActivityPLBase {
	/**
	 * Bound to the list once loading finishes, and appended to by saveNewFieldToDB.
	 */
	private ArrayList<PLDetails> arrPLDetails = new ArrayList<PLDetails>();
	/**
	 * Stays true until the first save completes on its worker thread.
	 */
	private boolean isNew = false;
	private boolean isContentChanged = false;
	/**
	 * Flipped by the header's save toggle; kept in step with the views by showEditView.
	 */
	private boolean isShowingEditView = false;
	/**
	 * Defaults to "-1" and is replaced by the id that saveItemDetails returns.
	 */
	private String itemID;
	private String groupID;
	private PLDBController dbController;
	private NavBar navBarMain;
	private FloatingActionsMenu floatingMenu;
	private DetailHeader detailHeader;
	private DetailsLinearList detailsList;
	private AddNewView addNewField;
	private static final int MENU_BACK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pl_detail_view);
		// Extras must be read before init and bindAdapter, which depend on isNew, itemID and
		// groupID.
		initExtras();
		init();
		createNavBar();
		bindAdapter();

		if (isNew)
			new Handler().postDelayed(new Runnable() {
				public void run() {
					detailHeader.focusOnTitleView();
				}
			}, 300);
		// Header and fields load on separate threads, so either may appear first.
		bindDetailHeader();
	}

	private void init() {
		navBarMain = (NavBar) findViewById(R.id.navBarMain);
		detailHeader = (DetailHeader) findViewById(R.id.detailHeader);
		addNewField = (AddNewView) findViewById(R.id.addNewField);
		floatingMenu = (FloatingActionsMenu) findViewById(R.id.plDetailsFloatinActionMenu);
		detailsList = (DetailsLinearList) findViewById(R.id.detailsList);

		// The header's height becomes the top margin of the field scroll view and is also handed
		// to the add-new panel.
		final int detailHeaderHeight = detailHeader.getHeaderViewHeight();
		RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) findViewById(R.id.svItemDetails)
				.getLayoutParams();
		layParams.topMargin = detailHeaderHeight;

		addNewField.initView(detailHeaderHeight, addNewLisetner);
		floatingMenu.initFloatMenuListener(floatActionListener);
	}

	private void createNavBar() {
		NavBarItems leftMenu = new NavBarItems(MENU_BACK, null,
				getDrawableImg(R.drawable.nav_bar_icon_back), null);
		navBarMain.initMenu(null, "", leftMenu, navBarListener);
	}

	/**
	 * Missing extras default to "-1"; dbController is created here because init, bindAdapter and
	 * bindDetailHeader all use it afterwards.
	 */
	private void initExtras() {
		itemID = getIntent().getStringExtra("extra.itemid");
		if (itemID == null)
			itemID = "-1";

		groupID = getIntent().getStringExtra("extra.groupid");
		if (groupID == null)
			groupID = "-1";

		isNew = DBSchema.checkIdNullOrNegative(itemID);
		dbController = new PLDBController(this);
		// New items start in edit mode
		isShowingEditView = isNew;
	}

	private AddNewView.AddNewLisetener addNewLisetner = new AddNewView.AddNewLisetener() {
		@Override
		public void onDoneClicked() {
			// An empty name shows a toast and leaves the panel open.
			if (addNewField.getFieldName().equals(""))
				DisplayUtils.showToast(mContext,
						R.string.pl_detail_add_new_err_field_name_empty);
			else
				saveNewFieldToDB();
		}
	};

	/**
	 * For an existing item the field is inserted at once, and its unique id is kept so deleteField
	 * can target it later; for a new item the field only joins the in-memory list and its id stays
	 * null.
	 */
	private void saveNewFieldToDB() {
		String newHeader = addNewField.getFieldName();
		PLDetails det = new PLDetails(null, null, newHeader, null, 0,
				addNewField.getFieldType());

		if (!isNew) {
			String uniqueID = dbController.addNewField(itemID, newHeader,
					addNewField.getFieldType());
			det.setUniqueID(uniqueID);
		}
		arrPLDetails.add(det);

		// Passing a non-null item appends one row instead of rebinding the whole list.
		setAdapter(det);
		addNewField.hideAddNew();
	}

	private void showAddNewField() {
		addNewField.showAddNew();
	}

	private INavBarListener navBarListener = new INavBarListener() {
		@Override
		public void onMenuClick(int menuID, boolean isSecondMenu) {
			switch (menuID) {
			case MENU_BACK:
				// Nav back and hardware back share the same save path.
				onBackPressed();
				break;
			}
		}
	};

	private FloatingActionsMenu.FloatingActionListener floatActionListener = new FloatingActionsMenu.FloatingActionListener() {
		@Override
		public boolean onSubMenuClicked(FloatingActionButton v) {
			if (v.getId() == R.id.actionAddNewField) {
				showAddNewField();
			}
			return false;
		}

		@Override
		public boolean onMainBtnClicked(View v) {
			return true;
		}
	};

	/**
	 * A new item initialises the header with nulls right away; an existing one reads its header on
	 * a worker thread.
	 */
	private void bindDetailHeader() {
		if (isNew) {
			displayHeaderDetails(null);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					PLDetailHeaderData headerData = dbController
							.selectHeaderDetails(itemID);
					displayHeaderDetails(headerData);
				}
			}).start();
		}
	}

	private DetailHeader.DetailHeaderListener detailHeaderListener = new DetailHeader.DetailHeaderListener() {
		@Override
		public void onSaveDetails() {
			// For a new item with an empty title, saveData returns false, so edit mode and the
			// flag stay as they are. For an existing item, saveData(false, true) always returns
			// true, so edit mode always closes.
			if (isShowingEditView) {
				boolean isSavingData = saveData(false, true);
				if (isNew && !isSavingData)
					return;
				showEditView(false);
			} else {
				showEditView(true);
			}
			isShowingEditView = !isShowingEditView;
		}

		@Override
		public void onEditIconClicked() {
			// Only enters edit mode and never leaves it.
			if (!isShowingEditView) {
				showEditView(true);
				isShowingEditView = true;
			}
		}
	};

	/**
	 * A null headerData gives null title, icon path and colour; work is posted to the UI thread
	 * because callers may be worker threads.
	 */
	private void displayHeaderDetails(final PLDetailHeaderData headerData) {
		MainThread.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				detailHeader.init(detailHeaderListener, (headerData == null ? null
						: headerData.getTitle()),
						(headerData == null ? null : headerData
								.getIconImagePath()),
						(headerData == null ? null : headerData
								.getIconBackgroundColor()));
			}
		});
	}

	/**
	 * Set whether to show the edit mode or not
	 */
	private void showEditView(boolean doShowEditView) {
		if (doShowEditView) {
			detailsList.showOrHideEdit(true);
			detailHeader.showEditView(doShowEditView);
		} else {
			detailsList.showOrHideEdit(false);
			detailHeader.showEditView(false);
		}
	}

	@Override
	public void onBackPressed() {
		// If the header reports hideAndSaveDetails as true, back only closes it; otherwise
		// saveData runs, and the activity ends only through finish, never super.onBackPressed.
		boolean isHideHeaderDetailView = detailHeader.hideAndSaveDetails();
		if (!isHideHeaderDetailView)
			saveData(true, false);
	}

	/**
	 * Returns true when a save was started, or when an existing item is unchanged and not
	 * finishing. It returns false when it finished without saving or rejected an empty title, e.g.
	 * back on a new untitled item finishes without saving.
	 */
	private boolean saveData(boolean doFinishActivity,
			boolean shouldValidateForm) {
		PLDetailHeaderData headerData = detailHeader.getInfoToSave();
		ArrayList<PLDetails> arrDetailsToSave = detailsList
				.getArrayListIfContentChanged(isNew);

		if (isNew) {
			if (headerData.getTitle().equals("")) {
				if (shouldValidateForm)
					DisplayUtils.showToast(mContext,
							R.string.pl_edit_err_save_title_empty);
				else {
					if (doFinishActivity)
						finishActivity();
				}
				return false;
			}
			saveDetailsIntoDb(headerData, arrDetailsToSave, doFinishActivity);
		} else {
			if (!shouldValidateForm && headerData.getTitle().equals("")) {
				// Just go back
				finishActivity();
				return false;
			}
			// A change is any one of: the header's own flag, a non-null changed-field list, or
			// isContentChanged.
			if ((!detailHeader.isContentChanged() && arrDetailsToSave == null && !isContentChanged)) {
				// No changes
				if (doFinishActivity) {
					finishActivity();
					return false;
				}
			} else {
				saveDetailsIntoDb(headerData, arrDetailsToSave, doFinishActivity);
			}
		}
		return true;
	}

	private void finishActivity() {
		detailHeader.getInputField().setEnabled(false);
		finish();
	}

	private void saveDetailsIntoDb(final PLDetailHeaderData headerData,
			final ArrayList<PLDetails> arrDetailsToSave,
			final boolean doFinishActivity) {
		// The progress indicator is hidden on the UI thread after the write completes.
		showProgress("", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Storing the returned id and clearing isNew makes later saves take the
				// existing-item branch for the same item.
				itemID = dbController.saveItemDetails(groupID, itemID,
						headerData.getTitle(), headerData.getIconImagePath(),
						headerData.getIconBackgroundColor(), arrDetailsToSave);
				isNew = false;
				MainThread.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						Intent returnIntent = new Intent();
						returnIntent.putExtra("isEdited", true);
						setResult(RESULT_OK, returnIntent);
						// A save from the header toggle leaves the activity open with the result
						// already set.
						if (doFinishActivity)
							finish();
					}
				});
			}
		}).start();
	}

	private DetailsLinearList.DetailListListener detailListListener = new DetailsLinearList.DetailListListener() {
		@Override
		public boolean onDeleteClicked(final PLDetails data) {
			if (isNew)
				return true;
			deleteItemFromDb(data);
			return false;
		}
	};

	private void deleteItemFromDb(final PLDetails data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				dbController.deleteField(data.getUniqueID());
				MainThread.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						detailsList.removeItem(data);
					}
				});
			}
		}).start();
	}

	/**
	 * A null argument rebinds the whole list and reapplies the current edit mode to the list and
	 * header.
	 */
	private void setAdapter(PLDetails itemdata) {
		if (itemdata == null) {
			detailsList.bindAdapter(arrPLDetails, detailListListener,
					isShowingEditView);
			showEditView(isShowingEditView);
		} else
			detailsList.addItem(itemdata);
	}

	/**
	 * arrPLDetails is replaced only on the UI thread, where setAdapter reads it.
	 */
	private void setAdapterInUIThread(final ArrayList<PLDetails> arrDetails) {
		MainThread.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				arrPLDetails = arrDetails;
				setAdapter(null);
			}
		});
	}

	private void bindAdapter() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// New items start from the group's default fields; existing ones load their own
				// details.
				ArrayList<PLDetails> arrDetails = (isNew ? dbController
						.selectDetailsDefaultField(groupID) : dbController
						.selectDetails(mContext, itemID));
				setAdapterInUIThread(arrDetails);
			}
		}).start();
	}

}
