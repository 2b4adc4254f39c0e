/*
 * Reads and writes the CheckList table, where each row is an item or a folder and GroupID links it
 * to its parent. Rows are turned into CLData. Instance methods run their SQL through the
 * BaseActivity given at construction or in bulkInsert. Static methods open the main database from
 * a Context, which is how CLAlarmHelper reaches them without an activity. Folder counts are
 * adjusted on insert, delete and check. Every string argument is quoted through toSqlLiteral
 * before it goes into SQL.
 */
package com.cyterix.allinone.cl.controller;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.cyterix.allinone.base.customviews.ListDialogData;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.main.BaseActivity;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinone.cl.R;
import com.cyterix.allinone.cl.views.CLNavMenus;
import com.cyterix.allinone.widget.calender.DateTimeSelectedData;

import java.util.ArrayList;
import java.util.HashMap;

public class CLDBController{
	
	/**
	 * Holds the Position of the last row read by a non-temporary getCheckLists call. It is reset
	 * to 0 first, so an empty result leaves it at 0.
	 */
	public int maxOrder = 0;
	private static final String ORDER_ASC = "ASC";
	private static final String ORDER_DESC = "DESC";
	private BaseActivity baseActivity;
	/**
	 * executeQuery latches this to true for writes that change folder counts or delete rows.
	 * Nothing in this class sets it back to false.
	 */
	public boolean willAffectOtherScreens = false;
	
	public CLDBController(BaseActivity baseActivity) {
		super();
		this.baseActivity = baseActivity;
	}

	/**
	 * This form leaves baseActivity null. Of the instance methods, only bulkInsert assigns it
	 * before use.
	 */
	public CLDBController() {

	}

	public ArrayList<CLData> getCheckLists(String groupID, boolean isTemporary) {

		// Ordering by Position ascending means maxOrder, taken from the last row, ends as the
		// group's highest position.
		String query = "SELECT * FROM CheckList  where GroupID = " + toSqlLiteral(groupID) + " ORDER BY Position asc";
		return getCheckLists(query,  isTemporary, true);
	}
	
	public CLData getChecklistData(String groupID, String itemID){
		
		String query = "SELECT * FROM CheckList  where GroupID = " + toSqlLiteral(groupID) + " AND ID=" + toSqlLiteral(itemID);
		CLData clData = null;
		// Uses the shared SqlHelper rather than baseActivity.executeQuery. The result is null when
		// no row matches both the group and the id.
		Cursor c = getSqlite(baseActivity).executeQuery(query);
		if(c != null){
			if(c.moveToFirst()){
				clData = getChecklistData(c);
			}
		}
		if(c != null){
			c.close();
		}
		return clData;
	}
	
	public int getLowestPotion(String groupId){
		// 1000 is returned for an empty group, and saveCheckList inserts new items one below this
		// value so they sort first. Example: positions 3 and 5 return 3, so a new item gets 2. An
		// empty group gives a new item 999.
		int lowestPosition = 1000;
		String query = "SELECT Position from Checklist where GroupID = "+toSqlLiteral(groupId)+" ORDER BY Position LIMIT 1";
		Cursor c = getSqlite(baseActivity).executeQuery(query);
		if(c != null){
			if(c.moveToFirst()){
				lowestPosition = c.getInt(c.getColumnIndex("Position"));
			}
		}
		if(c != null){
			c.close();
		}
		return lowestPosition;
	}
	
