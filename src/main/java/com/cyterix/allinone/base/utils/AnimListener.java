/*
 * Turns Android's three animation callbacks into one abstract onAnimEvent call, passing an event
 * code and the extra object given to the constructor.
 */
package com.cyterix.allinone.base.utils;

import android.view.animation.Animation;

public abstract class AnimListener implements Animation.AnimationListener {

	public static final int ANIM_ON_START = 0;
	public static final int ANIM_ON_REPEAT = 1;
	public static final int ANIM_ON_END = 2;

	/**
	 * Stays null when the no-argument constructor is used, and is then passed to onAnimEvent as
	 * null.
	 */
	private Object extra;

	public AnimListener() {

	}

	public AnimListener(Object extra) {
		this.extra = extra;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		onAnimEvent(ANIM_ON_START, extra);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		onAnimEvent(ANIM_ON_END, extra);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		onAnimEvent(ANIM_ON_REPEAT, extra);
	}

	/**
	 * event is ANIM_ON_START, ANIM_ON_REPEAT or ANIM_ON_END.
	 */
	public abstract void onAnimEvent(int event, Object extra);

}
