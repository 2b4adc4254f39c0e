/*
 * A RelativeLayout that inflates a nav bar with a left icon, a label and a horizontally scrolling
 * row of menu icons. After construction, initMenu wires the left icon, sets the label and calls
 * addMenu once per item. addMenu stores either an ActionItem or a QuickAction as each icon's tag
 * and uses the item's action id as the view id. Taps on plain menus go to the listener with the
 * item's second-icon flag, while menus with sub items open their QuickAction instead.
 * showFirstMenu and showSecondMenu swap an icon and flip that flag, and the label width is fitted
 * from totalMenuCount and nav_bar_item_size.
 */
package com.cyterix.allinone.base.navbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterix.allinonenavbar.R;

import java.util.ArrayList;

@SuppressLint("NewApi") 
public class NavBar extends RelativeLayout {
	
	
	/**
	 * Set by initMenu to the item count; it stays 0 when no items are given, so the label width
	 * then reserves a single slot.
	 */
	private int totalMenuCount = 0;
	private LayoutInflater inflator;
	private Context mContext;
	private LinearLayout navBarMenuContainer;
	private ImageView navBarLeftIcon;
	private TextView navBarLabel;
	private HorizontalScrollView scrNavBar;
	private INavBarListener navBarListener;
	/**
	 * Pixel width of each menu slot; stays 0 in edit mode because the constructor skips the
	 * resource read there.
	 */
	private int nav_bar_item_size;
	/**
	 * The left icon's tag holds the left item's action id, set in initMenu, and this listener
	 * always reports the second-menu flag as false.
	 */
	private OnClickListener onLeftIconClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (navBarListener != null) {
				navBarListener.onMenuClick((Integer) v.getTag(), false);
			}
		}
	};
	

	public NavBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflator.inflate(R.layout.nav_bar_main, this);
        
        // Layout preview tools skip the view lookups and dimension read, leaving those fields null
        // or 0.
        if (!isInEditMode()) {
        	navBarMenuContainer = (LinearLayout) findViewById(R.id.navBarMenuContainer);
        	scrNavBar = (HorizontalScrollView) findViewById(R.id.scrNavBar);
        	navBarLeftIcon = (ImageView) findViewById(R.id.navBarLeftIcon);
        	navBarLabel = (TextView) findViewById(R.id.navBarLabel);
        	
        	// getDimension returns float pixels, and the cast drops the fraction.
        	nav_bar_item_size = (int) getResources().getDimension(R.dimen.nav_bar_item_size);
        }
        
	}
	
	public TextView getNavBarLabel() {
		return navBarLabel;
	}
	
	public ImageView getNavBarLeftIcon() {
		return navBarLeftIcon;
	}
	
	public HorizontalScrollView getNavBarScrollView() {
		return scrNavBar;
	}

	/**
	 * Each call appends menu views to the container and does not remove earlier ones; the listener
	 * passed here is the one later menu taps call.
	 */
	public void initMenu(ArrayList<NavBarItems> arrNavBarItems, String label, final NavBarItems leftItem, INavBarListener navBarListener) {
		
		this.navBarListener = navBarListener;
		
		// With a null leftItem the left icon gets no drawable, tag or click listener.
		if (leftItem != null) {
	        // set icon
	        navBarLeftIcon.setImageDrawable(leftItem.getIcon());

	        // set onclick listener
	        navBarLeftIcon.setOnClickListener(onLeftIconClick);
	        
	        // inject action id data to view tag
	        navBarLeftIcon.setTag(leftItem.getActionID());
		}
		
		if (label != null) {
			// set nav bar label
			navBarLabel.setText(label);
		}
		
		
        // With a null or empty list no menus are added, and the label width is only set later by a
        // configuration change.
        if (arrNavBarItems != null && arrNavBarItems.size() > 0) {
        	
        	// get total available menu
        	totalMenuCount  = arrNavBarItems.size();
        	
        	this.navBarListener = navBarListener;
        	NavBarItems currNavBarItems;
        	
        	for (int i = 0; i < arrNavBarItems.size(); i++) {
        		currNavBarItems = arrNavBarItems.get(i);
        		addMenu(currNavBarItems);
        	}
        	
        	// update the title bar label width
        	navBarMenuContainer.getViewTreeObserver().addOnGlobalLayoutListener(
        	    new ViewTreeObserver.OnGlobalLayoutListener() {
        	        @Override
        	        public void onGlobalLayout() {
        	        	setNavBarLabelWidth();
        	        	// The listener removes itself so the width is set once;
        	        	// removeOnGlobalLayoutListener exists from API 16, and older versions need
        	        	// the deprecated name.
        	        	if (Build.VERSION.SDK_INT >= 16) {
        	        		navBarMenuContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        	        	} else {
        	        		navBarMenuContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        	        	}
        	        	
        	        }
        	    }
        	);
        	
        	
        }
        
	}
	

	/**
	 * Does nothing when no menu view has this id, or when the menu opens a submenu: that one keeps
	 * a QuickAction tag, so no item is found for it and the lookup result is null.
	 */
	public void showSecondMenu(int menuID) {
		
		ImageView v = (ImageView) navBarMenuContainer.findViewById(menuID);
		if (v != null && getNavBarItemsFor(menuID) != null) {
			NavBarItems navItems = getNavBarItemsFor(menuID);
			// The view keeps its ActionItem tag, so a later tap reads the flag set on the next
			// line and reports true.
			v.setImageDrawable(navItems.getIconTwo());
			navItems.setShowingSecondItem(true);
		}
		
	}
	
	/**
	 * Reverts to the first icon and clears the flag; it uses the same lookup and no-op rules as
	 * showSecondMenu.
	 */
	public void showFirstMenu(int menuID) {
		ImageView v = (ImageView) navBarMenuContainer.findViewById(menuID);
		if (v != null && getNavBarItemsFor(menuID) != null) {
			NavBarItems navItems = getNavBarItemsFor(menuID);
			v.setImageDrawable(navItems.getIcon());
			navItems.setShowingSecondItem(false);
		}
	}

	/**
	 * Returns null when no view in the container has this id, or when its tag is a QuickAction
	 * rather than an ActionItem.
	 */
	private NavBarItems getNavBarItemsFor(int menuID) {
		NavBarItems navBarItem = null;
		
		ImageView v = (ImageView) navBarMenuContainer.findViewById(menuID);
		if (v != null) {
			if (v.getTag() instanceof ActionItem) {
	    		ActionItem actionItem = (ActionItem) v.getTag();
	    		navBarItem = actionItem.getNavBarItem();
			} 
		}
		
		
		return navBarItem;
	}
	
	/**
	 * Uses total available menu parameter to calculate and set label text 
	 */
	private void setNavBarLabelWidth() {
		// Uses the full display width rather than this view's width, so the result assumes the bar
		// spans the screen.
		int totalWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		// width taken by the menus: one item slot plus one slot per menu
		
		int navBarLabelWidth = totalWidth - (nav_bar_item_size+(totalMenuCount*nav_bar_item_size));
		
		// For example, a 1080 px display with 3 menus of 144 px gives 1080 - (144 + 432) = 504,
		// minus 5 = 499.
		navBarLabelWidth = navBarLabelWidth - (5); // small safety margin
		Log.d("navbar", "navbar label width:" + navBarLabelWidth);
		
		// The params object is edited in place with no setLayoutParams call, so the new width
		// applies when the label is next laid out.
		navBarLabel.getLayoutParams().width = navBarLabelWidth;
		
    }
    
	/**
	 * Recomputed here because rotation changes the display width that setNavBarLabelWidth reads.
	 */
	@Override
    protected void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    setNavBarLabelWidth();
    }
	
	
	// x positions of a menu item, computed from nav_bar_item_size
	
	public int getMenuXPosLeft(int position) {
		// Treats the menus as right-aligned to the display edge, with a zero-based position; 1080
		// px, 3 menus of 144 px gives a start of 648, and position 1 gives 792.
		int totalWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int menuStartX = totalWidth-(totalMenuCount*nav_bar_item_size);
		
		return menuStartX+(nav_bar_item_size*position);
	}
	
	public int getMenuXPosMiddle(int position) {
		// Adds half a slot, so position 1 in the same example gives 792 + 72 = 864.
		return getMenuXPosLeft(position) + (nav_bar_item_size/2);
	}

	/**
	 * A null label leaves the current text unchanged.
	 */
	public void updateLabel(String label) {
		if (label != null) {
			// set nav bar label
			navBarLabel.setText(label);
		}
	}

	private void addMenu(NavBarItems currNavBarItems) {
		
		ImageView ivMenu = (ImageView) inflator.inflate(R.layout.nav_bar_action_bar_menu_item, navBarMenuContainer, false);
		// Inflating with the container as root but not attached yields LinearLayout params, which
		// the casts below rely on.
		navBarMenuContainer.addView(ivMenu);
		((LinearLayout.LayoutParams)ivMenu.getLayoutParams()).height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		((LinearLayout.LayoutParams)ivMenu.getLayoutParams()).width = nav_bar_item_size;
		
		ActionItem actionItem = new ActionItem(currNavBarItems);
		
		ivMenu.setImageDrawable(actionItem.getIcon());
		
		// if the menu has submenu
		ArrayList<NavBarItems> subMenu = currNavBarItems.getArrSubItems();
		// A non-empty sub item list makes the icon a popup opener: the QuickAction receives the
		// listener and one ActionItem per sub item.
		if (subMenu != null && subMenu.size() > 0) {
			QuickAction quickAction = new QuickAction(mContext, currNavBarItems.getMenuDisplayOrientation(), navBarListener);
			NavBarItems navBarSub;
			ActionItem subAction;
			for (int i = 0; i < subMenu.size(); i++) {
				navBarSub = subMenu.get(i);
				subAction = new ActionItem(navBarSub);
				quickAction.addActionItem(subAction);
			}
			
			// save quick action as tag
			ivMenu.setTag(quickAction);
			
		} else {
			
			// save action item as tag
			ivMenu.setTag(actionItem);
		}
		
		// set menu identification
		ivMenu.setId(actionItem.getActionId());
		
		
		// The tag type picks the branch. navBarListener is called without a null check, so
		// initMenu needs a listener whenever items are passed. Any tag that is not an ActionItem
		// is cast to QuickAction and shown anchored on the icon.
		ivMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() instanceof ActionItem) {
		    		ActionItem actionItem = (ActionItem) v.getTag();
		    		
		    		// get show second item flag
		    		boolean showingSecondMenu = false;
		    		// A missing NavBarItems falls back to reporting false.
		    		if (actionItem.getNavBarItem() != null) {
		    			showingSecondMenu = actionItem.getNavBarItem().isShowingSecondItem();
		    		}
		    		
		    		navBarListener.onMenuClick(actionItem.getActionId(), showingSecondMenu);
				} else {
		    		QuickAction quickAction = (QuickAction) v.getTag();
		    		quickAction.show(v);
				}
			}
		});
	}
}