	/**
	 * Reads the cursor's current row without moving the cursor. Boolean columns hold the text
	 * 'true' or 'false', and parseBoolean reads any other text as false.
	 */
	private CLData getChecklistData(Cursor c) {
		String id = c.getString(c.getColumnIndex("id"));
		String title = StringUtils.url8Decode(c.getString(c.getColumnIndex("Title")));
		String reminder = c.getString(c.getColumnIndex("Reminder"));
		boolean IsReminded = Boolean.parseBoolean(c.getString(c.getColumnIndex("IsReminded")));
		int order = c.getInt(c.getColumnIndex("Position"));
		String currGroupID = c.getString(c.getColumnIndex("GroupID"));
		boolean IsFolder = Boolean.parseBoolean(c.getString(c.getColumnIndex("IsFolder")));
		boolean IsFavourite = Boolean.parseBoolean(c.getString(c.getColumnIndex("IsFavourite")));
		int totalItems = c.getInt(c.getColumnIndex("TotalItems"));
		int completedItems = c.getInt(c.getColumnIndex("CompletedItems"));
		int intPriority = c.getInt(c.getColumnIndex("Priority"));

		/** If it is a folder get total counts **/
		if (IsFolder) {
			// For folders, the stored counters are replaced by the sums over the folder's direct
			// children.
			int[] arrCounts = getGroupChecksCount(id);
			if (arrCounts != null) {
				totalItems = arrCounts[0];
				completedItems = arrCounts[1];
			}
		}

		PriorityType priority = PriorityType.getPriority(intPriority);
		return new CLData(id, title ,reminder, IsReminded, order, IsFolder, totalItems,completedItems,currGroupID, priority, IsFavourite);
	}

