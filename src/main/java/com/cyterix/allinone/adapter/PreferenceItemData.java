/*
 * Carries the string resource ids and PreferenceType for one preference row, plus a selected flag
 * for single-click rows. The three-argument constructor fills only the plain title, subtitle and
 * type. The six-argument one also sets the selected resources and the initial selection.
 * PreferenceAdapter reads the plain ids for on/off rows, and for single-click rows picks plain or
 * selected ids by isSelected.
 */
package com.cyterix.allinone.adapter;

import com.cyterix.allinone.base.config.PreferenceStorage;

public class PreferenceItemData {
	/**
	 * -1 marks an id not given to the constructor.
	 */
	private int titleResourceID = -1, subTitleResourceID = -1,
			titleSelectedResourceId = -1, subTitleSelectedResourceId = -1;

	private PreferenceStorage.PreferenceType preferenceType;
	private boolean isSelected = false;

	/**
	 * Use this constructor for ON/OFF type preference
	 */
	public PreferenceItemData(int titleResourceID, int subTitleResourceID,
			PreferenceStorage.PreferenceType preferenceType) {
		this.titleResourceID = titleResourceID;
		this.subTitleResourceID = subTitleResourceID;
		this.preferenceType = preferenceType;
	}

	/**
	 * Use this constructor for selected/unselected type preference
	 */
	public PreferenceItemData(int titleResourceID, int subTitleResourceID,
			PreferenceStorage.PreferenceType preferenceType,
			int titleSelectedResourceId, int subTitleSelectedResourceId,
			boolean isSelected) {
		this.titleResourceID = titleResourceID;
		this.subTitleResourceID = subTitleResourceID;
		this.preferenceType = preferenceType;
		this.titleSelectedResourceId = titleSelectedResourceId;
		this.subTitleSelectedResourceId = subTitleSelectedResourceId;
		this.isSelected = isSelected;
	}

	public int getTitleResourceID() {
		return titleResourceID;
	}

	public int getSubTitleResourceID() {
		return subTitleResourceID;
	}

	public PreferenceStorage.PreferenceType getPreferenceType() {
		return preferenceType;
	}

	public int getTitleSelectedResourceId() {
		return titleSelectedResourceId;
	}

	public int getSubTitleSelectedResourceId() {
		return subTitleSelectedResourceId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Only changes the flag; the row shows the other texts once the adapter rebinds it.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
