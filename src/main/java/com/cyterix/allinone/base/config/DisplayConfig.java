/*
 * Keeps display metrics in a singleton and also answers live size queries. On the first
 * getInstance call, init stores the density, the width and height in portrait order, the tablet
 * flag and the nav bar height from resources. It keeps the Context so that the getCurrent* methods
 * can read the metrics again on each call. Those live values follow rotation; the stored actual
 * values do not.
 */
package com.cyterix.allinone.base.config;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.cyterix.allinonebase.R;

/**
 * Responsible for storing information related to display. such as actual width,
 * actual height, density pixels and other information regarding display
 * of the device
 */
public class DisplayConfig {

	private static DisplayConfig instance = null;
	private int actualDisplayWidth;
	private int actualDisplayHeight;
	private float displayDensity;
	private int densityDPI;
	private boolean isTablet;
	/**
	 * Kept from the first getInstance call and used by every live query after it.
	 */
	private Context mContext;
	
	private int navBarHeight;

	// make it singleton
	private DisplayConfig() {

	}

	public static DisplayConfig getInstance(Context mContext) {
		if (instance == null) {
			instance = new DisplayConfig();
			// init runs only here, so a Context passed to a later getInstance call is ignored.
			instance.init(mContext);
		}
		return instance;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Actual display width =").append(actualDisplayWidth)
				.append(" height=").append(actualDisplayHeight)
				.append(" display density=").append(displayDensity)
				.append(" density dpi=").append(densityDPI)
				.append(" istablet =").append(isTablet);
		return buffer.toString();
	}

	private void init(Context mContext) {
		this.mContext = mContext;
		Resources mResouce = mContext.getResources();
		DisplayMetrics dm = mResouce.getDisplayMetrics();
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		this.displayDensity = dm.density;
		this.densityDPI = dm.densityDpi;

		// adjust for landscape mode
		if (width > height) {
			// Width always takes the shorter side; for example 1920x1080 in landscape is stored as
			// width 1080 and height 1920.
			actualDisplayWidth = height;
			actualDisplayHeight = width;
		} else {
			actualDisplayWidth = width;
			actualDisplayHeight = height;
		}
		// Must run after the actual width is set, because its non-large branch divides that width
		// by the density.
		initIsTabletDevice();
		
		// getDimension returns pixels as a float, and the cast drops the fraction.
		this.navBarHeight =  (int) mResouce.getDimension(R.dimen.nav_bar_height);
	}
	
	public int getNavBarHeight(){
		return this.navBarHeight;
	}

	public int getActualDisplayWidth() {
		return actualDisplayWidth;
	}

	public int getActualDisplayHeight() {
		return actualDisplayHeight;
	}

	/**
	 * Unlike getActualDisplayWidth, this reads the metrics again and follows the current
	 * orientation.
	 */
	public int getCurrentDisplayWidth() {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	public int getCurrentDisplayHieght() {
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}
	
	public int getCurrentDisplayHieghtNoStatusBar(){
		return getCurrentDisplayHieght() - getStatusBarHeight();
	}
	
	/**
	 * Looks up the platform's status_bar_height dimension by name and returns 0 when that
	 * identifier is not found.
	 */
	public int getStatusBarHeight(){
		int result = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
	}
	
	public int getCurrentHeightWithoutNav(){
		// Subtracts the height read from the nav_bar_height resource in init, not a height
		// measured from the window.
		return getCurrentDisplayHieght() - this.navBarHeight;
	}

	public boolean isLandscape() {
		// A square display counts as portrait because the comparison is strict.
		return getCurrentDisplayWidth() > getCurrentDisplayHieght();
	}

	public boolean isLandscapeSupported() {
		if (isTabletDevice()) {
		}
		return true;
	}

	public float getDisplayDensity() {
		return displayDensity;
	}

	public int getDensityDPI() {
		return densityDPI;
	}

	public boolean isTabletDevice() {
		return this.isTablet;
	}

	private void initIsTabletDevice() {
		// A large screen layout counts as a tablet only at the densities listed below. Any other
		// screen counts as one when its short side is at least 600dp.
		boolean device_large = ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		this.isTablet = false;
		if (device_large) {
			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
					|| metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
					|| metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
					|| metrics.densityDpi == DisplayMetrics.DENSITY_TV
					|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				this.isTablet = true;
			}
		} else {
			// take the screen width and divide that by the density. if the
			// device width is >= 600dp then its a tablet
			float dpWidth = getActualDisplayWidth() / metrics.density;
			if (dpWidth >= 600) {
				this.isTablet = true;
			}

		}
	}

}
