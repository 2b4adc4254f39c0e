package com.cyterix.allinone.base.viewpagertransformer;

import android.view.View;

public class DefaultTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		// Pages only slide, as ViewPager moves them.
	}

	@Override
	protected boolean isPagingEnabled() {
		// Returning true keeps ViewPager's own sliding, and onTransform adds nothing to it.
		return true;
	}

}
