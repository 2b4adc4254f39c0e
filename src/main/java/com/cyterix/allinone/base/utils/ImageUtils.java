/*
 * Sets view backgrounds and TextView compound drawables through whichever API the running OS level
 * offers, and tints drawables with a colour overlay. The overlay helpers put a SRC_ATOP colour
 * filter on the given drawable, then pass it to the background setter or to the ImageView.
 */
package com.cyterix.allinone.base.utils;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageUtils {
	@SuppressLint("NewApi")
	public static void setBackgroundDrawable(View view, Drawable drawable) {
		// Greater than ICE_CREAM_SANDWICH_MR1 means API 16 and up, where setBackground exists.
		if (HardWareUtils.isCurrentOSGreaterThan(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
			int pL = view.getPaddingLeft();
			int pT = view.getPaddingTop();
			int pR = view.getPaddingRight();
			int pB = view.getPaddingBottom();

			// setBackground may replace the padding with the drawable's own, so the four values
			// read above are put back right after.
			view.setBackground(drawable);

			view.setPadding(pL, pT, pR, pB);
		} else {
			view.setBackgroundDrawable(drawable);
		}

	}

	/**
	 * This method will over lay the provided color on the passed drawable.
	 * 
	 * @param drawable
	 * @param colorToOverlay
	 */
	public static Drawable drawOverlay(Drawable drawable, int colorToOverlay) {

		// SRC_ATOP paints the colour only where the drawable already has pixels, keeping its
		// transparent areas.
		PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;

		// The filter goes on the passed instance, which is also the one returned.
		drawable.setColorFilter(colorToOverlay, mMode);
		return drawable;
	}

	public static void drawOverlay(View view, Drawable drawable, int colorToOverlay) {
		Drawable newDrawable = drawOverlay(drawable, colorToOverlay);
		setBackgroundDrawable(view, newDrawable);
	}

	public static void drawOverlay(ImageView imageView, Drawable drawable, int colorToOverlay) {
		Drawable newDrawable = drawOverlay(drawable, colorToOverlay);
		imageView.setImageDrawable(newDrawable);
		return;
	}

	@SuppressLint("NewApi")
	public static void setCompoundDrawable(TextView view, Drawable start, Drawable top, Drawable end,
			Drawable bottom) {
		// Above JELLY_BEAN means API 17 and up, where start and end follow the layout direction.
		if (HardWareUtils.isCurrentOSGreaterThan(Build.VERSION_CODES.JELLY_BEAN)) {
			view.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
		} else {
			view.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
		}
	}

}
