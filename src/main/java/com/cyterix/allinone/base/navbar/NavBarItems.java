/*
 * Holds the data for one nav bar menu: action id, title, a first and an optional second icon,
 * optional sub items and the sub menu orientation. Sub items make NavBar open a popup instead of
 * reporting a click. isShowingSecondItem is the only field with a setter. NavBar's showFirstMenu
 * and showSecondMenu set it, and a menu tap reads it.
 */
package com.cyterix.allinone.base.navbar;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class NavBarItems {
	
	/**
	 * Handed to QuickAction as the orientation; constructors that take no orientation use
	 * VERTICAL.
	 */
	public static final int SUB_MENU_ORIENTATION_HORIZONTAL = 0;
	public static final int SUB_MENU_ORIENTATION_VERTICAL = 1;


	private int actionID;
	private String title;
	private Drawable icon;
	private Drawable iconTwo;
	/**
	 * Null or empty means a plain clickable menu.
	 */
	private ArrayList<NavBarItems> arrSubItems;
	private int menuDisplayOrientation; // used by sub menu
	private boolean isShowingSecondItem = false;
	

	
	public NavBarItems(int actionID, String title, Drawable icon, Drawable iconTwo, ArrayList<NavBarItems> arrSubItems, int subMenuDisplayOrientation) {
		
		this.actionID = actionID;
		this.title = title;
		this.icon = icon;
		this.iconTwo = iconTwo;
		this.arrSubItems = arrSubItems;
		this.menuDisplayOrientation = subMenuDisplayOrientation;
	}
	
	/**
	 * Leaves iconTwo null, so showSecondMenu would set a null drawable and clear the icon.
	 */
	public NavBarItems(int actionID, String title, Drawable icon, ArrayList<NavBarItems> arrSubItems, int subMenuDisplayOrientation) {
		this(actionID, title, icon, null, arrSubItems, subMenuDisplayOrientation);
	}
	
	/**
	 * Delegates through the five-argument constructor below, so iconTwo is null and the
	 * orientation is VERTICAL.
	 */
	public NavBarItems(int actionID, String title, Drawable icon, ArrayList<NavBarItems> arrSubItems) {
		this(actionID, title, icon, null, arrSubItems);
	}
	
	public NavBarItems(int actionID, String title, Drawable icon, Drawable iconTwo, ArrayList<NavBarItems> arrSubItems) {
		this(actionID, title, icon, iconTwo, arrSubItems, SUB_MENU_ORIENTATION_VERTICAL);
	}
	public boolean isShowingSecondItem() {
		return isShowingSecondItem;
	}
	public void setShowingSecondItem(boolean isShowingSecondItem) {
		this.isShowingSecondItem = isShowingSecondItem;
	}

	public int getActionID() {
		return actionID;
	}
	public String getTitle() {
		return title;
	}
	public Drawable getIcon() {
		return icon;
	}
	public Drawable getIconTwo() {
		return iconTwo;
	}
	public ArrayList<NavBarItems> getArrSubItems() {
		return arrSubItems;
	}


	
	public int getMenuDisplayOrientation() {
		return menuDisplayOrientation;
	}
	
}
