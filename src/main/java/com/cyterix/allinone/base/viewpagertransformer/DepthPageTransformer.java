package com.cyterix.allinone.base.viewpagertransformer;

import android.view.View;

public class DepthPageTransformer extends ABaseTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	protected void onTransform(View view, float position) {
		if (position <= 0f) {
			// The page moving out to the left slides as usual.
			view.setTranslationX(0f);
			view.setScaleX(1f);
			view.setScaleY(1f);
		} else if (position <= 1f) {
			// The page on the right stays in place behind, fading and shrinking to 0.75.
			final float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			view.setAlpha(1 - position);
			view.setPivotY(0.5f * view.getHeight());
			// This cancels ViewPager's slide, so the right page stays put behind the current one.
			view.setTranslationX(view.getWidth() * -position);
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		}
	}

	@Override
	protected boolean isPagingEnabled() {
		// Paging stays on so the left page slides normally; the right page undoes the slide
		// itself.
		return true;
	}

}
