package com.cyterix.allinone.base.cusom.floatingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.getbase.floatingactionbutton.AddFloatingActionButton;

/**
 * Expandable "+" button of the getbase library whose clicks are reported to a
 * FloatingActionListener. A FloatingActionOverlay in the same window is shown while the menu is
 * expanded.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {

    public interface FloatingActionListener {
        /**
         * @return - false collapses the menu after the click.
         */
        boolean onSubMenuClicked(FloatingActionButton fab);

        /**
         * @return - true expands or collapses the menu.
         */
        boolean onMainBtnClicked(View mainBtn);
    }

    private FloatingActionListener floatingActionListener;
    private FloatingActionOverlay overlay;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting another update listener on this menu would replace this one, and the overlay
        // would no longer follow the menu.
        setOnFloatingActionsMenuUpdateListener(new OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                if (overlay != null)
                    overlay.showOrHideOverlay(true, true);
            }

            @Override
            public void onMenuCollapsed() {
                if (overlay != null)
                    overlay.showOrHideOverlay(false, true);
            }
        });
    }

    /**
     * Called once the layout is set, so the overlay (found by its tag) is in the window too.
     */
    public void initFloatMenuListener(FloatingActionListener listener) {
        floatingActionListener = listener;
        // Only direct children are wired. Views of any other type keep their own click listeners.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AddFloatingActionButton) {
                child.setOnClickListener(onMainBtnClick);
            } else if (child instanceof FloatingActionButton) {
                child.setOnClickListener(onSubMenuClick);
            }
        }
        // getRootView reaches the whole window only once the menu is attached. Before that the
        // overlay is not found and stays null.
        View overlayLayout = getRootView().findViewWithTag(FloatingActionOverlay.TAG_FLOATING_OVERLAY);
        if (overlayLayout != null) {
            // The tag sits on a child of the overlay, so the overlay is that child's parent.
            overlay = (FloatingActionOverlay) overlayLayout.getParent();
            overlay.setFloatingActionMenu(this);
        }
    }

    private View.OnClickListener onMainBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These click listeners are set only in initFloatMenuListener, together with the
            // listener, so the listener is in place for every click. A null listener passed there
            // throws here.
            if (floatingActionListener.onMainBtnClicked(v))
                toggle();
        }
    };

    private View.OnClickListener onSubMenuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!floatingActionListener.onSubMenuClicked((FloatingActionButton) v))
                collapse();
        }
    };
}
