/*
 * A horizontal color picker. The constructor inflates the layout, underlines the title, and adds
 * one clickable item per color string in PLConst.ARR_COLORS, each tagged with its color string.
 * prevColorView tracks the selection, shown by making that item's indicator visible.
 * setSelectedColor moves the indicator; a click on a different item also reports its color to the
 * listener.
 */
package com.cyterix.allinone.pl.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.pl.PLConst;
import com.cyterix.allinone.pl.R;

public class ColorPalatte extends LinearLayout {

	public interface ColorPalatteListener {
		public void onColorSelected(String color);
	}

	private LinearLayout	colorPaletteContainer;

	private MTextView		tvTitle;

	private ColorPalatteListener	colorPalatteListener;

	/**
	 * The selected item. setSelectedColor hides the indicator of the old item before showing the
	 * new one, so only one indicator is visible at a time.
	 */
	private View								prevColorView;

	public ColorPalatte(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pl_color_palatte, this);
		init();
		bindColorPalatte();
	}

	private void init() {
		colorPaletteContainer = (LinearLayout) findViewById(R.id.colorPaletteContainer);
		tvTitle = (MTextView) findViewById(R.id.tvColorPalatteTitle);
		tvTitle.underLine();
	}

	private void bindColorPalatte() {
		LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutID = R.layout.pl_color_palatte_item;

		RelativeLayout colorPalatteItem;
		View colorView;

		for (String elem : PLConst.ARR_COLORS) {
			colorPalatteItem = (RelativeLayout) inflator.inflate(layoutID, colorPaletteContainer, false);
			colorView = colorPalatteItem.findViewById(R.id.colorPaletteColorView);
			// parseColor throws IllegalArgumentException if a string is not a valid color.
			colorView.setBackgroundColor(Color.parseColor(elem));
			colorPaletteContainer.addView(colorPalatteItem);
			colorView.setTag(elem);
			// The item and its inner color view carry the same tag. findViewWithTag checks the
			// item before its children, so a lookup by color returns the item, which is the view
			// that receives clicks.
			colorPalatteItem.setTag(elem);
			colorPalatteItem.setOnClickListener(onColorClick);
		}
		// The first color starts out selected.
		setSelectedColor(PLConst.ARR_COLORS[0]);
		final HorizontalScrollView colorPaletteScroll = (HorizontalScrollView) findViewById(R.id.colorPaletteScroll);
		// Posted so the scroll runs after layout, when the row width is known;
		// fullScroll(FOCUS_RIGHT) then brings the end of the row into view.
		colorPaletteScroll.post(new Runnable() {

			@Override
			public void run() {
				colorPaletteScroll.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	private OnClickListener onColorClick = new OnClickListener() {

											@Override
											public void onClick(View v) {
												// A click on the item that is already selected does
												// nothing, so the listener is not told the same
												// color twice.
												if (v != prevColorView) {
													String color = v.getTag().toString();
													setSelectedColor(color);
													if (colorPalatteListener != null) {
														colorPalatteListener.onColorSelected(color);
													}
												}
											}
										};

	public void setColorPalatteListener(ColorPalatteListener listener) {
		this.colorPalatteListener = listener;
	}

	/**
	 * A color with no matching item leaves the selection unchanged. This method never calls the
	 * listener.
	 */
	public void setSelectedColor(String color) {
		View colorView = colorPaletteContainer.findViewWithTag(color);
		if (colorView != null) {
			if (prevColorView != null) {
				prevColorView.findViewById(R.id.colorPaletteIndicatorView).setVisibility(GONE);
			}
			prevColorView = colorView;
			prevColorView.findViewById(R.id.colorPaletteIndicatorView).setVisibility(VISIBLE);
		}
	}
}
