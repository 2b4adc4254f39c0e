package com.cyterix.allinone.base.customviews;

/**
 * Callbacks from CustomListDialog.
 */
public interface CustomDialogListListener {

	/**
	 * posSelected indexes the list passed to the dialog, and data is the item at that index.
	 */
	public void onSelected(int posSelected, ListDialogData data);
	public void onCancelled();
	public void onMoveToParentClicked();

}
