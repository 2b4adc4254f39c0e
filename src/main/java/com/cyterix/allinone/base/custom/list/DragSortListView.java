package com.cyterix.allinone.base.custom.list;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drag-sort list of the mobeta library under the app's package. Its DropListener,
 * RemoveListener and FloatViewManager are the library's nested types, inherited.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

    /**
     * Only the layout constructor exists, so the list is declared in XML.
     */
    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
