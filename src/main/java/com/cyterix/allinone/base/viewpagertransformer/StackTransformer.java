/*
 * Holds pages at zero or positive positions in place by countering the scroll; pages at negative
 * positions move normally.
 */
package com.cyterix.allinone.base.viewpagertransformer;

import android.view.View;

public class StackTransformer extends ABaseTransformer {
	@Override
	protected void onTransform(View view, float position) {
		view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);

	}
}