	/**
	 * Gets List Data excluding selected ID
	 * 
	 * @param groupID
	 * @param selectedItemID
	 * @return
	 */
	public ArrayList<ListDialogData> getFolderList(String groupID, String selectedItemID) {

		ArrayList<ListDialogData> arrList = new ArrayList<ListDialogData>();

		// Only folders in the same group are listed, and the selected item is excluded, so a
		// folder is never offered as its own destination.
		String query = "SELECT id,Title FROM CheckList  where GroupID = " + toSqlLiteral(groupID) + " AND IsFolder='true' AND id <> "
				+ toSqlLiteral(selectedItemID);

		Cursor c = getSqlite(baseActivity).executeQuery(query);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					String id = c.getString(c.getColumnIndex("id"));
					String title = StringUtils.url8Decode(c.getString(c
							.getColumnIndex("Title")));
					ListDialogData data = new ListDialogData(id, title, "");
					arrList.add(data);
				} while (c.moveToNext());
			}

			c.close();
		}

		return arrList;
	}

	
	/**
	 * Moves the Check List item to new folder
	 * @param selectedID
	 * @param destinationFolderID
	 */
	public void moveToFolder(String selectedID, String destinationFolderID) {

		// Only GroupID changes. Position and the counts of both folders are left as they were.
		String query = "UPDATE CheckList SET GroupID = " + toSqlLiteral(destinationFolderID) + " where id = " + toSqlLiteral(selectedID);

		getSqlite(baseActivity).execSQL(query);

	}

	/**
	 * Gets CheckLists by query and updated max order for item
	 * 
	 * @param query
	 * @param isTemporary
	 *            If it is true, order will not be changed
	 * @return
	 */
	private ArrayList<CLData> getCheckLists(String query, boolean isTemporary, boolean temp) {
		ArrayList<CLData> arrCLData = new ArrayList<CLData>();

		// When isTemporary is true, maxOrder keeps its value. This is how deleteItems reads child
		// lists without disturbing it.
		if (!isTemporary) {
			maxOrder = 0;
		}

		// Runs through baseActivity rather than the shared SqlHelper.
		Cursor c = baseActivity.executeQuery(query);

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					int order = c.getInt(c.getColumnIndex("Position"));
					CLData clData = getChecklistData(c);
					arrCLData.add(clData);

					if (!isTemporary) {
						// Overwritten on every row, so it ends as the Position of the last row in
						// query order. After sortBy, that is the last row of the chosen sort,
						// which is not necessarily the largest Position.
						maxOrder = order;
					}

				} while (c.moveToNext());
			}
		}

		if (c != null) {
			c.close();
		}
		return arrCLData;
	}
	/**
	 * Each case orders the group in SQL and reloads it, which resets maxOrder. Flag columns are
	 * compared as 'true' text, and ascending maps to DESC for them, so true rows come first when
	 * ascending.
	 */
	public ArrayList<CLData> sortBy(String groupID, int sortType, boolean isAscending){
		String query = null;
		switch(sortType){
		case CLNavMenus.SORT_BY_NAME:
			query = "SELECT * FROM CheckList WHERE GroupID = " + toSqlLiteral(groupID) + " ORDER BY LOWER(Title) " + (isAscending? ORDER_ASC  :ORDER_DESC)+"";
			break;
		case CLNavMenus.SORT_BY_TYPE:
			query = "SELECT * FROM CheckList WHERE GroupID = " + toSqlLiteral(groupID) + " ORDER BY IsFolder='true'  " + (isAscending? ORDER_DESC  :ORDER_ASC)+"";
			break;
		case CLNavMenus.SORT_BY_CHECKED:
			// Status is -1 when nothing is completed, 1 when CompletedItems equals TotalItems, and
			// 0 otherwise, including completed above total. Example: 5 of 5 gives 1, 2 of 5 gives
			// 0 and 0 of 5 gives -1. Ascending uses DESC, so fully checked items lead.
			query = "SELECT CASE WHEN CompletedItems = 0 THEN -1 ELSE  CASE when CompletedItems  > TotalItems  then 0 ELSE CASE WHEN CompletedItems = TotalItems THEN 1 ELSE 0 END END END AS Status,* FROM CheckList WHERE GroupID = " + toSqlLiteral(groupID) + "  ORDER BY Status  " + (isAscending? ORDER_DESC : ORDER_ASC);
			break;
		case CLNavMenus.SORT_BY_REMINDED:
			query = "SELECT * FROM CheckList WHERE GroupID = " + toSqlLiteral(groupID) + "  ORDER BY IsReminded='true'   " + (isAscending? ORDER_DESC : ORDER_ASC);
			break;
		case CLNavMenus.SORT_BY_PRIORITY:
			query = "SELECT * FROM CheckList WHERE GroupID = " + toSqlLiteral(groupID) + "  ORDER BY Priority  " + (isAscending? ORDER_DESC  :ORDER_ASC)+"";
			break;
		}
		
		return getCheckLists(query, false ,true);
	}
	
	public String getGroupIDOf(String itemID){
		// "-1" is returned when no row has this id. bulkInsert uses the same value as the group of
		// a top-level folder.
		String groupID = "-1";
		String query = "SELECT * FROM CheckList  where id = " + toSqlLiteral(itemID);
		Cursor c = baseActivity.executeQuery(query);
		if(c != null){
			if(c.moveToFirst()){
				groupID = c.getString(c.getColumnIndex("GroupID"));
			}
			c.close();
		}
		return groupID;
	}

	/**
	 * Returns the localized reminder heading followed by the stored Title column value, or null
	 * when the item row no longer exists.
	 */
	public static String[] getNotificationMessage(Context mContext, String itemID){
		String[] arrResult = null;
		String query = "select Title from CheckList where id = "+toSqlLiteral(itemID);
		Cursor c = getSqlite(mContext).executeQuery(query);
		if(c != null){
			if(c.moveToFirst()){
				arrResult = new String[2];
				arrResult[0] = mContext.getResources().getString(R.string.cl_reminder_title);
				arrResult[1] = c.getString(c.getColumnIndex("Title"));
			}
			c.close();
		}
		return arrResult;
	}
	
	/**
	 * Static, so alarm completion can mark an item from a Context alone. The flag is stored as the
	 * text 'true' or 'false', like the other boolean columns.
	 */
	public static void setReminderStatus(Context mContext, String itemID , boolean isReminded){
		String query = "UPDATE CheckList SET IsReminded = '"+isReminded+"' where id = "+toSqlLiteral(itemID);
		getSqlite(mContext).execSQL(query);
	}
	
	/**
	 * Turns the stored Reminder text back into DateTimeSelectedData through DBSchema. The result
	 * is null when the row is missing.
	 */
	public static DateTimeSelectedData getDateTimeSelectedData(Context mContext, String itemID){
		DateTimeSelectedData data = null;
		String query = "select Reminder from CheckList where id = "+toSqlLiteral(itemID);
		Cursor c = getSqlite(mContext).executeQuery(query);
		if(c != null){
			if(c.moveToFirst()){
				String reminder = c.getString(c.getColumnIndex("Reminder"));
				data = DBSchema.convertedDbInsertedToData(reminder);
			}
			c.close();
		}
		return data;
	}

	/**
	 * Gets Check Status As array
	 * 
	 * @param groupID
	 * @return If total count is 0 , it will be set as 1
	 */
	private int[] getGroupChecksCount(String groupID) {	

		// Sums the counters of the rows whose groupid is this folder, so only direct children
		// count. A child folder contributes its own stored counters, not the sums of its children.
		int[] arrRes = null;
		Cursor c = baseActivity
				.executeQuery("SELECT SUM(TotalItems) AS TotalItems, SUM(CompletedItems) as CompletedItems  FROM checklist WHERE groupid = "
						+ toSqlLiteral(groupID));
		if (c != null) {
			if (c.moveToFirst()) {
				arrRes = new int[2];
				
				int totalItems = c.getInt(c.getColumnIndex("TotalItems"));
				// Example: children whose totals add up to 0 with 0 completed return {1, 0}
				// instead of {0, 0}.
				totalItems = totalItems == 0?(1): totalItems;
				arrRes[0] = totalItems;
				arrRes[1] = c.getInt(c.getColumnIndex("CompletedItems"));
			}

			c.close();
		}

		return arrRes;
	}

	/**
	 * Insert or Update CheckList
	 * 
	 * @param id
	 *            If it is null or negative, it will be treated as new insertion
	 * @param groupID
	 *            If it is not null or negative, the folder's total count is updated on insertion
	 * @return ID of the saved item
	 */
	public String saveCheckList(String id, String title,  String reminder, boolean isReminded, int order,
			boolean isFolder, int totalItems, int completedItems, String groupID, int priority, boolean isFavourite) {
		// Titles are stored URL-encoded, and getChecklistData and getFolderList decode them on
		// read.
		String encodedTitle = StringUtils.url8Encode(title);
		String query;
		// An insert gets a fresh UUID and a Position one below the group's lowest, and the order
		// argument is not used. An update rewrites every column except IsFavourite.
		if (DBSchema.checkIdNullOrNegative(id)) {

			query = StringUtils.format(
					"INSERT INTO CheckList (id,Title,Reminder,IsReminded,Position,IsFolder,TotalItems,CompletedItems,GroupID, Priority,IsFavourite) VALUES (%s,%s,%s,'%b',%d,'%b',%d,%d,%s,%d, '%b')",
					toSqlLiteral(DBSchema.getUUID()), toSqlLiteral(encodedTitle), toSqlLiteral(reminder), isReminded, getLowestPotion(groupID) - 1, isFolder, totalItems,
					completedItems, toSqlLiteral(groupID), priority, isFavourite);
		} else {
			query = StringUtils
					.format("UPDATE CheckList SET Title = %s,Reminder = %s, IsReminded = '%b',Position=%d,IsFolder='%b',TotalItems = %d,CompletedItems=%d, GroupID = %s , Priority = %d WHERE id = %s", toSqlLiteral(encodedTitle),toSqlLiteral(reminder),isReminded, order, isFolder, totalItems, completedItems, toSqlLiteral(groupID),priority, toSqlLiteral(id));
		}
		
		executeQuery(query, false);

		String lastInsertedId = id;
		if (DBSchema.checkIdNullOrNegative(id)) {
			// The new id is read back through DBSchema.getLastInsertedID rather than by keeping
			// the generated UUID.
			lastInsertedId = DBSchema.getLastInsertedID(baseActivity.sqlHelper, "CheckList", "id");
		}

		// Only an insert into a real folder adds one to that folder's TotalItems. Updates leave
		// counts alone, even when they change GroupID.
		if (DBSchema.checkIdNullOrNegative(id) && !DBSchema.checkIdNullOrNegative(groupID)) {
			updateGroupTotalCount(groupID, true);
		}	
		return lastInsertedId;
	}
	
	public void makeAsFavourite(boolean shouldMakeAsFavourite, String id){
		String query = StringUtils.format("UPDATE CheckList SET IsFavourite='%b' WHERE id = %s", shouldMakeAsFavourite, toSqlLiteral(id));
		// Passes false, so willAffectOtherScreens is not set by this write.
		executeQuery(query, false);
	}

	/**
	 * Inserts multiple checklist at once, and automatically creates group with
	 * title provided in mapTitle
	 * 
	 * @param baseActivity
	 * @param mapTitle
	 * @param arrItems
	 * @return Created group ID
	 */
	public String bulkInsert(BaseActivity baseActivity, HashMap<String, String> mapTitle,
			ArrayList<HashMap<String, String>> arrItems) {

		// Assigned before saveCheckList runs, because that method uses baseActivity for its
		// queries and to read back the new id.
		this.baseActivity = baseActivity;
		
		// The folder is created at top level, with group "-1" and zero counts. Its displayed
		// counts come from getGroupChecksCount when it is read.
		String groupID = saveCheckList("-1", mapTitle.get("Title"), "", false, -1, true, 0, 0, "-1", PriorityType.NONE.getPriority(), false);
		StringBuffer query = new StringBuffer("INSERT INTO 'CheckList' (id, Title, GroupID, TotalItems, CompletedItems) VALUES ");
		int count = 0;
		int length = arrItems.size();

		for (HashMap<String, String> hashMap : arrItems) {
			// Each child row gets TotalItems 1 and CompletedItems 0, the same values updateCheck
			// keeps for a single unchecked top-level item.
			query.append("(").append(toSqlLiteral(DBSchema.getUUID())).append(",").append(toSqlLiteral(StringUtils.url8Encode(hashMap.get("Title")))).append(",").append(toSqlLiteral(groupID));
			query.append(",").append(1).append(",").append(0).append(")");
			// A comma follows every tuple except the last. Three items give "(…),(…),(…)".
			if (count++ < (length - 1)) {
				query.append(",");
			}
		}

		// With no items, only the empty folder is created.
		if (length > 0) {
			executeQuery(query.toString(), false);
		}

		return groupID;
	}

	/**
	 * Updated count for Folder with groupID
	 * 
	 * @param groupID
	 */
	private void updateGroupTotalCount(String groupID, boolean isAdded) {

		/** Specifies that whether query is addition or subtraction */
		String query = StringUtils
				.format("UPDATE CheckList SET TotalItems = (SELECT TotalItems FROM CheckList  WHERE id = %s)+%d WHERE id = %s", toSqlLiteral(groupID), isAdded ? 1: -1, toSqlLiteral(groupID));
		// The subquery reads the folder's current TotalItems and adds +1 or -1. Example: 4 becomes
		// 5 on an add and 3 on a removal.
		executeQuery(query, true);

	}

	/**
	 * Deletes items provided in list, Also , if any item is group all of it's
	 * child
	 * 
	 * @param arrClData
	 */
	public void deleteItems(ArrayList<CLData> arrClData) {
		
		/**
		 * Creating Query
		 * DELETE ROWS from checklist where id = 'id1' or id = 'id2'
		 */

		String whrClause ="";
		int length = arrClData.size();

		for (int i = 0; i < length; i++) {
			CLData clData = arrClData.get(i);

			/** Update Count in Group **/
			if (!DBSchema.checkIdNullOrNegative(clData.getGroupID())) {
				// Each deleted item lowers its folder's TotalItems once, before any row is
				// removed.
				updateGroupTotalCount(clData.getGroupID(), false);
			}

			/** Get Inner Folder items and delete them **/
			if (clData.isFolder()) {
				// Children are loaded with isTemporary true, so maxOrder is left alone, and are
				// then deleted recursively. This happens before the parent row goes, while GroupID
				// still finds them.
				deleteItems(getCheckLists(clData.getId() , true));
			}
			String reminder = clData.getReminder();
			// The alarm is cancelled only for an item whose reminder has not fired yet. Empty text
			// and the text "null" both mean no reminder.
			if(reminder != null && !reminder.equals("") && !reminder.equalsIgnoreCase("null") && !clData.isReminded()){
				CLAlarmHelper.cancelAlarm(baseActivity, this, DBSchema.convertedDbInsertedToData(reminder), clData.getId());
			}
			whrClause += ("id = " + toSqlLiteral(clData.getId()));

			// Example: ids a and b give "id = 'a' or id = 'b'".
			if (i < (length - 1)) {
				whrClause += " or ";
			}

		}
		if (length > 0) {
			String query = "DELETE  FROM CheckList where " + whrClause;
			executeQuery(query, true);
		}
	}
	
	
	/**
	 * Updates sort in db when new sort is applied to tab
	 * @param arrCLData ArrayList of CLData in which <code>getId()</code> is used as id to update sort position
	 */
	public void updateSortInDB(ArrayList<CLData> arrCLData){
		
		// Each id's index in the list becomes its new Position. Example: [x, y] gives WHEN id='x'
		// THEN 0 WHEN id='y' THEN 1, and the IN list limits the update to those ids.
		StringBuffer query = new StringBuffer("UPDATE CheckList SET Position = CASE ");
		StringBuffer strIds = new StringBuffer();
		
		int length = arrCLData.size();
		
		for (int i=0; i<length;i++){
			String id = arrCLData.get(i).getId();
			query.append(" WHEN id =").append(toSqlLiteral(id)).append(" THEN ").append(i);	
			strIds.append(toSqlLiteral(id));
			if(i != length-1){
				strIds.append(",");
			}
		}
		query.append(" ELSE Position END WHERE id IN(").append(strIds).append(")");
		executeQuery(query.toString(), false);
		
	}
