/*
 * Search hit holding title, text, item and group ids, a theme number, an item type and a check
 * status, all fixed at construction. Named values for the type and the status are declared here as
 * constants.
 */
package com.cyterix.allinone.adapter;

public class SearchResultData {
	public static final int TYPE_NOTES = 1;
	public static final int TYPE_CHECKLIST = 2;

	/**
	 * Three check states: -1 for none, 0 for in progress, 1 for completed. The constructor stores
	 * any int without checking it.
	 */
	public static final int CHECK_STATUS_NONE = -1;
	public static final int CHECK_STATUS_IN_PROGRESS = 0;
	public static final int CHECK_STATUS_COMPLETED = 1;

	private String title;
	private String text;
	private String itemID;
	private String groupID;
	private int itemType;
	private int theme;
	private int checkStatus;

	public SearchResultData(String title, String text, String itemID,
			String groupID, int itemType, int theme, int checkStatus) {
		this.title = title;
		this.text = text;
		this.itemID = itemID;
		this.groupID = groupID;
		this.itemType = itemType;
		this.theme = theme;
		this.checkStatus = checkStatus;
	}

	public int getItemType() {
		return itemType;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getItemID() {
		return itemID;
	}

	public String getGroupID() {
		return groupID;
	}

	public int getTheme() {
		return theme;
	}

	public int getCheckStatus() {
		return checkStatus;
	}

}
