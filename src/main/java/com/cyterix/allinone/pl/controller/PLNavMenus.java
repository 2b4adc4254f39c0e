/*
 * Builds the two navigation bars for the list screen and routes their button clicks. The main bar
 * shows the group title with a back button, while the secondary bar, titled from a string
 * resource, carries delete and done buttons. createMenus hands both bars and one shared listener
 * to TwoNavBars, and showMenu switches between them according to how many items are selected. Back
 * and done both go to the activity's onBackPressed, and delete is left to the subclass through
 * onDeleteClicked.
 */
package com.cyterix.allinone.pl.controller;

import com.cyterix.allinone.base.navbar.INavBarListener;
import com.cyterix.allinone.base.navbar.NavBarItems;
import com.cyterix.allinone.base.views.TwoNavBars;
import com.cyterix.allinone.base.views.TwoNavItem;
import com.cyterix.allinone.pl.ActivityPLMain;
import com.cyterix.allinone.pl.R;

import java.util.ArrayList;

public abstract class PLNavMenus {
	
	private ActivityPLMain activityPlMain;
	private TwoNavBars navBar;
	private String groupName;
	private boolean isFolder;
	private static final int MENU_DOT_MENU = 0;

	public static final int REQ_GALLERY_INTENT = 1000;
	public static final int REQ_CAM_INTENT = 1001;

	/**
	 * onMenuClick matches on the id alone and ignores which bar sent the click, so ids must not
	 * repeat across the two bars.
	 */
	private static final int MENU_BACK_PRESS = 20;
	private static final int MENU_ADD_NEW = 1;
	private static final int MENU_ADD_NEW_ITEM = 4;
	private static final int MENU_ADD_NEW_FOLDER = 5;
	
	private static final int MENU_SEC_BACK_PRESS = 50;
	private static final int MENU_SEC_DELETE = 51;
	private static final int MENU_SEC_DOT_MENU = 54;
	
	public PLNavMenus(ActivityPLMain activityPlMain, TwoNavBars navBar, boolean isFolder, String groupID,String groupName){
		this.activityPlMain = activityPlMain;
		this.navBar = navBar;
		this.isFolder = isFolder;
		this.groupName = groupName; 
		// A null group name falls back to the default list title from resources.
		if(groupName == null)
			this.groupName = activityPlMain.getString(R.string.pl_menu_title);
				
	}
	public void createMenus(){
		TwoNavItem tniFirstMenu = createFirstMenu();
		TwoNavItem tniSec = createSecMenus();
		
		
		// Both bars are built fresh on each call and handed over together with the listener.
		navBar.createMenus(tniFirstMenu, tniSec, navBarListener);
	}
	
	private TwoNavItem createFirstMenu(){
		ArrayList<NavBarItems> arrNavBarMenus = new ArrayList<NavBarItems>();
		// menuDots is never added to arrNavBarMenus, so the first bar shows only the title and the
		// back button.
		NavBarItems menuDots = new NavBarItems(MENU_DOT_MENU, null, activityPlMain.getDrawableImg(R.drawable.nav_bar_icon_menu), null,NavBarItems.SUB_MENU_ORIENTATION_VERTICAL);
		
		ArrayList<NavBarItems> arrAddNewItems = new ArrayList<NavBarItems>();
		NavBarItems menuAddNewItem = new NavBarItems(MENU_ADD_NEW_ITEM, activityPlMain.getString(R.string.pl_menu_add_new_item), activityPlMain.getDrawableImg(R.drawable.pl_icon_add_new_item), null);
		NavBarItems menuAddNewFolder = new NavBarItems(MENU_ADD_NEW_FOLDER, activityPlMain.getString(R.string.pl_menu_add_new_folder), activityPlMain.getDrawableImg(R.drawable.pl_icon_add_new_folder), null);
		arrAddNewItems.add(menuAddNewItem);
		arrAddNewItems.add(menuAddNewFolder);
		
		NavBarItems menuAddNew = new NavBarItems(MENU_ADD_NEW, null, activityPlMain.getDrawableImg(R.drawable.nav_bar_icon_add_new), arrAddNewItems);
		
		NavBarItems menuBack = new NavBarItems(MENU_BACK_PRESS, null, activityPlMain.getDrawableImg(R.drawable.nav_bar_icon_back), null);
		return new TwoNavItem(groupName , menuBack, arrNavBarMenus);
	}
	
	private TwoNavItem createSecMenus() {
		ArrayList<NavBarItems> arrNavBarMenus = new ArrayList<NavBarItems>();
		NavBarItems menu = new NavBarItems(MENU_SEC_DOT_MENU, null, activityPlMain.getDrawableImg(R.drawable.nav_bar_icon_menu), null,NavBarItems.SUB_MENU_ORIENTATION_VERTICAL);
		
		NavBarItems menuDeleteNotes = new NavBarItems(MENU_SEC_DELETE, null, activityPlMain.getDrawableImg(R.drawable.nav_bar_icon_delete), null);
		// Delete is the only button placed in the secondary bar's list; done takes the back-button
		// slot.
		arrNavBarMenus.add(menuDeleteNotes);
		
		NavBarItems menuBack = new NavBarItems(MENU_SEC_BACK_PRESS, null, activityPlMain.getDrawableImg(R.drawable.nav_bar_icon_done), null);
		
		return new TwoNavItem(activityPlMain.getString(R.string.pl_menu_labe_sec), menuBack, arrNavBarMenus);
	}
	
	
	private INavBarListener navBarListener = new INavBarListener() {
		
		@Override
		public void onMenuClick(int menuId,boolean secMenu) {
			// The secMenu flag is not consulted; any id without a case, including the add and
			// dot-menu ids, falls to default and does nothing.
			switch (menuId) {
			
			case MENU_BACK_PRESS:
				activityPlMain.onBackPressed();
				break;
			// The secondary bar's done button maps to onBackPressed, the same as the main bar's
			// back button.
			case MENU_SEC_BACK_PRESS:
				activityPlMain.onBackPressed();
				break;
			case MENU_SEC_DELETE:
				onDeleteClicked();
				break;
			default:
				break;
			}
		}
	};
	
	/** called when user clicks on delete */
	public abstract void onDeleteClicked();
	
	/**
	 * call this method when some items are selected or deselected from list
	 * @param selectItems
	 */
	public void showMenu (int selectItems) {
		// The menu type passed to TwoNavBars.showMenu chooses which bar is shown.
		if (selectItems == 0) {
			// no items are selected
			navBar.showMenu(TwoNavBars.MENU_TYPE_MAIN);
		}
		else {
			// Any nonzero count, one or many, shows the same secondary bar; only the menu type is
			// passed on, not the count.
			navBar.showMenu(TwoNavBars.MENU_TYPE_SEC);
		}
	}
	
	/** use this to get middle x position of the first menu in the first nav bar */
	public int getPlusMenuPosition() {
		return navBar.getNavBarAtIndex(0).getMenuXPosMiddle(0);
	}
}
