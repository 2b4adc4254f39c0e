package com.cyterix.allinone.base.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Multi-line MEditText ruled like a note pad: a line under every text line, down to the bottom of
 * the view. The lines are a faint dark tint, so they show on any pad colour.
 */
public class LinedEditText extends MEditText {

	private static final int LINE_COLOR = 0x33000000;
	private Rect mRect = new Rect();
	private Paint mPaint = new Paint();

	public LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MEditText sets a single-line text input type; a note pad needs several lines.
		setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// The text starts on the top line, as on paper.
		setGravity(Gravity.TOP | Gravity.START);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(LINE_COLOR);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineHeight = getLineHeight();
		// Baseline of the first line; 0 before the text has a layout.
		int baseline = getLineBounds(0, mRect);
		// The canvas is scrolled with the text, so the visible part ends at scrollY + height.
		int bottom = getScrollY() + getHeight() - getPaddingBottom();
		// With a line height of zero the loop below would never end.
		if (lineHeight > 0) {
			// Lines start one pixel under the first baseline and repeat every lineHeight. For
			// example, baseline 40 and height 50 give lines at 41, 91, 141 and so on, until
			// bottom.
			for (int y = baseline + 1; y < bottom; y += lineHeight) {
				canvas.drawLine(mRect.left, y, mRect.right, y, mPaint);
			}
		}
		// The lines are drawn first, so the text is painted over them.
		super.onDraw(canvas);
	}
}
