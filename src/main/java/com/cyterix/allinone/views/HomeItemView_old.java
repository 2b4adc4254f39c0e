/*
 * An older home tile that opens an activity on tap and also reports long presses to a
 * HomeItemCallBack. It draws a pressed/focused background and picks its icon from a numeric type.
 * The constructor inflates the shared home_item_view layout, reads the label attribute and builds
 * the selector. setUp then stores the intent, callback, type and shortcut id, attaches both
 * listeners and sets the icon. translateX and translateY move the tile and record the offset in
 * public fields, so callers can read back where it was placed.
 */
package com.cyterix.allinone.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.animation.AnimatorProxy;
import com.cyterix.allinone.base.core.Navigator;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.main.IntentNames;
import com.cyterix.allinone.base.utils.HardWareUtils;
import com.cyterix.allinone.base.utils.ImageUtils;
import com.cyterix.allinone.base.utils.Logging;
import com.cyterix.allinonemain.R;

public class HomeItemView_old extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = HomeItemView_old.class.getName();
	private Context mContext;

	private Drawable iconImg;

	private IntentNames intentName;

	private HomeItemCallBack callback;

	public static final int TYPE_NOTES = 1;
	public static final int TYPE_CL = 2;
	public static final int TYPE_PL = 3;
	private int type;
	private String label;

	private MTextView tvLabel;

	private int drawableID;

	public float translateX = 0, translateY = 0;

	private int shortcutDrawableId;

	public HomeItemView_old(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.home_item_view, this);

		initVariables();
		initAttr(attrs);

		setSelector();
	}

	@SuppressLint("NewApi")
	private void setSelector() {
		// Pressed and focused share the selected drawable. The wildcard state is added last
		// because a StateListDrawable uses the first matching entry, so adding it earlier would
		// hide the other two.
		StateListDrawable states = new StateListDrawable();

		// Fade durations are set only when the OS is newer than GINGERBREAD_MR1, which is why the
		// NewApi check is suppressed.
		if (HardWareUtils.isCurrentOSGreaterThan(Build.VERSION_CODES.GINGERBREAD_MR1)) {
			states.setEnterFadeDuration(50);
			states.setExitFadeDuration(50);
		}

		states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.home_icon_main_selected));
		states.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.home_icon_main_selected));
		states.addState(StateSet.WILD_CARD, getResources().getDrawable(R.drawable.home_icon_main_selected_normal));

		ImageUtils.setBackgroundDrawable(findViewById(R.id.ivHomeIconSelectorView), states);
	}

	public void setUp(IntentNames intent, HomeItemCallBack callback, int type, int shortcutDrawableId) {
		this.type = type;
		this.intentName = intent;
		this.callback = callback;
		this.shortcutDrawableId = shortcutDrawableId;
		setOnClickListener(this);
		setOnLongClickListener(this);
		setDrawable();// get drawable instance for each type and then call it.
	}

	public int getShortcutDrawableID() {
		return shortcutDrawableId;
	}

	private void setDrawable() {
		// type must be one of the three TYPE_ constants. Any other value leaves drawableID
		// unchanged (0 on first use), and getDrawable is then asked for that id.
		switch (type) {
		case TYPE_NOTES:
			drawableID = R.drawable.home_icon_main_notes;
			break;

		case TYPE_CL:
			drawableID = R.drawable.home_icon_main_checklist;
			break;

		case TYPE_PL:
			drawableID = R.drawable.home_icon_main_pw_lock;
			break;

		default:
			break;
		}

		setIndicator(getResources().getDrawable(drawableID));
	}

	private void initAttr(AttributeSet attrs) {
		// Only the label is read here; the icon comes from type and the background from the
		// selector.
		TypedArray a = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.HomeIcon, 0, 0);
		label = a.getString(R.styleable.HomeIcon_home_icon_label);
		a.recycle();

		if (label != null)
			setLabel(label);
	}

	private void initVariables() {
		tvLabel = (MTextView) findViewById(R.id.tvHomeIconMainLabel);
	}

	public ImageView getIconView() {
		return (ImageView) findViewById(R.id.ivHomeIconMainContent);
	}

	public void setIndicator(Drawable drIndicator) {
		iconImg = drIndicator;
		// The drawable is stored even in the layout editor, so the size getters still work there,
		// but it is shown only on a device.
		if (!isInEditMode())
			getIconView().setImageDrawable(drIndicator);
	}

	public void setLabel(String label) {
		// Upper-cases the label and enlarges the first letter of each space-separated word by
		// 1.2x. For "my notes" the words are MY and NOTES, so the spans cover index 0 and index 3
		// (two letters plus one space). The label must be non-empty, because the first span always
		// covers index 0 to 1.
		String upperCaseLabel = label.toUpperCase();
		SpannableString spannableCaps = new SpannableString(upperCaseLabel);
		String arrLabels[] = upperCaseLabel.split(" ");
		int pos = 0;
		for (int i = 0; i < arrLabels.length; i++) {
			final String currStr = arrLabels[i];
			spannableCaps.setSpan(new RelativeSizeSpan(1.2f), pos, pos + 1, 0);
			// Adding the word length plus one keeps pos on the next word's first character. A
			// double space yields an empty word, and its span then falls on the second space.
			pos += currStr.length() + 1;
		}
		tvLabel.setText(spannableCaps);
	}

	/**
	 * Both sizes come from the drawable's intrinsic dimensions, so setIndicator (called via setUp)
	 * must have run first or iconImg is null.
	 */
	public int getIconViewHeight() {
		return iconImg.getIntrinsicHeight();
	}

	public int getIconViewWidth() {
		return iconImg.getIntrinsicWidth();
	}

	public int getDrawableID() {
		return drawableID;
	}

	public IntentNames getIntent() {
		return intentName;
	}

	public String getLabel() {
		return label;
	}

	public MTextView getLabelView() {
		return tvLabel;
	}

	/**
	 * On Honeycomb and later the view's own translation is used; older releases go through the
	 * nineoldandroids AnimatorProxy wrapper.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void translateX(float x) {
		translateX = x;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTranslationX(x);
		} else
			AnimatorProxy.wrap(this).setTranslationX(x);
	}

	@SuppressLint("NewApi")
	public void translateY(float y) {
		translateY = y;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTranslationY(y);
		} else
			AnimatorProxy.wrap(this).setTranslationY(y);
	}

	@Override
	public void onClick(View v) {
		Logging.d(TAG, "btn clicked");
		Navigator.startActivity(mContext, intentName.getClassName());
	}

	@Override
	public boolean onLongClick(View v) {
		callback.onHomeIconLongClick(this, type);
		return true;
	}

	/**
	 * Implemented by the owner of the tiles to learn which tile, and which type, was long-pressed.
	 */
	public interface HomeItemCallBack {
		public void onHomeIconLongClick(HomeItemView_old item, int type);
	}
}
