package com.cyterix.allinone.base.custom.list;

import android.view.MotionEvent;

/**
 * The mobeta library's touch controller for a DragSortListView: drag start, swipe to remove and
 * the floating view of the dragged row.
 */
public class DragSortController extends com.mobeta.android.dslv.DragSortController {

    /**
     * The list must also take this controller as its float view manager and touch listener, or it
     * has no effect.
     */
    public DragSortController(DragSortListView dslv) {
        super(dslv);
    }

    /**
     * With sorting off a row has nowhere to be dragged, so no touch lifts it; otherwise a list
     * without a drag handle would lift the touched row on every touch down, and neither a tap nor
     * a sideways swipe would get through. The sideways move is then left to swipe removal.
     */
    @Override
    public int startDragPosition(MotionEvent ev) {
        return isSortEnabled() ? super.startDragPosition(ev) : MISS;
    }
}
