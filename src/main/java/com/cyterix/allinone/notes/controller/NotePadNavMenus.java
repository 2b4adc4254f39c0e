/*
 * Builds the note editor's navigation bar and turns its clicks into calls on abstract hooks that a
 * subclass supplies. createMenus assembles a top row of alarm, delete, theme and an overflow item.
 * The overflow item's vertical submenu holds convert-to-checklist, share and, when showProperties
 * is set, properties. createMenus then hands that row, a title and a done-icon back item to the
 * NavBar together with navBarListener, which routes each reported id through a switch. Delete
 * first asks for confirmation through a CustomDialog, and alarm opens a date-time picker whose
 * result is forwarded to onDateTimeSelected.
 */
package com.cyterix.allinone.notes.controller;

import android.graphics.drawable.Drawable;

import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinone.base.customviews.CustomDialog;
import com.cyterix.allinone.base.customviews.CustomDialogListener;
import com.cyterix.allinone.base.navbar.INavBarListener;
import com.cyterix.allinone.base.navbar.NavBar;
import com.cyterix.allinone.base.navbar.NavBarItems;
import com.cyterix.allinone.notes.ActivityNotePad;
import com.cyterix.allinone.notes.R;
import com.cyterix.allinone.widget.calender.DateTimeSelectedData;
import com.cyterix.allinone.widget.calender.DateTimeSelectorListener;
import com.cyterix.allinone.widget.calender.DateTimeSelectorView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Subclasses supply the on... hooks; this class only lays out the bar and routes clicks to those
 * hooks.
 */
public abstract class NotePadNavMenus {

    private ActivityNotePad activityNotePad;
    private NavBar navBar;
    /**
     * When false, the properties entry is left out of the overflow submenu; the flag is read only
     * inside createMenus, so its value at that call decides the layout.
     */
    private boolean showProperties;

    public NotePadNavMenus(ActivityNotePad activityNotePad, NavBar navBar, boolean showProperties) {
        this.activityNotePad = activityNotePad;
        this.navBar = navBar;
        this.showProperties = showProperties;
    }

    /**
     * The order of the add calls sets the order on the bar: alarm, delete, theme, then overflow;
     * inside the overflow it is convert, share, then properties.
     */
    public void createMenus() {
        ArrayList<NavBarItems> arrNavBarMenus = new ArrayList<>();
        ArrayList<NavBarItems> arrSubMenus = new ArrayList<>();

        // Create sub menus
        NavBarItems menuConvertToCL = new NavBarItems(MENU_CONVERT_TO_CL, getString(R.string.nav_menu_convert_to_cl),
                getDrawable(R.drawable.menu_convert_to_cl), null, NavBarItems.SUB_MENU_ORIENTATION_VERTICAL);
        NavBarItems menuShare = new NavBarItems(MENU_SHARE, getString(R.string.nav_menu_label_share),
                getDrawable(R.drawable.nav_bar_icon_share),
                null);
        NavBarItems menuProperties = new NavBarItems(MENU_PROPERTIES, getString(R.string.nav_menu_label_properties),
                getDrawable(R.drawable.menu_properties),
                null);

        arrSubMenus.add(menuConvertToCL);
        arrSubMenus.add(menuShare);

        if (showProperties) {
            arrSubMenus.add(menuProperties);
        }

        // Create top main menus
        NavBarItems menuDot = new NavBarItems(MENU_DOT_MENU, null,
                getDrawable(R.drawable.nav_bar_icon_menu), arrSubMenus, NavBarItems.SUB_MENU_ORIENTATION_VERTICAL);

        NavBarItems subOpenGallery = new NavBarItems(MENU_ADD_IMAGE_GALLERY, getString(R.string.nav_menu_add_img_gallery),
                getDrawable(R.drawable.menu_insert_image), null);
        NavBarItems subOpenCam = new NavBarItems(MENU_ADD_IMAGE_CAM, getString(R.string.nav_menu_add_img_cam),
                getDrawable(R.drawable.menu_insert_image_camera), null);

        ArrayList<NavBarItems> arrSubAddPhoto = new ArrayList<>(Arrays.asList(subOpenGallery, subOpenCam));
        new NavBarItems(MENU_ADD_IMAGE, null, getDrawable(R.drawable.menu_insert_image), arrSubAddPhoto, NavBarItems.SUB_MENU_ORIENTATION_VERTICAL);

        NavBarItems menuAddAlarm = new NavBarItems(MENU_ADD_ALARM, null, getDrawable(R.drawable.nav_bar_icon_reminder), null);
        NavBarItems menuDeleteNotes = new NavBarItems(MENU_DELETE_NOTE, null, getDrawable(R.drawable.nav_bar_icon_delete), null);
        NavBarItems menuTheme = new NavBarItems(MENU_THEME, null, getDrawable(R.drawable.nav_bar_icon_theme), null);

        arrNavBarMenus.add(menuAddAlarm);
        arrNavBarMenus.add(menuDeleteNotes);
        arrNavBarMenus.add(menuTheme);
        arrNavBarMenus.add(menuDot);

        // Create back navbar item
        NavBarItems menuBack = new NavBarItems(MENU_BACK_PRESS, null,
                activityNotePad.getDrawableImg(R.drawable.nav_bar_icon_done), null);

        // After this call, NavBar reports taps by the ids given to the items above, and
        // navBarListener receives them.
        navBar.initMenu(arrNavBarMenus, activityNotePad.getString(R.string.notes_menu_title),
                menuBack, navBarListener);
    }

