/*
 * Drives the two-state toolbar of the notes list screen: a main menu for add, sort, view type and
 * back, and a selection menu for theme, delete and done. createMenus builds both menus and hands
 * them, with one shared listener, to TwoNavBars. It also sets the view-type item to its grid state
 * when the stored preference says grid. Clicks are routed by id either to ActivityNotes directly
 * or to abstract hooks a subclass implements, and showMenu picks the menu from the current
 * selection count. The grid-or-list choice persists in GlobalStorage, and the sort dialog returns
 * its choice through onSortByItemClick.
 */
package com.cyterix.allinone.notes.controller;

import android.graphics.drawable.Drawable;

import com.cyterix.allinone.base.navbar.INavBarListener;
import com.cyterix.allinone.base.navbar.NavBarItems;
import com.cyterix.allinone.base.sortby.SortByDialog;
import com.cyterix.allinone.base.sortby.SortItemData;
import com.cyterix.allinone.base.sortby.SortListener;
import com.cyterix.allinone.base.storage.GlobalStorage;
import com.cyterix.allinone.base.views.TwoNavBars;
import com.cyterix.allinone.base.views.TwoNavItem;
import com.cyterix.allinone.notes.ActivityNotes;
import com.cyterix.allinone.notes.R;

import java.util.ArrayList;

public abstract class NotesNavMenus {
    private TwoNavBars menuViewAnimator;
    private ActivityNotes activityNotes;

    public NotesNavMenus(ActivityNotes activityNotes, TwoNavBars menuViewAnimator) {
        this.activityNotes = activityNotes;
        this.menuViewAnimator = menuViewAnimator;
    }

    /**
     * Both menus share navBarListener, so their ids must not overlap. The view-type item's second
     * state stands for grid, matching how the click handler toggles it, so a stored grid
     * preference is shown by moving that item to its second state right after creation.
     */
    public void createMenus() {
        // add menus to the layout
        TwoNavItem firstMenu = creatFirsteMenus();
        TwoNavItem seconeMenu = createSecMenus();
        menuViewAnimator.createMenus(firstMenu, seconeMenu, navBarListener);

		/*
         * check if I need to show the notes in grid or linear view
		 */
        if (isShowingGrid())
            menuViewAnimator.showSecondMenu(MENU_VIEW_TYPE);

    }

    /*********************************************************
     * *********** VIEW TYPE AND NOTE GRID/LIST VIEW ***********
     * *
     * ******************************************************/

    private static final String KEY_NOTE_VIEW_TYPE = "note.view.type";

    /**
     * The preference defaults to true, so grid view is used until the user first toggles it.
     */
    public boolean isShowingGrid() {
        return GlobalStorage.getInstance(activityNotes).getBoolean(KEY_NOTE_VIEW_TYPE, true);
    }

    /**
     * This is written from the view-type click, before the icon and the layout change.
     */
    private void setIsShowingGrid(boolean showingGrid) {
        GlobalStorage.getInstance(activityNotes).setBoolean(KEY_NOTE_VIEW_TYPE, showingGrid);
    }

    /*********************************************************
     * *********** Use it from any place that can change menus***********
     *******************************************************/
    public void showMenu(int numOfSelectedItems) {
        // Any positive count shows the selection menu; zero or a negative count returns to the
        // main menu.
        if (numOfSelectedItems > 0)
            menuViewAnimator.showMenu(TwoNavBars.MENU_TYPE_SEC);
        else
            menuViewAnimator.showMenu(TwoNavBars.MENU_TYPE_MAIN);
    }

    // *********************************************************
    // *********** Creating menus and navbar item************
    // *******************************************************

