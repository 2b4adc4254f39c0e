/*
 * Cycles three icon views, one shown at a time, with a combined rotate-and-fade transition.
 * initWearAnimation pre-tilts the first icon and runs the first transition 200 ms after creation.
 * onResume starts a handler loop that runs a transition every 3300 ms while
 * isCurrentActivityVisible holds, and onPause removes the queued message. animateWearView advances
 * currentShowingIndex cyclically and animates the outgoing and incoming views. init also sizes the
 * hand view to the icon width and tints the frame background.
 */
package com.cyterix.allinone;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyterix.allinone.base.main.SecureBaseActivity;
import com.cyterix.allinone.base.utils.ImageUtils;
import com.cyterix.allinone.base.utils.Interpolators;
import com.cyterix.allinonemain.R;

public class ActivityMore extends SecureBaseActivity {
	
	/**
	 * This is the delay between transitions in the message loop. Each transition lasts 900 ms, so
	 * an icon rests for about 2.4 s.
	 */
	private static final int WEAR_TRANSITION_DURATION = 3300;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		init();
		initWearAnimation();
	}
	
	private static final int ANIM_DUR 			= 900;
	private static final int ANIM_DUR_ALHPA 	= 900;
	/**
	 * This is the resting tilt of the shown icon. A shown icon rotates from 0 to -30, and a hidden
	 * one rotates from -30 back to 0 while fading out.
	 */
	private static final float rotateDeg 		= -30f;
	
	private float innerIconPivX, innerIconPivY;
	private ImageView wearFrameView;
	private Drawable wearFrameDrawable;
	private View[] arrWearIconViews 	= new View[3];
	private int currentShowingIndex 	= 0;
	
	private void init() {
		findViewById(R.id.moreBack).setOnClickListener(onClick);
		arrWearIconViews[0] = findViewById(R.id.moreIvWear);
		arrWearIconViews[1] = findViewById(R.id.moreIvCL);
		arrWearIconViews[2] = findViewById(R.id.moreIvPL);
		
		Drawable checklistDrawable = getDrawableImg(R.drawable.more_wear_checklist);
		// The pivot is the centre of the checklist drawable and is used for all three icons.
		// Integer division happens before widening, so a 75px width gives 37.
		innerIconPivX 	= checklistDrawable.getIntrinsicWidth() / 2;
		innerIconPivY 	= checklistDrawable.getIntrinsicHeight() / 2;
		
		wearFrameDrawable = getDrawableImg(R.drawable.more_wear_frame);
		wearFrameView 	= (ImageView) findViewById(R.id.wearFrameView);
		
		FrameLayout.LayoutParams wearHandParams = (FrameLayout.LayoutParams) findViewById(R.id.wearHand).getLayoutParams();
		wearHandParams.width = checklistDrawable.getIntrinsicWidth();
		
		ImageView ivWearFrameBG = (ImageView) findViewById(R.id.wearFrameViewBG);
		Drawable wearBG = getDrawableImg(R.drawable.more_wear_frame_bg);
		ImageUtils.drawOverlay(ivWearFrameBG, wearBG, Color.parseColor("#FD624D"));
		
	}
	
	private void initWearAnimation() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				animateWearView();
			}
		}, 200);
		
		RotateAnimation rotate 	= new RotateAnimation(0f, rotateDeg, innerIconPivX, innerIconPivY);
		// A zero-duration rotation with fillAfter applies the tilt at once and keeps it. The first
		// icon therefore sits at the angle from which the hide animation starts.
		rotate.setDuration(0);
		rotate.setFillAfter(true);
		arrWearIconViews[currentShowingIndex].startAnimation(rotate);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		wearTransitionHandler.removeMessages(1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPause removed the queued message, so each resume starts the one loop again.
		sendWearTransitionMessage();
	}
	
	private void sendWearTransitionMessage() {
		wearTransitionHandler.sendEmptyMessageDelayed(1, WEAR_TRANSITION_DURATION);
	}
	
	private Handler wearTransitionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When the activity is not visible the message is not re-sent, so the loop stays
			// stopped until the next onResume.
			if (isCurrentActivityVisible) {
				animateWearView();
				//Keep the transition loop going while the activity is visible
				sendWearTransitionMessage();
			}
		}
	}; 
	
	private void animateWearView() {
		View currentView = arrWearIconViews[currentShowingIndex];
		
		currentView.setVisibility(View.INVISIBLE);
		// The index wraps from the last slot back to 0, giving the order 0, 1, 2, 0 and so on.
		if (currentShowingIndex == arrWearIconViews.length - 1) {
			currentShowingIndex = 0;
		} else {
			currentShowingIndex++;
		}
		
		View nextView = arrWearIconViews[currentShowingIndex];	
		nextView.setVisibility(View.VISIBLE);
		
		// The incoming view fades in and tilts to -30, while the outgoing view fades out and
		// returns to 0.
		rotateWearView(nextView, true);
		rotateWearView(currentView, false);
	}
	
	private void rotateWearView(View view, boolean doShow) {
		AnimationSet set 		= new AnimationSet(true);
		AlphaAnimation alpha	= new AlphaAnimation(doShow ? 0f : 1f, doShow ? 1f : 0f);
		alpha.setDuration(ANIM_DUR_ALHPA);
		
		float rotateFrom = doShow ? 0f : rotateDeg;
		float rotateTo = doShow ? rotateDeg : 0f;
		
		RotateAnimation rotate 	= new RotateAnimation(rotateFrom, rotateTo, innerIconPivX, innerIconPivY);
		rotate.setDuration(ANIM_DUR);
		
		// Showing decelerates and hiding accelerates; AnimationSet(true) applies this one
		// interpolator to both the rotation and the fade.
		int mode = doShow ? Interpolators.TYPE_DECELERATE_INTERPOLATOR : Interpolators.TYPE_ACCELERATE_INTERPOLATOR;
		set.setInterpolator(Interpolators.getInterpolator(mode));
		set.addAnimation(rotate);
		set.addAnimation(alpha);
		// fillAfter keeps the final alpha and angle once the 900 ms animations end, so the next
		// transition starts from them.
		set.setFillAfter(true);
		view.startAnimation(set);
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id 	= v.getId();
			if (id == R.id.moreBack) {
				finish();
			}
		}
	};
	
}
