/*
 * Runs the home screen. It lays out three home items, a long-press shortcut view over them and a
 * search field whose results show in a staggered grid. onCreate finds views and binds listeners
 * through initialize and initMenus, then calls init(). Long-press state is held in
 * isShowingLongPressView, prevPressedHomeItem and the isLongPressAnimating flag; while that flag
 * is set, new long presses, container clicks and back are ignored. Search state is held in
 * isSearchFieldsVisible, which showSearchView sets and the search button, back and onResume read.
 * Back closes search first, then the long-press view, and only then closes the database and
 * leaves.
 */
package com.cyterix.allinone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.etsy.android.grid.StaggeredGridView;
import com.cyterix.allinone.adapter.SearchResultData;
import com.cyterix.allinone.adapter.SearchResultsAdapter;
import com.cyterix.allinone.base.core.Navigator;
import com.cyterix.allinone.base.core.ShortcutHandler;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.login.LoginHandler;
import com.cyterix.allinone.base.main.IntentNames;
import com.cyterix.allinone.base.utils.AnimListener;
import com.cyterix.allinone.base.utils.HardWareUtils;
import com.cyterix.allinone.base.utils.Interpolators;
import com.cyterix.allinone.base.utils.Logging;
import com.cyterix.allinone.cl.ActivityCLMain;
import com.cyterix.allinone.notes.ActivityNotes;
import com.cyterix.allinone.pl.ActivityPLMain;
import com.cyterix.allinone.views.HomeItemView;
import com.cyterix.allinone.views.MaskView;
import com.cyterix.allinonemain.R;

import java.util.ArrayList;

public class MainActivity_Old extends HomeDragBaseActivity {

    private static final String TAG = "MainActivity";
    private View overlay;
    private MaskView maskView;
    private View longPressContainer;
    private ImageView lineView;
    private MTextView shortCutView;
    private Drawable drShortcutIcon;
    private Drawable drLineLeft;
    private Drawable drLineRight;
    /**
     * The mask fade is never shorter than the overlay fade (300 ms) or the shortcut slide (400
     * ms), so its end event is used as the end of the whole long-press animation.
     */
    private static final int LONG_PRESS_SHORT_CUT_ANIM_DUR = 400;
    private static final int LONG_PRESS_MASK_ANIM_DUR = 400;
    private static final int LONG_PRESS_OVERLAY_ANIM_DUR = 300;
    private static final int ANIM_DUR = 300;
    private HomeItemView iconNotes, iconPasswordLock, iconCheckList;
    /**
     * This list is handed to the search adapter, and grid clicks read results from it by position,
     * so its order must match what the grid shows.
     */
    private ArrayList<SearchResultData> arrResults = new ArrayList<SearchResultData>();
    private SearchResultsAdapter searchAdapter = null;
    private EditText tvSearchField;
    private boolean isSearchFieldsVisible = false;
    private MTextView tvHomeTitleView;
    private ImageButton homeSearchBtn;
    private StaggeredGridView lvHomeSearchResults;
    private View searchResultContent;

