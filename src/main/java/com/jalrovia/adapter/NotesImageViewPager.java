package com.jalrovia.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for note image thumbnails whose swiping can be switched off, e.g. when all thumbnails
 * already fit on the screen. Taps still reach the pages while paging is off.
 */
public class NotesImageViewPager extends ViewPager {

	/**
	 * Paging starts on. Turning it off blocks only swipes; taps still reach the pages.
	 */
	private boolean pagingEnabled = true;

	public NotesImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves the touch to the page views, so swipes don't move the pager.
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false while paging is off refuses the touch here too, so a drag that reaches
		// the pager never scrolls it.
		return pagingEnabled && super.onTouchEvent(ev);
	}
}
