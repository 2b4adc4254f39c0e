/*
 * Creates or edits a folder, which has a header (title, icon, background colour) and a list of
 * default fields. onCreate reads the item and group ids from the intent, with "-1" for a missing
 * one, and treats the folder as new when DBSchema.checkIdNullOrNegative accepts the item id. The
 * header and the field list then load on worker threads, and their results are handed to the UI
 * thread. For an existing folder each added or deleted field goes to the database at once, while a
 * new folder keeps its fields in arrDefaultFields until the header is saved. Saving writes on a
 * worker thread, then returns RESULT_OK with "isEdited" set and finishes.
 */
package com.cyterix.allinone.pl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyterix.allinone.base.cusom.floatingmenu.FloatingActionButton;
import com.cyterix.allinone.base.cusom.floatingmenu.FloatingActionsMenu;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.navbar.INavBarListener;
import com.cyterix.allinone.base.navbar.NavBar;
import com.cyterix.allinone.base.navbar.NavBarItems;
import com.cyterix.allinone.base.utils.DisplayUtils;
import com.cyterix.allinone.base.utils.MainThread;
import com.cyterix.allinone.base.utils.TypeCastUtils;
import com.cyterix.allinone.pl.controller.AdapterPLFolderDetails;
import com.cyterix.allinone.pl.controller.DefaultFieldData;
import com.cyterix.allinone.pl.controller.PLDBController;
import com.cyterix.allinone.pl.controller.PLDetailHeaderData;
import com.cyterix.allinone.pl.views.AddNewView;
import com.cyterix.allinone.pl.views.DetailHeader;

import java.util.ArrayList;

public class ActivityPLFolderDetail extends ActivityPLBase {

