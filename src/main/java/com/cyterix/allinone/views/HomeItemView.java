/*
 * A home-screen tile that shows an icon, a label and a background colour taken from HomeIcon XML
 * attributes, and opens an activity when tapped. The constructor inflates the layout, finds the
 * child views and then applies the attributes. setUp supplies the target IntentNames and the
 * shortcut icon id, and only then registers the click listener.
 */
package com.cyterix.allinone.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyterix.allinone.base.core.Navigator;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.main.IntentNames;
import com.cyterix.allinonemain.R;

public class HomeItemView extends RelativeLayout implements View.OnClickListener
{
	private static final String TAG = HomeItemView.class.getName();
	private Context mContext;

	private IntentNames intentName;
	private int shortcutDrawableId;

	public static final int TYPE_NOTES = 1;
	public static final int TYPE_CL = 2;
	public static final int TYPE_PL = 3;
	private String label;

	private Drawable iconDrawable;

	private ImageView ivIcon;

	private MTextView tvLabel;

	public HomeItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.home_item_view, this);

		// initVariables must run first, because initAttr writes into ivIcon and tvLabel.
		initVariables();
		initAttr(attrs);
	}

	public void setUp(IntentNames intent, int shortcutDrawableId)
	{
		this.intentName = intent;
		this.shortcutDrawableId = shortcutDrawableId;
		// The listener is attached only here, so a tile that never gets setUp ignores taps and
		// onClick never sees a null intentName.
		setOnClickListener(this);
	}

	public int getShortcutDrawableID()
	{
		return shortcutDrawableId;
	}

	private void initAttr(AttributeSet attrs)
	{
		TypedArray a = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.HomeIcon, 0, 0);
		// Without a colour attribute the background defaults to -1, which is opaque white.
		int bgColor = a.getColor(R.styleable.HomeIcon_home_icon_bg_color, -1);

		iconDrawable = a.getDrawable(R.styleable.HomeIcon_home_icon_iconIndicator);
		ivIcon.setImageDrawable(iconDrawable);

		setBackgroundColor(bgColor);

		label = a.getString(R.styleable.HomeIcon_home_icon_label);

		// A missing label keeps whatever text the inflated layout already has.
		if (label != null)
			tvLabel.setText(label);
		a.recycle();
	}

	private void initVariables()
	{
		tvLabel = (MTextView) findViewById(R.id.tvHomeIconMainLabel);
		ivIcon = (ImageView) findViewById(R.id.ivHomeIconMainContent);
	}

	@Override
	public void onClick(View v)
	{
		Navigator.startActivity(mContext, intentName.getClassName());
	}
}
