package com.cyterix.allinone.base.viewpagertransformer;

import android.view.View;

public class BackgroundToForegroundTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		final float height = view.getHeight();
		final float width = view.getWidth();
		// The incoming page grows from half size; the outgoing page keeps its size.
		final float scale = min(position < 0 ? 1f : Math.abs(1f - position), 0.5f);

		view.setScaleX(scale);
		view.setScaleY(scale);
		view.setPivotX(width * 0.5f);
		view.setPivotY(height * 0.5f);
		// The outgoing page moves by its full offset, while the incoming one moves a quarter back.
		// At position 0.5 it shifts left by width * 0.125.
		view.setTranslationX(position < 0 ? width * position : -width * position * 0.25f);
	}

}