	private static final int MENU_BACK = 1;
	private NavBar navBarMain;
	private DetailHeader detailHeader;
	private ListView lvDetails;
	private AdapterPLFolderDetails adapterDetails;
	/**
	 * The adapter is built on this list, so it is refilled in place and never replaced; for a new
	 * folder it is the only store of fields until saveFolderDetails receives it.
	 */
	private ArrayList<DefaultFieldData> arrDefaultFields = new ArrayList<DefaultFieldData>();
	private FloatingActionsMenu floatingMenu;
	private AddNewView addNewField;
	private String itemID;
	private String groupID;
	private PLDBController dbController;
	/**
	 * Set once in initExtras; decides whether field edits reach the database as they happen or
	 * only with the save.
	 */
	private boolean isNew = false;
	/**
	 * Set by any field add or remove; saveData combines it with the header's own change flag to
	 * decide whether an existing folder needs writing at all.
	 */
	private boolean isContentChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pl_folder_detail_view);
		initExtras();
		init();
		createNavBar();
		bindAdapter();
		// Only a new folder gets the title focused, posted 300 ms after onCreate on a Handler for
		// the main looper.
		if (isNew) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					detailHeader.focusOnTitleView();
				}
			}, 300);
		}
		bindDetailHeader();
	}

	private void init() {
		navBarMain = (NavBar) findViewById(R.id.navBar);
		detailHeader = (DetailHeader) findViewById(R.id.detailHeader);
		lvDetails = (ListView) findViewById(R.id.lvDetails);
		addNewField = (AddNewView) findViewById(R.id.addNewField);
		floatingMenu = (FloatingActionsMenu) findViewById(R.id.plFolderFloatingMenu);
		// The header height becomes the top margin of the folder content, which places the list
		// below the header, and is also handed to the add-field view.
		int detailHeaderHeight = detailHeader.getHeaderViewHeight();
		View folderContent = findViewById(R.id.folderContent);
		RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) folderContent.getLayoutParams();
		lparams.topMargin = detailHeaderHeight;
		addNewField.initView(detailHeaderHeight, addNewLisetner);
		floatingMenu.initFloatMenuListener(floatActionListener);
		detailHeader.showEditView(true);
	}

	private void initExtras() {
		itemID = getIntent().getStringExtra("extra.itemid");
		if (itemID == null)
			itemID = "-1";
		groupID = getIntent().getStringExtra("extra.groupid");
		if (groupID == null)
			groupID = "-1";
		isNew = DBSchema.checkIdNullOrNegative(itemID);
		dbController = new PLDBController(this);
	}

	private INavBarListener navBarListener = new INavBarListener() {

		@Override
		public void onMenuClick(int id, boolean isSecondMenu) {
			switch (id) {
			case MENU_BACK:
				onBackPressed();
				break;
			}
		}
	};

	private void createNavBar() {
		NavBarItems menuBack = new NavBarItems(MENU_BACK, null, getDrawableImg(R.drawable.nav_bar_icon_back), null);
		navBarMain.initMenu(null, "", menuBack, navBarListener);
	}

	/**
	 * doCheckFieldName is true from the Done button, where an empty trimmed name shows an error
	 * and leaves the view open, and false from back, where an empty name just closes it.
	 */
	private void addNewFieldToDB(boolean doCheckFieldName) {
		String fieldName = addNewField.getFieldName().trim();
		if (doCheckFieldName && fieldName.equals("")) {
			DisplayUtils.showToast(mContext, R.string.pl_detail_add_new_err_field_name_empty);
		} else if (fieldName.equals("")) {
			addNewField.hideAddNew();
		} else {
			isContentChanged = true;
			final DefaultFieldData fieldData = new DefaultFieldData(null, fieldName, addNewField.getFieldType());
			// Runs on the calling UI thread; the returned id is stored on the field so a later
			// delete can target it. Fields of a new folder keep a null id.
			if (!isNew)
				fieldData.setId(dbController.addNewDefaultField(itemID, fieldName, addNewField.getFieldType()));
			arrDefaultFields.add(fieldData);
			setAdapter();
			addNewField.hideAddNew();
		}
	}

	private void showAddNewField() {
		addNewField.showAddNew();
	}

	private void bindDetailHeader() {
		if (isNew) {
			displayHeaderDetails(null);
		} else {
			// Header loads off the UI thread; displayHeaderDetails posts the result back because
			// views may only be touched there.
			new Thread(new Runnable() {

				@Override
				public void run() {
					PLDetailHeaderData headerData = dbController.selectHeaderDetails(itemID);
					displayHeaderDetails(headerData);
				}
			}).start();
		}
	}

	private void displayHeaderDetails(final PLDetailHeaderData headerData) {
		MainThread.runOnUIThread(new Runnable() {

			@Override
			public void run() {
				// A null headerData, as for a new folder, passes null title, icon path and colour
				// to the header.
				detailHeader.init(detailHeaderListener, (headerData == null) ? null : headerData.getTitle(), (headerData == null) ? null
						: headerData.getIconImagePath(),
						(headerData != null) ? headerData.getIconBackgroundColor() : null);
			}
		});
	}

	private void saveData() {
		final PLDetailHeaderData headerData = detailHeader.getInfoToSave();
		// A new folder needs a non-empty title; an unchanged existing folder skips the write but
		// still finishes with RESULT_OK and "isEdited" true.
		if (isNew) {
			if (headerData.getTitle().equals("")) {
				DisplayUtils.showToast(mContext, R.string.pl_edit_err_save_title_empty);
			} else {
				saveDetailsIntoDbAndFinish(headerData);
			}
		} else {
			boolean isHeaderChanged = detailHeader.isContentChanged();
			if (isHeaderChanged || isContentChanged)
				saveDetailsIntoDbAndFinish(headerData);
			else
				finishActivity();
		}
	}

	private void saveDetailsIntoDbAndFinish(final PLDetailHeaderData headerData) {
		showProgress("", false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				dbController.saveFolderDetails(groupID, itemID, headerData.getTitle(), headerData.getIconImagePath(),
						headerData.getIconBackgroundColor(), ((isNew) ? arrDefaultFields : null));
				finishActivity();
			}
		}).start();
	}

	private void finishActivity() {
		MainThread.runOnUIThread(new Runnable() {

			@Override
			public void run() {
				detailHeader.getInputField().setEnabled(false);
				hideProgress();
				Intent extra = new Intent();
				extra.putExtra("isEdited", true);
				setResult(RESULT_OK, extra);
				finish();
			}
		});
	}

	private FloatingActionsMenu.FloatingActionListener floatActionListener = new FloatingActionsMenu.FloatingActionListener() {

		@Override
		public boolean onSubMenuClicked(FloatingActionButton fabButton) {
			if (fabButton.getId() == R.id.floatAddNewFieldFolder) {
				showAddNewField();
			}
			return false;
		}

		@Override
		public boolean onMainBtnClicked(View mainBtn) {
			return true;
		}
	};

	private AddNewView.AddNewLisetener addNewLisetner = new AddNewView.AddNewLisetener() {

		@Override
		public void onDoneClicked() {
			addNewFieldToDB(true);
		}
	};

	private void setAdapter() {
		// The adapter is created on the first load and later calls only notify it, because it
		// already holds arrDefaultFields.
		if (adapterDetails == null) {
			adapterDetails = new AdapterPLFolderDetails(mContext, arrDefaultFields, lvDetails) {

				@Override
				public void onDeleteClicked(int position) {
					removeFieldFromList(position);
				}
			};
			lvDetails.setAdapter(adapterDetails);
		} else {
			adapterDetails.notifyDataSetChanged();
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TypeCastUtils.objToInt(v.getTag());
		}
	};

	private void removeFieldFromList(final int position) {
		isContentChanged = true;
		// A new folder's fields exist only in memory, so they are removed at once by position.
		if (isNew) {
			arrDefaultFields.remove(position);
			adapterDetails.removeRow(position);
		} else {
			final DefaultFieldData fieldData = arrDefaultFields.get(position);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The field is taken when its delete is tapped and removed by itself, not by
					// position, after the database delete finishes and on the UI thread, so a
					// second delete tapped meanwhile still removes its own row.
					dbController.deleteDefaultField(fieldData.getId());
					MainThread.runOnUIThread(new Runnable() {

						@Override
						public void run() {
							arrDefaultFields.remove(fieldData);
							adapterDetails.removeRow(position);
						}
					});
				}
			}).start();
		}
	}

	private void setAdapterInUIThread(final ArrayList<DefaultFieldData> arrDetails) {
		MainThread.runOnUIThread(new Runnable() {

			@Override
			public void run() {
				// Refills the list with the fields loaded from the database, in place, as the
				// adapter is built on this list; fields added before the load finishes are not kept.
				arrDefaultFields.clear();
				arrDefaultFields.addAll(arrDetails);
				if (isNew) {

				}
				setAdapter();
			}
		});
	}

	private void bindAdapter() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on a worker thread even for a new folder, where itemID is "-1";
				// setAdapterInUIThread then replaces the list contents.
				ArrayList<DefaultFieldData> arrDetails = dbController.getDefaultFields(itemID);
				setAdapterInUIThread(arrDetails);
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		// Back first goes to the header, and nothing else happens when hideAndSaveDetails returns
		// true. Next, an open add-field view commits its name. Otherwise the screen closes without
		// saving or setting a result.
		if (!detailHeader.hideAndSaveDetails()) {
			if (addNewField.isShown()) {
				addNewFieldToDB(false);
			} else {
				detailHeader.getInputField().setEnabled(false);
				finish();
			}
		}
	}

	private DetailHeader.DetailHeaderListener detailHeaderListener = new DetailHeader.DetailHeaderListener() {

		@Override
		public void onSaveDetails() {
			saveData();
		}

		@Override
		public void onEditIconClicked() {

		}
	};

}
