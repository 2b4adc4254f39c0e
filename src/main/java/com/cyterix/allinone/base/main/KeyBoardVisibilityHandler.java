package com.cyterix.allinone.base.main;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's layout and reports when the soft keyboard opens or closes. It registers
 * itself on construction and stays registered for the life of the activity's views.
 */
public class KeyBoardVisibilityHandler implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface OnKeyboardVisibilityListener {
		void onVisibilityChanged(boolean visible);
	}

	/**
	 * Part of the screen height the visible frame must lose before the keyboard counts as shown.
	 */
	private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

	private View rootView;
	private OnKeyboardVisibilityListener listener;
	private boolean isVisible = false;
	private Rect visibleFrame = new Rect();

	public KeyBoardVisibilityHandler(Activity activity, OnKeyboardVisibilityListener listener) {
		this.listener = listener;
		// The content view must already be set, or findViewById returns null and the next line
		// throws.
		this.rootView = activity.findViewById(android.R.id.content);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		rootView.getWindowVisibleDisplayFrame(visibleFrame);
		int screenHeight = rootView.getRootView().getHeight();
		int hiddenHeight = screenHeight - visibleFrame.height();
		// Example: screen 2000 px and frame 1200 px leave 800 hidden, over the 300 px threshold,
		// so the keyboard counts as shown; a 100 px status bar alone stays under it. A height of 0
		// before the first layout counts as hidden.
		boolean visible = screenHeight > 0 && hiddenHeight > screenHeight * KEYBOARD_MIN_HEIGHT_RATIO;

		// Only changes are reported, not every layout pass.
		if (visible != isVisible) {
			isVisible = visible;
			listener.onVisibilityChanged(visible);
		}
	}
}
