/*
 * Holds one PL row for list display: id, decoded title and image path, folder flag, decrypted
 * password or null, parent group id and a display color, plus two flags set after loading.
 */
package com.cyterix.allinone.pl.controller;

import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.utils.StringUtils;

/**
 * Object Structure to map Id, Title,ImagePath,IsFolder,GroupID column from PL table.
 */

public class PLData {

	/**
	 * Selection and password-visibility flags live only in memory; PLDBController never reads or
	 * writes them.
	 */
	private boolean isSelected = false;
	private boolean isPasswordShowing = false;
	private String id;
	private String title;
	private String imagePath;
	private boolean isFolder;
	private String password;
	private String groupID;
	private String iconBGColor;

	/**
	 * The color arrives raw from selectListData; null, empty or a value checkIdNullOrNegative
	 * flags falls back to a fixed default, anything else is url8-decoded.
	 */
	public PLData(String id, String title, String imagePath, boolean isFolder, String password, String groupID, String iconBGColor) {
		this.id = id;
		this.title = title;
		this.imagePath = imagePath;
		this.isFolder = isFolder;
		this.password = password;
		this.groupID = groupID;

		if (iconBGColor == null || iconBGColor.equals("") || DBSchema.checkIdNullOrNegative(iconBGColor))
			this.iconBGColor = "#900314";
		else
			this.iconBGColor = StringUtils.url8Decode(iconBGColor);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImagePath() {
		return imagePath;
	}

	public boolean isFolder() {
		return isFolder;
	}

	public String getPassword() {
		return password;
	}

	public String getGroupID() {
		return groupID;
	}

	public boolean isPasswordShowing() {
		return isPasswordShowing;
	}

	public void setPasswordShowing(boolean isPasswordShowing) {
		this.isPasswordShowing = isPasswordShowing;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getIconBGColor() {
		return iconBGColor;
	}

}
