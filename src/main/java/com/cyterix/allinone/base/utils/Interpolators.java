package com.cyterix.allinone.base.utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Maps integer type codes to new interpolator instances so a type can be stored or passed as an
 * int.
 */
public class Interpolators {
	public static final int TYPE_ACCELERATE_DECELERATE_INTERPOLATOR = 0;
	public static final int TYPE_ACCELERATE_INTERPOLATOR = 1;
	public static final int TYPE_ANTICIPATE_INTERPOLATOR = 2;
	public static final int TYPE_ANTICIPATE_OVERSHOOT_INTERPOLATOR = 3;
	/**
	 * An interpolator where the change bounces at the end.
	 */
	public static final int TYPE_BOUNCE_INTERPOLATOR = 4;
	/**
	 * Repeats the animation for a specified number of cycles. The rate of
	 * change follows a sinusoidal pattern.
	 */
	public static final int TYPE_CYCLE_INTERPOLATOR = 5;
	/**
	 * An interpolator where the rate of change starts out quickly and then and
	 * decelerates.
	 */
	public static final int TYPE_DECELERATE_INTERPOLATOR = 6;

	/**
	 * An interpolator where the rate of change is constant
	 */
	public static final int TYPE_LINEAR_INTERPOLATOR = 7;

	/**
	 * An interpolator where the change flings forward, overshoots the target
	 * and then comes back.
	 */
	public static final int TYPE_OVERSHOOT_INTERPOLATOR = 8;

	public static Interpolator getInterpolator(int interpolator) {
		Interpolator interpolatorToReturn = null;
		switch (interpolator) {
		case TYPE_ACCELERATE_DECELERATE_INTERPOLATOR:
			interpolatorToReturn = new AccelerateDecelerateInterpolator();
			break;
		case TYPE_ACCELERATE_INTERPOLATOR:
			interpolatorToReturn = new AccelerateInterpolator();
			break;
		case TYPE_ANTICIPATE_INTERPOLATOR:
			interpolatorToReturn = new AnticipateInterpolator();
			break;
		case TYPE_ANTICIPATE_OVERSHOOT_INTERPOLATOR:
			interpolatorToReturn = new AnticipateOvershootInterpolator();
			break;
		case TYPE_BOUNCE_INTERPOLATOR:
			interpolatorToReturn = new BounceInterpolator();
			break;
		case TYPE_CYCLE_INTERPOLATOR:
			interpolatorToReturn = new CycleInterpolator(1f); // a single cycle
			break;
		case TYPE_DECELERATE_INTERPOLATOR:
			interpolatorToReturn = new DecelerateInterpolator();
			break;
		case TYPE_LINEAR_INTERPOLATOR:
			interpolatorToReturn = new LinearInterpolator();
			break;
		case TYPE_OVERSHOOT_INTERPOLATOR:
			interpolatorToReturn = new OvershootInterpolator();
			break;
		}
		// Returns null for any code outside 0-8; callers must handle that.
		return interpolatorToReturn;
	}
}
