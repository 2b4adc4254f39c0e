/*
 * Holds one popup menu entry: its label text, an icon drawable resource ID and a display flag.
 */
package com.cyterix.allinone.base.views;

public class PopUpMenuData {
	/**
	 * Entries created with two arguments have the display flag set to true.
	 */
	public PopUpMenuData(String label, int drawableIcon) {
		this(label, drawableIcon, true);
	}

	public PopUpMenuData(String label, int drawableIcon, boolean shouldDisplay) {
		this.label = label;
		this.drawableIcon = drawableIcon;
		this.shouldDisplay = shouldDisplay;
	}

	public String label;
	public int drawableIcon;

	public boolean shouldDisplay;
}
