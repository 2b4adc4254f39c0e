/*
 * Describes one settings entry: id, labels, icon resource, and divider and selected flags. The
 * selected flag is the only field that can change after construction.
 */
package com.cyterix.allinone.adapter;

public class HomeSettingsItemData {
	private String label, subTitle, selectedLabel;

	private int id, resId;

	private boolean isSelected = false;
	private boolean isDivider = false;

	public HomeSettingsItemData(int id, String label, String subTitle,
			int resId, boolean isSelected, String selectedLabel,
			boolean isDivider) {
		this.id = id;
		this.label = label;
		this.subTitle = subTitle;
		this.resId = resId;
		this.isSelected = isSelected;
		this.selectedLabel = selectedLabel;
		this.isDivider = isDivider;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public int getResId() {
		return resId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public boolean isDivider() {
		return isDivider;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * May be null; HomeSettingsAdapter then falls back to getLabel for selected items.
	 */
	public String getSelectedLabel() {
		return selectedLabel;
	}

	/**
	 * Returns the subTitle passed to the constructor.
	 */
	public String getSubLabel() {
		return subTitle;
	}
}
