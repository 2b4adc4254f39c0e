/*
 * Shows settings entries as rows with an icon and a label. The selected entry gets a selected
 * background and, when one is present, a selected label. The adapter also reports the size of one
 * row, measured once by inflating the row layout on its own, so getItemViewHeight and
 * getItemViewWidth work before any row is shown.
 */
package com.cyterix.allinone.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterix.allinone.base.utils.ImageUtils;
import com.cyterix.allinonemain.R;

import java.util.List;

public class HomeSettingsAdapter extends ArrayAdapter<HomeSettingsItemData> {

	private List<HomeSettingsItemData> arrData;
	private LayoutInflater inflator;
	private Context mContext;
	private Resources mResources;

	/**
	 * -1 marks the size as not yet measured; calculatSize checks only itemHeight for it.
	 */
	private int itemHeight = -1;
	private int itemWidth = -1;
	private int resource = -1;

	public HomeSettingsAdapter(Context context, int resource,
			List<HomeSettingsItemData> objects) {
		super(context, resource, objects);
		mContext = context;
		this.resource = resource;
		arrData = objects;
		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mResources = mContext.getResources();
	}

	public int getItemViewHeight() {
		calculatSize();
		return itemHeight;
	}

	public int getItemViewWidth() {
		calculatSize();
		return itemWidth;
	}

	private void calculatSize() {
		if (itemHeight == -1) {
			// Inflated without a parent and measured unconstrained, so the size is the wrapper's
			// own wanted size rather than one fitted to a container.
			View view = inflator.inflate(resource, null);
			view = view.findViewById(R.id.homeSettingsWrapper);
			view.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			itemHeight = view.getMeasuredHeight();
			itemWidth = view.getMeasuredWidth();
		}
	}

	private Drawable getDrawable(int resID) {
		return mResources.getDrawable(resID);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept, so both child views are looked up again on every bind.
		if (convertView == null) {
			convertView = inflator.inflate(resource, null);
		}

		HomeSettingsItemData data = arrData.get(position);
		TextView tvLabel = (TextView) convertView
				.findViewById(R.id.tvHomeSettingsLabel);

		ImageView ivIcon = (ImageView) convertView
				.findViewById(R.id.ivHomeSettingsIcon);

		ivIcon.setImageDrawable(mContext.getResources().getDrawable(
				data.getResId()));

		convertView.setSelected(data.isSelected());

		Drawable bg = null;
		String label = null;

		if (data.isSelected()) {
			bg = getDrawable(R.drawable.settings_item_bg_selected);

			label = data.getSelectedLabel();
		} else {
			bg = getDrawable(R.drawable.settings_item_bg_normal);
		}

		// An unselected item, or a selected one without a selected label, shows the normal label.
		if (label == null) {
			label = data.getLabel();
		}

		tvLabel.setText(label);

		ImageUtils.setBackgroundDrawable(convertView, bg);

		return convertView;
	}
}
