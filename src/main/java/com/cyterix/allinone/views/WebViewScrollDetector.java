/*
 * A WebView that passes every vertical scroll offset to a registered listener.
 */
package com.cyterix.allinone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewScrollDetector extends WebView {

    public WebViewScrollDetector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface WebViewScrollListener {
        public void onBottomReached(int scrollY);
    }

    /**
     * Replaces any previous listener; passing null stops the callbacks.
     */
    public void setOnBottomReachedListener(WebViewScrollListener bottomReachedListener, int allowedDifference) {
        mOnBottomReachedListener = bottomReachedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (mOnBottomReachedListener != null) {
            // Called on every scroll change with the new top offset t, so the listener decides
            // whether the bottom was reached.
            mOnBottomReachedListener.onBottomReached(t);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public WebViewScrollListener mOnBottomReachedListener = null;
}
