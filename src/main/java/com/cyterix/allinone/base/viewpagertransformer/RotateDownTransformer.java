/*
 * Swings pages about their bottom centre as they leave the centre position.
 */
package com.cyterix.allinone.base.viewpagertransformer;

import android.view.View;

public class RotateDownTransformer extends ABaseTransformer {

	private static final float ROT_MOD = -15f;

	@Override
	protected void onTransform(View view, float position) {
		final float width = view.getWidth();
		final float height = view.getHeight();
		// -15 × -1.25 gives 18.75 degrees per page of position, so positive positions turn
		// clockwise; position 0.4 gives 7.5 degrees.
		final float rotation = ROT_MOD * position * -1.25f;

		view.setPivotX(width * 0.5f);
		view.setPivotY(height);
		view.setRotation(rotation);
	}

	@Override
	protected boolean isPagingEnabled() {
		return true;
	}
	
}
