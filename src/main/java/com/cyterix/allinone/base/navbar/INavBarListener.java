/*
 * Receives the action id of a tapped nav bar menu and whether its second icon was showing.
 */
package com.cyterix.allinone.base.navbar;

public interface INavBarListener {

	void onMenuClick(int menuId, boolean isShowingSecondMenu);
	
}