/**
 * updates the check status of item with it's id 
 * @param id it's id
 * @param isSelected shows status of check
 * @param groupID group id in case of checking items inside folder
 */
	public void updateCheck(String id, boolean isSelected, String groupID) {
		
		String query;
		// A top-level item has its CompletedItems set directly to 1 or 0.
		if(DBSchema.checkIdNullOrNegative(groupID)){
			query = StringUtils.format("UPDATE CheckList SET CompletedItems=%d WHERE id = %s ", (isSelected ? 1:0),  toSqlLiteral(id));
		}else{
			// Inside a folder, one statement adds delta to both the item and its folder. Example:
			// checking an item moves it from 0 to 1 and moves its folder from 2 to 3.
			int delta = (isSelected ? 1 : -1);
			String quotedId = toSqlLiteral(id);
			String quotedGroupID = toSqlLiteral(groupID);
			query = StringUtils.format("UPDATE CheckList SET CompletedItems = CASE WHEN id = %s THEN (SELECT CompletedItems FROM CheckList  WHERE id = %s)+%d WHEN id = %s THEN  (SELECT CompletedItems FROM CheckList  WHERE id = %s)+%d ELSE CompletedItems END WHERE id IN(%s,%s)", quotedId, quotedId,  delta,quotedGroupID, quotedGroupID, delta, quotedId, quotedGroupID);
		}
		
		executeQuery(query, true);
	}
	/**
	 * Updates reminder and reminder status in database
	 * @param id
	 * @param reminder
	 * @param isReminded
	 */
	public void updateReminder(String id, String reminder, boolean isReminded) {
		// Nothing is written for a null or negative id.
		if (!DBSchema.checkIdNullOrNegative(id)) {
			String query = StringUtils.format(
					"UPDATE CheckList SET Reminder = %s, IsReminded = '%b' WHERE id = %s",toSqlLiteral(reminder), isReminded,toSqlLiteral(id));
			executeQuery(query, false);
		}
	}
	
	/**
	 * Passing true latches the instance flag, while false leaves it as it was. The SQL then runs
	 * through baseActivity.
	 */
	private void executeQuery(String query, boolean willAffectOtherScreens) {
		if(willAffectOtherScreens)
			this.willAffectOtherScreens = true;
		baseActivity.execSQL(query);
	}
	
	/**
	 * The shared database opened from a Context, used by the static methods and by a few instance
	 * queries.
	 */
	private static SqlHelper getSqlite(Context mContext){
		return SqlHelper.getInstance(mContext, SqlHelper.DB_NAME_MAIN, SqlHelper.DB_VERSION_MAIN);
	}
	
	/**
	 * String.valueOf turns null into "null", so a null value becomes the literal 'null'.
	 * sqlEscapeString then wraps the text in single quotes and doubles any embedded quotes.
	 */
	private static String toSqlLiteral(String value){
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
}