    /**
     * Home long press container click listener Will hide the container if any touch occurs over
     * container.
     */
    private View.OnClickListener onLongPressContainerClick = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            if (!isLongPressAnimating()) {
                // Only when view is shown
                if (isShowingLongPressView && prevPressedHomeItem != null) {
                    // The type argument is only read when showing, so -1 is passed for every hide.
                    showLongPressView(false, prevPressedHomeItem, -1);
                }
            }
        }
    };

    /**
     * Shortcut menu click listener. Note: Will not process multi touch
     */
    private View.OnClickListener onShortcutClick = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            if (prevPressedHomeItem == null || isShowingLongPressView == false) {
                // Invalid state
                return;
            }
            // Any pressed item that is neither notes nor checklist gets the password locker class
            // and label.
            boolean isNotes = prevPressedHomeItem == iconNotes, isCL = prevPressedHomeItem == iconCheckList;
            ShortcutHandler.addShortcut(MainActivity_Old.this,
                    isNotes ? ActivityNotes.class : (isCL ? ActivityCLMain.class : ActivityPLMain.class),
                    prevPressedHomeItem.getShortcutDrawableID(),
                    getString(isNotes ? R.string.home_icon_notes_label : (isCL ? R.string.home_icon_cl_label : R.string.home_icon_pl_label)));
            // After adding the shortcut, the long-press view is closed the same way a tap on the
            // container closes it.
            showLongPressView(false, prevPressedHomeItem, -1);
        }
    };

    /**
     * Home item long press listener. Shows the long-press view over the pressed item unless it is
     * already showing or animating; returning true keeps the press from also opening the item.
     */
    private View.OnLongClickListener onHomeItemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick (View v) {
            if (!isLongPressAnimating() && !isShowingLongPressView) {
                // The type only picks which line drawable is shown; any view other than notes or
                // checklist counts as the password locker.
                int type = v == iconNotes ? HomeItemView.TYPE_NOTES : (v == iconCheckList ? HomeItemView.TYPE_CL : HomeItemView.TYPE_PL);
                showLongPressView(true, (HomeItemView )v, type);
            }
            // Returns true even when the press is ignored during an animation, so the press is
            // always consumed.
            return true;
        }
    };

    /**
     * Search Text field watcher listener. when somwthing is changed will call adapter search
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged (CharSequence s, int start, int before, int count) {
            // Reads the field's whole text rather than the changed span. It also fires when the
            // field is cleared after closing search, so the adapter then searches for an empty
            // string.
            searchAdapter.search(tvSearchField.getText().toString());
        }

        @Override
        public void beforeTextChanged (CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged (Editable s) {}
    };

    /**
     * Search results click listener. Will open selected component
     */
    private AdapterView.OnItemClickListener onSearchResultsClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
            // The clicked position indexes straight into arrResults.
            SearchResultData data = arrResults.get(position);
            openComponenet(data);
        }

    };

    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logging.d(TAG, "on main create displayDensity:" + displayConfig.getDisplayDensity());
        setContentView(R.layout.activity_main_old);
        // The order of these calls matters: the text watcher attached in initialize calls
        // searchAdapter, which is only created in initMenus, so the field's text must not change
        // before initMenus runs.
        initialize();
        initMenus();
        init();
    }

    /**
     * Find all views and initialize basic resource
     */
    private void initialize () {
        overlay = findViewById(R.id.overlay);
        maskView = (MaskView )findViewById(R.id.maskView);
        longPressContainer = findViewById(R.id.longPressContainer);
        lineView = (ImageView )findViewById(R.id.ivLongPressLine);
        shortCutView = (MTextView )findViewById(R.id.ivLongPressIcon);
        iconNotes = (HomeItemView )findViewById(R.id.homeIconNotes);
        iconPasswordLock = (HomeItemView )findViewById(R.id.homeIconPL);
        iconCheckList = (HomeItemView )findViewById(R.id.homeIconCL);
        tvSearchField = (EditText )findViewById(R.id.tvHomeSearch);
        tvHomeTitleView = (MTextView )findViewById(R.id.tvHomeTitleView);
        searchResultContent = findViewById(R.id.searchResultContent);

        tvSearchField.addTextChangedListener(textWatcher);

        // These drawables are loaded once here and reused on every long press rather than fetched
        // each time.
        drShortcutIcon = getDrawableImg(R.drawable.home_icon_long_short_cut);
        drLineRight = getDrawableImg(R.drawable.home_icon_long_fty_five_negative);
        drLineLeft = getDrawableImg(R.drawable.home_icon_long_one_thty_five_negative);
        longPressContainer.setOnClickListener(onLongPressContainerClick);
        shortCutView.setOnClickListener(onShortcutClick);

        // A click opens the item's module; a long press shows the shortcut view over it.
        iconNotes.setUp(IntentNames.NOTES, R.drawable.ic_launcher_note);
        iconCheckList.setUp(IntentNames.CHECKLIST, R.drawable.ic_launcher_checklist);
        iconPasswordLock.setUp(IntentNames.PASSWORD_LOCKER, R.drawable.ic_launcher_pl);
        iconNotes.setOnLongClickListener(onHomeItemLongClick);
        iconCheckList.setOnLongClickListener(onHomeItemLongClick);
        iconPasswordLock.setOnLongClickListener(onHomeItemLongClick);
    }

    /**
     * Find menu views and bind listeners. Will initialize search adapter
     */
    @SuppressLint("NewApi")
    private void initMenus () {
        homeSearchBtn = (ImageButton )findViewById(R.id.homeSearchBtn);
        lvHomeSearchResults = (StaggeredGridView )findViewById(R.id.lvHomeSearchResults);

        homeSearchBtn.setOnClickListener(onSearchClicked);
        searchAdapter = new SearchResultsAdapter(mContext, -1, arrResults);
        lvHomeSearchResults.setAdapter(searchAdapter);
        lvHomeSearchResults.setOnItemClickListener(onSearchResultsClick);
    }

    /**
     * Search View visiblity Animation and update views
     * 
     * @param doShowSearchView show search view?
     * @param withAnim with animation
     */
    private void showSearchView (boolean doShowSearchView, boolean withAnim) {

        isSearchFieldsVisible = doShowSearchView;
        // An animated close keeps the views shown until its end event hides them, so the fade is drawn
        int searchFieldVisibility = doShowSearchView || withAnim ? View.VISIBLE : View.GONE;
        tvSearchField.setVisibility(searchFieldVisibility);
        searchResultContent.setVisibility(searchFieldVisibility);

        if (doShowSearchView) {
            // open search layout
            tvHomeTitleView.setVisibility(View.GONE);
            homeSearchBtn.setImageDrawable(getDrawableImg(R.drawable.home_nav_search_close));
        } else {
            // close search
            tvHomeTitleView.setVisibility(View.VISIBLE);
            homeSearchBtn.setImageDrawable(getDrawableImg(R.drawable.home_nav_search_icon));
            // An animated close hides the keyboard inside animateSearchVisiblity instead, so this
            // branch covers only the instant close.
            if (withAnim == false) {
                HardWareUtils.hideKeyBoard(tvSearchField);
            }
        }
        if (withAnim) {
            animateSearchVisiblity(doShowSearchView);
        }
    }

    /**
     * Animate search view
     * 
     * @param doShowSearchView shoq search view
     */
    private void animateSearchVisiblity (final boolean doShowSearchView) {
        float fromAlpha = doShowSearchView ? 0.0f : 1.0f;
        float toAlpha = doShowSearchView ? 1.0f : 0.0f;
        // The scale bounds also serve as the search field's alpha bounds below.
        float fromScale = doShowSearchView ? 0.0f : 1.0f;
        float toScale = doShowSearchView ? 1.0f : 0.0f;
        AlphaAnimation alphaLabel = new AlphaAnimation(fromAlpha, toAlpha);
        alphaLabel.setDuration(ANIM_DUR);

        searchResultContent.startAnimation(alphaLabel);

        AlphaAnimation alphaEdit = new AlphaAnimation(fromScale, toScale);
        // The width stays at full scale while the height grows from 0 to 1 (or shrinks back)
        // around a pivot at the parent's vertical middle, so the field opens from a centre line.
        ScaleAnimation scaleEditText = new ScaleAnimation(
                                                            1,
                                                            1,
                                                            fromScale,
                                                            toScale,
                                                            Animation.RELATIVE_TO_PARENT,
                                                            1,
                                                            Animation.RELATIVE_TO_PARENT,
                                                            .5f);
        // Passing true makes both child animations share the set's decelerate interpolator, and
        // the set's duration applies to both.
        AnimationSet setEditText = new AnimationSet(true);
        setEditText.addAnimation(scaleEditText);
        setEditText.addAnimation(alphaEdit);
        setEditText.setDuration(ANIM_DUR);
        setEditText.setInterpolator(Interpolators.getInterpolator(Interpolators.TYPE_DECELERATE_INTERPOLATOR));

        tvSearchField.startAnimation(setEditText);
        if (doShowSearchView) {
            HardWareUtils.showKeyboard(tvSearchField);
        } else {
            HardWareUtils.hideKeyBoard(tvSearchField);

        }

        // The show or hide flag is passed into the listener as its extra and read back at the end.
        // Only a close does any work there, hiding the views the close had kept visible for the
        // fade.
        setEditText.setAnimationListener(new AnimListener(doShowSearchView) {
            public void onAnimEvent (int eventType, Object extra) {
                if (eventType == AnimListener.ANIM_ON_END) {
                    boolean isShowingSearchView = (Boolean )extra;
                    if (isShowingSearchView == false) {
                        tvSearchField.setVisibility(View.GONE);
                        searchResultContent.setVisibility(View.GONE);
                        // The text is cleared 200 ms after the views are gone. Doing so fires the
                        // text watcher, which resets the adapter's search to an empty query.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run () {
                                tvSearchField.setText("");
                            }
                        }, 200);
                    }
                }
            }

        });

    }

    /**
     * Search on click listener When ever search is clicked animate searchview and update searchBtn
     */
    private View.OnClickListener onSearchClicked = new View.OnClickListener() {

        @Override
        public void onClick (View v) {
            // Each click flips the search state with animation, so the button both opens and
            // closes it.
            showSearchView(!isSearchFieldsVisible, true);
        }
    };

    /**
     * Open specified component
     * 
     * @param searchData SearchData item
     */
    private void openComponenet (SearchResultData searchData) {
        // Only checklist and notes results open anything; any other item type is ignored.
        int componentType = searchData.getItemType();
        if (componentType == SearchResultData.TYPE_CHECKLIST) {
            Navigator.OpenCheckList(mContext, searchData.getGroupID(), searchData.getItemID(), null);
        } else if (componentType == SearchResultData.TYPE_NOTES) {
            Navigator.OpenNotes(mContext, searchData.getGroupID(), searchData.getItemID());
        }
    }

    /**
     * On activity result. Enables the app password when the login request returned OK
     */
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a login request that returned OK turns the app password on. The settings adapter,
        // when present, is refreshed so it shows the new state.
        if (LoginHandler.isReqCodeFromLogin(requestCode) && resultCode == RESULT_OK) {
            LoginHandler.setAppPasswordEnabled(mContext, true);
            if (adapterSettings != null) {
                adapterSettings.notifyDataSetChanged();
            }
        }
    }

    protected void onResume () {
        super.onResume();
        // If search was closed, the views are reset without animation and the keyboard is hidden.
        // An open search is left as it was.
        if (isSearchFieldsVisible == false) {
            showSearchView(isSearchFieldsVisible, false);
        }
    }

    public void onBackPressed () {
        // Back closes search before anything else, even while a long-press animation is running.
        if (isSearchFieldsVisible) {
            showSearchView(false, true);
        } else if (isLongPressAnimating() == false) {
            if (isShowingLongPressView && prevPressedHomeItem != null)
            {
                showLongPressView(false, prevPressedHomeItem, -1);
            }
            else {
                // The database is closed only when back is about to leave the activity.
                SqlHelper.closeDB();
                super.onBackPressed();
            }
        }
    }

    /**
     * On configuration change. Hides the long press view if it is showing
     */
    public void onConfigurationChanged (final Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (isShowingLongPressView && prevPressedHomeItem != null) {
            // The hide path never reads the item argument, so null is passed. prevPressedHomeItem
            // is still cleared when the mask fade ends.
            showLongPressView(false, null, -1);
        }
    }

    @Override
    public HomeItemView getIconNotes () {
        return iconNotes;
    }

    @Override
    public HomeItemView getIconCL () {
        return iconCheckList;
    }

    @Override
    public HomeItemView getIconPL () {
        return iconPasswordLock;
    }

    private boolean isLongPressAnimating = false;
    private boolean isShowingLongPressView = false;
    private HomeItemView prevPressedHomeItem = null;

    /**
     * Both accessors synchronize on the activity, and the listeners above read the flag only
     * through them.
     */
    private synchronized void setIsLongPressAnimating (boolean isAnimating) {
        isLongPressAnimating = isAnimating;
    }

    private synchronized boolean isLongPressAnimating () {
        return isLongPressAnimating;
    }

    private void animateIconView (final View view,
            final boolean doShow,
            final float startAlpha,
            final float endAlpha,
            final float fromXDelta,
            final float toXDelta,
            final float fromYDelta,
            final float toYDelta) {
        // The view is made visible first so the show animation can be drawn. On hide, it is made
        // invisible again once the listener reports.
        view.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(fromXDelta,
                                                              toXDelta,
                                                              fromYDelta,
                                                              toYDelta);
        translate.setDuration(LONG_PRESS_SHORT_CUT_ANIM_DUR);
        // Shows overshoot past the end point and hides pull back before moving, both through the
        // set's shared interpolator.
        set.setInterpolator(Interpolators.getInterpolator(doShow
                ? Interpolators.TYPE_OVERSHOOT_INTERPOLATOR
                : Interpolators.TYPE_ANTICIPATE_INTERPOLATOR));
        // Keeps the view at its end offset after the slide rather than snapping back to its layout
        // position.
        translate.setFillAfter(true);
        AlphaAnimation alpha = new AlphaAnimation(startAlpha, endAlpha);
        alpha.setDuration(LONG_PRESS_SHORT_CUT_ANIM_DUR);
        set.addAnimation(translate);
        set.addAnimation(alpha);
        view.startAnimation(set);
        set.setAnimationListener(new AnimListener() {

            @Override
            public void onAnimEvent (int eventType, Object extra) {
                // When hiding, the view is made invisible on any event the listener reports,
                // without checking the event type.
                if (doShow == false) {
                    view.setVisibility(View.INVISIBLE);
                }

            }

        });
    }

    /**
     * Shows or hides the long-press view: the overlay dims the home, the mask repeats the pressed
     * item's shortcut icon over it and the shortcut button comes out along the line. Clicks and back
     * are ignored until the mask animation ends.
     */
    private void showLongPressView (final boolean doShow, HomeItemView homeItemView, int type) {
        // The flag goes up before any view changes, so taps and back that arrive during the
        // animation are ignored until the mask fade clears it.
        setIsLongPressAnimating(true);
        isShowingLongPressView = doShow;
        if (doShow) {
            prevPressedHomeItem = homeItemView;
            FrameLayout.LayoutParams maskParams = (FrameLayout.LayoutParams )maskView.getLayoutParams();
            // The mask is a square as wide as the checklist icon drawable and is centred on the
            // pressed item. For example, with the item at left 100, width 200 and a mask of 120,
            // leftMargin is 100 + (200 - 120) / 2 = 140.
            maskParams.width = maskParams.height = getDrawableImg(R.drawable.home_icon_main_checklist).getIntrinsicWidth();
            maskParams.leftMargin = homeItemView.getLeft() + (homeItemView.getWidth() - maskParams.width) / 2;
            maskParams.topMargin = homeItemView.getTop() + (homeItemView.getHeight() - maskParams.height) / 2;
            maskView.setLayoutParams(maskParams);
            maskView.show(homeItemView.getShortcutDrawableID());
            // The notes item sits in the left column, so its line leans the other way.
            lineView.setImageDrawable(type == HomeItemView.TYPE_NOTES ? drLineRight : drLineLeft);
            shortCutView.setCompoundDrawablesWithIntrinsicBounds(null, drShortcutIcon, null, null);
            overlay.setVisibility(View.VISIBLE);
            longPressContainer.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.VISIBLE);
        }
        // The same alpha pair drives the overlay, the shortcut and the mask, so all three fade in
        // the same direction.
        float fromAlpha = doShow ? 0f : 1f;
        float toAlpha = doShow ? 1f : 0f;
        AlphaAnimation fadeOverlay = new AlphaAnimation(fromAlpha, toAlpha);
        fadeOverlay.setDuration(LONG_PRESS_OVERLAY_ANIM_DUR);
        fadeOverlay.setFillAfter(true);
        overlay.startAnimation(fadeOverlay);

        float lineHeight = drLineLeft.getIntrinsicHeight();
        animateIconView(shortCutView, doShow, fromAlpha, toAlpha, 0, 0, doShow ? -lineHeight : 0, doShow ? 0 : -lineHeight);

        AlphaAnimation fadeMask = new AlphaAnimation(fromAlpha, toAlpha);
        fadeMask.setDuration(LONG_PRESS_MASK_ANIM_DUR);
        fadeMask.setFillAfter(true);
        fadeMask.setAnimationListener(new AnimListener() {

            @Override
            public void onAnimEvent (int eventType, Object extra) {
                if (eventType == AnimListener.ANIM_ON_END) {
                    if (!doShow) {
                        overlay.setVisibility(View.GONE);
                        longPressContainer.setVisibility(View.GONE);
                        maskView.setVisibility(View.INVISIBLE);
                        // The pressed item is forgotten only after a hide has finished, so calls
                        // made during the hide still see it.
                        prevPressedHomeItem = null;
                    }
                    // Cleared at the end of both show and hide; this is the only place the
                    // animation flag drops back to false.
                    setIsLongPressAnimating(false);
                }
            }
        });
        maskView.startAnimation(fadeMask);
    }
}
