/*
 * Lists preference rows of two kinds, chosen from each item's PreferenceType view style. On/off
 * rows read their state from PreferenceStorage and write it back there. Single-click rows switch
 * title and subtitle to their selected resources when the item is selected. Each row's holder is
 * cached in its tag. The owning list must call onItemClick with the tapped row view; for on/off
 * rows it flips the stored value and animates the icon and title, switching them to the new state
 * halfway through. Even and odd positions get alternating background colours.
 */
package com.cyterix.allinone.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterix.allinone.base.config.PreferenceStorage;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.utils.AnimListener;
import com.cyterix.allinone.base.utils.Interpolators;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinonemain.R;

import java.util.ArrayList;

public class PreferenceAdapter extends ArrayAdapter<PreferenceItemData> {
	private ArrayList<PreferenceItemData> arrPreference;
	private LayoutInflater inflator;
	private Context mContext;
	private Resources res;

	private PreferenceStorage prefStorage;

	private int rowColorOne, rowColorTwo;

	/**
	 * HTML colour values put into the title markup around the on and off words.
	 */
	private static final String FONT_COLOR_OFF = "#cccccc";
	private static final String FONT_COLOR_ON = "#00FF00";

	private static final int ITEM_TYPE_ON_OFF = 0;
	private static final int ITEM_TYPE_SINGLE_CLICK = 1;
	private static final int ROW_TYPE_COUNT = 2;
	/**
	 * Image levels given to the on/off icon through setImageLevel.
	 */
	private static final int LEVEL_ON = 0;
	private static final int LEVEL_OFF = 1;
	/**
	 * Milliseconds for each half of the toggle animation; since it repeats once in reverse, a
	 * toggle runs 420.
	 */
	private static final int ANIM_DUR = 210;

	public PreferenceAdapter(Context context, int resource,
			ArrayList<PreferenceItemData> objects) {
		super(context, resource, objects);
		mContext = context;
		arrPreference = objects;
		inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		res = context.getResources();

		rowColorOne = res.getColor(R.color.pref_item_bg_one);
		rowColorTwo = res.getColor(R.color.pref_item_bg_two);

		prefStorage = PreferenceStorage.getInstance(mContext);
	}

	private String getString(int resID) {
		return res.getString(resID);
	}

	/**
	 * Swaps the list that getCount and getView read, then redraws. ArrayAdapter keeps the list
	 * given to its constructor.
	 */
	public void notifyDataSetChanged(ArrayList<PreferenceItemData> objects) {
		arrPreference = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrPreference.size();
	}

	@Override
	public int getViewTypeCount() {
		return ROW_TYPE_COUNT;
	}

	// preference view type 1 is on/off, 2 is single selection
	@Override
	public int getItemViewType(int position) {
		PreferenceItemData data = arrPreference.get(position);
		// Any view style other than single-click is treated as on/off.
		int preferenceViewType = data.getPreferenceType().getViewType();

		if (preferenceViewType == PreferenceStorage.PREF_VIEW_STYLE_ON_OFF) {
			return ITEM_TYPE_ON_OFF;
		} else if (preferenceViewType == PreferenceStorage.PREF_VIEW_STYLE_SINGLE_CLICK) {
			return ITEM_TYPE_SINGLE_CLICK;
		} else {
			return ITEM_TYPE_ON_OFF;
		}
	}

	/**
	 * Unlike getItemViewType, this returns -1 rather than the on/off layout for other view styles.
	 */
	private int getLayout(int pos) {
		PreferenceItemData data = arrPreference.get(pos);
		int preferenceViewType = data.getPreferenceType().getViewType();

		if (preferenceViewType == PreferenceStorage.PREF_VIEW_STYLE_ON_OFF) {
			return R.layout.preference_item_view_on_off;
		} else if (preferenceViewType == PreferenceStorage.PREF_VIEW_STYLE_SINGLE_CLICK) {
			return R.layout.preference_item_view_single_click;
		} else {
			return -1;
		}
	}

	/**
	 * Reads the stored state, writes its negation, then shows the new state on the given row view
	 * with animation. Single-click rows are not touched here.
	 */
	public void onItemClick(View view, int pos) {
		PreferenceItemData data = arrPreference.get(pos);

		if (data.getPreferenceType().getViewType() == PreferenceStorage.PREF_VIEW_STYLE_ON_OFF) {
			boolean isOn = prefStorage.isOn(data.getPreferenceType());
			prefStorage.setOnOff(data.getPreferenceType(), !isOn);

			setOnOffLevel(view, true, data.getTitleResourceID(), !isOn);
		}
	}

