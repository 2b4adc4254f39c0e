package com.cyterix.allinone.base.sortby;

import android.graphics.drawable.Drawable;

/**
 * One sort option shown in SortByDialog; the id is handed back to SortListener.
 */
public class SortItemData {

	private Drawable icon;
	private String label;
	private int id;

	/**
	 * Fields are set once here and never changed.
	 */
	public SortItemData(Drawable icon, String label, int id) {
		this.icon = icon;
		this.label = label;
		this.id = id;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}

	public int getId() {
		return id;
	}
}
