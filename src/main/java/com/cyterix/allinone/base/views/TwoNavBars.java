package com.cyterix.allinone.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

import com.cyterix.allinone.base.navbar.INavBarListener;
import com.cyterix.allinone.base.navbar.NavBar;
import com.cyterix.allinone.base.utils.AnimListener;
import com.cyterix.allinone.base.utils.Interpolators;
import com.cyterix.allinonebase.R;

/***
 * 
 * This class is responsible for 2 animated NavBars
 * 
 */
public class TwoNavBars extends ViewAnimator {

	// ------------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------------
	private static final int ANIM_DUR	 = 400;

	// The menus types: main /second
	public static final int MENU_TYPE_MAIN = 400;
	/**
	 * MENU_TYPE_MAIN shares the value 400 with ANIM_DUR, so menu types must never be compared
	 * against durations; currentMenu starts at 0, which matches neither type.
	 */
	public static final int MENU_TYPE_SEC = 401;

	// ------------------------------------------------------------------
	// Members
	// ------------------------------------------------------------------
	/** The two navigation bars, main and second **/
	private NavBar navBarMain;
	private NavBar navBarSecond;

	private Context mContext;

	/**
	 * Starts at 0, so before createMenus runs getCurrentMenu returns navBarSecond and the first
	 * showMenu call always sees a change.
	 */
	private int currentMenu;

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public TwoNavBars(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		mContext = context;
		init();
	}

	/***
	 * initialization
	 */
	private void init(){

		// First initialize the UI (the two navigations bars views)
		LayoutInflater.from(mContext).inflate(R.layout.two_nav_bars, this);
		// Both lookups depend on R.layout.two_nav_bars holding these ids; a missing id leaves the
		// field null and createMenus would then throw.
		navBarMain = (NavBar) findViewById(R.id.twoBarNavMain);
		navBarSecond = (NavBar) findViewById(R.id.twoBarNavSecond);
	}

	/**
	 * Activation point of the 2 menus
	 * @param firstMenu The menu with all items for tha main menu bar
	 * @param seconeMenu The menu with all items for tha second menu bar
	 * @param navBarListener: listener for call back
	 */
	public void createMenus(TwoNavItem firstMenu, TwoNavItem seconeMenu, INavBarListener navBarListener)
	{

		// Define the 2 menus
		navBarMain.initMenu(firstMenu.getArrNavBarMenus(),firstMenu.getTitle(),firstMenu.getMenuBack(),navBarListener);
		// Both bars share one listener, so callbacks cannot tell which bar raised them unless the
		// listener checks the source itself.
		navBarSecond.initMenu(seconeMenu.getArrNavBarMenus(),seconeMenu.getTitle(),seconeMenu.getMenuBack(),navBarListener);
		// By default display the main menu
		showMenu(MENU_TYPE_MAIN,false);
	}

	/***
	 * Get the belonged NavBar at index
	 * @param index
	 * @return the navbar
	 */
	public NavBar getNavBarAtIndex(int index)
	{
		// Only 0 and 1 are valid; any other index returns null, which callers must handle.
		if (index == 0)
			return navBarMain;
		else if (index == 1)
			return navBarSecond;
		else
			return null;
	}

	/***
	 * get the current menu
	 * @return
	 */
	public NavBar getCurrentMenu()
	{
		// Any value other than MENU_TYPE_MAIN, including the initial 0 or an unknown type, maps to
		// navBarSecond.
		return currentMenu == MENU_TYPE_MAIN ? navBarMain : navBarSecond;
	}

	/***
	 * Display and open the menu according to type
	 * @param menuType
	 */
	public void showMenu(int menuType)
	{
		showMenu(menuType,true);
	}

	/***
	 * Display and open the menu according to type (main or second)
	 * @param menuType
	 * @param withAnimation: whether to animate the switch
	 */
	private void showMenu(int menuType, boolean withAnimation)
	{

		// Since we take the views from the xml they are actually always visible, so set their visibility to invisible
		// according to what we should show
		if (menuType == MENU_TYPE_MAIN ) 
		{
			// Without animation only the visibility flags change. A repeat request for the current
			// menu does nothing, so a bar hidden by other code stays hidden.
			if (currentMenu != MENU_TYPE_MAIN && !withAnimation)
			{
				navBarMain.setVisibility(VISIBLE);
				navBarSecond.setVisibility(INVISIBLE);
			}
		}
		else if (menuType == MENU_TYPE_SEC)
		{
			if (currentMenu != MENU_TYPE_SEC && !withAnimation)
			{
				navBarMain.setVisibility(INVISIBLE);
				navBarSecond.setVisibility(VISIBLE);
			}
		}

		// Animate the menus
		if (withAnimation && (menuType != currentMenu ))
		{
			// Both bars animate together: the target fades in while the other fades out. An
			// unknown menuType is treated as the second menu here, yet it is still stored in
			// currentMenu.
			animateMainMenu(menuType == MENU_TYPE_MAIN ? true : false);
			animateSecMenu(menuType == MENU_TYPE_MAIN ? false : true);
		}

		// Set the current menu type
		currentMenu = menuType;
	}

