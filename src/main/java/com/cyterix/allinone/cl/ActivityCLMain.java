/*
 * Shows one group of a checklist hierarchy as a list. From it the user can add or edit items, open
 * folders as nested copies of this screen, delete selected items, sort, and move items between
 * folders. Database work runs in TaskAsynch: doInBackground reloads arrCLData under lock, and
 * onPostExecute rebinds the adapter and clears the selection on the UI thread. Deletions and
 * reorders that listViewListener has collected are written before each reload and before finishing
 * on back. Child screen results trigger reloads, and RESULT_OK is passed up when a change affects
 * other screens.
 */
package com.cyterix.allinone.cl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.cyterix.allinone.base.core.Navigator;
import com.cyterix.allinone.base.custom.list.SuperListView;
import com.cyterix.allinone.base.customviews.CustomDialog;
import com.cyterix.allinone.base.customviews.CustomDialogListListener;
import com.cyterix.allinone.base.customviews.CustomDialogListener;
import com.cyterix.allinone.base.customviews.CustomListDialog;
import com.cyterix.allinone.base.customviews.ListDialogData;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.main.AsyncTaskExecutor;
import com.cyterix.allinone.base.main.SecureBaseActivity;
import com.cyterix.allinone.base.transformer.Transformer;
import com.cyterix.allinone.base.utils.Logging;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinone.base.utils.TaskAnalyser;
import com.cyterix.allinone.base.utils.TypeCastUtils;
import com.cyterix.allinone.base.views.TwoNavBars;
import com.cyterix.allinone.cl.controller.AdapterCL;
import com.cyterix.allinone.cl.controller.AddEditCheckList;
import com.cyterix.allinone.cl.controller.CLAlarmHelper;
import com.cyterix.allinone.cl.controller.CLDBController;
import com.cyterix.allinone.cl.controller.CLData;
import com.cyterix.allinone.cl.controller.CLListViewListener;
import com.cyterix.allinone.cl.views.CLAddItemInputView;
import com.cyterix.allinone.cl.views.CLEditText;
import com.cyterix.allinone.cl.views.CLNavMenus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityCLMain extends SecureBaseActivity
{
	/**
	 * Request codes let onActivityResult tell a returning nested folder screen from a returning
	 * add/edit screen.
	 */
	private static final int REQ_CODE_ITEMS_ACTIVITY = 111;
	private static final int REQ_CODE_ITEMS_DETAILS_ACTIVITY = 112;

	/**
	 * Backing list handed to the adapter; keys in the selection map are positions in this list, so
	 * it must not change between reading the selection and using it.
	 */
	private ArrayList<CLData> arrCLData = new ArrayList<CLData>();

	private AddEditCheckList addEditController;
	private CLDBController dbController;
	private AdapterCL adapterCL;
	private SuperListView lvChecklist;
	/**
	 * Becomes "-1" when no group extra is passed; handleIncomingDataIfExists acts only while
	 * checkIdNullOrNegative holds for it.
	 */
	private String groupID;
	private String title;
	private CLNavMenus navMenus;

	/**
	 * Both the dummy input view and its inner field route taps here, opening the add screen with
	 * no existing item.
	 */
	private View.OnClickListener onAddEditClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			openDetailsActivity(null);
		}

	};

	// guards reloading of arrCLData
	private volatile Object lock = new Object();

	/**
	 * init must run first because it sets groupID and title from the extras.
	 * handleIncomingDataIfExists may then replace both, and only after that are the menus built
	 * with the final title; the first load runs asynchronously.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cl_main);

		TaskAnalyser.Start("checklist oncreate start");

		init();
		handleIncomingDataIfExists();
		createNavMenus();

		TaskAnalyser.End("checklist oncreate end");
		executeTask(TaskAsynch.TYPE_BIND_ADAPTER);
	}

	/**
	 * groupID comes from the group extra, or "-1" if absent. A valid item extra overrides it with
	 * that item's group. For example, group extra null and item "7" stored in group "3" gives
	 * groupID "3".
	 */
	private void init()
	{
		dbController = new CLDBController(this);

		groupID = getIntent().getStringExtra(Navigator.EXTRA_GROUP_ID);
		if(groupID == null)
			groupID = "-1";
		String itemID = getIntent().getStringExtra(Navigator.EXTRA_ITEM_ID);
		if(!DBSchema.checkIdNullOrNegative(itemID))
		{
			String groupForItem = dbController.getGroupIDOf(itemID);
			if(!DBSchema.checkIdNullOrNegative(groupForItem))
				groupID = groupForItem;
		}
		title = getIntent().getStringExtra(Navigator.EXTRA_TITLE);

		lvChecklist = (SuperListView) findViewById(R.id.lvCheckList);

		final CLAddItemInputView clEditItemView = (CLAddItemInputView) findViewById(R.id.clEditItemViewDummy);
		clEditItemView.setOnClickListener(onAddEditClick);
		// The field never takes focus or opens the keyboard, so a tap on it only opens the add
		// screen.
		clEditItemView.getInputField().setFocusable(false);
		clEditItemView.getInputField().setFocusableInTouchMode(false);
		clEditItemView.getInputField().setClickable(false);
		clEditItemView.getInputField().setOnClickListener(onAddEditClick);
		((CLEditText) clEditItemView.getInputField()).setInputFieldListener(new CLEditText.InputFieldListener()
		{

			// Pasted text is forwarded as the new item's text, then cleared so the dummy field
			// stays empty.
			@Override
			public void onPaste()
			{
				openDetailsActivity(null, clEditItemView.getInputField().getText().toString());
				clEditItemView.getInputField().setText("");
			}
		});
		

		// The list view and the listener reference each other, so both calls are needed before any
		// touch handling.
		lvChecklist.init(listViewListener);
		listViewListener.setListViewListener(lvChecklist);

	}

	private void openDetailsActivity(CLData data)
	{
		openDetailsActivity(data, null);
	}

	/**
	 * The item id is added only when editing, and the current groupID is always sent so a new item
	 * lands in this group. The reply arrives under REQ_CODE_ITEMS_DETAILS_ACTIVITY.
	 */
	private void openDetailsActivity(CLData data, String newText)
	{
		Intent intent = new Intent(mContext, ActivityCLAddOrEdit.class);
		if(data != null)
			intent.putExtra(ActivityCLAddOrEdit.EXTRA_CL_ITEM_ID, data.getId());
		intent.putExtra(ActivityCLAddOrEdit.EXTRA_CL_GROUP_ID, groupID);
		if(newText != null)
			intent.putExtra(ActivityCLAddOrEdit.EXTRA_CL_NEW_TEXT, newText);
		startActivityForResult(intent, REQ_CODE_ITEMS_DETAILS_ACTIVITY);
	}

	private void createNavMenus()
	{
		TwoNavBars navBarMain = (TwoNavBars) findViewById(R.id.navBarMain);
		navMenus = new CLNavMenus(this, navBarMain, title)
		{
			@Override
			public void onAddNew()
			{
				showEditView(null, null);
			}

			@Override
			public void onDeleteClicked()
			{
				// Delete does nothing unless at least one item is selected; the dialog and the
				// delete task both work from the selection map.
				if(listViewListener.getSelectedItems().size() > 0)
				{
					deleteSelectedCheckLists(-1);
				}
			}

			@Override
			public void onSortByItemClick(int id, boolean isAscending)
			{
				executeTask(TaskAsynch.TYPE_SORT_BY, id, isAscending);
			}

		};
		navMenus.createMenus();
	}

	/**
	 * Applies only when no valid group is known; it reads standard share extras. If text is
	 * present, it is converted to a checklist and the returned group id is used. An empty shared
	 * title falls back to the default title string, so title "" with text "a" gives the default
	 * title and a new group.
	 */
	private void handleIncomingDataIfExists()
	{
		if(DBSchema.checkIdNullOrNegative(groupID))
		{
			Intent intent = getIntent();
			if(intent != null)
			{
				String title = intent.getStringExtra(Intent.EXTRA_TITLE);
				String text = intent.getStringExtra(Intent.EXTRA_TEXT);
				
				if(title != null && !title.equals(""))
					this.title = title;
				if(text != null && !text.equals(""))
				{
					if(title == null || title.equals(""))
						this.title = getStringVal(R.string.cl_shared_cl_title_default);
					groupID = Transformer.fromNoteToChecklist(this, this.title, text);
				}
			}
		}
	}

	/**
	 * The dialog summary shows the selection count. Button index 1 (OK) starts the delete task;
	 * cancelling clears the selection and resets the menu.
	 */
	private void deleteSelectedCheckLists(int pos)
	{
		int totalItems = listViewListener.getSelectedItems().size();
		String summary = StringUtils.getFormattedString(getString(R.string.cl_delete_multiple_dialog_summary), new String[] { String.valueOf(totalItems) });

		new CustomDialog(mContext, getString(R.string.delete), summary, new String[] { getString(R.string.cancel), getString(R.string.ok) }, R.drawable.nav_bar_icon_delete,
				new CustomDialogListener()
				{
					@Override
					public void onCancelled()
					{
						deselectAllItems();
					}

					@Override
					public boolean onButtonClick(int position)
					{
						switch(position)
						{
							case 1:
								executeTask(TaskAsynch.TYPE_DELETE_SELECTED_ITEMS);
								break;
							default:
								break;
						}
						return false;
					}
				}).show();
	}

	/**
	 * Converts selected positions to CLData objects. It must run before bindList clears arrCLData,
	 * which is the order TaskAsynch uses.
	 */
	private void deleteSelectedItems()
	{
		ArrayList<CLData> arrSelectedDatas = new ArrayList<CLData>();
		HashMap<Integer, Boolean> mapSelected = listViewListener.getSelectedItems();
		for(Map.Entry<Integer, Boolean> elem : mapSelected.entrySet())
		{
			arrSelectedDatas.add(arrCLData.get(elem.getKey()));
		}
		dbController.deleteItems(arrSelectedDatas);
	}

	private void deselectAllItems()
	{
		listViewListener.deselectAllItems();
		showCurrnetMenu();
	}

	/**
	 * Runs at the start of every reload, so checks removed in the list and a changed order reach
	 * the database before the list is refilled from it.
	 */
	private void updateChanges()
	{
		if(listViewListener.arrDeletedChecks.size() > 0)
		{
			dbController.deleteItems(listViewListener.arrDeletedChecks);
			listViewListener.arrDeletedChecks.clear();
		}
		if(listViewListener.isReoredered && arrCLData.size() > 0)
			dbController.updateSortInDB(arrCLData);
	}

	/**
	 * Mirrors the two conditions in updateChanges, so back press goes through the background task
	 * only when there is something to write.
	 */
	private boolean isPendingChangesAvailable()
	{
		return listViewListener.arrDeletedChecks.size() > 0 || (listViewListener.isReoredered && arrCLData.size() > 0);
	}

	private void showCurrnetMenu()
	{
		navMenus.showMenu(listViewListener.getSelectedItems().size());
	}

	/**
	 * A null result from the query leaves the list empty rather than failing.
	 */
	private void bindList()
	{
		synchronized(lock)
		{
			updateChanges();
			arrCLData.clear();

			Logging.d("check", "array before =" + arrCLData.size());
			ArrayList<CLData> newArrList = dbController.getCheckLists(groupID, false);

			if(newArrList != null)
				arrCLData.addAll(newArrList);
			Logging.d("check", "array after =" + arrCLData.size());
		}

	}

	/**
	 * Sorted reload; TYPE_SORT_BY then sets isReoredered so the new order is written by a later
	 * updateChanges.
	 */
	private void bindList(int sortType, boolean isAscending)
	{
		synchronized(lock)
		{
			updateChanges();
			arrCLData.clear();
			ArrayList<CLData> newArrList = dbController.sortBy(groupID, sortType, isAscending);
			if(newArrList != null)
				arrCLData.addAll(newArrList);
		}
	}

	/**
	 * Position stored by onMoveToClicked and read by moveToListListener once the user picks a
	 * target; -1 until a move starts.
	 */
	private int currentMoveToPosIndex = -1;
	

	private void moveToFolder(String selectedID, String targetFolderID)
	{
		dbController.moveToFolder(selectedID, targetFolderID);
	}

	/**
	 * The first call creates the adapter with its row callbacks and attaches it to the list and
	 * listener. Later calls push the refreshed arrCLData and redraw.
	 */
	private void setAdapter()
	{
		if(adapterCL == null)
		{
			adapterCL = new AdapterCL(mContext, R.layout.cl_item_view, arrCLData, lvChecklist, dbController)
			{

				@Override
				public void onEditClicked(int pos)
				{
					openDetailsActivity(arrCLData.get(pos));
				}

				@Override
				public void onDeleteClicked(int pos)
				{
					listViewListener.setSelectItem(pos);
					deleteSelectedCheckLists(pos);
				}

				@Override
				public void onMoveToClicked(int pos)
				{
					currentMoveToPosIndex = pos;
					ArrayList<ListDialogData> arrFolders = dbController.getFolderList(groupID, arrCLData.get(pos).getId());
					// At top level with no folders there is no target, so only a toast is shown.
					// Inside a group the dialog opens anyway, with a flag that is true only inside
					// a group.
					if(arrFolders.size() == 0 && DBSchema.checkIdNullOrNegative(groupID))
					{
						showToast(R.string.no_folder);
					}
					else
					{
						CustomListDialog listDialog = new CustomListDialog(mContext, arrFolders, false, -1, getString(R.string.string_move_to), "", !DBSchema.checkIdNullOrNegative(groupID),
								moveToListListener);
						listDialog.show();
					}
				}
			};
			lvChecklist.setAdapter(adapterCL);
			listViewListener.setAdapter(adapterCL);
		}
		else
		{
			adapterCL.notifyDataSetChanged(arrCLData);
			lvChecklist.invalidateViews();
		}

		if(arrCLData == null || arrCLData.size() == 0)
		{
			String title;
			if(this.title == null || "".equals(this.title))
				title = getStringVal(R.string.cl_menu_label);
			else
				title = this.title;
		}
	}

	/**
	 * onSelected moves the remembered item into the chosen folder. onMoveToParentClicked looks up
	 * the group containing the current group and moves the item there.
	 */
	private CustomDialogListListener moveToListListener = new CustomDialogListListener()
	{

		@Override
		public void onSelected(int pos, ListDialogData itemdata)
		{
			executeTask(TaskAsynch.TYPE_MOVE_TO, arrCLData.get(currentMoveToPosIndex).getId(), itemdata.id);
		}

		@Override
		public void onCancelled()
		{
		}

		@Override
		public void onMoveToParentClicked()
		{
			String parentGroupId = dbController.getGroupIDOf(groupID);
			executeTask(TaskAsynch.TYPE_MOVE_TO, arrCLData.get(currentMoveToPosIndex).getId(), parentGroupId);
		}
	};

	/**
	 * Back handling order: first clear any selection; then let addEditController save if it
	 * exists. Next, flush pending changes in the background, with onPostExecute calling finish.
	 * Otherwise finish at once, returning RESULT_OK when dbController reports changes affecting
	 * other screens.
	 */
	@Override
	public void onBackPressed()
	{
		if(listViewListener.isAnyItemSelected())
		{
			deselectAllItems();
		}
		else if(addEditController != null && addEditController.saveData(true))
		{

		}
		else
		{
			if(isPendingChangesAvailable())
				executeTask(TaskAsynch.TYPE_BACK_PRESS);
			else
			{
				if(dbController.willAffectOtherScreens)
					setResult(Activity.RESULT_OK);
				else
					setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
	}

	private void showEditView(CLData clData, View v)
	{
		int height = 0;
		int top = 0;
		if(v != null)
		{
			height = v.getHeight();
			top = v.getTop();
		}
		showEditView(clData, height, top);
	}

	private void showEditView(CLData clData, int height, int top)
	{
		openDetailsActivity(clData);
	}

	/**
	 * Set when a nested folder screen is opened; onResume reloads once on return and resets it.
	 */
	private boolean anotherCLStarted = false;

	@Override
	protected void onResume()
	{
		super.onResume();
		if(anotherCLStarted)
		{
			executeTask(TaskAsynch.TYPE_BIND_ADAPTER);
			anotherCLStarted = false;
		}
	}

	private CLListViewListener listViewListener = new CLListViewListener(adapterCL,mContext)
	{
		@Override
		public void onItemSelectedOrDeselected(int pos, View v, int numberOfSelectedItems, boolean isItemClick)
		{

			navMenus.showMenu(numberOfSelectedItems);
			// A plain click on a folder with nothing selected opens it as a nested screen; clicks
			// on non-folder items are not handled here.
			if(numberOfSelectedItems <= 0 && isItemClick)
			{
				CLData clData = arrCLData.get(pos);
				if(clData.isFolder())
				{
					showItems(arrCLData.get(pos).getId(), arrCLData.get(pos).getTitle());
				}
			}
		}

		@Override
		public void onDragged(int from, int to)
		{
		}

		@Override
		public CLData getItemAt(int index)
		{
			return arrCLData.get(index);
		}

		@Override
		public void startDetailActivity(CLData clData)
		{
			openDetailsActivity(clData);
		}

	};

	/**
	 * Reuses this activity for the folder, passing its id and title as the group extras.
	 */
	private void showItems(String groupID, String title)
	{
		anotherCLStarted = true;
		Intent intent = new Intent(mContext, ActivityCLMain.class);
		intent.putExtra(Navigator.EXTRA_GROUP_ID, groupID);
		intent.putExtra(Navigator.EXTRA_TITLE, title);
		startActivityForResult(intent, REQ_CODE_ITEMS_ACTIVITY);
	}

	/**
	 * Recreates the started alarms on a background executor with the given context.
	 */
	public static void createAlarmOnReboot(Context mContext)
	{
		AsyncTaskExecutor.executeConcurrently(new CreateAllAlarmsAgain(), new Context[] { mContext });
	}

	/**
	 * Marks the item's alarm completed, then returns the message strings built for that item.
	 */
	public static String[] onAlarmCompleted(Context mContext, String itemId)
	{
		CLAlarmHelper.onAlarmCompleted(mContext, itemId);
		return CLAlarmHelper.getAlarmMessage(mContext, itemId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A nested screen returning RESULT_OK sets willAffectOtherScreens, so this screen also
		// returns RESULT_OK on back and the reload chains up the hierarchy.
		if(requestCode == REQ_CODE_ITEMS_ACTIVITY)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				dbController.willAffectOtherScreens = true;
				executeTask(TaskAsynch.TYPE_BIND_ADAPTER);
			}
		}
		else if(resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_ITEMS_DETAILS_ACTIVITY)
		{
			executeTask(TaskAsynch.TYPE_BIND_ADAPTER);
		}
	}

	private static class CreateAllAlarmsAgain extends AsyncTask<Context, Void, Void>
	{
		@Override
		protected Void doInBackground(Context... params)
		{
			CLAlarmHelper.createAllStartedAlarmsAgain(params[0]);
			return null;
		}
	}

	/**
	 * Each call builds a fresh task and runs it concurrently; params are passed straight to
	 * doInBackground.
	 */
	private void executeTask(int taskType, Object... params)
	{
		TaskAsynch asynchTask = new TaskAsynch(taskType);
		AsyncTaskExecutor.executeConcurrently(asynchTask, params);
	}

	private class TaskAsynch extends AsyncTask<Object, Void, Void>
	{
		public static final int TYPE_BACK_PRESS = 1;
		public static final int TYPE_BIND_ADAPTER = 2;
		public static final int TYPE_DELETE_SELECTED_ITEMS = 3;
		public static final int TYPE_SORT_BY = 4;
		public static final int TYPE_MOVE_TO = 5;

		private int type;

		public TaskAsynch(int type)
		{
			this.type = type;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgress("", false);
		}

		/**
		 * SORT_BY expects a sort id and a Boolean ascending flag. MOVE_TO expects an item id and a
		 * destination id, both read through toString.
		 */
		@Override
		protected Void doInBackground(Object... params)
		{
			if(type == TYPE_BACK_PRESS)
				updateChanges();
			else if(type == TYPE_BIND_ADAPTER)
				bindList();
			else if(type == TYPE_DELETE_SELECTED_ITEMS)
			{
				deleteSelectedItems();
				bindList();
			}
			else if(type == TYPE_SORT_BY)
			{
				bindList(TypeCastUtils.objToInt(params[0]), (Boolean) params[1]);
				listViewListener.isReoredered = true;
			}
			else if(type == TYPE_MOVE_TO)
			{
				String selectedID = params[0].toString();
				String destinationFolderID = params[1].toString();
				moveToFolder(selectedID, destinationFolderID);
				bindList();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			hideProgress();
			// After a back-press flush the screen finishes. Every other type rebinds the adapter
			// and clears the selection.
			if(type == TYPE_BACK_PRESS)
				finish();
			else if(type == TYPE_BIND_ADAPTER || type == TYPE_SORT_BY)
			{
				setAdapter();
				deselectAllItems();
			}
			else if(type == TYPE_DELETE_SELECTED_ITEMS)
			{
				setAdapter();
				deselectAllItems();
			}
			else
			{
				setAdapter();
				deselectAllItems();
			}
		}
	}
}
