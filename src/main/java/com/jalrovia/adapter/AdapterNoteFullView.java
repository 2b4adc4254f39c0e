/*
 * Supplies full-screen pages for browsing a note's images in a ViewPager. Each page inflates the
 * full-view layout, sizes its image to the display width and height from DisplayConfig, and loads
 * the file through the shared Universal Image Loader with caching off, hiding the loader view once
 * loading completes or fails. The adapter is its own long-click listener and consumes every long
 * press on a page. notifyDataSetChanged with a new list swaps it in, and getItemPosition makes
 * every page rebuild from it.
 */
package com.jalrovia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fedorvlasov.lazylist.ImageLoader;
import com.cyterix.allinone.base.config.DisplayConfig;
import com.cyterix.allinone.notes.ImagesData;
import com.cyterix.allinone.notes.R;
import com.cyterix.allinone.notes.utils.NotePadFileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class AdapterNoteFullView extends PagerAdapter implements View.OnLongClickListener{

	private Context mContext;
	private ArrayList<ImagesData> arrImages;
	private LayoutInflater inflator;
	private int resourceId = R.layout.notes_images_full_view_item;
	private ImageLoader imageLoader;
	/**
	 * Queried each time a page is built, so pages created after a size change take the display
	 * size current at that moment.
	 */
	private DisplayConfig displayConfig;
	private DisplayImageOptions options;
	
	public AdapterNoteFullView(Context mContext, int resourceId,
			ArrayList<ImagesData> arrImages) {
		this.mContext = mContext;
		this.arrImages = arrImages;
		inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(mContext);
		displayConfig = DisplayConfig.getInstance(mContext);
		// Built once: the placeholder drawable for loading, empty URI and failure, no memory or
		// disk cache, EXIF orientation applied, and RGB_565 bitmaps.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_loading_image_placeholder)
		.showImageForEmptyUri(R.drawable.icon_loading_image_placeholder)
		.showImageOnFail(R.drawable.icon_loading_image_placeholder)
		.cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * The list is swapped before the base refresh, so the rebuilt pages and getCount read the new
	 * one.
	 */
	public void notifyDataSetChanged(
			ArrayList<ImagesData> arrImages) {
		this.arrImages = arrImages;
		super.notifyDataSetChanged();
	}

	/**
	 * Every page counts as changed, so a refresh rebuilds the pages from the current list.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImagesData imgData = arrImages.get(position);
		View convertView = inflator.inflate(resourceId, null);
		
		convertView.setId(position);
		final ImageView iv = (ImageView) convertView
				.findViewById(R.id.ivImage);
		// RelativeLayout params require the image's parent in this layout to be a RelativeLayout;
		// each image takes the full display width and height.
		RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(
				displayConfig.getCurrentDisplayWidth(), displayConfig
						.getCurrentDisplayHieght());
		iv.setLayoutParams(imgParam);
		String imgUrl = NotePadFileUtils.getNotepadImageAbsolutePathOf(mContext,
				imgData.getImgPath());
		View loaderView = convertView.findViewById(R.id.llFullViewLoader); 
		String uri = Uri.fromFile(
    					new File(imgUrl)).toString();
    			// Decoding reverses the percent-encoding Uri.fromFile applies, e.g. "%20" back to
    			// a space, so the loader receives the path as stored.
    			uri = Uri.decode(uri);
    			
    			// The loader view is hidden once loading finishes or fails
    			iv.setTag(loaderView);
				// The callbacks read the loader view from the image's tag, so
				// R.id.llFullViewLoader must exist in the layout.
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, iv, options,
						new SimpleImageLoadingListener() {
						
					@Override
					public void onLoadingFailed(String imageUri,
							View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view,
								failReason);
						View v = (View) view.getTag(); 
						v.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view,
								loadedImage);
						View v = (View) view.getTag(); 
						v.setVisibility(View.INVISIBLE);
					}
				});
		((ViewPager)container).addView(convertView, 0);
		// The page's long presses go to onLongClick below.
		convertView.setOnLongClickListener(this);
		return convertView;
	
	}

	@Override
	public int getCount() {
		return arrImages.size();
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
		// Returning true marks the long press as handled, so no click or context menu follows it.
		return true;
	}

}
