/*
 * Scales and fades each page by its distance from the centre, and moves it inward by the room its
 * shrinking frees, so neighbouring pages close up.
 */
package com.cyterix.allinone.base.viewpagertransformer;

import android.view.View;

public class ZoomOutSlideTransformer extends ABaseTransformer {

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	protected void onTransform(View view, float position) {
		if (position >= -1 || position <= 1) {
			// Pages shrink to 0.85 and fade to half as they move off centre.
			final float height = view.getHeight();
			final float width = view.getWidth();
			final float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			final float vertMargin = height * (1 - scaleFactor) / 2;
			final float horzMargin = width * (1 - scaleFactor) / 2;

			view.setPivotY(0.5f * height);

			// Pages left of centre move right and pages right of centre move left, by the
			// horizontal margin less half the vertical one.
			if (position < 0) {
				view.setTranslationX(horzMargin - vertMargin / 2);
			} else {
				view.setTranslationX(-horzMargin + vertMargin / 2);
			}

			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
			// Alpha maps the scale range 0.85 to 1 onto 0.5 to 1: position 0.1 gives scale 0.9 and
			// alpha 0.5 + 0.333 × 0.5 ≈ 0.67.
			view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
		}
	}

}
