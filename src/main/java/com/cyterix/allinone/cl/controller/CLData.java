/*
 * Holds one CheckList row, an item or a folder, as built by CLDBController from a cursor. Title,
 * reminder, flag, position and count fields mirror database columns and can be changed through
 * setters. id, groupID, isFolder, priority and isFavourite are fixed at construction. For folders,
 * the counts passed in are the sums over their direct children.
 */
package com.cyterix.allinone.cl.controller;

public class CLData {

	private String id;

	private String title;
	private String reminder;
	private boolean isReminded;
	private int position;

	private boolean isFolder;
	private int  totalItems;
	private int completedItems;
	private String groupID;
	
	/**
	 * UI state only. These two fields are never read from or written to the database and start as
	 * false.
	 */
	private boolean isInEditMode = false;
	private boolean isSelected = false;
	
	private PriorityType priority;
	private boolean isFavourite;
	
	
	
	public CLData(String id, String title,String reminder,boolean isReminded, int position, boolean isFolder, int totalItems,
			int completedItems, String groupID, PriorityType priority, boolean isFavourite) {
		super();
		this.id = id;
		this.title = title;
		this.reminder = reminder;
		this.isReminded = isReminded;
		this.position = position;
		this.isFolder = isFolder;
		this.totalItems = totalItems;
		this.completedItems = completedItems;
		this.groupID = groupID;
		this.priority = priority;
		this.isFavourite = isFavourite;
	}
	
	
	
	public String getGroupID() {
		return groupID;
	}



	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getReminder() {
		return reminder;
	}



	public void setReminder(String reminder) {
		this.reminder = reminder;
	}



	public boolean isReminded() {
		return isReminded;
	}



	public void setReminded(boolean isReminded) {
		this.isReminded = isReminded;
	}



	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getTotalItems() {
		return totalItems;
	}
	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}
	public int getCompletedItems() {
		return completedItems;
	}
	public void setCompletedItems(int completedItems) {
		this.completedItems = completedItems;
	}
	public String getId() {
		return id;
	}
	public boolean isFolder() {
		return isFolder;
	}
	
	public boolean isInEditMode() {
		return isInEditMode;
	}



	public void setInEditMode(boolean isInEditMode) {
		this.isInEditMode = isInEditMode;
	}



	public boolean isSelected() {
		return isSelected;
	}



	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public PriorityType getPriority(){
		return priority;
	}

	public boolean isFavourite() {
		return isFavourite;
	}
	
	

	/**
	 * Example: 0 completed gives UNCHECKED, 2 of 5 gives INPROGRESS, 5 of 5 gives CHECKED, and 6
	 * of 5 falls through to UNCHECKED.
	 */
	public CheckStatus getCheckStatus() {
		return  completedItems == 0 ? CheckStatus.UNCHECKED : completedItems < totalItems ? CheckStatus.INPROGRESS : completedItems == totalItems ? CheckStatus.CHECKED : CheckStatus.UNCHECKED;
	}


}
