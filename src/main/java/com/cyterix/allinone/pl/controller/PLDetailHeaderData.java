/*
 * Immutable holder for the header of an item or folder, built by
 * PLDBController.selectHeaderDetails from one PL row with its title, image path and colors already
 * url8-decoded and the background color already defaulted.
 */
package com.cyterix.allinone.pl.controller;

public class PLDetailHeaderData {

	private String iconBackgroundColor;
	private String iconForegroundColor;

	private String title;
	private String iconImagePath;
	private boolean isFolder;

	public PLDetailHeaderData(String iconBackgroundColor, String iconForegroundColor, String title, String iconImagePath, boolean isFolder) {
		this.iconBackgroundColor = iconBackgroundColor;
		this.iconForegroundColor = iconForegroundColor;
		this.title = title;
		this.iconImagePath = iconImagePath;
		this.isFolder = isFolder;
	}

	public String getIconBackgroundColor() {
		return iconBackgroundColor;
	}

	public String getIconForegroundColor() {
		return iconForegroundColor;
	}

	public String getTitle() {
		return title;
	}

	public String getIconImagePath() {
		return iconImagePath;
	}

	public boolean isFolder() {
		return isFolder;
	}

}
