/*
 * A custom RelativeLayout that draws one theme swatch: a tinted circle, a line and the theme's
 * name, in one of four corner arrangements. The constructor reads the themePosition attribute,
 * picks the matching layout and then inflates it, in that order, because inflation needs the
 * layout chosen from the attribute. updateTheme colours the parts and starts an entrance animation
 * in which the circle slides and fades in, after which the line and label fade in. The item's
 * index within its set staggers the timing so that every item in a set finishes together.
 */
package com.cyterix.allinone.base.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyterix.allinone.base.config.AppTheme.THEME_CONFIG;
import com.cyterix.allinone.base.config.DisplayConfig;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.utils.AnimListener;
import com.cyterix.allinone.base.utils.AnimationUtils;
import com.cyterix.allinone.base.utils.Logging;
import com.cyterix.allinonebase.R;

public class ThemeItem extends RelativeLayout{

	/**
	 * Items per set; with indexes 0 to 2, the last item's slide spans the full ANIM_DUR.
	 */
	private static final int TOTAL_ITEMS_IN_SET = 3;

	private static final int POS_TOP_LEFT = 1;
	private static final int POS_TOP_RIGHT = 2;
	private static final int POS_BOTTOM_LEFT = 3;
	private static final int POS_BOTTOM_RIGHT = POS_BOTTOM_LEFT+1;

	private static final int ANIM_DUR = 700;
	private THEME_CONFIG theme;
	private ImageView ivCircle;
	private ImageView ivLine;
	private MTextView tvLabel;
	private Context mContext;
	private Resources res;
	private int circlePos;
	private int layoutResId;
	private int itemPos;

	public ThemeItem(Context context,AttributeSet attrs) {
		super(context,attrs);

		mContext=context;
		res=getResources();
		parseAttrs(attrs);
		setUpPosition();
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(
				layoutResId,
				this);

		ivCircle=(ImageView)findViewById(R.id.ivThemeCircle);
		ivLine=(ImageView)findViewById(R.id.ivThemeLine);
		tvLabel=(MTextView)findViewById(R.id.tvThemeLabel);

		// Top-left and bottom-right labels are stacked one character per line, so their spacing is
		// pulled in by 5 density units, e.g. -10 px at density 2.
		if(circlePos==POS_TOP_LEFT || circlePos==POS_BOTTOM_RIGHT)
			tvLabel.setLineSpacing(-5*DisplayConfig.getInstance(mContext).getDisplayDensity(), 1);
	}



	private void parseAttrs(AttributeSet attrs) {
		TypedArray typedArray=mContext.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.theme, 
				0, 0);
		// -1 when the attribute is missing, which matches none of the four positions.
		circlePos=typedArray.getInt(R.styleable.theme_themePosition, -1);
		typedArray.recycle();
	}

	private void setUpPosition() {
		if(circlePos==POS_TOP_LEFT){
			layoutResId=R.layout.theme_top_left;
		}else if(circlePos==POS_TOP_RIGHT){
			layoutResId=R.layout.theme_top_right;
		}else if(circlePos==POS_BOTTOM_LEFT){
			layoutResId=R.layout.theme_bottom_left;
		}else if(circlePos==POS_BOTTOM_RIGHT){
			layoutResId=R.layout.theme_bottom_right;
		}
	}

	public void updateTheme(THEME_CONFIG theme,int itemPos){
		this.theme=theme;
		this.itemPos=itemPos;
		animateCircle();//show the animation for theme

		ivCircle.setColorFilter(theme.getColorWithOpacity());
		String text=theme.getName();
		//vertical labels: one character per line
		if(circlePos==POS_TOP_LEFT || circlePos==POS_BOTTOM_RIGHT)
			text=text.replaceAll("", "\n");
		// An empty regex matches at every boundary, so "ABC" becomes "\nA\nB\nC\n" before it is
		// shown.
		tvLabel.setText(text);
		tvLabel.setTextColor(theme.getColor());
		ivLine.setBackgroundColor(theme.getColor());
	}


	private void animateCircle(){
		ivLine.setVisibility(View.INVISIBLE);
		tvLabel.setVisibility(View.INVISIBLE);

		float fromXDelta=0;
		float toXDelta=0;
		float fromYDelta=0;
		float toYDelta=0;
		int type=Animation.RELATIVE_TO_PARENT;

		// Deltas are fractions of the parent's size: top-left enters from one parent width to the
		// right, top-right from below, bottom-left from above and bottom-right from the left, each
		// ending at its laid-out place.
		if(circlePos==POS_TOP_LEFT){
			fromXDelta=1;
			toXDelta=0;
			fromYDelta=0;
			toYDelta=0;
		}else if(circlePos==POS_TOP_RIGHT){
			fromXDelta=0;
			toXDelta=0;
			fromYDelta=1;
			toYDelta=0;
		}else if(circlePos==POS_BOTTOM_LEFT){
			fromXDelta=0;
			toXDelta=0;
			fromYDelta=-1;
			toYDelta=0;
		}else if(circlePos==POS_BOTTOM_RIGHT){
			fromXDelta=-1;
			toXDelta=0;
			fromYDelta=0;
			toYDelta=0;
		}
		//later items in a set animate longer and start earlier, all ending at ANIM_DUR
		final int animDuration=(int)(ANIM_DUR/(TOTAL_ITEMS_IN_SET/(itemPos+1.0F)));
		// For itemPos 0, 700/(3/1.0) gives 233 ms after a 467 ms delay; itemPos 1 gives 466 ms
		// after 234 ms; itemPos 2 gives 700 ms with no delay.
		final int startDelay=ANIM_DUR-animDuration;
		Logging.d("in theme item","in theme item: pos = "+itemPos+" :animDuration = "+animDuration+" :startDelay ="+startDelay);
		// true makes both parts share the DecelerateInterpolator set below.
		AnimationSet animSet=new AnimationSet(true);
		TranslateAnimation tAnim=new TranslateAnimation(
				type,fromXDelta,
				type, toXDelta, 
				type, fromYDelta, 
				type, toYDelta);
		tAnim.setDuration(animDuration);
		tAnim.setStartOffset(startDelay);

		AlphaAnimation aAnim=new AlphaAnimation(0, 1);
		aAnim.setDuration(animDuration);
		aAnim.setStartOffset(startDelay);

		animSet.addAnimation(tAnim);
		animSet.addAnimation(aAnim);
		animSet.setInterpolator(new DecelerateInterpolator());

		animSet.setAnimationListener(new AnimListener(this){

			@Override
			public void onAnimEvent(int actionType,Object objExtra) {
				//2: animation ended
				if(actionType==AnimListener.ANIM_ON_END){
					// The extra object is cast to ThemeItem; the listener is constructed with this
					// view.
					final ThemeItem itemView=((ThemeItem)objExtra);
					itemView.ivLine.setVisibility(View.VISIBLE);
					itemView.tvLabel.setVisibility(View.VISIBLE);
					// One 800 ms fade is shared by the line and the label so that they appear in
					// step.
					AlphaAnimation alphaAnim=AnimationUtils.getAlphaAnimation(0, 1, 800);
					itemView.ivLine.setAnimation(alphaAnim);
					itemView.ivLine.startAnimation(alphaAnim);
					itemView.tvLabel.setAnimation(alphaAnim);
					itemView.tvLabel.startAnimation(alphaAnim);
				}
			}

		});

		setAnimation(animSet);
		startAnimation(animSet);
	}

}