    /**
     * Thin wrappers over the activity that keep menu construction short; getDrawable goes through
     * the activity's getDrawableImg.
     */
    private String getString(int resID) {
        return activityNotePad.getString(resID);
    }

    private Drawable getDrawable(int drawableID) {
        return activityNotePad.getDrawableImg(drawableID);
    }

    /**
     * The delete dialog's buttons are built as {cancel, ok}, so position 1 is OK and is the only
     * press that calls onDeleteNote; cancel and dismissal do nothing here.
     */
    private CustomDialogListener deleteDialogListener = new CustomDialogListener() {

        @Override
        public boolean onButtonClick(int position) {
            if (position == 1)
                onDeleteNote();
            return false;
        }

        @Override
        public void onCancelled() {

        }
    };

    /**
     * The picker is given dateTimeListener, so a chosen date and time reaches the abstract
     * onDateTimeSelected; being public, it can also be started without the menu.
     */
    public void onAlarmMenuClick() {
        DateTimeSelectorView dateSelectorView = new DateTimeSelectorView(activityNotePad,
                activityNotePad.getSupportFragmentManager(), dateTimeListener);
        dateSelectorView.showDateTimeSelector();
    }

    /**
     * navBarListener calls most of these hooks directly on a click, but onDeleteNote runs only
     * after OK in the dialog and onDateTimeSelected only after the picker returns.
     */
    public abstract void onConvertToCheckList();

    public abstract void onDateTimeSelected(DateTimeSelectedData dateTimeSelected);

    public abstract void onDeleteNote();

    public abstract void onDoneClicked();

    public abstract void onPropertiesClicked();

    public abstract void onShareClicked();

    public abstract void onThemClicked();

    /**
     * NavBar reports these ids back, and the switch in navBarListener relies on them being
     * distinct; the add-image ids and MENU_DOT_MENU have no case there.
     */
    private final static int MENU_DOT_MENU = 0;

    private final static int MENU_ADD_IMAGE = 1;
    private final static int MENU_ADD_IMAGE_GALLERY = 3;
    private final static int MENU_ADD_IMAGE_CAM = 4;
    private final static int MENU_ADD_ALARM = 5;
    private final static int MENU_DELETE_NOTE = 6;
    private final static int MENU_BACK_PRESS = 7;
    private final static int MENU_CONVERT_TO_CL = 8;
    private final static int MENU_THEME = 9;
    private final static int MENU_SHARE = 10;
    private final static int MENU_PROPERTIES = 11;

    /**
     * This is the single dispatcher for every item on this bar; the isShowingSecondMenu argument
     * is not consulted.
     */
    private INavBarListener navBarListener = new INavBarListener() {

        @Override
        public void onMenuClick(int id, boolean isShowingSecondMenu) {
            switch (id) {
                case MENU_ADD_ALARM:
                    onAlarmMenuClick();
                    break;
                // This case only shows the confirmation dialog; the actual deletion happens in
                // deleteDialogListener once OK is pressed.
                case MENU_DELETE_NOTE:
                    // get dialog strings
                    String title = activityNotePad.getString(R.string.note_delete_dialog_title);
                    String text = activityNotePad.getString(R.string.note_delete_dialog_summary);
                    // Button order matters: OK must sit at index 1 because deleteDialogListener
                    // acts only on position == 1.
                    String[] arrBtns = new String[]{activityNotePad.getString(R.string.cancel),
                            activityNotePad.getString(R.string.ok)};
                    CustomDialog dialog = new CustomDialog(activityNotePad, title, text, arrBtns, R.drawable.nav_bar_icon_delete,
                            deleteDialogListener, AppTheme.getAppTheme(activityNotePad));
                    dialog.show();
                    break;
                case MENU_BACK_PRESS:
                    onDoneClicked();
                    break;
                case MENU_CONVERT_TO_CL:
                    onConvertToCheckList();
                    break;
                case MENU_THEME:
                    onThemClicked();
                    break;
                case MENU_SHARE:
                    onShareClicked();
                    break;
                // Falling through into default reaches only its break, so nothing else runs after
                // onPropertiesClicked.
                case MENU_PROPERTIES:
                    onPropertiesClicked();
                default:
                    break;
            }
        }
    };

    /*********************************************************
     * *********** DATE TIME SCREEN *********** *
     ******************************************************/

    private DateTimeSelectorListener dateTimeListener = new DateTimeSelectorListener() {

        // The call is qualified with NotePadNavMenus.this because this listener method has the
        // same name and signature as the abstract hook; an unqualified call would call itself
        // again and again.
        @Override
        public void onDateTimeSelected(final DateTimeSelectedData dateTimeSelected) {
            NotePadNavMenus.this.onDateTimeSelected(dateTimeSelected);
        }
    };
}
