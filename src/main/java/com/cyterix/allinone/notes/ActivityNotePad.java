/*
 * Runs a single note editor screen. onCreate reads the item id, then either loads the stored note
 * and its images or applies the default theme for a new one, and only then attaches the text
 * watcher, so loaded text is not counted as an edit. A new note keeps its text, chosen reminder
 * and added images in fields until SaveNoteAsynch writes them and creates the alarm with the
 * inserted id. For a stored note, image inserts and deletions, theme, favourite and reminder
 * changes reach the database or alarm helper as they happen. Clicks on tagged views go through one
 * onClick switch on their Integer tags.
 */
package com.cyterix.allinone.notes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinone.base.core.Navigator;
import com.cyterix.allinone.base.core.PermissionChecker;
import com.cyterix.allinone.base.cusom.floatingmenu.FloatingActionButton;
import com.cyterix.allinone.base.cusom.floatingmenu.FloatingActionsMenu;
import com.cyterix.allinone.base.customviews.CustomDialog;
import com.cyterix.allinone.base.customviews.CustomDialogListener;
import com.cyterix.allinone.base.customviews.LinedEditText;
import com.cyterix.allinone.base.customviews.MEditText;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.main.AsyncTaskExecutor;
import com.cyterix.allinone.base.main.KeyBoardVisibilityHandler;
import com.cyterix.allinone.base.main.SecureBaseActivity;
import com.cyterix.allinone.base.main.Utils;
import com.cyterix.allinone.base.navbar.NavBar;
import com.cyterix.allinone.base.storage.GlobalStorage;
import com.cyterix.allinone.base.theme.ThemeDialog;
import com.cyterix.allinone.base.theme.ThemeListener;
import com.cyterix.allinone.base.transformer.Transformer;
import com.cyterix.allinone.base.utils.AnimListener;
import com.cyterix.allinone.base.utils.AnimationUtils;
import com.cyterix.allinone.base.utils.DisplayUtils;
import com.cyterix.allinone.base.utils.FileUtils;
import com.cyterix.allinone.base.utils.HardWareUtils;
import com.cyterix.allinone.base.utils.Interpolators;
import com.cyterix.allinone.base.utils.Logging;
import com.cyterix.allinone.base.utils.ShareToSocial;
import com.cyterix.allinone.notes.controller.NotePadAlarmHelper;
import com.cyterix.allinone.notes.controller.NotePadDBController;
import com.cyterix.allinone.notes.controller.NotePadNavMenus;
import com.cyterix.allinone.notes.utils.NotePadFileUtils;
import com.cyterix.allinone.widget.calender.DateTimeSelectedData;
import com.jalrovia.adapter.AdapterNotePadThumb;
import com.jalrovia.adapter.NotesImageViewPager;

import java.util.ArrayList;

/**
 * Editor screen for one note. The intent extra "com.cyterix.allinone.item.itemid" selects an
 * existing note, and a missing or negative id means a new, unsaved note. Edits stay in memory and
 * are written once on back or done, through SaveNoteAsynch. Theme, favourite, reminder and image
 * changes on an existing note go to the database at once.
 */
