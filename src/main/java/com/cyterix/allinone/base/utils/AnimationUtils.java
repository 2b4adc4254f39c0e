package com.cyterix.allinone.base.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.nineoldandroids.view.animation.AnimatorProxy;

public class AnimationUtils {
	/**
	 * creates the AlphaAnimation which does the alpha transitions. Duration -
	 * time span for the animation execution.
	 * 
	 * @param fromAlpha
	 * @param toAlpha
	 * @param duration
	 * @return
	 */
	public static AlphaAnimation getAlphaAnimation(float fromAlpha, float toAlpha, int duration) {
		// Only sets the duration; fill behaviour, interpolator and repeat stay at the framework
		// defaults.
		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(duration);
		return alphaAnimation;
	}

	/**
	 * creates the TranslateAnimation with the destination points at once and it
	 * will be executed.
	 * 
	 * @param fromX
	 * @param toX
	 * @param fromY
	 * @param toY
	 * @param duration
	 * @param type
	 *            the dimension type used for all four values
	 * @return
	 */
	public static TranslateAnimation getTranslateAnim(float fromX, float toX, float fromY,
			float toY, int duration, int type) {
		// The same dimension type is applied to every coordinate, so mixing absolute and relative
		// values is not possible here.
		TranslateAnimation anim = new TranslateAnimation(type, fromX, type, toX, type, fromY,
				type, toY);
		anim.setDuration(duration);
		return anim;
	}

	/**
	 * creates the ScaleAnimation with the given type and delta values & pivot
	 * points . applicable with pixels
	 * 
	 * @param fromX
	 * @param toX
	 * @param fromY
	 * @param toY
	 * @param duration
	 * @param pivotX
	 * @param pivotY
	 * @return
	 */
	public static ScaleAnimation getScaleAnimation(float fromX, float toX, float fromY, float toY, int duration,
			float pivotX, float pivotY) {
		// Pivot values are absolute pixels relative to the view's left and top edge.
		ScaleAnimation anim = new ScaleAnimation(fromX, toX, fromY, toY, pivotX, pivotY);
		anim.setDuration(duration);
		return anim;
	}

	/**
	 * creates the ScaleAnimation with the given type and delta values & pivot
	 * points . applicable with pivot values as float
	 * 
	 * @param fromX
	 * @param toX
	 * @param fromY
	 * @param toY
	 * @param pivotXType
	 * @param pivotXValue
	 * @param pivotYType
	 * @param pivotYValue
	 * @param duration
	 * @return
	 */
	public static ScaleAnimation getScaleAnim(float fromX, float toX, float fromY, float toY, int pivotXType,
			float pivotXValue, int pivotYType, float pivotYValue, int duration) {
		// Pivot types select absolute, relative-to-self or relative-to-parent, so a value of 0.5f
		// with relative-to-self means the view centre.
		ScaleAnimation anim = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType,
				pivotYValue);
		anim.setDuration(duration);
		return anim;
	}

	/**
	 * create the animation for the view , with the respective xvalue. X may be
	 * 0 - to make it in the normal position.
	 * 
	 * @param v
	 * @param x
	 */
	@TargetApi(11)
	public static void translateX(View v, float x) {
		// Before API 11 View has no translation properties; the nineoldandroids proxy emulates
		// them by wrapping the view.
		if (Build.VERSION.SDK_INT >= 11)
			v.setTranslationX(x);
		else
			AnimatorProxy.wrap(v).setTranslationX(x);
	}

	/**
	 * create the animation for the view , with the respective y value. Y may be
	 * 0 - to make it in the normal position.
	 * 
	 * @param v
	 * @param y
	 */
	@TargetApi(11)
	public static void translateY(View v, float y) {
		// Same API 11 split as translateX, so callers never need their own version check.
		if (Build.VERSION.SDK_INT >= 11)
			v.setTranslationY(y);
		else
			AnimatorProxy.wrap(v).setTranslationY(y);
	}

	/**
	 * Setting the view with the respective alpha value. usually it will be fade
	 * out from 1 to 0.
	 * 
	 * @param v
	 * @param alpha
	 */
	@TargetApi(11)
	public static void setAlpha(View v, float alpha) {
		// View.setAlpha exists only from API 11; older devices go through the proxy.
		if (Build.VERSION.SDK_INT >= 11)
			v.setAlpha(alpha);
		else
			AnimatorProxy.wrap(v).setAlpha(alpha);
	}

}
