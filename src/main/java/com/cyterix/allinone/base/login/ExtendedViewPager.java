/*
 * A ViewPager subclass that only forwards the XML-inflation constructor and adds no behaviour of
 * its own.
 */
package com.cyterix.allinone.base.login;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ExtendedViewPager extends ViewPager{
    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