public class ActivityNotePad extends SecureBaseActivity  implements View.OnClickListener,KeyBoardVisibilityHandler.OnKeyboardVisibilityListener,ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "activitynotepad";
    /**
     * Last value reported by KeyBoardVisibilityHandler through onVisibilityChanged.
     */
    private boolean keyboareVisibility = false;
    private MEditText tvNoteTitle;
    private LinedEditText tvNoteContent;
    private NavBar navBar;
   

    private View btnAttach,addMoreContainer,addMoreContainerBackground,attachMenuOverlay;
    private ImageButton btnFavIcon;
    private ScrollView notepadScroll;
    private FloatingActionsMenu floatingActionMenu;
    /**
     * Dirty flag that decides in onBackPressed whether SaveNoteAsynch runs or the screen just
     * finishes. The text watcher, reminder selection and added images set it, and a finished save
     * or a delete clears it.
     */
    private boolean isContentChanged = false;

    /**
     * Stays "-1" for a new note. Every branch between new and stored behaviour tests this value
     * with DBSchema.checkIdNullOrNegative, except toggleFavourite, which compares it with "-1".
     */
    private String itemID = "-1";

    private NotesImageViewPager gvImages;


    /**
     * Every image shown in the thumbnail pager, stored and newly added. The adapter is built on
     * this same list, so removals here must be followed by notifyAdapter.
     */
    private ArrayList<ImagesData> arrNoteImages = null;
    /**
     * Images added while the note has no id yet. Each still carries the id "-1" until saveNoteInDB
     * passes this list to dbController.saveNote.
     */
    private ArrayList<ImagesData> arrNewlyAddedImages = null;


    private AdapterNotePadThumb adapterNotePadImages = null;
    /**
     * Running counter for the order of added images. The first image added in a fresh editor gets
     * order 1, the next 2, and so on.
     */
    private int imageMaxOrder = 0;

    private MTextView tvNotePadReminder;


    /**
     * Set in init from the density-independent bases below and read by showOrHideImageGrid. They
     * are public static, so the last opened editor's values stay visible to other classes.
     */
    public static int THUMB_NAIL_WIDTH=0;
    public static int THUMB_NAIL_HEIGHT=0;
    private static final int THUMB_NAIL_WIDTH_BASE=210;
    private static final int THUMB_NAIL_HEIGHT_BASE=150;

    /**
     * Reminder picked in this session. For a new note it is only kept here, and saveNoteInDB
     * creates the alarm from it after the insert.
     */
    private DateTimeSelectedData selectedData = null;

    /**
     * Holds the long-clicked thumbnail position, because the confirm dialog's callback only
     * receives a button index.
     */
    private int imageToDeletePosition;

    private NotePadDBController dbController;

    private NotePadNavMenus notePadNavMenus;

    /**
     * Null until the theme dialog returns a choice. saveNoteInDB falls back to YELDII when it is
     * still null.
     */
    private  AppTheme.THEME_CONFIG selectedTheme = null;

    private boolean isFavourite = false;
    
    /**
     * Request codes matched in onActivityResult for the camera, the multi-image picker and the
     * gallery.
     */
    private static final int REQ_CAM_INTENT = 1001;
    private static final int REQ_IMAGE_PICKER = 1331;
    private static final int REQ_GALLERY_INTENT = 1000;


    /**
     * Stays null for a new note. Several paths (properties dialog, theme preselection, stored
     * reminder cancelling) act only when it is set.
     */
    private NoteData noteData = null;

    private boolean isNew = false;

    /**
     * REQ_PERMISSION_CAMERA is the code passed to PermissionChecker and matched in
     * onRequestPermissionsResult.
     */
    private static final int RC_PERMISSION_REQUEST_CAMERA = 85;
    private static final int REQ_PERMISSION_CAMERA = 77;

    /**
     * Values stored as view tags in init and read back by the switch in onClick.
     */
    private static final int ID_TV_TITLE = 0;
    private static final int ID_TV_TEXT = 1;
    private static final int ID_FAVOURITE = 3;
    private static final int ID_NOTE_PAD = 4;
    private static final int ID_BTN_ATTACH = 5;
    private static final int ID_BTN_ATTACH_CAMERA = 6;
    private static final int ID_BTN_ATTACH_GALLERY = 7;
    private static final int ID_TV_REMINDER = 2;
    private static final int ID_attach_menu_overlay = 8;
    private static final int ID_BTN_ADD_PHOTO_CAMERA = 2;
    private static final int ID_BTN_ADD_PHOTO_GALLERY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_write);

        // init must run first, because it assigns every view field that the later steps use.
        init();
        initListener();
        itemID = getIntent().getStringExtra(Navigator.EXTRA_ITEM_ID);
        if(itemID==null){
            itemID = "-1";
        }
        // Built for new notes as well, with id "-1", since deleting and saving call it whatever
        // the id is.
        dbController = new NotePadDBController(sqlHelper,itemID);
        // A stored note loads its text, reminder, theme and image list, and the thumbnail adapter
        // is created from that list.
        if(!DBSchema.checkIdNullOrNegative(itemID)){
            displayFromDB();
            bindImagesAdapter();
        }
        else{
            //setting default color if new one
            setThemeColor(AppTheme.THEME_CONFIG.YELDII);
        }

        // Collapses the pager when there are no images, which is always the case for a new note
        // before incoming data is handled.
        showOrHideImageGrid();

        // Attached after displayFromDB, so the setText calls made while loading do not mark the
        // note as changed. Attached before handleIncomingDataIfExists, so shared text does.
        tvNoteContent.addTextChangedListener(textWatcher);

        tvNoteTitle.addTextChangedListener(textWatcher);

        // Runs after loading, so the menus are created knowing whether a stored note is open.
        initMenu();

        // Must follow the watcher and menu setup, because the incoming text and images have to
        // count as unsaved changes.
        handleIncomingDataIfExists();


        setUpKeyboardVisibility();

        setUpEditButton();

    }

    private void setUpKeyboardVisibility(){
        // isNew is computed here, after initMenu, which checks itemID itself.
        isNew = DBSchema.checkIdNullOrNegative(itemID);
        if(isNew){
            HardWareUtils.showKeyboard(tvNoteContent);
        }
        else{
            setFocusable(tvNoteTitle,false);

            setFocusable(tvNoteContent,false);

            // Both fields are made unfocusable while a stored note opens and focusable again 100
            // ms later, so neither field takes focus at start.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    setFocusable(tvNoteTitle,true);

                    setFocusable(tvNoteContent,true);

                }
            },100);
        }
    }
    /**
     * A stored note opens with its body disabled. The edit button enables it, shows the keyboard
     * and hides itself. The title field is left enabled.
     */
    private void setUpEditButton(){
        final View btnEditNote = findViewById(R.id.btnEditNote);
        if(isNew){
            btnEditNote.setVisibility(View.GONE);
        }
        else{
            tvNoteContent.setEnabled(false);
            btnEditNote.setVisibility(View.VISIBLE);
            btnEditNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setVisibility(View.GONE);
                    tvNoteContent.setEnabled(true);
                    HardWareUtils.showKeyboard(tvNoteContent);
                }
            });
            // The toast shows only while the stored flag is still false, so on the first open of
            // an existing note. The next line calls setBoolean, which records that it was shown.
            if(!GlobalStorage.getInstance(mContext).getBoolean("isEditMessageShown",false)){
                showToast(R.string.notepad_click_to_edit_msg);
            }
            GlobalStorage.getInstance(mContext).setBoolean("isEditMessageShown",true);
        }
    }
    /**
     * Fills a new note from share intent extras. A stored note ignores them.
     */
    private void handleIncomingDataIfExists(){
        if(DBSchema.checkIdNullOrNegative(itemID)){
            Intent intent = getIntent();
            if(intent!=null){
                // A multi-item share brings a list of Uris. Each is copied into note storage and
                // all names are added in one call, so three shared images get orders 1, 2 and 3.
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra( Intent.EXTRA_STREAM);
                if(imageUris!=null && imageUris.size()>0){
                    String [] arrImgNames = new String[imageUris.size()];
                    for(int i=0;i<imageUris.size();i++){
                        Uri uri = imageUris.get(i);
                        String imgName = NotePadFileUtils.copyGalleryImage(mContext, uri);
                        arrImgNames[i] = imgName;
                    }
                    addImageInArrayAndDisplay(arrImgNames);
                }
                else{
                    // Falls back to a single EXTRA_STREAM Uri when no list is present.
                    Bundle bundleExtras = intent.getExtras();
                    if(bundleExtras!=null){
                        Uri uri = (Uri) bundleExtras.get(Intent.EXTRA_STREAM);
                        if(uri!=null){
                            String[] imgName = {NotePadFileUtils.copyGalleryImage(mContext, uri)};
                            addImageInArrayAndDisplay(imgName);
                        }

                    }
                }



                // Title and text extras are applied only when present. Because the watcher is
                // already attached, setting them flags the note as changed.
                String title = intent.getStringExtra(Intent.EXTRA_TITLE);

                String text = intent.getStringExtra(Intent.EXTRA_TEXT);

                if(title!=null)
                    tvNoteTitle.setText(title);

                if(text!=null)
                    tvNoteContent.setText(text);



            }
        }
    }
    /**
     * Thumbnail sizes scale with density. At density 2.0 they are 420 by 300 pixels, and at 3.0
     * they are 630 by 450.
     */
    private void init(){
        THUMB_NAIL_WIDTH = (int) ((THUMB_NAIL_WIDTH_BASE * displayConfig.getDisplayDensity()));
        THUMB_NAIL_HEIGHT = (int) ((THUMB_NAIL_HEIGHT_BASE * displayConfig.getDisplayDensity()));
        tvNoteTitle = findViewById(R.id.tvNoteTitle);
        tvNoteContent = findViewById(R.id.tvNoteContent);
        tvNotePadReminder = findViewById(R.id.tvNotePadReminder);
        btnAttach = findViewById(R.id.btnAttach);
        addMoreContainer = findViewById(R.id.addMoreContainer);
        addMoreContainerBackground = findViewById(R.id.addMoreContainerBackground);
        attachMenuOverlay = findViewById(R.id.attachMenuOverlay);
        floatingActionMenu = findViewById(R.id.multiple_actions);

        btnFavIcon = findViewById(R.id.btnFavIcon);
        notepadScroll = findViewById(R.id.notepadScroll);
        // Each view that sends its clicks to onClick gets an Integer tag here, because onClick
        // casts the tag with (int) and switches on it.
        findViewById(R.id.actionAddNewCamera).setTag(ID_BTN_ADD_PHOTO_CAMERA);

        tvNoteTitle.setTag(ID_TV_TITLE);


        tvNoteContent.setTag(ID_TV_TEXT);


        tvNotePadReminder.setTag(ID_TV_REMINDER);


        btnFavIcon.setTag(ID_FAVOURITE);

        notepadScroll.setTag(ID_NOTE_PAD);

        btnAttach.setTag(ID_BTN_ATTACH);

        attachMenuOverlay.setTag(ID_attach_menu_overlay);
        findViewById(R.id.tvTakePhoto).setTag(ID_BTN_ATTACH_CAMERA);

        findViewById(R.id.tvFromGallery).setTag(ID_BTN_ATTACH_GALLERY);


        navBar = findViewById(R.id.navBarMain);

        gvImages = findViewById(R.id.gvImages);

        // Runs on every global layout pass. The attach button is made square, with a side equal to
        // the space between the separator's bottom and the pad's height. A pad 800 pixels high
        // with the separator ending at 720 gives an 80 by 80 button.
        findViewById(R.id.notepadBottomSeperator).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int btnAttachHeight = (findViewById(R.id.rlStickyPad).getHeight() - findViewById(R.id.notepadBottomSeperator).getBottom());
                RelativeLayout.LayoutParams btnAttachParams = (RelativeLayout.LayoutParams) btnAttach.getLayoutParams();
                btnAttachParams.height = btnAttachHeight;
                btnAttachParams.width = btnAttachHeight;
            }
        });
    }


    /**
     * Sends taps on the reminder, favourite, attach, take-photo, gallery and overlay views to this
     * activity's onClick. The floating menu reports to floatActionListener.
     */
    private void initListener(){
        tvNotePadReminder.setOnClickListener(this);

        btnFavIcon.setOnClickListener(this);

        floatingActionMenu.initFloatMenuListener(floatActionListener);

        btnAttach.setOnClickListener(this);

        findViewById(R.id.tvTakePhoto).setOnClickListener(this);

        findViewById(R.id.tvFromGallery).setOnClickListener(this);


        attachMenuOverlay.setOnClickListener(this);


        // The handler is given this activity as listener, and keyboard changes arrive in
        // onVisibilityChanged.
        new KeyBoardVisibilityHandler(this, this);
    }
    private View.OnClickListener notepadDoubleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            tvNoteContent.setEnabled(true);
            tvNoteContent.setOnClickListener(null);
        }
    };
    /**
     * The pad and header take the theme's main colour. The attach container background and the
     * attach button take the same theme with the opacity arguments "35" and "45".
     */
    private void setThemeColor(AppTheme.THEME_CONFIG theme){

        int color = theme.getColorWithOpacity();
        findViewById(R.id.rlStickyPad).setBackgroundColor(color);
        findViewById(R.id.padHeader).setBackgroundColor(color);
        addMoreContainerBackground.setBackgroundColor(theme.getColorWithOpacity("35"));
        btnAttach.setBackgroundColor(theme.getColorWithOpacity("45"));

    }
    /**
     * Flips the flag and updates the icon at once. Only a stored note is written now, and a new
     * note carries the flag into saveNoteInDB.
     */
    private void toggleFavourite(){
        isFavourite = !isFavourite;
        showToastShort(isFavourite?R.string.note_fav_added:R.string.note_fav_removed);
        setFavIcon();
        if(!itemID.equals("-1")){
            dbController.makeAsFavourite(isFavourite,itemID);

        }

    }

    private void setFavIcon(){
        if(isFavourite){
            btnFavIcon.setImageDrawable(getDrawableImg(R.drawable.note_fav_icon_selected));
        }
        else{
            btnFavIcon.setImageDrawable(getDrawableImg(R.drawable.note_fav_icon_normal));
        }
    }
    /**
     * The anonymous subclass turns menu actions into editor operations. The boolean argument is
     * true when a stored note is open.
     */
    private void initMenu(){

        notePadNavMenus = new NotePadNavMenus(ActivityNotePad.this,navBar,!DBSchema.checkIdNullOrNegative(itemID)) {
            @Override
            public void onDateTimeSelected(DateTimeSelectedData selectedData) {

                // A stored note gets its old alarm, built from the stored reminder, cancelled and
                // the new alarm created at once. A new note only keeps the selection for
                // saveNoteInDB.
                isContentChanged = true;
                ActivityNotePad.this.selectedData = selectedData;
                if(!DBSchema.checkIdNullOrNegative(itemID)){
                    if(noteData!=null && noteData.getReminder()!=null){
                        //cancelling the previous already ongoing alarm for this note if any since new one is set
                        NotePadAlarmHelper.cancelAlarm(ActivityNotePad.this.mContext, dbController, DBSchema.convertedDbInsertedToData(noteData.getReminder()), itemID);
                    }

                    NotePadAlarmHelper.createNewAlarm(ActivityNotePad.this.mContext, dbController, selectedData, itemID);
                }
                // The selection is turned into the stored form because setReminderText parses that
                // form back into display text.
                setReminderText(DBSchema.convertDataToDbInsertable(selectedData),false,true);

            }

            @Override
            public void onDeleteNote() {

                // Two cancels can happen here: one for a reminder picked this session and one for
                // the reminder stored with the note.
                if(ActivityNotePad.this.selectedData!=null){
                    if(!DBSchema.checkIdNullOrNegative(itemID)){
                        //note already exists
                        NotePadAlarmHelper.cancelAlarm(ActivityNotePad.this.mContext,dbController,ActivityNotePad.this.selectedData,itemID);
                        ActivityNotePad.this.selectedData = null;

                    }
                }
                if(noteData!=null){
                    if(noteData.getReminder()!=null){
                        //cancelling alarm since note is removed

                        NotePadAlarmHelper.cancelAlarm(ActivityNotePad.this.mContext,dbController,DBSchema.convertedDbInsertedToData(noteData.getReminder()), itemID);
                    }
                }

                // A stored note has its image files deleted by note id. A new note deletes only
                // the files copied this session, collected from arrNewlyAddedImages by path.
                if(!DBSchema.checkIdNullOrNegative(itemID)){
                    NotePadFileUtils.deleteAllNotePadImages(ActivityNotePad.this,itemID);

                }
                else if(arrNewlyAddedImages!=null){
                    //deleting newly added images if the note was deleted without ever being saved
                    String [] arrNewImages = new String[arrNewlyAddedImages.size()];
                    int count=0;
                    for(ImagesData newImgData: arrNewlyAddedImages){
                        arrNewImages[count++] = newImgData.getImgPath();
                    }
                    NotePadFileUtils.deleteAllNotePadImages(ActivityNotePad.this,arrNewImages);
                }
                // Runs for new notes too, where the controller was created with id "-1".
                dbController.deleteNote();
                DisplayUtils.showToast(ActivityNotePad.this.mContext,getString(R.string.note_deleted_msg));
                isContentChanged = false;
                finishActivity();
            }

            @Override
            public void onDoneClicked() {
                // Done reuses the back path, so a changed note is saved and an unchanged one just
                // closes.
                onBackPressed();
            }

            @Override
            public void onPropertiesClicked() {
                showNotesProperties();
            }

            @Override
            public void onConvertToCheckList() {

                String title = tvNoteTitle.getText().toString();
                String text = tvNoteContent.getText().toString();
                // Conversion runs only when both title and text are non-empty. Sharing below needs
                // only one of them.
                if(!title.equals("")&& !text.equals("")){
                    AsyncTaskExecutor.executeConcurrently(new TransFormToCheckAsynch(),title,text);
                }

            }

            @Override
            public void onThemClicked() {
                openThemeDialog();
            }

            @Override
            public void onShareClicked() {
                String title = tvNoteTitle.getText().toString();
                String text = tvNoteContent.getText().toString();
                if(!title.equals("") || !text.equals("")){
                    ShareToSocial.Share(ActivityNotePad.this.mContext,title,text);
                }

            }
        };
        notePadNavMenus.createMenus();
    }



    /**
     * Does nothing for a new note, since noteData is null. The created date stays empty when the
     * stored timestamp is null or negative.
     */
    private void showNotesProperties(){
        if(noteData!=null){
            String createdTimeStamp = noteData.getCreatedDate();
            String createdDate = "";
            if(!DBSchema.checkIdNullOrNegative(createdTimeStamp)){
                DateTimeSelectedData createdData = DBSchema.convertedDbInsertedToData(createdTimeStamp);
                createdDate = createdData.getDisplayableDateTime();
            }

            // The last-updated value is converted without a null or empty check.
            DateTimeSelectedData lastUpdatedData = DBSchema.convertedDbInsertedToData(noteData.getLastUpdated());
            String lastUpdated = lastUpdatedData.getDisplayableDateTime();
            PropertiesDialog propertiesDialog = new PropertiesDialog(mContext,noteData.getTitle(),createdDate,lastUpdated);
            propertiesDialog.show();
        }


    }
    private FloatingActionsMenu.FloatingActionListener floatActionListener = new FloatingActionsMenu.FloatingActionListener() {
        @Override
        public boolean onSubMenuClicked(FloatingActionButton subAction) {


            if(subAction.getId() == R.id.actionAddNewCamera){
                // The camera opens here only when the permission check succeeds at once. Otherwise
                // the permission result handler opens it later.
                if(requestCameraPermission()){
                    Utils.openCameraIntent(ActivityNotePad.this,REQ_CAM_INTENT);
                }

            }
            else if(subAction.getId() == R.id.actionAddNewGallery){
                showImagePicker();

            }
            return false;
        }

        @Override
        public boolean onMainBtnClicked(View v) {
            return true;
        }
    };

    /**
     * Picker selection. It is cleared before each launch and replaced with the returned list in
     * onActivityResult.
     */
    private ArrayList<Image> images = new ArrayList<>();

    /**
     * Launches the multi-select picker in folder mode with up to 10 images and no camera tile. The
     * cleared origin list means nothing is preselected.
     */
    public void showImagePicker() {


        boolean fromGridView=true;
        boolean fromCamera=false;
        images.clear();
        boolean returnAfterCapture=false;
        boolean isSingleMode=false;
        ImagePicker imagePicker=ImagePicker.create(this)
                .returnAfterFirst(returnAfterCapture) // set whether pick or camera action should return immediate result or not
                .folderMode(fromGridView) // set folder mode
                .folderTitle("Folder") // folder selection title
                .imageTitle("Tap to select");

        if(isSingleMode){
            imagePicker.single();
        }
        else{
            imagePicker.multi(); // multi image mode
        }

        imagePicker.limit(10) // max images can be selected
                .showCamera(fromCamera) // show camera or not
                .imageDirectory("Camera") // directory name for captured image
                .origin(images) // original selected images, used in multi mode
                .start(REQ_IMAGE_PICKER); // start image picker activity with request code
    }


    /**
     * Static entry used at boot. It rebuilds every started note alarm on a background thread with
     * the given context.
     */
    public static void createAlarmOnReboot(Context mContext){
        Logging.d("bootreceiver", "bootreceiver_all_in inside note");
        AsyncTaskExecutor.executeConcurrently(new CreateAllAlarmsAgain(),mContext);
    }
    /**
     * Marks the note's alarm completed first, then returns the message strings for that note.
     */
    public static String[] onAlarmCompleted(Context mContext,String itemID){
        NotePadAlarmHelper.onAlarmCompleted(mContext,itemID);
        return NotePadAlarmHelper.getAlarmMessage(mContext, itemID);
    }


    /**
     * The preselected theme comes from noteData, which themeDialogListener keeps updated, so
     * reopening the dialog shows the last choice. A new note preselects YELDII.
     */
    private void openThemeDialog(){

        AppTheme.THEME_CONFIG selectedTheme;

        if(noteData!=null){selectedTheme = AppTheme.THEME_CONFIG.getTheme(noteData.getTheme());}

        else selectedTheme = AppTheme.THEME_CONFIG.YELDII;


        ThemeDialog themeDialog = new ThemeDialog(mContext, themeDialogListener,false,selectedTheme);
        themeDialog.show();
    }

    /**
     * Stores the choice for saveNoteInDB and recolours the screen. A stored note's theme is
     * written at once.
     */
    private ThemeListener themeDialogListener = new ThemeListener() {
        @Override
        public void onThemeSelected(AppTheme.THEME_CONFIG theme) {
            selectedTheme = theme;
            setThemeColor(theme);
            if(!DBSchema.checkIdNullOrNegative(itemID)){
                //update notepad immediately
                dbController.updateTheme(itemID,selectedTheme);
            }
            if(noteData!=null){
                noteData.setTheme(theme.getID());
            }

        }
    };

    private AdapterNotePadThumb.NotesImagesListener imageAdapterListener = new AdapterNotePadThumb.NotesImagesListener() {
        @Override
        public void onImageLongClick(View v, int position) {
            // The position is kept in a field, because deleteImageDialogListener receives only the
            // button index.
            imageToDeletePosition = position;
            String [] arrBtns = new String[]{getString(R.string.cancel),getString(R.string.ok)};
            String message = getString(R.string.note_delete_image);
            CustomDialog customDialog = new CustomDialog(ActivityNotePad.this,"",message,arrBtns,-1,deleteImageDialogListener);
            customDialog.show();

        }

        @Override
        public void onImageClick(int position) {
            // A stored note passes its id, so the preview loads images by note. A new note passes
            // the list of image paths instead. The tapped position is always passed.
            Intent galleryIntent = new Intent(mContext,ActivityNoteImagePreview.class);
            if(!DBSchema.checkIdNullOrNegative(itemID)){
                //note exists
                galleryIntent.putExtra(ActivityNoteImagePreview.EXTRA_ITEM_ID, itemID);
            }
            else if(arrNoteImages!=null && arrNoteImages.size()>0){
                String [] arrImages = new String[arrNoteImages.size()];
                for(int i=0;i<arrNoteImages.size();i++){
                    arrImages[i] = arrNoteImages.get(i).getImgPath();
                }
                galleryIntent.putExtra(ActivityNoteImagePreview.EXTRA_ARRAY_IMAGES_ID,arrImages);

            }

            galleryIntent.putExtra(ActivityNoteImagePreview.EXTRA_SELECTED_ITEM_POS_ID, position);


            startActivity(galleryIntent);
        }
    };
    private AnimListener attachMenuAnimListener = new AnimListener() {
        @Override
        public void onAnimEvent(int eventType, Object data) {
            // ANIM_ON_END is the event these AnimListener subclasses act on. Both uses here set
            // the final visibility or colour on it.
            if(eventType == AnimListener.ANIM_ON_END){
                boolean doShow = (boolean)data;
                if(doShow)
                    btnAttach.setBackgroundColor(mResouce.getColor(R.color.note_pad_menu_list_bg_color));
                else
                    btnAttach.setBackgroundColor(mResouce.getColor(R.color.note_pad_menu_btn_bg_color));
            }
        }
    };
    private CustomDialogListener deleteImageDialogListener = new CustomDialogListener() {
        @Override
        public void onCancelled() {

        }

        @Override
        public boolean onButtonClick(int buttonClickedPos) {
            // Buttons are ordered cancel then ok, so index 1 is ok.
            if (buttonClickedPos == 1) {
                deleteImage(imageToDeletePosition);
            }
            return false;
        }
    };
    /**
     * Removes the image from both in-memory lists first, then deletes a database row only when the
     * image has a real id. Images of a new note still carry "-1" and have no row.
     */
    private void deleteImage(int position){
        ImagesData imgData = arrNoteImages.remove(position);
        if(arrNewlyAddedImages!=null){
            arrNewlyAddedImages.remove(imgData);
        }
        if(!DBSchema.checkIdNullOrNegative(imgData.getId())){

            dbController.deleteImage(imgData.getId());
        }
        // The file is deleted in both the stored and the new case.
        NotePadFileUtils.deleteNotePadImage(mContext,imgData.getImgPath());
        DisplayUtils.showToast(mContext,getString(R.string.note_img_delete_success));
        // Updates grid visibility before notifying. The adapter exists here, because a long-click
        // on a thumbnail is the only way to reach this method.
        showOrHideImageGrid();
        notifyAdapter();


    }
    private void showOrHideImageGrid(){
        boolean doShow = arrNoteImages!=null && arrNoteImages.size()>0;

        // With no images, the pager shrinks to a 1-pixel height and turns invisible instead of
        // being removed from the layout.
        gvImages.getLayoutParams().height = doShow?THUMB_NAIL_HEIGHT:1;
        gvImages.setVisibility(doShow?View.VISIBLE: View.INVISIBLE);

    }

    private void notifyAdapter(){
        adapterNotePadImages.notifyDataSetChanged(arrNoteImages);
        gvImages.invalidate();
    }
    /**
     * Each picked image is copied into note storage, and the copied names are added in one batch
     * so the adapter is bound once.
     */
    private void processMultipleImagesSelected(){
        if(!images.isEmpty()){
            String [] arrImageCopiedNames = new String[images.size()];

            for(int i=0;i<images.size();i++){
                Image image = images.get(i);
                String imgPath = image.getPath();
                String imgName =  NotePadFileUtils.copyGalleryImage(mContext, imgPath);
                arrImageCopiedNames[i] = imgName;
            }

            addImageInArrayAndDisplay(arrImageCopiedNames);


        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        String imgName  = null;
        // Results that are not RESULT_OK add nothing, but the pause bookkeeping below still runs.
        if(resultCode== Activity.RESULT_OK){
            if(requestCode == REQ_CAM_INTENT){

                // The camera result carries its picture as a Bitmap in the "data" extra. It is
                // written to a file, and that file name is used.
                Bitmap pictureObject= (Bitmap) data.getExtras().get("data");

                imgName = NotePadFileUtils.writeNotepadBitmap(mContext, pictureObject);
            }
            else if(requestCode == REQ_GALLERY_INTENT){
                //picture from gallery
                String imgPath = FileUtils.getGalleryIntentResultPath(mContext,data);

                // A gallery result whose path cannot be resolved adds no image.
                if(imgPath!=null){
                    imgName  = NotePadFileUtils.copyGalleryImage(mContext, imgPath);
                }
            }
            else if(requestCode == REQ_IMAGE_PICKER){
                if(data!=null){
                    images = (ArrayList<Image>) ImagePicker.getImages(data);
                    processMultipleImagesSelected();
                }

            }
            else if(requestCode == RC_PERMISSION_REQUEST_CAMERA){
                openCameraIntent();
            }

            // Only the camera and gallery branches set imgName. The picker branch adds its images
            // itself.
            if(imgName!=null){
                addImageInArrayAndDisplay(new String[]{imgName});
            }
        }
        // Runs for every result code before super.onActivityResult.
        SetIsPauseByUs(true);
        prevPauseTime = System.currentTimeMillis();
        super.onActivityResult(requestCode,resultCode,data);
    }
    /**
     * For a stored note, each image is inserted immediately and takes the returned id. For a new
     * note, it is queued in arrNewlyAddedImages with id "-1". Both cases also go to arrNoteImages.
     */
    private void addImageInArrayAndDisplay(String[] arrImgName){
        for(String imgName:arrImgName){
            ImagesData imgData = new ImagesData(++imageMaxOrder, imgName,"-1");
            isContentChanged = true;
            // Every added image marks the note changed, so back triggers a save even when no text
            // was edited.
            if(!DBSchema.checkIdNullOrNegative(itemID)){
                String insertedID = dbController.insertImage(imgData);
                imgData.setID(insertedID);
            }
            else{
                if(arrNewlyAddedImages==null){
                    arrNewlyAddedImages = new ArrayList<>();
                }
                arrNewlyAddedImages.add(imgData);
            }
            if(arrNoteImages==null){
                arrNoteImages = new ArrayList<>();
            }
            arrNoteImages.add(imgData);
        }

        // The first non-empty list creates the adapter, and later calls only refresh it.
        bindImagesAdapter();


        showOrHideImageGrid();

    }

    /**
     * Stores the bitmap in MediaStore under the title "Title" and parses the returned location
     * string into a Uri.
     */
    public Uri getImageUri(Bitmap inImage) {
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }




    private void displayFromDB(){
        // Null means no row was found for this id. The toast and finish below then end the screen.
        noteData = dbController.getNoteContent();
        if( noteData!=null){

            isFavourite = noteData.isFavourite();
            tvNoteTitle.setText(noteData.getTitle());

            tvNoteContent.setText(noteData.getText());

            // The last argument is false, so the reminder appears without animation while loading.
            setReminderText(noteData.getReminder(),noteData.isReminderCompleted(),false);
            setLastUpdatedText(noteData.getLastUpdated());


            setFavIcon();
        }
        else{
            if(!DBSchema.checkIdNullOrNegative(itemID)){
                DisplayUtils.showToast(mContext, getString(R.string.note_not_exists));
                finishActivity();
                return;
            }
            setReminderText(null,false,false);
        }
        // The stored theme is applied, and the image list is loaded by note id, which
        // bindImagesAdapter in onCreate uses next.
        if(noteData!=null){

            setThemeColor(AppTheme.THEME_CONFIG.getTheme(noteData.getTheme()));
        }


        /*getting saved_images for this note*/
        arrNoteImages = NotePadDBController.getStoredImages(this,itemID);

    }
    private void setLastUpdatedText(String lastUpdated){

        if(lastUpdated!=null && !lastUpdated.equals("")){
            DateTimeSelectedData selectedDate = DBSchema.convertedDbInsertedToData(lastUpdated);
            if(selectedDate!=null){
                selectedDate.getDisplayableDateTime();

            }

        }
    }
    /**
     * Scales only horizontally, from 0 to full width or back, pivoting at the centre of the view's
     * top edge, over 200 ms. Visibility is set only when the animation ends.
     */
    private void animateReminderView(final boolean doShow){
        ScaleAnimation scale = new ScaleAnimation(doShow?0.0f:1.0f,doShow?1.0f:0.0f,1,1, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.0f);
        scale.setDuration(200);

        scale.setAnimationListener(new AnimListener(){
            @Override
            public void onAnimEvent(int eventType,Object data) {
                if(eventType == AnimListener.ANIM_ON_END){
                    if(doShow)
                        tvNotePadReminder.setVisibility(View.VISIBLE);
                    else
                        tvNotePadReminder.setVisibility(View.INVISIBLE);
                }
            }
        });

        tvNotePadReminder.startAnimation(scale);
    }
    /**
     * Takes the stored reminder form, or null to hide the view. withAnim is true only for changes
     * made while the screen is open.
     */
    private void setReminderText(String reminderText, boolean isCompleted,boolean withAnim){
        if(reminderText== null){
            if(withAnim){
                animateReminderView(false);
            }
            else
                tvNotePadReminder.setVisibility(View.INVISIBLE);
        }
        else{
            tvNotePadReminder.setVisibility(View.VISIBLE);
            // When parsing fails, the raw stored string is shown unchanged.
            DateTimeSelectedData currData = DBSchema.convertedDbInsertedToData(reminderText);
            if(currData!=null){
                reminderText = currData.getDisplayableDateTime();
            }
            if(withAnim){
                animateReminderView(true);
            }
            //placing a space for the close button
            reminderText += " ";

            // The trailing space added above becomes the close icon through the image span at
            // index length - 1. A 10-character date becomes 11 characters, with the icon at index
            // 10. At density 3.0 the padding is 30 pixels, and the icon gap is 15.
            int extraPadding = (int) (10 * displayConfig.getDisplayDensity());

            tvNotePadReminder.setImageSpan(reminderText, reminderText.length() - 1, R.drawable.close_notepad_reminder
                    , extraPadding, new MTextView.IMTextViewListener() {
                        @Override
                        public void onClickImageSpan() {
                            // A stored note cancels its alarm, using this session's selection if
                            // there is one and otherwise the stored reminder. A new note has no
                            // alarm yet, so clearing selectedData is enough to stop saveNoteInDB
                            // from creating one.
                            if(!DBSchema.checkIdNullOrNegative(itemID) && noteData!=null){
                                if(selectedData!=null){
                                    NotePadAlarmHelper.cancelAlarm(mContext,dbController,selectedData,itemID);
                                }
                                else{
                                    NotePadAlarmHelper.cancelAlarm(mContext,dbController,DBSchema.convertedDbInsertedToData(noteData.getReminder()),itemID);
                                }
                            }
                            else{
                                selectedData = null;  //clearing selected data to avoid unnecesary alarm saving

                            }

                            setReminderText(null,false,true);
                        }
                    });
            // A completed reminder is struck through and gets the completed alarm icon. A pending
            // one is underlined.
            if(isCompleted){
                tvNotePadReminder.strikeThru(isCompleted);
            }
            else {
                tvNotePadReminder.underLine();
            }

            Drawable leftIcon = getDrawableImg(isCompleted? R.drawable.alarm_in_display_completed: R.drawable.alarm_in_display_not_completed);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic
            // size is applied first.
            leftIcon.setBounds(0,0,leftIcon.getIntrinsicWidth(),leftIcon.getIntrinsicHeight());
            tvNotePadReminder.setCompoundDrawablePadding(extraPadding/2);
            tvNotePadReminder.setCompoundDrawables(leftIcon,null,null,null);
        }
    }



    private void bindImagesAdapter(){

        if(arrNoteImages!=null && arrNoteImages.size()>0){
            if(adapterNotePadImages == null){
                adapterNotePadImages = new AdapterNotePadThumb(mContext,-1,arrNoteImages,imageAdapterListener,gvImages);
                gvImages.setAdapter(adapterNotePadImages);
            }
            else{
                notifyAdapter();
            }
        }

    }
    @Override
    public void onClick(View view) {

        // Every view registered with this listener was tagged in init, so the cast finds an
        // Integer.
        int id = (int) view.getTag();

        switch (id){
            // Title and text taps are matched but do nothing here.
            case ID_TV_TITLE:

                break;
            case ID_TV_TEXT:

                break;

            case ID_TV_REMINDER:
                notePadNavMenus.onAlarmMenuClick();
                break;
            case ID_FAVOURITE:
                toggleFavourite();
                break;
            case ID_NOTE_PAD:
                HardWareUtils.showKeyboard(tvNoteContent);

                break;
            case ID_BTN_ATTACH:
                showAttachMenu();
                break;

            case ID_BTN_ATTACH_CAMERA:

                // Whether or not the camera opens now, the menu closes without animation.
                if(requestCameraPermission()){
                    openCameraIntent();
                }
                hideAttachMenu(false);
                break;
            case ID_BTN_ATTACH_GALLERY:
                showImagePicker();
                hideAttachMenu(false);
                break;
            // Tapping the dimmed overlay closes the menu with its exit animation.
            case ID_attach_menu_overlay:
                hideAttachMenu(true);
                break;

        }
    }

    private void openCameraIntent(){
        Utils.openCameraIntent(ActivityNotePad.this, REQ_CAM_INTENT);

    }
    /**
     * Returns true only when the camera permission is already held. The request code is
     * REQ_PERMISSION_CAMERA.
     */
    private boolean requestCameraPermission(){
        return PermissionChecker.checkPermission(this, Manifest.permission.CAMERA, REQ_PERMISSION_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQ_PERMISSION_CAMERA:
                // Opens the camera only when the permission was granted.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    openCameraIntent();
                }
                break;
        }
    }
    /**
     * Works as a toggle: a visible menu is hidden with animation, otherwise the overlay and menu
     * are shown and animated in.
     */
    private void showAttachMenu(){

        if(addMoreContainer.isShown()){
            hideAttachMenu(true);
        }
        else{

            findViewById(R.id.attachMenuOverlay).setVisibility(View.VISIBLE);
            addMoreContainer.setVisibility(View.VISIBLE);
            AnimationSet animationSet = getAttachMenuAnimation(true);
            addMoreContainer.startAnimation(animationSet);
        }
    }
    /**
     * Returns whether the menu was visible before the call, which lets onBackPressed use the first
     * back press only to close the menu.
     */
    private boolean hideAttachMenu(boolean withAnimatio){

        boolean isShown = addMoreContainer.isShown();
        addMoreContainer.setVisibility(View.GONE);
        findViewById(R.id.attachMenuOverlay).setVisibility(View.GONE);

        if(withAnimatio){
            AnimationSet animationSet = getAttachMenuAnimation(false);
            addMoreContainer.startAnimation(animationSet);
        }

        return isShown;
    }

    /**
     * Shared animation for both directions. The menu slides between 0.8 of the parent's height and
     * its place over 500 ms, fades over 300 ms, and both parts share an accelerating interpolator.
     */
    private AnimationSet getAttachMenuAnimation(final boolean doShow){
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = AnimationUtils.getTranslateAnim(0,0
                ,doShow?0.8f:0,doShow?0:0.8f,500,Animation.RELATIVE_TO_PARENT);

        animationSet.addAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = AnimationUtils.getAlphaAnimation(doShow?0.0f:1.0f
                ,doShow?1.0f:0.0f,300);

        animationSet.addAnimation(alphaAnimation);

        animationSet.setInterpolator(Interpolators.getInterpolator(Interpolators.TYPE_ACCELERATE_INTERPOLATOR));

        animationSet.setAnimationListener(new AnimListener(doShow){
            @Override
            public void onAnimEvent(int eventType,Object data) {
                if(eventType == AnimListener.ANIM_ON_END){
                    boolean doShow = (boolean)data;
                }
            }
        });

        return animationSet;

    }
    /**
     * Only the first change is needed, since the flag stays set until a save or delete. The
     * watcher therefore detaches itself from both fields after flagging the edit.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            isContentChanged = true;
            tvNoteContent.removeTextChangedListener(textWatcher);
            tvNoteTitle.removeTextChangedListener(textWatcher);
        }
    };

    @Override
    public void onBackPressed() {
        // Order of back handling: close an open attach menu first, then save changed content, else
        // finish at once. Saving finishes the screen in onPostExecute.
        if(!hideAttachMenu(true)){
            if(isContentChanged){

                saveNote();

            }
            else{
                finishActivity();
            }
        }

    }
    private void finishActivity(){
        finish();
    }
    private void saveNote(){
        AsyncTaskExecutor.executeConcurrently(new SaveNoteAsynch()) ;

    }
    /**
     * Called from doInBackground. Missing theme defaults to YELDII, and queued new images are
     * passed along so the controller can store them with the note.
     */
    private void saveNoteInDB(){
        String title = tvNoteTitle.getText().toString();
        String text = tvNoteContent.getText().toString();
        if(selectedTheme==null){
            selectedTheme = AppTheme.THEME_CONFIG.YELDII;
        }
        String insertedID = dbController.saveNote(title, text,isFavourite,selectedTheme,arrNewlyAddedImages);

        // The id check uses the value from before this save, so only a note that was new gets its
        // alarm here. A stored note's alarm was already created when the reminder was picked.
        if(DBSchema.checkIdNullOrNegative(itemID)){
            //new item case, so making an alarm
            if(selectedData!=null){
                NotePadAlarmHelper.createNewAlarm(mContext, dbController, selectedData, insertedID);
            }
        }
        isContentChanged = false;
    }

    /**
     * Shows progress, saves on a worker thread, then on the main thread shows the saved message
     * and finishes the screen.
     */
    private class SaveNoteAsynch extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("",false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveNoteInDB();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgress();
            showToast(getStringVal(R.string.note_saved_msg));
            finishActivity();

        }
    }

    /**
     * Static, so it keeps no reference to an activity. It needs only the Context passed to
     * execute.
     */
    private static class CreateAllAlarmsAgain extends AsyncTask<Context, Void,Void>{

        @Override
        protected Void doInBackground(Context... con) {

            NotePadAlarmHelper.createAllStartedAlarmsAgain(con[0]);
            return null;
        }
    }
    /**
     * Runs the conversion with the title and body passed in as the two string arguments.
     */
    private class TransFormToCheckAsynch extends AsyncTask<String, Void,Boolean>{

        @Override
        protected Boolean doInBackground(String... arrInp) {

            String groupID = Transformer.fromNoteToChecklist(ActivityNotePad.this,arrInp[0],arrInp[1]);
            // True when the transformer returned a group id that is neither null nor negative.
            return !DBSchema.checkIdNullOrNegative(groupID);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            DisplayUtils.showToast(mContext,R.string.note_converted_to_checklist);
        }
    }
    /**
     * Both flags are set together, because touch-mode focus is controlled separately from plain
     * focus.
     */
    private void setFocusable(EditText et,boolean focusable){
        et.setFocusable(focusable);
        et.setFocusableInTouchMode(focusable);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        HardWareUtils.hideKeyBoard(tvNoteContent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Only records the reported state in keyboareVisibility.
        Logging.d(TAG, "inside keyboard hide visible = " + visible);
        this.keyboareVisibility = visible;
        if(!keyboareVisibility){
        }

    }
}
