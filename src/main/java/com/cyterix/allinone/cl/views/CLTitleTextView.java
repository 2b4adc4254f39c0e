package com.cyterix.allinone.cl.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.cyterix.allinone.base.config.DisplayConfig;
import com.cyterix.allinone.base.customviews.MTextView;

/**
 * Strike thru capable MTextView.
 * 
 */
public class CLTitleTextView extends MTextView {

	/**
	 * The paint is static and shared, so every instance resets its color and width on the one
	 * object.
	 */
	private static Paint pStrikeThru = new Paint();
	private boolean strikeThru;
	private int strokeHeight ;

	public CLTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pStrikeThru.setColor(Color.parseColor("#008A01"));
		// A 1dp stroke: with a density of 2.0 the stroke is 2 px.
		strokeHeight = (int)(1 * DisplayConfig.getInstance(context).getDisplayDensity());
		pStrikeThru.setStrokeWidth(strokeHeight);
	}

	/**
	 * Set text along with adjusting it with Strike-thru property. The text gets a space
	 * added before and after it.
	 * 
	 * @param text
	 * @param strikeThru
	 */
	public void setText(String text, boolean strikeThru) {
		// The spaces make the strike line run slightly past the first and last characters.
		super.setText(" " + text + " " );
		strikeThru(strikeThru);
	}

	/**
	 * Draw a line inside text
	 * 
	 * @param strikeThru
	 */
	@Override
	public void strikeThru(boolean strikeThru) {
		this.strikeThru = strikeThru;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (strikeThru) {
			// Two lines are drawn, one at the middle plus the stroke height and one at the middle
			// plus 4 px, which makes the strike thicker.
			int top = getHeight() / 2 + strokeHeight;
			canvas.drawLine(0, top , getWidth(), top, pStrikeThru);
			canvas.drawLine(0, getHeight() / 2 + 4 , getWidth(), getHeight() / 2 + 4, pStrikeThru);
		}
	}

}
