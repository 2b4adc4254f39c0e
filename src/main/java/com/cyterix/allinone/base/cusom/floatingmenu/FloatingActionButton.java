package com.cyterix.allinone.base.cusom.floatingmenu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A sub-menu button of FloatingActionsMenu, declared as a child of the menu in layouts.
 */
public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton {

    /**
     * Only the layout constructor exists, so this button is made from XML, not in code.
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