    private TwoNavItem creatFirsteMenus() {
        // Bar order is add, sort, view type; the back item uses the back icon and reports
        // MENU_BACK_PRESS, which goes to the activity's onBackPressed.
        ArrayList<NavBarItems> arrNavBarMenus = new ArrayList<NavBarItems>();

        new NavBarItems(MENU_DOT_MENU, null, getDrawable(R.drawable.nav_bar_icon_menu), null, NavBarItems.SUB_MENU_ORIENTATION_VERTICAL);
        NavBarItems menuAddNote = new NavBarItems(MENU_ADD_NOTE, null, getDrawable(R.drawable.nav_bar_icon_add_new), null);
        NavBarItems menuSortBy = new NavBarItems(MENU_SORT_BY, null, getDrawable(R.drawable.nav_bar_icon_sort_by), null);

        // The item carries the grid icon for its first state and the list icon for its second; the
        // click handler stores grid as true when it moves into the second state.
        NavBarItems menuViewType = new NavBarItems(MENU_VIEW_TYPE, null, getDrawable(R.drawable.nav_bar_icon_note_grid),
                getDrawable(R.drawable.nav_bar_icon_note_list), null);
        arrNavBarMenus.add(menuAddNote);
        arrNavBarMenus.add(menuSortBy);
        arrNavBarMenus.add(menuViewType);

        // create back navbar item
        NavBarItems menuBack = new NavBarItems(MENU_BACK_PRESS, null, getDrawable(R.drawable.nav_bar_icon_back), null);

        TwoNavItem firstMenu = new TwoNavItem(activityNotes.getString(R.string.notes_menu_title), menuBack, arrNavBarMenus);
        return firstMenu;
    }

    private TwoNavItem createSecMenus() {
        // Theme comes before delete; the back item here uses the done icon and reports
        // MENU_SEC_BACK_PRESS, which leaves selection mode.
        ArrayList<NavBarItems> arrNavBarMenus = new ArrayList<NavBarItems>();
        new NavBarItems(MENU_SEC_DOT_MENU, null, getDrawable(R.drawable.nav_bar_icon_menu), null, NavBarItems.SUB_MENU_ORIENTATION_VERTICAL);

        // add menus to the layout
        NavBarItems menuDeleteNotes = new NavBarItems(MENU_SEC_DELETE, null, getDrawable(R.drawable.nav_bar_icon_delete), null);
        NavBarItems menuAddTheme = new NavBarItems(MENU_SEC_THEME, null, getDrawable(R.drawable.nav_bar_icon_theme), null);

        arrNavBarMenus.add(menuAddTheme);
        arrNavBarMenus.add(menuDeleteNotes);

        // create back navbar item
        NavBarItems menuBack = new NavBarItems(MENU_SEC_BACK_PRESS, null, getDrawable(R.drawable.nav_bar_icon_done), null);
        // Both menus show the same title string, so switching between them changes only the items
        // and the back icon.
        TwoNavItem seconeMenu = new TwoNavItem(activityNotes.getString(R.string.notes_menu_title), menuBack, arrNavBarMenus);
        return seconeMenu;
    }

    private Drawable getDrawable(int id) {
        return activityNotes.getDrawableImg(id);
    }

    /**
     * Goes through the activity's getStringVal and supplies the sort dialog's labels.
     */
    private String getString(int id) {
        return activityNotes.getStringVal(id);
    }

    /**
     * Ids for both menus: the first menu uses 0 to 4 and the second uses 50 to 54, so the one
     * listener can tell them apart; neither dot-menu id has a case in the listener.
     */
    private final static int MENU_DOT_MENU = 0;

    // First menus
    private final static int MENU_ADD_NOTE = 1;
    private final static int MENU_BACK_PRESS = 2;
    private final static int MENU_SORT_BY = 3;
    private final static int MENU_VIEW_TYPE = 4;

    // Second menus
    private final static int MENU_SEC_BACK_PRESS = 50;
    private final static int MENU_SEC_DELETE = 51;
    private final static int MENU_SEC_THEME = 53;
    private final static int MENU_SEC_DOT_MENU = 54;

    // *********************************************************
    // *********** Menu click listener **************
    // *******************************************************

