/*
 * Draws one dot for each adapter item of the bound ViewPager and follows the selected page by
 * registering itself as that pager's page listener. It passes every page event on to one optional
 * extra listener. currentPage is set on binding, by setCurrentItem and by onPageSelected, and each
 * change redraws.
 */
package com.cyterix.allinone.notes.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager, one per page, with the current page's dot filled. Binding the
 * same pager again, as recycled list rows do, keeps a single page listener on it.
 */
public class DotPageIndicator extends View implements PageIndicator {

	private static final float DOT_RADIUS_DP = 3f;
	private static final float DOT_SPACING_DP = 10f;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private int currentPage = 0;
	private Paint paintSelected;
	private Paint paintNormal;
	private float dotRadius;
	private float dotSpacing;

	public DotPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Dot radius and spacing are given in dp and converted to pixels once, here.
		float density = context.getResources().getDisplayMetrics().density;
		dotRadius = DOT_RADIUS_DP * density;
		dotSpacing = DOT_SPACING_DP * density;
		paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintSelected.setColor(Color.WHITE);
		paintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintNormal.setColor(Color.parseColor("#88FFFFFF"));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Listeners are swapped only for a different pager. The view must not be null, because it
		// is dereferenced below.
		if (viewPager != view) {
			if (viewPager != null) {
				viewPager.removeOnPageChangeListener(this);
			}
			viewPager = view;
			viewPager.addOnPageChangeListener(this);
		}
		// Read even when the pager is unchanged, so a rebound row shows the pager's current page.
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
		// Set even with no pager bound; with no pager getPageCount is 0, so nothing is drawn.
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Only one extra listener is kept: a new one replaces the old, and null stops the
		// forwarding.
		pageChangeListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// The page count is read at draw time, so a redraw picks up adapter changes.
		invalidate();
	}

	private int getPageCount() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// The dots are centred as one group, e.g. 3 dots span two spacings.
		float startX = getWidth() / 2f - (count - 1) * dotSpacing / 2f;
		float centerY = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// Dot i sits i spacings right of the first: with 3 dots, 10px spacing and a 100px-wide
			// view, the centres fall at 40, 50 and 60.
			canvas.drawCircle(startX + i * dotSpacing, centerY, dotRadius,
					i == currentPage ? paintSelected : paintNormal);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Updated before forwarding, so the extra listener runs with the indicator already on the
		// new page.
		currentPage = position;
		invalidate();
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
