/*
 * Supplies the pages of a ViewPager, one per LoginBGData. instantiateItem inflates the page
 * layout, puts the entry's drawable into its ImageView, adds the view to the container and returns
 * that view as the page key. isViewFromObject matches pages by identity, and destroyItem removes
 * the view.
 */
package com.cyterix.allinone.base.login;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyterix.allinonebase.R;

import java.util.ArrayList;

public class AdapterLoginBG extends PagerAdapter implements View.OnLongClickListener {
	private ArrayList<LoginBGData> arrDetails;
	private LayoutInflater inflator;
	private int resourceId = R.layout.login_bg_item_view;
	private Context mContext;

	public AdapterLoginBG(Context mContext, int resourceId, ArrayList<LoginBGData> arrDetails) {
		this.mContext = mContext;
		this.arrDetails = arrDetails;

		inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		LoginBGData imgData = arrDetails.get(position);
		// A new view is inflated for each page, because the pager adds and removes page views
		// itself.
		View convertView = inflator.inflate(resourceId, null);
		final ImageView iv = (ImageView) convertView.findViewById(R.id.ivImage);

		iv.setImageDrawable(mContext.getResources().getDrawable(imgData.getBgDrawable()));

		container.addView(convertView);
		return convertView;
	}

	@Override
	public int getCount() {
		return arrDetails.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean onLongClick(View v) {
		// Reports every long click as consumed.
		return true;
	}
}
