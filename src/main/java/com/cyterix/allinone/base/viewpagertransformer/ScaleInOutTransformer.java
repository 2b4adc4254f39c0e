/*
 * Shrinks pages evenly toward their outer vertical edge as they leave the centre; position 0.4
 * gives scale 0.6 about the right edge.
 */
package com.cyterix.allinone.base.viewpagertransformer;

import android.view.View;

public class ScaleInOutTransformer extends ABaseTransformer {
	@Override
	protected void onTransform(View view, float position) {
		view.setPivotX(position < 0 ? 0 : view.getWidth());
		view.setPivotY(view.getHeight() / 2.0f);
		float scale = position < 0 ? 1f + position : 1f - position;
		view.setScaleX(scale);
		view.setScaleY(scale);
	}
}
