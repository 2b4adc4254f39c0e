package com.cyterix.allinone.base.navbar;

import android.graphics.drawable.Drawable;

/**
 * A nav bar menu or sub-menu entry, kept as a view tag so a click can report its action id.
 */
public class ActionItem {

	private NavBarItems navBarItem;

	public ActionItem(NavBarItems navBarItem) {
		this.navBarItem = navBarItem;
	}

	public NavBarItems getNavBarItem() {
		return navBarItem;
	}

	public Drawable getIcon() {
		return navBarItem.getIcon();
	}

	public String getTitle() {
		return navBarItem.getTitle();
	}

	/**
	 * This is the id the nav bar listener receives when the item is clicked.
	 */
	public int getActionId() {
		return navBarItem.getActionID();
	}
}
