package com.cyterix.allinone.base.custom.list;

import android.widget.Adapter;

/**
 * Class that has all the callbacks of the superlistview interface. Modules which are using the SupperList view
 * should implement this interface and initialiate it using the init method.
 */

public interface ISuperListListener {
    /**
     * This must be an ArrayAdapter, because SuperListView casts it when a callback returns false.
     */
    Adapter getAdapter();

    String getSwipeDismissDeleteMessage();

    /**
     * Receives the default controller and returns the one the list will use.
     */
    DragSortController buildDragDropBuildController(DragSortController dragController);

    /**
     * Return true if the move was already applied; false lets the view move the item in the
     * adapter.
     */
    boolean onDragDrop(SuperListView listView, int from, int to);

    /***
     *
     * @param listView
     * @param which - position of object to be removed.
     * @param deletedObj - Object that is removed.
     * @return - If true is returned it is assumed the caller has already removed the object.
     */

    boolean onDismiss(SuperListView listView, int which, Object deletedObj);


    /***
     *
     * @param listView
     * @param position - position of the object in list.
     * @param deletedObj - Object that was deleted.
     * @return - If true is returned it is assume the caller has already added the object.
     */

    boolean onUndo(SuperListView listView, int position, Object deletedObj);

    /**
     * Swipe-to-delete also requires the user preference to be on.
     */
    boolean isSwipeToDeleteEnabled();

    boolean isDragAndDropEnabled();
}
