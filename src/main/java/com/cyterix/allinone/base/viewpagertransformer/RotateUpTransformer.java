/*
 * Swings pages about their top centre, tilting 15 degrees per page of position.
 */
package com.cyterix.allinone.base.viewpagertransformer;

import android.view.View;

public class RotateUpTransformer extends ABaseTransformer {

	private static final float ROT_MOD = -15f;

	@Override
	protected void onTransform(View view, float position) {
		final float width = view.getWidth();
		final float rotation = ROT_MOD * position;

		view.setPivotX(width * 0.5f);
		view.setPivotY(0f);
		// Horizontal translation is reset to 0, so only the rotation changes where the page
		// appears.
		view.setTranslationX(0f);
		// Position 1 gives -15 degrees, which is counter-clockwise.
		view.setRotation(rotation);
	}

	@Override
	protected boolean isPagingEnabled() {
		return true;
	}

}
