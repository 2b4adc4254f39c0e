package com.cyterix.allinone.base.viewpagertransformer;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;

public class TabletTransformer extends ABaseTransformer {

	private static final Matrix OFFSET_MATRIX = new Matrix();
	private static final Camera OFFSET_CAMERA = new Camera();
	private static final float[] OFFSET_TEMP_FLOAT = new float[2];

	@Override
	protected void onTransform(View view, float position) {
		// Pages turn up to 30 degrees about the Y axis, like tablets standing side by side.
		final float rotation = (position < 0 ? 30f : -30f) * Math.abs(position);

		// The offset must use the same signed rotation that is set below, or the page edges drift
		// apart.
		view.setTranslationX(getOffsetXForRotation(rotation, view.getWidth(), view.getHeight()));
		view.setPivotX(view.getWidth() * 0.5f);
		// The pivot sits at the top edge, so the turn tilts each page back from its top.
		view.setPivotY(0);
		view.setRotationY(rotation);
	}

	/**
	 * How far the rotated page's edge moves in, so the pages stay joined.
	 */
	private static float getOffsetXForRotation(float degrees, int width, int height) {
		OFFSET_MATRIX.reset();
		OFFSET_CAMERA.save();
		OFFSET_CAMERA.rotateY(Math.abs(degrees));
		OFFSET_CAMERA.getMatrix(OFFSET_MATRIX);
		OFFSET_CAMERA.restore();

		// Rotating about the page centre rather than its corner requires moving the matrix origin
		// to the centre and back.
		OFFSET_MATRIX.preTranslate(-width * 0.5f, -height * 0.5f);
		OFFSET_MATRIX.postTranslate(width * 0.5f, height * 0.5f);
		OFFSET_TEMP_FLOAT[0] = width;
		OFFSET_TEMP_FLOAT[1] = height;
		OFFSET_MATRIX.mapPoints(OFFSET_TEMP_FLOAT);
		// The x the (width, height) corner lost to the turn, signed like the rotation. At 0
		// degrees it is 0.
		return (width - OFFSET_TEMP_FLOAT[0]) * (degrees > 0.0f ? 1.0f : -1.0f);
	}

}
