/*
 * Builds the two navigation bars of the checklist screen and turns their clicks into actions. The
 * main bar has a back button and a sort button. The secondary bar, shown while items are selected,
 * has a done button and a delete button. createMenus must run first, so the TwoNavBars holder
 * receives both bars and the shared click listener. A sort choice goes through a SortByDialog,
 * whose listener passes the chosen id and direction to onSortByItemClick; delete goes to
 * onDeleteClicked, and back and done both call the activity's onBackPressed.
 */
package com.cyterix.allinone.cl.views;

import android.graphics.drawable.Drawable;

import com.cyterix.allinone.base.navbar.INavBarListener;
import com.cyterix.allinone.base.navbar.NavBar;
import com.cyterix.allinone.base.navbar.NavBarItems;
import com.cyterix.allinone.base.sortby.SortByDialog;
import com.cyterix.allinone.base.sortby.SortItemData;
import com.cyterix.allinone.base.sortby.SortListener;
import com.cyterix.allinone.base.views.TwoNavBars;
import com.cyterix.allinone.base.views.TwoNavItem;
import com.cyterix.allinone.cl.ActivityCLMain;
import com.cyterix.allinone.cl.R;

import java.util.ArrayList;

public abstract class CLNavMenus {

	/**
	 * Menu ids matched in navBarListener. Main-bar ids are small numbers and secondary-bar ids
	 * start at 50, which keeps the two sets apart.
	 */
	private final static int MENU_DOT_MENU = 0;
	private final static int MENU_ADD_ITEM = 1;
	private final static int MENU_BACK_PRESS = 2;
	private final static int MENU_SORT_BY = 3;
	private final static int MENU_SEC_BACK_PRESS = 50;
	private final static int MENU_SEC_DELETE = 51;
	private final static int MENU_SEC_DOT_MENU = 54;

	/**
	 * Sort by Name
	 */
	public final static int SORT_BY_NAME = 1;
	/**
	 * Sort by Type
	 */
	public final static int SORT_BY_TYPE = 2;

	/**
	 * Sort by Checked status
	 */
	public final static int SORT_BY_CHECKED = 4;

	/**
	 * Sort by Reminded status
	 */
	public final static int SORT_BY_REMINDED = 5;

	/**
	 * Sort by Priority
	 */
	public final static int SORT_BY_PRIORITY = 6;

	private ActivityCLMain activityCL;
	private String title;
	private TwoNavBars menuViewAnimator;

	/**
	 * title may be null; when the first bar is built it then falls back to the cl_menu_label
	 * string.
	 */
	public CLNavMenus(ActivityCLMain activityCL, TwoNavBars menuViewAnimator, String title) {
		this.activityCL = activityCL;
		this.menuViewAnimator = menuViewAnimator;
		this.title = title;
	}

	public void createMenus() {
		TwoNavItem firstMenu = creatFirsteMenus();
		TwoNavItem seconeMenu = createSecMenus();
		menuViewAnimator.createMenus(firstMenu, seconeMenu, navBarListener);
	}

	/**
	 * Any non-zero count, including a negative one, shows the secondary bar; only zero shows the
	 * main one.
	 */
	public void showMenu(int selectedItems) {
		// 400 shows the first nav bar, 401 the second one
		if (selectedItems == 0) {
			menuViewAnimator.showMenu(TwoNavBars.MENU_TYPE_MAIN);
		} else {
			menuViewAnimator.showMenu(TwoNavBars.MENU_TYPE_SEC);
		}
	}

	private TwoNavItem creatFirsteMenus() {

		/* Create right menus */
		ArrayList<NavBarItems> arrNavBarMenus = new ArrayList<NavBarItems>();
		new NavBarItems(
				MENU_DOT_MENU,
				null,
				activityCL.getDrawableImg(R.drawable.nav_bar_icon_menu),
				null, NavBarItems.SUB_MENU_ORIENTATION_VERTICAL);

		NavBarItems menuSortBy = new NavBarItems(MENU_SORT_BY, null, activityCL.getDrawableImg(R.drawable.nav_bar_icon_sort_by),
				null);
		arrNavBarMenus.add(menuSortBy);

		/* create left menu */
		NavBarItems menuBack = new NavBarItems(MENU_BACK_PRESS, null, activityCL.getDrawableImg(R.drawable.nav_bar_icon_back), null);

		// The fallback is stored back into title, so later builds reuse it without another lookup.
		if(title==null){
			title= activityCL.getString(R.string.cl_menu_label);
		}
		
		TwoNavItem navItem = new TwoNavItem(title , menuBack, arrNavBarMenus);
		return navItem;
	}

