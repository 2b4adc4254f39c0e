package com.cyterix.allinone.base.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ImageSpan;

/**
 * ImageSpan with extra space on both sides of its drawable, so the image keeps apart from the
 * text around it.
 */
public class PaddingableImageSpan extends ImageSpan {

	private int extraPadding;

	public PaddingableImageSpan(Context context, int resourceId, int extraPadding) {
		super(context, resourceId);
		this.extraPadding = extraPadding;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// Padding counts on both sides: a 40-pixel drawable with extraPadding 5 takes 50 pixels of
		// the line.
		return super.getSize(paint, text, start, end, fm) + 2 * extraPadding;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		// Moving x by one padding centres the drawable in that width.
		super.draw(canvas, text, start, end, x + extraPadding, top, y, bottom, paint);
	}
}