	private void setOnOffLevel(View convertView, boolean withAnim,
			final int titleResID, final boolean isOn) {
		final Holder holder = (Holder) convertView.getTag();

		if (withAnim) {
			// Shrinks the icon horizontally to nothing about its bottom centre, then plays back to
			// full width. The title fades out and back in over the same time.
			ScaleAnimation anim = new ScaleAnimation(1f, 0f, 1f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
			anim.setDuration(ANIM_DUR);
			anim.setRepeatMode(ScaleAnimation.REVERSE);
			anim.setRepeatCount(1);
			anim.setInterpolator(Interpolators.getInterpolator(Interpolators.TYPE_DECELERATE_INTERPOLATOR));

			holder.ivOnOff.startAnimation(anim);

			AlphaAnimation animTitleFrom = new AlphaAnimation(1f, 0f);
			animTitleFrom.setRepeatMode(AlphaAnimation.REVERSE);
			animTitleFrom.setRepeatCount(1);
			animTitleFrom.setDuration(ANIM_DUR);

			holder.itemTitle.startAnimation(animTitleFrom);

			// The repeat event falls at the halfway point, when the icon is flat and the title
			// invisible, so the new image and title are switched in unseen.
			anim.setAnimationListener(new AnimListener() {

				@Override
				public void onAnimEvent(int event, Object data) {
					// swap the image and title once the first half of the animation is done
					switch (event) {
					case AnimListener.ANIM_ON_REPEAT:
						setImageLevel(holder.itemTitle, holder.ivOnOff,
								titleResID, isOn);
						break;
					}
				}
			});
		} else {
			setImageLevel(holder.itemTitle, holder.ivOnOff, titleResID, isOn);
		}
	}

	private void setImageLevel(TextView tvTitle, ImageView ivOnOff,
			int titleResourceId, boolean isOn) {
		ivOnOff.setImageLevel(isOn ? LEVEL_ON : LEVEL_OFF);

		String onOff = getString(isOn ? R.string.pref_string_on
				: R.string.pref_string_off);

		// With isOn true, this builds the title text, then " : ", then the on string inside a font
		// tag coloured #00FF00. Html.fromHtml turns that tag into a coloured span.
		String titleString = StringUtils.formatLocale(
				"%s : <font color='%s'>%s</font>", getString(titleResourceId),
				isOn ? FONT_COLOR_ON : FONT_COLOR_OFF, onOff);

		tvTitle.setText(Html.fromHtml(titleString));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PreferenceItemData data = arrPreference.get(position);
		int itemType = getItemViewType(position);

		int titleRes;
		int subTitleRes;
		Holder holder;

		if (convertView == null) {
			int layout = getLayout(position);
			convertView = inflator.inflate(layout, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Positions 0, 2 and 4 get rowColorOne, and 1, 3 and 5 get rowColorTwo. The colour is set
		// on every bind because a recycled row can move to a position of the other parity.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(rowColorOne);
		} else {
			convertView.setBackgroundColor(rowColorTwo);
		}

		if (itemType == ITEM_TYPE_ON_OFF) {
			boolean isOn = prefStorage.isOn(data.getPreferenceType());

			setImageLevel(holder.itemTitle, holder.ivOnOff,
					data.getTitleResourceID(), isOn);
			// Overwrites the formatted on/off title set just above with the plain title resource,
			// so after a normal bind the state shows only in the icon level.
			holder.itemTitle.setText(data.getTitleResourceID());
			holder.itemSubtitle.setText(data.getSubTitleResourceID());
		} else if (itemType == ITEM_TYPE_SINGLE_CLICK) {
			// The selected resource ids are set only by PreferenceItemData's six-argument
			// constructor; the other constructor leaves them at -1.
			if (data.isSelected()) {
				titleRes = data.getTitleSelectedResourceId();
			} else {
				titleRes = data.getTitleResourceID();
			}

			if (data.isSelected()) {
				subTitleRes = data.getSubTitleSelectedResourceId();
			} else {
				subTitleRes = data.getSubTitleResourceID();
			}

			holder.itemTitle.setText(getString(titleRes));
			holder.itemSubtitle.setText(getString(subTitleRes));
		}

		return convertView;
	}

	private class Holder {
		public MTextView itemTitle, itemSubtitle;
		public ImageView ivOnOff;

		public Holder(View convertView) {
			itemTitle = (MTextView) convertView
					.findViewById(R.id.itemLabelTitle);
			itemSubtitle = (MTextView) convertView
					.findViewById(R.id.itemLabelSubTitle);
			ivOnOff = (ImageView) convertView.findViewById(R.id.prefOnOff);
		}

	}
}
