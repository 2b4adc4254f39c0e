/*
 * Flips pages about their horizontal centre line and hides each page once it has turned more than
 * a quarter turn.
 */
package com.cyterix.allinone.base.viewpagertransformer;

import android.view.View;

public class FlipVerticalTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		float rotation = -180f * position;
		// Past 90 degrees either way the back face would show; position 0.6 gives -108 degrees, so
		// alpha is 0.
		view.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);
		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setRotationX(rotation);
	}

}