	/**
	 * Show the second menu bar component inside the menu
	 * @param menuID: the menu ID
	 */
	public void showSecondMenu(int menuID)
	{
		// Forwards to whichever bar is current, so the call lands on the bar chosen by the most
		// recent showMenu.
		getCurrentMenu().showSecondMenu(menuID);
	}

	/**
	 * Show the first (main) menu bar component inside the menu
	 * @param menuID: the menu ID
	 */
	public void showFirstMenu(int menuID)
	{
		getCurrentMenu().showFirstMenu(menuID);
	}

	/***
	 * Animate the second menu
	 * @param direction
	 */
	private void animateSecMenu(boolean direction)
	{

		// Make sure it is visible
		navBarSecond.setVisibility(View.VISIBLE);

		// Slider the menu + fade in\out (according to diretion)
		float fromX = direction ?  -1.0f : 0.0f;
		// Offsets are fractions of the parent width: the icon enters from -1.0 (one full width to
		// the left) and the scrollbar from 1.0 (one full width to the right).
		float toXLeft = direction ?  0.0f : -1.0f;

		float fromXScrollBar = direction ?  1.0f : 0.0f;
		float toXScrollBar = direction ?  0.0f :  1.0f;

		// Slide the left icon
		slideView(navBarSecond.getNavBarLeftIcon(),fromX,toXLeft,ANIM_DUR,direction);

		// Slide the right scrollbar
		slideView(navBarSecond.getNavBarScrollView(),fromXScrollBar,toXScrollBar,ANIM_DUR,direction);

		// Fade the nav bar
		AnimationSet setSliding = new AnimationSet(true);
		AlphaAnimation alphaAnim = direction ? new AlphaAnimation(0.0f, 1.0f) : new AlphaAnimation(1.0f, 0.0f);
		// The fade lasts 500 ms while the slides use ANIM_DUR (400 ms), so the bar is still fading
		// after the slides end.
		setSliding.setDuration(500);
		setSliding.addAnimation(alphaAnim);
		navBarSecond.startAnimation(setSliding);
		// The listener is attached after startAnimation; this only works if the start callback is
		// not needed synchronously.
		setSliding.setAnimationListener(new AnimListener(direction) {
			@Override
			public void onAnimEvent(int eventId, Object data) {

				// Upon complete (event 2) show only the actual view
				if (eventId == AnimListener.ANIM_ON_END) {
					// data carries the direction passed to AnimListener: true keeps the bar
					// VISIBLE, false sets it GONE so the hidden bar takes no layout space.
					int visible = (Boolean)data  ? View.VISIBLE : View.GONE;
					navBarSecond.setVisibility(visible);
				}
			}
		});
	}

	/***
	 * Slide the view according to the delta movement
	 * @param view
	 * @param fromX
	 * @param toX
	 * @param duration
	 * @param direction 
	 */
	private void slideView(final View view, float fromX, float toX, int duration, boolean direction) {
		AnimationSet setSliding = new AnimationSet(true);
		TranslateAnimation slideMenu = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		setSliding.addAnimation(slideMenu);
		setSliding.setDuration(duration);
		// Entering and leaving use different curves.
		setSliding.setInterpolator(Interpolators.getInterpolator(direction ? Interpolators.TYPE_DECELERATE_INTERPOLATOR : Interpolators.TYPE_ACCELERATE_INTERPOLATOR));
		view.startAnimation(setSliding);
	}

	/***
	 * Animate the main (first) menu
	 * @param direction
	 */
	private void animateMainMenu(boolean direction)
	{

		// Make sure it is visible
		navBarMain.setVisibility(View.VISIBLE);

		// Fade the nav bar
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation alpha = direction ? new AlphaAnimation(0.0f, 1.0f) : new AlphaAnimation(1.0f, 0.0f);
		set.addAnimation(alpha);
		set.setDuration(ANIM_DUR);
		set.setInterpolator(Interpolators.getInterpolator(Interpolators.TYPE_LINEAR_INTERPOLATOR));
		navBarMain.startAnimation(set);
		set.setAnimationListener(new AnimListener(direction) {
			@Override
			public void onAnimEvent(int eventId, Object data) {

				// Upon complete (event 2) show only the actual view
				if (eventId == AnimListener.ANIM_ON_END) {
					int visible = (Boolean)data  ? View.VISIBLE : View.GONE;
					navBarMain.setVisibility(visible);
				}
			}
		});
	}
}
