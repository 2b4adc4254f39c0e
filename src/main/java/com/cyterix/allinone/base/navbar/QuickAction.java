/*
 * Builds the popup's views in code. The constructor puts a scrolling LinearLayout inside a
 * PopupWindow, addActionItem appends one clickable icon-and-title view per item in call order, and
 * show drops the popup below the anchor view. The orientation sets both the scroll direction and
 * how each item places its title against its icon.
 */
package com.cyterix.allinone.base.navbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Popup listing the sub-menus of a nav bar menu, in a row or in a column, below the menu icon.
 * Clicking an item reports its action id to the nav bar listener and closes the popup.
 */
public class QuickAction {

	private static final int BG_COLOR = Color.parseColor("#303030");
	private static final int PRESSED_COLOR = Color.parseColor("#FF5A5A5A");
	private static final int TITLE_COLOR = Color.WHITE;

	private Context mContext;
	private boolean isHorizontal;
	private INavBarListener navBarListener;
	private LinearLayout tracks;
	private PopupWindow popupWindow;
	private int itemPadding;

	public QuickAction(Context context, int orientation, INavBarListener navBarListener) {
		mContext = context;
		this.navBarListener = navBarListener;
		isHorizontal = orientation == NavBarItems.SUB_MENU_ORIENTATION_HORIZONTAL;
		// This is 10 dp in pixels, for example 20 px at density 2.0, rounded down by the int cast.
		itemPadding = (int) (10 * context.getResources().getDisplayMetrics().density);

		tracks = new LinearLayout(context);
		tracks.setOrientation(isHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		// The scroller follows the track direction, so a long row scrolls sideways and a long
		// column scrolls up and down.
		FrameLayout scroller = isHorizontal ? new HorizontalScrollView(context) : new ScrollView(context);
		scroller.addView(tracks);

		// The last argument makes the popup focusable, so it takes key events such as Back while
		// it is open.
		popupWindow = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(BG_COLOR));
		popupWindow.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem actionItem) {
		LinearLayout itemView = new LinearLayout(mContext);
		// A row shows the title below the icon, a column shows it beside the icon.
		itemView.setOrientation(isHorizontal ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		itemView.setGravity(isHorizontal ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
		itemView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
		StateListDrawable itemBg = new StateListDrawable();
		// The pressed state is added first because StateListDrawable picks the first matching
		// entry, and the empty state set below matches every state.
		itemBg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(PRESSED_COLOR));
		itemBg.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
		itemView.setBackgroundDrawable(itemBg);

		ImageView ivIcon = new ImageView(mContext);
		ivIcon.setImageDrawable(actionItem.getIcon());
		itemView.addView(ivIcon);

		if (actionItem.getTitle() != null) {
			TextView tvTitle = new TextView(mContext);
			tvTitle.setText(actionItem.getTitle());
			tvTitle.setTextColor(TITLE_COLOR);
			// The title's gap faces the icon: it sits on top in a row item, where the title is
			// below the icon, and on the left in a column item.
			tvTitle.setPadding(isHorizontal ? 0 : itemPadding, isHorizontal ? itemPadding / 2 : 0, 0, 0);
			itemView.addView(tvTitle);
		}

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean showingSecondMenu = actionItem.getNavBarItem() != null
						&& actionItem.getNavBarItem().isShowingSecondItem();
				if (navBarListener != null) {
					navBarListener.onMenuClick(actionItem.getActionId(), showingSecondMenu);
				}
				// The popup is dismissed after the listener runs, on every click, whether or not a
				// listener was set.
				popupWindow.dismiss();
			}
		});
		tracks.addView(itemView);
	}

	public void show(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}
}
