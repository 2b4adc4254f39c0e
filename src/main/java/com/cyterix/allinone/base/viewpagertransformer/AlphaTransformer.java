/*
 * Holds pages in place and cross-fades them, fading each page more the further its position is
 * from zero.
 */
package com.cyterix.allinone.base.viewpagertransformer;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

public class AlphaTransformer extends ABaseTransformer {
	@Override
	protected void onTransform(View view, float position) {
		// An offset of -position page widths counters the pager's own scroll, so neighbouring
		// pages overlap instead of sliding.
		AnimatorProxy.wrap(view).setTranslationX(view.getWidth() * -position);

		if (position <= -1.0f || position >= 1.0f) {
			AnimatorProxy.wrap(view).setAlpha(0);
		} else if (position == 0f) {
			AnimatorProxy.wrap(view).setAlpha(1);
		} else {
			// Position -0.3 gives alpha 0.7.
			AnimatorProxy.wrap(view).setAlpha(1 - Math.abs(position));
		}
	}
}