    private INavBarListener navBarListener = new INavBarListener() {

        @Override
        public void onMenuClick(int id, boolean isShowingSecondMenu) {
            // isShowingSecondMenu gives the clicked item's current state and is used only by the
            // view-type case.
            switch (id) {
                case MENU_ADD_NOTE:
                    // go to notepad page, and pass an id of -1 for the new note
                    activityNotes.openNotepadActivity("-1");
                    break;

                case MENU_BACK_PRESS:
                    activityNotes.onBackPressed();
                    break;

                case MENU_SORT_BY:
                    showSortByDialog();
                    break;

                case MENU_VIEW_TYPE:
                    // set the shared preference for the notes view,
                    // change the image in the nav
                    // and switch the notes to grid or linear
                    setIsShowingGrid(!isShowingSecondMenu);

                    if (isShowingSecondMenu)
                        menuViewAnimator.showFirstMenu(MENU_VIEW_TYPE);
                    else
                        menuViewAnimator.showSecondMenu(MENU_VIEW_TYPE);

                    onChangeViewType(!isShowingSecondMenu);
                    break;

                case MENU_SEC_BACK_PRESS:
                    // go back to first menu
                    showMenu(0);
                    deselectAllItems();
                    break;

                case MENU_SEC_DELETE:
                    // Deleting and theming act on the selection, which the subclass holds, so both
                    // are left to its hooks.
                    deleteSelectedItems();
                    break;
                case MENU_SEC_THEME:
                    onThemClicked();
                    break;
            }
        }
    };

    public abstract void deselectAllItems();

    public abstract void deleteSelectedItems();

    public abstract void onChangeViewType(boolean isShowingGrid);

    public abstract void onThemClicked();

    public abstract void onSortByItemClick(int sortType, boolean isAscending);


    /*********************************************************
     * *********** SORT BY DIALOG AND SORTING***********
     *******************************************************/

    public static final int SORT_BY_NAME = 0;
    /**
     * These values are the sortType cases handled by NotesDBController.sortBy, so each must stay
     * distinct.
     */
    public static final int SORT_BY_DATE = 1;
    public static final int SORT_BY_REMINDER = 2;
    public static final int SORT_BY_COLOR = 3;

    /**
     * The sortType received is the SORT_BY value of the chosen SortItemData, and it is passed
     * unchanged, with the direction, to onSortByItemClick and on to NotesDBController.sortBy.
     */
    private SortListener sortListener = new SortListener() {

        @Override
        public void onItemSelected(int sortType, boolean isAscending) {
            NotesNavMenus.this.onSortByItemClick(sortType, isAscending);
        }
    };

    /**
     * Items appear in the order name, date, reminder, color, and each carries its SORT_BY constant
     * as its sort type.
     */
    private void showSortByDialog() {
        ArrayList<SortItemData> arrSortData = new ArrayList<>();
        SortItemData itemName = new SortItemData(getDrawable(R.drawable.sort_icon_name), getString(R.string.note_sort_by_title), SORT_BY_NAME);
        SortItemData itemDate = new SortItemData(getDrawable(R.drawable.sort_icon_time), getString(R.string.note_sort_by_date), SORT_BY_DATE);
        SortItemData itemReminded = new SortItemData(getDrawable(R.drawable.sort_icon_reminder), getString(R.string.note_sort_by_reminded), SORT_BY_REMINDER);
        SortItemData itemColor = new SortItemData(getDrawable(R.drawable.sort_icon_color), getString(R.string.note_sort_by_color), SORT_BY_COLOR);
        arrSortData.add(itemName);
        arrSortData.add(itemDate);
        arrSortData.add(itemReminded);
        arrSortData.add(itemColor);

        // A new dialog is built on each sort click, and sortListener receives its result.
        SortByDialog sortByDialog = new SortByDialog(activityNotes, arrSortData, sortListener);
        sortByDialog.show();
    }
}
