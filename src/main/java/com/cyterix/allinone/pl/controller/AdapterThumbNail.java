package com.cyterix.allinone.pl.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.cyterix.allinone.pl.R;
import com.cyterix.allinone.pl.helper.ThumbNailFactory;

import java.util.ArrayList;

/**
 * Grid of thumbnail images, drawn on the icon background colour. The list can be swapped for
 * another tab's list; a null list shows no cells.
 */
public class AdapterThumbNail extends ArrayAdapter<String> {

	/**
	 * Caches drawables by position so scrolling does not reload images; it is cleared when the
	 * list changes.
	 */
	private SparseArray<Drawable> mapDrawables = new SparseArray<Drawable>();
	private LayoutInflater inflator;
	private ArrayList<String> arrThumbNails;
	private int bgColor;

	public AdapterThumbNail(Context context, int resource, ArrayList<String> arrThumbNails, int bgColor) {
		// The adapter's own ArrayAdapter list stays empty; getCount and getItem read arrThumbNails
		// instead.
		super(context, resource);
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.arrThumbNails = arrThumbNails;
		this.bgColor = bgColor;
	}

	@Override
	public int getCount() {
		return arrThumbNails == null ? 0 : arrThumbNails.size();
	}

	@Override
	public String getItem(int position) {
		return arrThumbNails.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflator.inflate(R.layout.pl_item_thumbnail, parent, false);
		ImageView iv = (ImageView) convertView.findViewById(R.id.ivThumbNail);
		// A cached drawable is shared by every later bind of that position.
		Drawable thumb = mapDrawables.get(position);
		if (thumb == null) {
			thumb = ThumbNailFactory.getImageDrawable(getContext(), getItem(position));
			mapDrawables.put(position, thumb);
		}
		// The colour is applied as the view background, so the cache holds across colour changes.
		iv.setBackgroundColor(bgColor);
		iv.setImageDrawable(thumb);
		return convertView;
	}

	/**
	 * The cache is keyed by position, so swapping the list must clear it, or old images would show
	 * for new paths.
	 */
	public void notifyDataSetChanged(ArrayList<String> arrThumbNails, int bgColor) {
		this.arrThumbNails = arrThumbNails;
		this.bgColor = bgColor;
		mapDrawables.clear();
		notifyDataSetChanged();
	}

	/**
	 * Only the colour changes, so the cached drawables are kept.
	 */
	public void notifyDataSetChanged(int bgColor) {
		this.bgColor = bgColor;
		notifyDataSetChanged();
	}
}
