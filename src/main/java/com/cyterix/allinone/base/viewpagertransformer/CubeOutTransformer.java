/*
 * Turns pages about a vertical axis on their shared edge, so neighbouring pages move like the
 * outside faces of a cube.
 */
package com.cyterix.allinone.base.viewpagertransformer;

import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {

	@Override
	public boolean isPagingEnabled() {
		return true;
	}

	@Override
	protected void onTransform(View view, float position) {
        view.setPivotX(position < 0 ? view.getWidth() : 0);
        view.setPivotY(view.getHeight() * 0.5f);
        // Position -0.5 gives -45 degrees about the right edge.
        view.setRotationY(90f * position);
	}

}
