/*
 * Full-size tinted layer placed behind a floating actions menu, which toggles the menu when tapped
 * while it is shown. The constructor reads the background colour from XML, adds a child layout
 * that fills this view, and starts that child hidden. showOrHideOverlay later shows or hides the
 * child, optionally with a fade. Taps reach the menu set by setFloatingActionMenu only while the
 * overlay is shown.
 */
package com.cyterix.allinone.base.cusom.floatingmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.cyterix.allinone.base.utils.AnimationUtils;
import com.cyterix.allinonebase.R;

/**
 * Full-size overlay shown behind a floating actions menu; tapping it toggles the menu.
 */
public class FloatingActionOverlay extends RelativeLayout {

    public static final String TAG_FLOATING_OVERLAY = "floatingoverlay";
    private static final int ANIM_DUR = 200;
    private RelativeLayout layoutOverlay;
    private int bgColor;
    private boolean isClickable = false;
    private FloatingActionsMenu floatingActionMenu;

    /**
     * Constructs a new FloatingActionOverlay with default styling.
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     */
    public FloatingActionOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionOverlay, 0, 0);

        // Without the attribute, the background falls back to white at about 60% opacity.
        bgColor = attr.getColor(R.styleable.FloatingActionOverlay_fab_overlay_bg, Color.parseColor("#99ffffff"));

        attr.recycle();

        layoutOverlay = new RelativeLayout(context);
        layoutOverlay.setTag(TAG_FLOATING_OVERLAY);
        // addView gives the child default layout params, which are then widened to MATCH_PARENT so
        // the overlay covers this whole view.
        addView(layoutOverlay);
        ((RelativeLayout.LayoutParams) layoutOverlay.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
        ((RelativeLayout.LayoutParams) layoutOverlay.getLayoutParams()).height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutOverlay.setBackgroundColor(bgColor);
        layoutOverlay.setOnClickListener(onOverlayClick);
        // Starts hidden and without animation, which also makes taps ignored until the overlay is
        // shown.
        showOrHideOverlay(false, false);
    }

    private View.OnClickListener onOverlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores taps while the overlay is hidden or before a menu has been attached.
            if (floatingActionMenu != null && isClickable)
                floatingActionMenu.toggle();
        }
    };


    public void showOrHideOverlay(boolean doShow, boolean withAnim) {
        // Set at once, so taps are already ignored while a fade-out is still running.
        isClickable = doShow;
        AlphaAnimation alphaAnim = null;
        // With withAnim the alpha fades from 0 to 1, or from 1 to 0, over 200 ms; either way the
        // visibility changes straight away.
        if (doShow) {
            if (withAnim)
                alphaAnim = AnimationUtils.getAlphaAnimation(0f, 1f, ANIM_DUR);
            layoutOverlay.setVisibility(View.VISIBLE);
        } else {
            if (withAnim)
                alphaAnim = AnimationUtils.getAlphaAnimation(1f, 0f, ANIM_DUR);
            layoutOverlay.setVisibility(View.GONE);
        }
        if (alphaAnim != null)
            layoutOverlay.startAnimation(alphaAnim);
    }

    public void setFloatingActionMenu(FloatingActionsMenu floatingActionMenu) {
        this.floatingActionMenu = floatingActionMenu;
    }
}
