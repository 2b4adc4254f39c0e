package com.cyterix.allinone.base.custom.list;

/**
 * The mobeta library's touch controller for a DragSortListView: drag start, swipe to remove and
 * the floating view of the dragged row.
 */
public class DragSortController extends com.mobeta.android.dslv.DragSortController {

    public DragSortController(DragSortListView dslv) {
        super(dslv);
    }
}
