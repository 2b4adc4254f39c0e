/*
 * Shows one of the three CheckStatus values as a tick image plus an in-progress overlay, either
 * set at once or animated. A tap toggles between checked and unchecked. prevCheckStatus holds the
 * last status passed to showStatus; getCheckStatus returns it, and it decides which animations
 * run, so the status should change only through showStatus. A tap works out the next status, shows
 * it animated and then tells the registered CheckListener. The tick drawables are static, so every
 * instance shares them once loaded.
 */
package com.cyterix.allinone.cl.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyterix.allinone.base.utils.AnimationUtils;
import com.cyterix.allinone.base.utils.HardWareUtils;
import com.cyterix.allinone.cl.R;
import com.cyterix.allinone.cl.controller.CheckStatus;

/**
 * 
 * Visual representation for the status available in {@link CheckStatus}.
 * <ul>
 * <li>{@link CheckStatus#UNCHECKED} - Empty box</li>
 * <li>{@link CheckStatus#CHECKED} - Box checked</li>
 * <li>{@link CheckStatus#INPROGRESS} - Box checked and inprogress symbol displayed.</li>
 * </ul>
 * 
 */
public class CheckView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Duration passed to the fade of the in-progress overlay, both in and out.
	 */
	private static final int ALPHA_ANIM_DURATION = 100;
	private ImageView ivSelected;
	private ImageView ivInProgress;
	private CheckStatus prevCheckStatus;
	private CheckListener checkListener;
	private Context mContext;
	private boolean enableClick = true;
	/**
	 * Loaded on first construction and reused by every later CheckView.
	 */
	private static Drawable drawableCheckedTick = null;
	private static Drawable drawableNotTick = null;

	public CheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public void setListener(CheckListener checkListener) {
		this.checkListener = checkListener;
	}

	private void init() {
		if(drawableCheckedTick == null){
			drawableCheckedTick = getResources().getDrawable(R.drawable.tick_full);
		}
		if(drawableNotTick == null){
			drawableNotTick = getResources().getDrawable(R.drawable.tick_none);
		}
		LayoutInflater.from(mContext).inflate(R.layout.cl_check_view, this);
		ivSelected = (ImageView) findViewById(R.id.ivClCheckSelected);
		ivInProgress = (ImageView) findViewById(R.id.ivClCheckInProgress);
		// In the layout editor only the inflated images appear. At run time the view starts
		// unchecked with no animation, which also sets prevCheckStatus.
		if (!isInEditMode()) {
			showStatus(CheckStatus.UNCHECKED, false);
		}
		setOnClickListener(this);
	}

	/**
	 * Enable or disable click.
	 * 
	 * @param enableClick
	 */
	public void enableClick(boolean enableClick) {
		// onClick also tests this flag, so a click that still reaches it is ignored while clicks
		// are disabled.
		this.enableClick = enableClick;
		setClickable(enableClick);
	}

	/**
	 * Returns the currently shown check status.
	 * 
	 * @return Check status.
	 */
	public CheckStatus getCheckStatus() {
		return prevCheckStatus;
	}

	/**
	 * 
	 * Visual representation for the status available in {@link CheckStatus}.
	 * <ul>
	 * <li>{@link CheckStatus#UNCHECKED} - Empty box</li>
	 * <li>{@link CheckStatus#CHECKED} - Box checked</li>
	 * <li>{@link CheckStatus#INPROGRESS} - Box checked and inprogress symbol displayed.</li>
	 * </ul>
	 * 
	 * @param status Show 'checked status'
	 * @param withAnimation animate or dont animate
	 */
	public void showStatus(CheckStatus status, boolean withAnimation) {
		// Without animation, the images are set directly for the target status. With animation,
		// only the transition from prevCheckStatus plays; for example, CHECKED to INPROGRESS
		// reverses the tick and then fades the overlay in. A null status throws before
		// prevCheckStatus is updated.
		switch (status) {
		case CHECKED:
			if (!withAnimation) {
				ivSelected.setVisibility(VISIBLE);
				setSelectedViewBG(true);
				ivInProgress.setVisibility(INVISIBLE);
				break;
			}
			if (prevCheckStatus == CheckStatus.INPROGRESS) {
				animateInProgressView(false);
			}
			animateTickView(true);
			break;
		case UNCHECKED:
			if (!withAnimation) {
				ivSelected.setVisibility(INVISIBLE);
				ivInProgress.setVisibility(INVISIBLE);
				break;
			}
			if (prevCheckStatus == CheckStatus.CHECKED) {
				animateTickView(false);
			}
			break;
		case INPROGRESS:
			if (!withAnimation) {
				ivSelected.setVisibility(VISIBLE);
				ivInProgress.setVisibility(VISIBLE);
				setSelectedViewBG(false);
				break;
			}
			if (prevCheckStatus == CheckStatus.CHECKED) {
				animateTickView(false);
			}
			animateInProgressView(true);
			break;
		}
		// Recorded last, so the animated branches above compare against the status shown before
		// this call.
		prevCheckStatus = status;
	}

	@SuppressLint("NewApi")
	private void setSelectedViewBG(boolean doShow) {
		Drawable d = doShow ? drawableCheckedTick : drawableNotTick;
		// Newer platforms use setBackground; older ones fall back to setBackgroundDrawable for the
		// same effect.
		if (HardWareUtils.isCurrentOSGreaterThan(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
			ivSelected.setBackground(d);
		} else {
			ivSelected.setBackgroundDrawable(d);
		}
	}

	private void animateInProgressView(boolean doShow) {
		AlphaAnimation alphaAnim;
		if (doShow) {
			ivInProgress.setVisibility(VISIBLE);
			alphaAnim = AnimationUtils.getAlphaAnimation(0.0f, 1.0f, ALPHA_ANIM_DURATION);
		} else {
			alphaAnim = AnimationUtils.getAlphaAnimation(1.0f, 0.0f, ALPHA_ANIM_DURATION);
		}
		// Fill-after keeps the final alpha once the fade ends. A fade-out therefore leaves the
		// overlay unseen even though its visibility stays VISIBLE.
		alphaAnim.setFillAfter(true);
		ivInProgress.setAnimation(alphaAnim);
		ivInProgress.startAnimation(alphaAnim);
	}

	@SuppressLint("NewApi")
	private void animateTickView(boolean show) {
		ivSelected.setVisibility(VISIBLE);
		ivInProgress.setVisibility(INVISIBLE);
		if (show) {
			
			// The background is set to the frame animation again each time, because
			// setSelectedViewBG may have replaced it with a still tick image.
			ivSelected.setBackgroundResource(R.drawable.cl_check_animation_list);
			AnimationDrawable frameAnimation = (AnimationDrawable) ivSelected.getBackground();
			frameAnimation.start();
		} else {
			ivSelected.setBackgroundResource(R.drawable.cl_check_animation_list);
			AnimationDrawable frameAnimation = (AnimationDrawable) ivSelected.getBackground();
			// Hiding plays the same frames backwards from a copy, so the tick appears to be
			// undrawn.
			frameAnimation = copyReversedAnim(frameAnimation);
			if (HardWareUtils.isCurrentOSGreaterThan(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
				ivSelected.setBackground(frameAnimation);
			} else {
				ivSelected.setBackgroundDrawable(frameAnimation);
			}
			frameAnimation.start();
		}
	}
	
	/**
	 * Builds a one-shot animation with the frames in reverse order, each keeping its own duration:
	 * frames A, B, C lasting 50, 60, 70 become C, B, A lasting 70, 60, 50.
	 */
	private AnimationDrawable copyReversedAnim(AnimationDrawable src){
		AnimationDrawable newAnim = new AnimationDrawable();
		
		int numberOfFrame = src.getNumberOfFrames();
		
		for(int i = 0 ; i < numberOfFrame ; i ++ ){
		    newAnim.addFrame(src.getFrame(numberOfFrame- i -1),src.getDuration(numberOfFrame- i -1));
		}
		newAnim.setOneShot(true);
		return newAnim;
	}

	public interface CheckListener {
		public abstract void onCheckChanged(CheckView checkView, CheckStatus status);
	}

	@Override
	public void onClick(View v) {
		if (enableClick) {
			// Only CHECKED and UNCHECKED toggle. A tap while INPROGRESS, or before any status was
			// set, leads to UNCHECKED.
			CheckStatus selectedStatus = CheckStatus.UNCHECKED;
			if (prevCheckStatus == CheckStatus.CHECKED) {
				selectedStatus = CheckStatus.UNCHECKED;
			} else if (prevCheckStatus == CheckStatus.UNCHECKED) {
				selectedStatus = CheckStatus.CHECKED;
			}

			showStatus(selectedStatus, true);

			// The listener is told only if one is set, and only after the view has started showing
			// the new status.
			if (checkListener != null) {
				checkListener.onCheckChanged(this, selectedStatus);
			}
		}
	}
}
