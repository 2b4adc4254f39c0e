/*
 * Narrows a page horizontally toward its outer edge as it moves away from position zero, through
 * the NineOldAndroids AnimatorProxy wrapper.
 */
package com.cyterix.allinone.base.viewpagertransformer;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

public class AccordionTransformer extends ABaseTransformer {
	@Override
	protected void onTransform(View view, float position) {
		AnimatorProxy.wrap(view).setPivotX(position < 0 ? 0 : view.getWidth());
		// Position -0.25 gives scale 0.75 about the left edge.
		AnimatorProxy.wrap(view).setScaleX(position < 0 ? 1f + position : 1f - position);
	}
}
