/*
 * Turns pages about a vertical axis like the inside faces of a cube, hinged on the edge nearest
 * the centre page.
 */
package com.cyterix.allinone.base.viewpagertransformer;

import android.view.View;

public class CubeInTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
        view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        // Position 0.5 gives -45 degrees, and a full page away gives -90.
        view.setRotationY(-90f * position);
	}

	@Override
	public boolean isPagingEnabled() {
		return true;
	}

}
