package com.cyterix.allinone.base.customviews;

/**
 * posSelected in onButtonClick is the index of the clicked label in the dialog's button array.
 */
public interface CustomDialogListener {

    /**
     * Called on a buttonclick and to dismiss the Dialog call Dialog#cancel().
     *
     * @param pos the Position of the selected button the array.
     * @return true if you want to handle the dialog dismiss yourself. Otherwise return false.
     */
    public boolean onButtonClick(int pos);

    /**
     * Called when The Dialog is cancelled or a touch outside it.
     */
    public void onCancelled();

}
