/*
 * Reads the event tile colours from the theme once and hands them to the event views through
 * getters. getInstance builds the single shared instance on its first call, using that caller's
 * context. Later callers receive the colours of that first context's theme until destroy clears
 * the instance; the next getInstance then reads them again.
 */
package com.cyterix.allinone.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import com.cyterix.allinonemain.R;

public class EventStyleResourceInfo
{
	private int completedTextColorCompleted, completedTextColorUpcoming;
	private int monthBGNormal, monthBGFav, dateBGUpcoming, dateBGCompleted, dateBGFav, bottomBevelUpcoming, bottomBevelCompleted, bottomBevelFav,
			titleNormalBGColor, titleFavBGColor, titleUpcomingTextColor, titleCompletedTextColor, titleFavTextColor;

	private static EventStyleResourceInfo instance = null;

	private EventStyleResourceInfo()
	{

	}

	public static EventStyleResourceInfo getInstance(Context mContext)
	{
		if (instance == null)
		{
			instance = new EventStyleResourceInfo();
			instance.init(mContext);
		}
		return instance;
	}

	private void init(Context mContext)
	{
		// Each attribute's position in this array is the index read back below. Reordering or
		// inserting entries must be mirrored in the getColor calls.
		int[] attribute = new int[] { R.attr.homeEventCalMonthBGColorFavourites, R.attr.homeEventCalDateBGUpcoming,
				R.attr.homeEventCalDateBGCompleted, R.attr.homeEventCalDateBGFav, R.attr.homeEventCalBottomBevelUpcoming,
				R.attr.homeEventCalBottomBevelCompleted, R.attr.homeEventCalBottomBevelFavourites, R.attr.homeEventTitleNormalBGColor,
				R.attr.homeEventTitleFavouriteBGColor, R.attr.homeEventTitleUpcomingTextColor, R.attr.homeEventTitleCompletedTextColor,
				R.attr.homeEventTitleFavouriteTextColor, 
				R.attr.homeEventCalMonthBGColorNormal,
				R.attr.homeEventItemCompletedTextColorOld,
				R.attr.homeEventItemCompletedTextColorUpcoming};

		TypedValue typedValue = new TypedValue();
		// A fresh TypedValue has resourceId 0, so no style resource is named and the values
		// resolve from the context's theme.
		TypedArray array = mContext.obtainStyledAttributes(typedValue.resourceId, attribute);

		// Any attribute the theme does not define falls back to -1, which as an ARGB colour is
		// opaque white.
		monthBGFav = array.getColor(0, -1);
		dateBGUpcoming = array.getColor(1, -1);
		dateBGCompleted = array.getColor(2, -1);
		dateBGFav = array.getColor(3, -1);
		bottomBevelUpcoming = array.getColor(4, -1);
		bottomBevelCompleted = array.getColor(5, -1);
		bottomBevelFav = array.getColor(6, -1);
		titleNormalBGColor = array.getColor(7, -1);
		titleFavBGColor = array.getColor(8, -1);
		titleUpcomingTextColor = array.getColor(9, -1);
		titleCompletedTextColor = array.getColor(10, -1);
		titleFavTextColor = array.getColor(11, -1);
		monthBGNormal = array.getColor(12, -1);
		completedTextColorCompleted = array.getColor(13, -1);
		completedTextColorUpcoming = array.getColor(14, -1);
		
		// The TypedArray is released once all fifteen values have been copied into fields.
		array.recycle();
	}

	public int getCompletedTextColorCompleted() {
		return completedTextColorCompleted;
	}

	/**
	 * Returns the colour read from the Upcoming attribute; EventCompletedDateView uses it for
	 * events that are not yet completed.
	 */
	public int getCompletedTextColorNew() {
		return completedTextColorUpcoming;
	}

	public int getMonthBGNormal() {
		return monthBGNormal;
	}

	public int getMonthBGFav() {
		return monthBGFav;
	}

	public int getDateBGUpcoming() {
		return dateBGUpcoming;
	}

	public int getDateBGCompleted() {
		return dateBGCompleted;
	}

	public int getDateBGFav() {
		return dateBGFav;
	}

	public int getBottomBevelUpcoming() {
		return bottomBevelUpcoming;
	}

	public int getBottomBevelCompleted() {
		return bottomBevelCompleted;
	}

	public int getBottomBevelFav() {
		return bottomBevelFav;
	}

	public int getTitleNormalBGColor() {
		return titleNormalBGColor;
	}

	public int getTitleFavBGColor() {
		return titleFavBGColor;
	}

	public int getTitleUpcomingTextColor() {
		return titleUpcomingTextColor;
	}

	public int getTitleCompletedTextColor() {
		return titleCompletedTextColor;
	}

	public int getTitleFavTextColor() {
		return titleFavTextColor;
	}

	/**
	 * Drops the cached instance so the next getInstance reloads the colours. Views that already
	 * hold the old instance keep using it.
	 */
	public static void destroy()
	{
		instance = null;
	}
}