	private TwoNavItem createSecMenus() {

		/* Create right menus */
		ArrayList<NavBarItems> arrNavBarMenus = new ArrayList<NavBarItems>();
		new NavBarItems(MENU_SEC_DOT_MENU, null, activityCL.getDrawableImg(R.drawable.nav_bar_icon_menu),null,
				NavBarItems.SUB_MENU_ORIENTATION_VERTICAL);

		NavBarItems menuDelete = new NavBarItems(MENU_SEC_DELETE, null, activityCL.getDrawableImg(R.drawable.nav_bar_icon_delete),
				null);
		arrNavBarMenus.add(menuDelete);

		/* create left menu */
		NavBarItems menuBack = new NavBarItems(MENU_SEC_BACK_PRESS, null, activityCL.getDrawableImg(R.drawable.nav_bar_icon_done),
				null);

		TwoNavItem navItem = new TwoNavItem(activityCL.getString(R.string.cl_menu_labe_sec), menuBack,
				arrNavBarMenus);
		return navItem;
	}
	
	/**
	 * Returns the horizontal middle of the first menu on bar 0, or 0 when the holder returns no
	 * bar at that index.
	 */
	public int getPlusMenuPosition(){
		NavBar mainNavBar = menuViewAnimator.getNavBarAtIndex(0);
		return mainNavBar != null ? mainNavBar.getMenuXPosMiddle(0) : 0;
	}
	

	private INavBarListener navBarListener = new INavBarListener() {

		@Override
		public void onMenuClick(int id, boolean isShowingSecondMenu) {
			// Both back ids share one branch, so done on the secondary bar and back on the main
			// bar both go through the activity's back handling. The dot-menu ids and any unknown
			// id do nothing.
			switch (id) {
			case MENU_ADD_ITEM:
				onAddNew();
				break;
			case MENU_SEC_BACK_PRESS: // Sec Back Button
			case MENU_BACK_PRESS: // 1st Back Button
				activityCL.onBackPressed();
				break;
			case MENU_SEC_DELETE: // Sec Delete Button
				onDeleteClicked();
				break;
			case MENU_SORT_BY:
				showSortByDialog();
				break;
			case MENU_SEC_DOT_MENU:
				break;
			case MENU_DOT_MENU:
				break;
			default:
				break;
			}
		}
	};

	/**
	 * When Sort By is clicked
	 * @param sortByWhichColumn which columns should be sorted?
	 * @param isASC should it be sorted against ASc?
	 */
	public abstract void onSortByItemClick(int sortByWhichColumn, boolean isASC);

	/**
	 * When "Delete" is clicked
	 */
	public abstract void onDeleteClicked();

	/**
	 * Passes the dialog's choice, id and direction, to onSortByItemClick unchanged.
	 */
	private SortListener sortListener = new SortListener() {

		@Override
		public void onItemSelected(int id, boolean isASC) {
			onSortByItemClick(id, isASC);
		}
	};
	
	/**
	 * When "Add" is clicked
	 */
	public abstract void onAddNew();
	
	/**
	 * Helpers that route drawable and string lookups through ActivityCLMain's own methods.
	 */
	private Drawable getDrawable(int id){
		return activityCL.getDrawableImg(id);
	}
	
	private String getString(int id){
		return activityCL.getStringVal(id);
	}
	
	/**
	 * A new dialog is built on every click. Its options appear in the order added: name, type,
	 * checked, reminded, priority. The sort ids skip 3, so an id is not the option's list
	 * position.
	 */
	private void showSortByDialog() {
		ArrayList<SortItemData> arrSortData = new ArrayList<SortItemData>();

		SortItemData itemName = new SortItemData(getDrawable(R.drawable.sort_icon_name),
				getString(R.string.cl_sort_by_name), SORT_BY_NAME);
		SortItemData itemType = new SortItemData(getDrawable(R.drawable.sort_icon_type),
				getString(R.string.cl_sort_by_type), SORT_BY_TYPE);
		SortItemData itemChecked = new SortItemData(getDrawable(R.drawable.sort_icon_check),
				getString(R.string.cl_sort_by_checked), SORT_BY_CHECKED);
		SortItemData itemReminded = new SortItemData(getDrawable(R.drawable.sort_icon_reminder),
				getString(R.string.cl_sort_by_Reminded), SORT_BY_REMINDED);
		SortItemData itemPriority = new SortItemData(getDrawable(R.drawable.sort_icon_priority),
				getString(R.string.cl_sort_by_priority), SORT_BY_PRIORITY);

		arrSortData.add(itemName);
		arrSortData.add(itemType);
		arrSortData.add(itemChecked);
		arrSortData.add(itemReminded);
		arrSortData.add(itemPriority);
		SortByDialog sortByDialog = new SortByDialog(activityCL, arrSortData, sortListener);
		sortByDialog.show();
	}
}
