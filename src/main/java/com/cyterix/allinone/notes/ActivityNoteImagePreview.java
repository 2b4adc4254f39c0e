/*
 * Shows a note's images full screen in a swipeable pager and lets the user share the visible image
 * or copy it into a folder. onCreate wires the views, builds the menu, reads the intent and then
 * fills the pager, in that order. Images come from the database when an item id is passed, or else
 * from an array of paths in the intent. The page listener keeps selectedItemPos on the visible
 * page, and both the share and copy actions read the image at that index of arrImageData.
 */
package com.cyterix.allinone.notes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.dirbrowser.DirectoryBrowser;
import com.cyterix.allinone.base.main.SecureBaseActivity;
import com.cyterix.allinone.base.navbar.INavBarListener;
import com.cyterix.allinone.base.navbar.NavBar;
import com.cyterix.allinone.base.navbar.NavBarItems;
import com.cyterix.allinone.base.utils.FileUtils;
import com.cyterix.allinone.base.viewpagertransformer.ViewPagerTransformers;
import com.cyterix.allinone.notes.controller.NotePadDBController;
import com.cyterix.allinone.notes.utils.NotePadFileUtils;
import com.jalrovia.adapter.AdapterNoteFullView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ActivityNoteImagePreview extends SecureBaseActivity {

    /**
     * Note id to load images for; a missing extra is treated as "-1".
     */
    public static final String EXTRA_ITEM_ID = "com.cyterix.allinone.image.preview.itemid";
    /**
     * Page to open first; it defaults to 0 when absent.
     */
    public static final String EXTRA_SELECTED_ITEM_POS_ID = "com.cyterix.allinone.image.preview.selected.pos";
    /**
     * Array of images path. this is will another option to retrive data other than loading from DB.
     * If we have ITEM_ID, then this wont be working
     */
    public static final String EXTRA_ARRAY_IMAGES_ID = "com.cyterix.allinone.image.preview.arrayextras";
    /**
     * Menu ids handed to NavBar and matched in navBarListener; MENU_DOT_MENU only holds the share
     * and copy sub-items and matches no case there.
     */
    private static final int MENU_SHARE = 1;
    private static final int MENU_DOT_MENU = 2;
    private static final int MENU_COPY_TO_DEVICE = 3;
    private ViewPager viewPagerImages;
    /**
     * Index into arrImageData of the image on screen, updated by onPageSelected and read by
     * shareFile and the copy listener.
     */
    private int selectedItemPos = 0;
    private String itemID = "-1";
    /**
     * Stays null when neither the database nor the intent supplies images; setAdapter then leaves
     * the pager empty.
     */
    private ArrayList<ImagesData> arrImageData = null;
    private AdapterNoteFullView adapterImages = null;
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectedItemPos = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    private INavBarListener navBarListener = new INavBarListener() {

        @Override
        public void onMenuClick(int menuID, boolean isSecondMenuClicked) {
            switch (menuID) {
                case MENU_SHARE:
                    shareFile();
                    break;

                case MENU_COPY_TO_DEVICE:
                    showDirChooser();
                    break;
            }

        }
    };
    private DirectoryBrowser dirBrowser;
    private DirectoryBrowser.DirectoryBrowserListener directoryBrowserListener = new DirectoryBrowser.DirectoryBrowserListener() {

        @Override
        public void onDirectorySelected(String folderFullPath) {
            // The image copied is the one selected when the folder is picked, because
            // selectedItemPos is read here rather than when the chooser opened.
            String filePath = NotePadFileUtils.getNotepadImageAbsolutePathOf(mContext,
                    arrImageData.get(selectedItemPos).getImgPath());
            try {
                FileUtils.copyFileTo(new File(filePath), new File(folderFullPath));
                showToast("Copied");
            } catch (IOException e) {
                // A failed copy is logged and told to the user instead of "Copied".
                e.printStackTrace();
                showToast("Copy failed");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_image_preview);
        init();
        initMenu();
        parseData();
        setAdapter();

    }

    private void init() {
        viewPagerImages = (ViewPager) findViewById(R.id.viewPagerImages);
        // The true argument draws pages in reverse order while the zoom-in transformer animates
        // them.
        viewPagerImages.setPageTransformer(true, ViewPagerTransformers.getTransformer(ViewPagerTransformers.TYPE_ZOOM_IN));

        viewPagerImages.addOnPageChangeListener(onPageChangeListener);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initMenu() {
        ArrayList<NavBarItems> arrNavBarMenus = new ArrayList<NavBarItems>();
        ArrayList<NavBarItems> arrSubMenus = new ArrayList<NavBarItems>();
        // Share and copy live in a vertical sub-menu of one dot item, so the bar shows a single
        // icon next to the title.
        NavBarItems menuShare = new NavBarItems(MENU_SHARE, getString(R.string.nav_menu_label_share),
                getDrawableImg(R.drawable.nav_bar_icon_share), null);
        NavBarItems menuCopy = new NavBarItems(MENU_COPY_TO_DEVICE,
                getString(R.string.nav_menu_note_copy_to_device), getDrawableImg(R.drawable.nav_bar_icon_copy), null);
        arrSubMenus.add(menuShare);
        arrSubMenus.add(menuCopy);

        NavBarItems menuDot = new NavBarItems(MENU_DOT_MENU, null, getDrawableImg(R.drawable.nav_bar_icon_menu),
                arrSubMenus, NavBarItems.SUB_MENU_ORIENTATION_VERTICAL);
        arrNavBarMenus.add(menuDot);
        NavBar navBar = (NavBar) findViewById(R.id.navBarMain);
        navBar.initMenu(arrNavBarMenus, getString(R.string.notes_menu_title), null, navBarListener);

    }

    private void shareFile() {
        String filePath = NotePadFileUtils.getNotepadImageAbsolutePathOf(mContext,
                arrImageData.get(selectedItemPos).getImgPath());
        File file = new File(filePath);
        // The authority passed is the package name, so it has to match the FileProvider declared
        // for the app; a content URI is shared instead of a raw file path.
        Uri fileUri = FileProvider.getUriForFile(this, mContext.getPackageName(), file);
        ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(this).setType("image/*")
                .setSubject("Share Image").setStream(fileUri).setChooserTitle("Choose Application");
        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI;
        // FLAG_ACTIVITY_NEW_DOCUMENT opens the chooser as its own document task.
        Intent intent = shareIntentBuilder.createChooserIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void showDirChooser() {
        // The browser is created on first use and reused for later copies.
        if (dirBrowser == null) {
            dirBrowser = new DirectoryBrowser(mContext, directoryBrowserListener, true);
        }
        dirBrowser.showBrowser(true);
    }

    private void parseData() {
        itemID = getIntent().getStringExtra(EXTRA_ITEM_ID);
        // Without the extra, "-1" sends control to the path-array branch below.
        if (itemID == null) {
            itemID = "-1";
        }
        selectedItemPos = getIntent().getIntExtra(EXTRA_SELECTED_ITEM_POS_ID, 0);
        // When checkIdNullOrNegative returns true the images come from the path array: each path
        // gets its position as order and "-1" as id, so ["a.jpg", "b.jpg"] becomes orders 0 and 1.
        // A missing array leaves arrImageData null.
        if (DBSchema.checkIdNullOrNegative(itemID)) {
            String[] strArrImages = getIntent().getStringArrayExtra(EXTRA_ARRAY_IMAGES_ID);
            if (strArrImages != null) {
                arrImageData = new ArrayList<ImagesData>();
                int orderLoop = 0;
                for (String s : strArrImages) {
                    arrImageData.add(new ImagesData(orderLoop++, s, "-1"));
                }
            }
        } else {
            bindAdapterFromDb();
        }
    }

    private void bindAdapterFromDb() {
        arrImageData = NotePadDBController.getStoredImages(this, itemID);
    }

    private void setAdapter() {
        // The adapter is built only once; setCurrentItem comes after setAdapter because the pager
        // has no pages to jump to before that.
        if (arrImageData != null && adapterImages == null) {
            adapterImages = new AdapterNoteFullView(mContext, R.layout.notes_images_full_view_item, arrImageData);
            viewPagerImages.setAdapter(adapterImages);
            viewPagerImages.setCurrentItem(selectedItemPos);
        }
    }

}
