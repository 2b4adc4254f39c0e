/*
 * Hosts an inflated background layout whose overlay view is tinted either from XML attributes or
 * from the app theme. The tint can change at once or through an animated colour fade. prevColor
 * keeps the last colour, so the next animated change starts from it.
 */
package com.cyterix.allinone.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinonebase.R;

public class AppBG extends RelativeLayout {

	private View viewThemeOverlay;

	private Context mContext;

	/**
	 * Holds the last colour applied or targeted. An animated change sets it when the fade starts,
	 * not when it ends, so a second call during a fade starts from the first call's target colour.
	 */
	private int prevColor;

	public AppBG(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		// In the layout editor nothing is inflated, so viewThemeOverlay stays null; init skips the
		// setters that use it.
		if (!isInEditMode())
			LayoutInflater.from(context).inflate(R.layout.app_bg, this);

		viewThemeOverlay = findViewById(R.id.ivAppBGThemeOverlay);

		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray a = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.AppBG, 0, 0);

		if (!isInEditMode()) {
			setBackGroundImage(a.getDrawable(R.styleable.AppBG_bgDrawable));
			// Without a foregroundColor attribute, the theme's colour with opacity is used
			// instead.
			setForeGroundColor(a.getColor(R.styleable.AppBG_foregroundColor, AppTheme.getAppTheme(mContext).getColorWithOpacity()));
		}

		// recycle returns the TypedArray to its pool, so the array must not be read after this
		// call.
		a.recycle();
	}

	public void setBackGroundImage(Drawable drawable) {

	}

	public void setForeGroundColor(int color) {
		viewThemeOverlay.setBackgroundColor(color);
		prevColor = color;
	}

	public void setForeGroundColor(final AppTheme.THEME_CONFIG theme, boolean withAnimation) {
		if (!withAnimation) {
			setForeGroundColor(theme.getColorWithOpacity());
		} else {
			int startColor;
			int endColor;

			startColor = prevColor;

			endColor = theme.getColorWithOpacity();
			// Animates the overlay's backgroundColor property after a 300 ms delay for 200 ms.
			// ArgbEvaluator blends each colour channel separately, whereas plain int steps would
			// pass through unrelated colours.
			ValueAnimator va = ObjectAnimator.ofInt(viewThemeOverlay, "backgroundColor", startColor, endColor);
			va.setDuration(200);
			va.setEvaluator(new ArgbEvaluator());
			va.setStartDelay(300);

			va.start();

			prevColor = theme.getColorWithOpacity();

		}
	}
}
