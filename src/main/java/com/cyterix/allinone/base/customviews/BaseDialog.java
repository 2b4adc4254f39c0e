/*
 * Base for dialogs whose subclasses supply the views and the two flags. onCreate can tint a
 * background view with the app theme's half-opacity color, and it hides the platform title view.
 * show() plays a fade-and-scale entrance on the content view and the background view. Subclasses
 * call setContentView before super.onCreate, so the view lookups made here find the dialog's own
 * layout.
 */
package com.cyterix.allinone.base.customviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinone.base.utils.Interpolators;

public abstract class BaseDialog extends Dialog {

    protected Context context;

    public abstract boolean shouldSetAppBGColor();

    public abstract View getBackgroundView();

    public abstract boolean shouldAnimateContentView();

    public abstract View getAnimateContentView();

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getBackgroundView() is used here without a null check, so a subclass that returns true
        // must already have that view in its content.
        if (shouldSetAppBGColor())
            getBackgroundView().setBackgroundColor(AppTheme.getAppTheme(context).getColorWithHalfOpacity());

        View titleView = findViewById(android.R.id.title);
        //Removing the title as we manually provide it
        if (titleView != null)
            titleView.setVisibility(View.GONE);

    }

    @Override
    public void show() {
        super.show();
        // Both views fade in together. The content grows in from 80% while the background shrinks
        // in from 140%.
        if (shouldAnimateContentView()) {
            View contentView = getAnimateContentView();
            if (contentView != null)
                animateView(contentView, 0.8f, 0.8f);

            View backgroundView = getBackgroundView();
            if (backgroundView != null)
                animateView(backgroundView, 1.4f, 1.4f);
        }

    }

    /**
     * Builds a 300 ms set that fades from 40% to full opacity and scales from the given factors to
     * 1. For example, 0.8 starts the view at four fifths of its size.
     */
    private void animateView(View view, float scaleFromX, float scaleFromY) {

        // Passing true makes the set's interpolator apply to both child animations.
        AnimationSet set = new AnimationSet(true);
        // The pivot is half of the parent's width and height, not the view's own centre.
        ScaleAnimation scale = new ScaleAnimation(scaleFromX, 1, scaleFromY, 1, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
        set.setDuration(300);

        set.addAnimation(new AlphaAnimation(0.4f, 1.0f));
        set.addAnimation(scale);
        set.setInterpolator(Interpolators.getInterpolator(Interpolators.TYPE_ACCELERATE_DECELERATE_INTERPOLATOR));

        view.startAnimation(set);
    }
}
