/*
 * Holds one bar's title, back item and item list, which TwoNavBars.createMenus hands to
 * NavBar.initMenu; the constructor stores the given references and the getters return them
 * unchanged.
 */
package com.cyterix.allinone.base.views;

import com.cyterix.allinone.base.navbar.NavBarItems;

import java.util.ArrayList;

public class TwoNavItem {
	private String title;
	private NavBarItems menuBack;
	private ArrayList<NavBarItems> arrNavBarMenus;
	
	/**
	 * Constructor
	 * @param title
	 * @param menuBack
	 * @param arrNavBarMenus
	 */
	public TwoNavItem(String title, NavBarItems menuBack, ArrayList<NavBarItems> arrNavBarMenus)
	{
		this.title = title;
		this.menuBack = menuBack;
		// The caller's list itself is kept, so later changes to it show through getArrNavBarMenus.
		this.arrNavBarMenus = arrNavBarMenus;
	}
	
	public String getTitle() {
		return title;
	}

	public NavBarItems getMenuBack() {
		return menuBack;
	}

	public ArrayList<NavBarItems> getArrNavBarMenus() {
		return arrNavBarMenus;
	}
}
