package com.cyterix.allinone.base.customviews;

/**
 * DataHolder for a Single Item in a ListDialog.
 * 
 * 
 */
public class ListDialogData {

	/**
	 * Holds one list row; drawableIcon is -1 when there is no icon.
	 */
	public String id;// id for the item in the dialog
	public int drawableIcon;
	public String label;
	public String subLabel;

	public ListDialogData(String id, String label, String subLabel) {
		this(id, -1, label, subLabel);
	}

	public ListDialogData(String id, int drawableIcon, String label, String subLabel) {
		this.id = id;
		this.drawableIcon = drawableIcon;
		this.label = label;
		this.subLabel = subLabel;
	}

}
