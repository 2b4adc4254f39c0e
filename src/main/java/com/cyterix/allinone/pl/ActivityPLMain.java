/*
 * Lists the entries and folders of one group and lets the user open, add, multi-select, delete and
 * move them; with no "extra.groupid" the group is "-1", the top level. Database work runs in
 * TaskAsynch through AsyncTaskExecutor.executeConcurrently: doInBackground writes and reloads
 * arrPLData, and onPostExecute refreshes the adapter and the selection menu. Opening a folder
 * starts another instance of this activity for that group. Editing opens a detail screen for a
 * result, and an "isEdited" result reloads the list. Deletions queued in
 * plListListener.arrDeletedData are written before each reload and on back.
 */
package com.cyterix.allinone.pl;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.cyterix.allinone.base.cusom.floatingmenu.FloatingActionButton;
import com.cyterix.allinone.base.cusom.floatingmenu.FloatingActionsMenu;
import com.cyterix.allinone.base.custom.list.SuperListView;
import com.cyterix.allinone.base.customviews.CustomDialog;
import com.cyterix.allinone.base.customviews.CustomDialogListListener;
import com.cyterix.allinone.base.customviews.CustomDialogListener;
import com.cyterix.allinone.base.customviews.CustomListDialog;
import com.cyterix.allinone.base.customviews.ListDialogData;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.login.LoginHandler;
import com.cyterix.allinone.base.main.AsyncTaskExecutor;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinone.base.views.TwoNavBars;
import com.cyterix.allinone.pl.controller.AdapterPLList;
import com.cyterix.allinone.pl.controller.PLDBController;
import com.cyterix.allinone.pl.controller.PLData;
import com.cyterix.allinone.pl.controller.PLListViewListener;
import com.cyterix.allinone.pl.controller.PLNavMenus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityPLMain extends ActivityPLBase {

	private TwoNavBars navBarMain;
	private SuperListView lvPasswordList;
	private PLDBController dbController;
	/**
	 * Selection-map keys and adapter callback positions are indexes into this list, so they stay
	 * valid only until the next reload replaces it.
	 */
	private ArrayList<PLData> arrPLData;
	private AdapterPLList adapterPList = null;
	private String groupID = "-1";
	private String groupName;
	private FloatingActionsMenu floatingMenu;
	private PLNavMenus plNavMenu;
	private boolean isFolder = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pl_main);
		init();
		// The name is read on the UI thread before the nav bar is built, because PLNavMenus takes
		// it; at the top level it stays null.
		if (!DBSchema.checkIdNullOrNegative(groupID)) {
			groupName = dbController.getGroupName(groupID);
		}
		initNavBar();

		// Without a login the list stays empty until onActivityResult sees a login result with
		// RESULT_OK.
		if (LoginHandler.isLoggedIn(mContext))
			bindAdapter();

	}

	private void init() {
		groupID = getIntent().getStringExtra("extra.groupid");
		if (groupID == null)
			groupID = "-1";
		isFolder = !DBSchema.checkIdNullOrNegative(groupID);
		lvPasswordList = (SuperListView) findViewById(R.id.lvPasswordList);
		navBarMain = (TwoNavBars) findViewById(R.id.navBarMain);
		floatingMenu = (FloatingActionsMenu) findViewById(R.id.plAddFloatingMenu);
		dbController = new PLDBController(this);
		lvPasswordList.init(plListListener);
		plListListener.setListViewListener(lvPasswordList);
		floatingMenu.initFloatMenuListener(floatActionListener);
	}

	private void initNavBar() {
		plNavMenu = new PLNavMenus(this, navBarMain, isFolder, groupID, groupName) {

			@Override
			public void onDeleteClicked() {
				if (plListListener.getSelectedItems().size() > 0)
					deleteSelectedCheckLists();
			}
		};
		plNavMenu.createMenus();

	}

	private void deleteSelectedCheckLists() {
		int totalItems = plListListener.getSelectedItems().size();
		String dialogText = StringUtils.getFormattedString(getString(R.string.pl_delete_multiple_dialog_summary),
				new String[] { String.valueOf(totalItems) });
		// Cancel clears the selection, while OK (button index 1) runs the delete task, which
		// reloads and then deselects.
		new CustomDialog(mContext, getString(R.string.delete), dialogText, new String[] { getString(R.string.cancel), getString(R.string.ok) },
				R.drawable.nav_bar_icon_delete, new CustomDialogListener() {

					@Override
					public void onCancelled() {
						deselectAllItems();
					}

					@Override
					public boolean onButtonClick(int position) {
						if (position == 1)
							executeTask(TaskAsynch.TYPE_DELETE_SELECTED_ITEMS);
						return false;
					}
				}).show();
	}

	private static final int REQ_CODE_VIEW_ACTIVITY = 1000;

	/**
	 * isFolderSelect opens a nested list for that folder. Otherwise the folder or item detail
	 * screen opens with this list's group and the item id, where "-1" means a new one.
	 */
	private void startNextActivity(String id, boolean isFolder, boolean isFolderSelect) {
		if (isFolderSelect) {
			startFolderActivity(id);
		} else {
			Intent editIntent;
			if (isFolder)
				editIntent = new Intent(mContext, ActivityPLFolderDetail.class);
			else
				editIntent = new Intent(mContext, ActivityPLDetail.class);
			editIntent.putExtra("extra.groupid", groupID);
			editIntent.putExtra("extra.itemid", id);
			startActivityForResult(editIntent, REQ_CODE_VIEW_ACTIVITY);
		}
	}

	/**
	 * Set when a nested list is opened, so onResume reloads once on return and changes made there,
	 * such as moves to this group, appear here.
	 */
	private boolean anotherPLStarted = false;

	private void startFolderActivity(String id) {
		anotherPLStarted = true;
		Intent folderActivity = new Intent(mContext, ActivityPLMain.class);
		folderActivity.putExtra("extra.groupid", id);
		startActivity(folderActivity);
	}

	private void bindAdapter() {
		executeTask(TaskAsynch.TYPE_BIND_ADAPTER);
	}

	private FloatingActionsMenu.FloatingActionListener floatActionListener = new FloatingActionsMenu.FloatingActionListener() {

		@Override
		public boolean onSubMenuClicked(FloatingActionButton fabButton) {
			if (fabButton.getId() == R.id.actionAddNewItem) {
				startNextActivity("-1", false, false);
			} else if (fabButton.getId() == R.id.actionAddNewFolder) {
				startNextActivity("-1", true, false);
			}
			return false;
		}

		@Override
		public boolean onMainBtnClicked(View mainBtn) {
			return true;
		}
	};

	private void bindData() {
		updatePendingTasks();
		// Pending deletions are flushed first so the reload does not show them; the current list
		// goes into selectListData and its result replaces it.
		arrPLData = dbController.selectListData(arrPLData, groupID);
	}

	private void deleteSelectedItems() {
		ArrayList<PLData> arrSelectedDatas = new ArrayList<PLData>();
		HashMap<Integer, Boolean> mapSelected = plListListener.getSelectedItems();
		// Keys are positions into arrPLData, and the Boolean values are not read.
		for (Map.Entry<Integer, Boolean> elem : mapSelected.entrySet()) {
			arrSelectedDatas.add(arrPLData.get(elem.getKey()));
		}
		dbController.deleteEntries(arrSelectedDatas);
	}

	private void moveToFolder(String selectedID, String groupID) {
		dbController.moveToFolder(selectedID, groupID);
	}

	private void setAdapter() {
		if (adapterPList == null) {
			adapterPList = new AdapterPLList(mContext, -1, arrPLData) {

				@Override
				public void onListViewItemClick(int position) {
					plListListener.onItemClick(null, null, position, -1);
				}

				@Override
				public void onListViewItemLongClick(int position) {
					plListListener.onItemLongClick(null, null, position, -1);
				}

				@Override
				public void onEditClicked(int pos) {
					final PLData data = arrPLData.get(pos);
					startNextActivity(data.getId(), data.isFolder(), false);
				}

				@Override
				public void onDeleteClicked(int pos) {
					plListListener.setSelectItem(pos);
					deleteSelectedCheckLists();
				}

				@Override
				public void onMoveToClicked(int pos) {
					// The move dialog's listener gets only the chosen folder, so the item's
					// position is kept here for onSelected and onMoveToParentClicked.
					currentMoveToPosIndex = pos;
					ArrayList<ListDialogData> arrFolders = dbController.getFolderList(groupID, arrPLData.get(pos).getId());
					// Only at the top level does an empty folder list end in a toast. Inside a
					// folder the dialog still opens, with its last flag set because a parent
					// exists to move to.
					if (arrFolders.size() == 0 && DBSchema.checkIdNullOrNegative(groupID)) {
						showToast(R.string.no_folder);
					} else {
						final CustomListDialog listDialog = new CustomListDialog(mContext, arrFolders, false, -1,
								ActivityPLMain.this.getString(R.string.string_move_to), "",
								!DBSchema.checkIdNullOrNegative(groupID), moveToListListener);
						listDialog.show();
					}
				}
			};
			lvPasswordList.setAdapter(adapterPList);
			plListListener.setAdapter(adapterPList);
		} else {
			adapterPList.notifyDataSetChanged();
		}
	}

	/**
	 * Each task shows progress in onPreExecute and hides it in onPostExecute; objects reach
	 * doInBackground as params.
	 */
	private void executeTask(int taskType, Object... objects) {
		TaskAsynch asynchTask = new TaskAsynch(taskType);
		AsyncTaskExecutor.executeConcurrently(asynchTask, objects);
	}

	private void updatePendingTasks() {
		// Called from bindData on a worker thread and from onBackPressed on the UI thread; the
		// list is cleared after writing so entries are not deleted twice.
		if (plListListener.arrDeletedData != null && plListListener.arrDeletedData.size() > 0) {
			dbController.deleteEntries(plListListener.arrDeletedData);
			plListListener.arrDeletedData.clear();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (anotherPLStarted) {
			executeTask(TaskAsynch.TYPE_BIND_ADAPTER);
			anotherPLStarted = false;
		}
	}

	/**
	 * adapterPList is still null when this field is built, so setAdapter later hands the real
	 * adapter over through plListListener.setAdapter.
	 */
	private PLListViewListener plListListener = new PLListViewListener(adapterPList, mContext) {

		@Override
		public void openEditActivity(String id, boolean isFolder, boolean isFolderSelect) {
			startNextActivity(id, isFolder, isFolderSelect);
		}

		@Override
		public void onItemSelectedOrDeselected(int pos, View view, int totalSelectedItems, boolean isClickEvent) {
			plNavMenu.showMenu(totalSelectedItems);
		}
	};

	private void showCurrnetMenu() {
		plNavMenu.showMenu(plListListener.getSelectedItems().size());
	}

	private void deselectAllItems() {
		plListListener.deselectAllItems();
		showCurrnetMenu();
	}

	private class TaskAsynch extends AsyncTask<Object, Void, Void> {

		private int type;
		public static final int TYPE_BIND_ADAPTER = 2;
		public static final int TYPE_DELETE_SELECTED_ITEMS = 3;
		public static final int TYPE_MOVE_TO = 5;
		public static final int TYPE_BACK_PRESS = 1;

		public TaskAsynch(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("", false);
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Each type finishes differently in onPostExecute: a back press flushes and then
			// finishes, while the others reload data and then refresh the adapter.
			if (type == TYPE_BACK_PRESS) {
				updatePendingTasks();
			} else if (type == TYPE_BIND_ADAPTER) {
				bindData();
			} else if (type == TYPE_DELETE_SELECTED_ITEMS) {
				deleteSelectedItems();
				bindData();
			} else if (type == TYPE_MOVE_TO) {
				// TYPE_MOVE_TO expects two arguments, the selected item id and then the
				// destination folder id.
				String selectedID = params[0].toString();
				String destinationFolderID = params[1].toString();
				moveToFolder(selectedID, destinationFolderID);
				bindData();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideProgress();
			if (type == TYPE_BACK_PRESS) {
				finish();
			} else if (type == TYPE_DELETE_SELECTED_ITEMS) {
				setAdapter();
				deselectAllItems();
			} else if (type == TYPE_BIND_ADAPTER) {
				setAdapter();
			} else {
				setAdapter();
				deselectAllItems();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The first back clears any selection. Otherwise pending deletions are flushed, the
		// top-level list logs out when no app password is enabled, and the screen closes.
		if (plListListener.isAnyItemSelected())
			deselectAllItems();
		else {
			updatePendingTasks();
			if (DBSchema.checkIdNullOrNegative(groupID) && !LoginHandler.isAppPasswordEnabled(mContext))
				LoginHandler.logout(mContext);
			super.onBackPressed();
		}
	}

	private int currentMoveToPosIndex = -1;

	private CustomDialogListListener moveToListListener = new CustomDialogListListener() {

		@Override
		public void onSelected(int position, ListDialogData item) {
			executeTask(TaskAsynch.TYPE_MOVE_TO, arrPLData.get(currentMoveToPosIndex).getId(), item.id);
		}

		@Override
		public void onCancelled() {

		}

		@Override
		public void onMoveToParentClicked() {
			// The destination is the parent of the group this list shows, looked up on the UI
			// thread.
			String parentID = dbController.getGroupIDOf(groupID);
			executeTask(TaskAsynch.TYPE_MOVE_TO, arrPLData.get(currentMoveToPosIndex).getId(), parentID);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (LoginHandler.isReqCodeFromLogin(requestCode)) {
			if (resultCode == RESULT_OK)
				bindAdapter();
		} else if (requestCode == REQ_CODE_VIEW_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				// Detail screens report "isEdited" true whenever they finish through a save, so
				// the list reloads after any save.
				boolean isContentChanged = data.getBooleanExtra("isEdited", false);
				if (isContentChanged) {
					bindAdapter();
				}
			}
		}

	}
}
