/*
 * Turns MTextView styleable attributes into a view's look: an underline paint flag for text views,
 * and a StateListDrawable with normal, pressed, selected and selected-pressed entries built from
 * drawables or solid colors. 1 marks an unset color. A background is installed only when both a
 * normal and a bg_selected source are given. MCheckBox recycles the TypedArray after this call.
 */
package com.cyterix.allinone.base.customviews;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.cyterix.allinone.base.utils.HardWareUtils;
import com.cyterix.allinone.base.utils.ImageUtils;
import com.cyterix.allinonebase.R;

public class CustomViewUtils {

	/**
	 * When underline is set, view must be a TextView, since it is cast to one.
	 */
	@SuppressLint("NewApi")
	public static void setBackGroundSelector(View view, TypedArray ta) {

		// Underline is drawn through the text paint, so any TextView (MCheckBox, MEditText) takes it.
		boolean underline = ta.getBoolean(R.styleable.MTextView_underline, false);

		// & binds tighter than |, so strike-through is cleared first and underline is added after.
		if (underline) {
			((TextView) view).setPaintFlags(((TextView) view).getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG) | Paint.UNDERLINE_TEXT_FLAG);
		}

		Drawable dNormal = ta.getDrawable(R.styleable.MTextView_bg_normal_drawable);
		Drawable dSelected = ta.getDrawable(R.styleable.MTextView_bg_selected_drawable);

		// 1 marks a color attribute that was not set
		int colorNormal = ta.getColor(R.styleable.MTextView_bg_normal_color, 1);
		int colorSelected = ta.getColor(R.styleable.MTextView_bg_selected_color, 1);

		// A default radius of 0 still builds a ShapeDrawable, with square corners.
		int radiusNormal = (int) ta.getDimension(R.styleable.MTextView_bg_normal_radius, 0);
		int radiusSelected = (int) ta.getDimension(R.styleable.MTextView_bg_selected_radius, 0);

		// 0 leaves the drawable's own fade durations unchanged.
		int enterFadeDuration = ta.getInteger(R.styleable.MTextView_bg_selector_enter_fade_duration, 0);
		int exitFadeDuration = ta.getInteger(R.styleable.MTextView_bg_selector_exit_fade_duration, 0);

		boolean hasAtleastOneBackground = false;
		// Both sources are needed. For example, a normal color with no selected drawable or color
		// gives false, and the view keeps its current background. A real color whose value is 1
		// counts as unset.
		hasAtleastOneBackground = (dNormal != null) || colorNormal != 1;
		hasAtleastOneBackground = hasAtleastOneBackground ? (dSelected != null) || (colorSelected != 1) : false;

		if (hasAtleastOneBackground) {
			StateListDrawable states = new StateListDrawable();
			// Fade durations are set only when this OS version check passes.
			if (HardWareUtils.isCurrentOSGreaterThan(Build.VERSION_CODES.GINGERBREAD_MR1)) {
				if (enterFadeDuration != 0) {
					states.setEnterFadeDuration(enterFadeDuration);
				}
				if (exitFadeDuration != 0) {
					states.setExitFadeDuration(exitFadeDuration);
				}
			}
			// Entries match in the order added. These first two require the view not to be
			// selected, so selected states fall to the entries added below.
			states.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected},
					getShapeDrawable(dNormal, colorNormal, radiusNormal));
			states.addState(new int[]{android.R.attr.state_pressed, -android.R.attr.state_selected},
					getShapeDrawable(dSelected, colorSelected, radiusSelected));

			// The selected entries are added only when their attributes are present, and they
			// always use radius 0.
			setSelectedNormalState(states, ta);
			setSelectedPressedState(states, ta);

			ImageUtils.setBackgroundDrawable(view, states);
		}
	}

	private static void setSelectedNormalState(StateListDrawable states, TypedArray ta) {

		Drawable dSelectedNormal = ta.getDrawable(R.styleable.MTextView_bg_normal_selected_drawable);
		int colorSelectedNormal = ta.getColor(R.styleable.MTextView_bg_normal_selected_color, 1);
		int selectedNormalRadius = 0;

		Drawable selectedNormal = getShapeDrawable(dSelectedNormal, colorSelectedNormal, selectedNormalRadius);

		if (selectedNormal != null) {
			states.addState(new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed},
					selectedNormal);
		}
	}

	private static void setSelectedPressedState(StateListDrawable states, TypedArray ta) {

		Drawable dSelectedPressed = ta.getDrawable(R.styleable.MTextView_bg_selected_pressed_drawable);
		int colorSelectedPressed = ta.getColor(R.styleable.MTextView_bg_selected_pressed_color, 1);
		int selectedPressedRadius = 0;

		Drawable selectedPressed = getShapeDrawable(dSelectedPressed, colorSelectedPressed, selectedPressedRadius);

		if (selectedPressed != null) {
			states.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed},
					selectedPressed);
		}
	}

	/**
	 * A drawable wins over a color. With neither, it returns null, and callers then skip the
	 * entry. Radius -1 gives a plain ColorDrawable; any other radius gives a filled rounded
	 * rectangle in that color.
	 */
	private static Drawable getShapeDrawable(Drawable drawable, int color,
											 int radius) {

		if (drawable != null) {
			return drawable;
		}

		if (color == 1) {
			return null;
		}

		if (radius == -1) {
			return new ColorDrawable(color);
		}

		// Eight values, an x and a y radius for each of the four corners. For example, 12 rounds
		// every corner by 12 px.
		float[] arrRoundsData = new float[]
				{
						radius, radius,
						radius, radius,
						radius, radius,
						radius, radius
				};

		// Null inset arrays make a solid shape with no inner cut-out.
		RoundRectShape shapeCorner = new RoundRectShape(arrRoundsData, null, null);

		ShapeDrawable shape = new ShapeDrawable(shapeCorner);
		shape.getPaint().setColor(color);
		return shape;
	}

}
