package com.cyterix.allinone.base.viewpagertransformer;

import android.support.v4.view.ViewPager;

/**
 * Maps the TYPE_ constants to page transformers.
 */
public class ViewPagerTransformers {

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
	 * Each call returns a new instance and never null. The case labels are the literal values of
	 * the TYPE_ constants, so the two must be kept in step.
	 */
	public static ViewPager.PageTransformer getTransformer(int type) {
		ABaseTransformer mTransform;
		switch (type) {
		case 0:
			mTransform = new AccordionTransformer();
			break;
		case 1:
			mTransform = new BackgroundToForegroundTransformer();
			break;
		case 2:
			mTransform = new CubeInTransformer();
			break;
		case 3:
			mTransform = new CubeOutTransformer();
			break;
		case 4:
			mTransform = new DefaultTransformer();
			break;
		case 5:
			mTransform = new DepthPageTransformer();
			break;
		case 6:
			mTransform = new FlipHorizontalTransformer();
			break;
		case 7:
			mTransform = new FlipVerticalTransformer();
			break;
		case 8:
			mTransform = new ForegroundToBackgroundTransformer();
			break;
		case 9:
			mTransform = new RotateDownTransformer();
			break;
		case 10:
			mTransform = new RotateUpTransformer();
			break;
		case 11:
			mTransform = new ScaleInOutTransformer();
			break;
		case 12:
			mTransform = new StackTransformer();
			break;
		case 13:
			mTransform = new TabletTransformer();
			break;
		case 14:
			mTransform = new ZoomInTransformer();
			break;
		case 15:
			mTransform = new ZoomOutSlideTransformer();
			break;
		case 16:
			mTransform = new ZoomOutSlideTransformer();
			break;
		case 17:
			mTransform = new AlphaTransformer();
			break;
		// Unknown types fall back to DefaultTransformer.
		default:
			mTransform = new DefaultTransformer();
		}
		return mTransform;
	}
}
