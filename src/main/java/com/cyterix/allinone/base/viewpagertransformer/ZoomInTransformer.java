/*
 * Scales pages about their centre and hides them once they are more than one page from the centre.
 */
package com.cyterix.allinone.base.viewpagertransformer;

import android.view.View;

public class ZoomInTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		final float scale = position < 0 ? position + 1f : Math.abs(1f - position);
		view.setScaleX(scale);
		view.setScaleY(scale);
		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);
		// Beyond one page either way alpha is 0; position 0.5 gives scale 0.5 on both axes.
		view.setAlpha(position < -1f || position > 1f ? 0 : 1f - (scale - 1f));
	}

}
