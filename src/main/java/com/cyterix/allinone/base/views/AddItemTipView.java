/*
 * Shows a tip with formatted text and an arrow that bobs up and down while visible. showTip sets
 * the right padding from an x position and half the arrow's width. setReplaceContent then fills
 * the text and starts a repeating bounce after a delay, and setVisibility cancels the bounce when
 * the view is hidden.
 */
package com.cyterix.allinone.base.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterix.allinone.base.utils.Interpolators;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinonebase.R;

public class AddItemTipView extends RelativeLayout {
	/**
	 * Non-null while a bounce is waiting to start or running; hiding the view clears it, and the
	 * delayed start checks it.
	 */
	private TranslateAnimation bounceAnim = null;

	/**
	 * Static cache shared by every instance, where -1 means not yet measured; the first
	 * constructor call fills it from the arrow drawable's intrinsic width.
	 */
	private static int arrowImgHalfWidth = -1;

	public AddItemTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.add_item_tip_view, this);

		if (arrowImgHalfWidth == -1) {
			arrowImgHalfWidth = getResources().getDrawable(R.drawable.arrow_add_item_tip).getIntrinsicWidth() / 2;
		}
	}

	public void setFullText(String fulltext) {

		TextView tvAddItemTipLabel = (TextView) findViewById(R.id.tvAddItemTipLabel);
		tvAddItemTipLabel.setText(fulltext);

	}

	@Override
	public void setVisibility(int visibility) {
		// Any value other than VISIBLE, so both INVISIBLE and GONE, stops the bounce and clears
		// the field.
		if ((bounceAnim != null) && (visibility != VISIBLE)) {
			bounceAnim.cancel();
			bounceAnim = null;
			clearAnimation();
		}

		super.setVisibility(visibility);
	}

	public void setReplaceContent(String sText) {
		String sFulltext = getResources().getString(R.string.add_item_tip);
		// The given text fills the placeholder in the add_item_tip string resource.
		sFulltext = StringUtils.getFormattedString(sFulltext, new String[] { sText });

		setFullText(sFulltext);

		if (bounceAnim == null) {
			// Starts half the view's own height lower and moves to its resting position, with no
			// horizontal movement.
			bounceAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
			bounceAnim.setDuration(500);
			bounceAnim.setInterpolator(Interpolators.getInterpolator(Interpolators.TYPE_OVERSHOOT_INTERPOLATOR));
			// A repeat count of 100 means 101 runs of half a second each, about 50 seconds, and
			// each run reverses direction.
			bounceAnim.setRepeatCount(100);
			bounceAnim.setRepeatMode(TranslateAnimation.REVERSE);
		}

		// new Handler() with no argument binds to the calling thread's looper, so this method must
		// run on a looper thread such as the UI thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The animation is dropped if the view was hidden in the meantime
				if (bounceAnim != null)
					startAnimation(bounceAnim);
			}
		}, 800);

	}

	public void showTip(String replacableContent, int xPos) {
		// Right padding is xPos minus half the arrow width; for example, xPos 120 with a 20-pixel
		// arrow gives 110.
		setPadding(0, 0, xPos - arrowImgHalfWidth, 0);
		setReplaceContent(replacableContent);

	}

}
