/*
 * Turns an integer type code into a page-transition implementation, so callers can choose a
 * ViewPager animation by number. The constants run from 0 to 17, and getTransformer switches on
 * them to build the matching ABaseTransformer subclass, which it returns as a
 * ViewPager.PageTransformer.
 */
package com.cyterix.allinone.base.viewpagertransformer;

import android.support.v4.view.ViewPager;

public class ViewPagerTransformers {

	/**
	 * These codes are the switch keys in getTransformer; a new transition needs both a new
	 * constant and a matching case, or its code falls through to the default.
	 */
	public static final int TYPE_ACCORDION = 0;
	public static final int TYPE_BACKGROUND_FOREGROUND = 1;
	public static final int TYPE_CUB_IN = 2;
	public static final int TYPE_CUBE_OUT = 3;
	public static final int TYPE_DEFAULT = 4;
	public static final int TYPE_DEPTH = 5;
	public static final int TYPE_FLIP_HORIZONTAL = 6;
	public static final int TYPE_FLIP_VERTICAL = 7;
	public static final int TYPE_FOREGROUND_BACKGROUND = 8;
	public static final int TYPE_ROTATE_DOWN = 9;
	public static final int TYPE_ROTATE_UP = 10;
	public static final int TYPE_SCALE_IN_OUT = 11;
	public static final int TYPE_STACK = 12;
	public static final int TYPE_TABLET = 13;
	public static final int TYPE_ZOOM_IN = 14;
	public static final int TYPE_ZOOM_OUT = 15;
	public static final int TYPE_ZOOM_IN_OUT = 16;
	public static final int TYPE_ALPHA = 17;

	/**
	 * Each call returns a new instance and never null.
	 */
	public static ViewPager.PageTransformer getTransformer(int type) {
		// Declared as the base type so that every case shares one return statement.
		ABaseTransformer mTransform;
		// Each case builds exactly one transformer; without its break, control would fall into the
		// next case and replace that choice.
		switch (type) {
		case TYPE_ACCORDION:
			mTransform = new AccordionTransformer();
			break;
		case TYPE_BACKGROUND_FOREGROUND:
			mTransform = new BackgroundToForegroundTransformer();
			break;
		case TYPE_CUB_IN:
			mTransform = new CubeInTransformer();
			break;
		case TYPE_CUBE_OUT:
			mTransform = new CubeOutTransformer();
			break;
		case TYPE_DEFAULT:
			mTransform = new DefaultTransformer();
			break;
		case TYPE_DEPTH:
			mTransform = new DepthPageTransformer();
			break;
		case TYPE_FLIP_HORIZONTAL:
			mTransform = new FlipHorizontalTransformer();
			break;
		case TYPE_FLIP_VERTICAL:
			mTransform = new FlipVerticalTransformer();
			break;
		case TYPE_FOREGROUND_BACKGROUND:
			mTransform = new ForegroundToBackgroundTransformer();
			break;
		case TYPE_ROTATE_DOWN:
			mTransform = new RotateDownTransformer();
			break;
		case TYPE_ROTATE_UP:
			mTransform = new RotateUpTransformer();
			break;
		case TYPE_SCALE_IN_OUT:
			mTransform = new ScaleInOutTransformer();
			break;
		case TYPE_STACK:
			mTransform = new StackTransformer();
			break;
		case TYPE_TABLET:
			mTransform = new TabletTransformer();
			break;
		case TYPE_ZOOM_IN:
			mTransform = new ZoomInTransformer();
			break;
		// TYPE_ZOOM_OUT and TYPE_ZOOM_IN_OUT both build ZoomOutSlideTransformer, so the two codes
		// animate the same way.
		case TYPE_ZOOM_OUT:
			mTransform = new ZoomOutSlideTransformer();
			break;
		case TYPE_ZOOM_IN_OUT:
			mTransform = new ZoomOutSlideTransformer();
			break;
		case TYPE_ALPHA:
			mTransform = new AlphaTransformer();
			break;
		// Codes outside 0 to 17, such as -1 or 18, get DefaultTransformer, the same result as
		// TYPE_DEFAULT.
		default:
			mTransform = new DefaultTransformer();
		}
		return mTransform;
	}
}
