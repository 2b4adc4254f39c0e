/*
 * Supplies the pages of a ViewPager that shows a note's images as thumbnails inside one row of the
 * notes grid. Each page is a freshly inflated view whose image is loaded from the path
 * NotePadFileUtils resolves, through the shared Universal Image Loader with memory and disk
 * caching off. The loader view, stored as the image's tag, is hidden once loading ends either way.
 * Tapping a thumbnail reports the note's row position, not the image index, to the notes list
 * listener. The two-argument notifyDataSetChanged swaps list and row together, and getItemPosition
 * forces every page to be rebuilt.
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

import com.fedorvlasov.lazylist.ImageLoader;
import com.cyterix.allinone.base.config.DisplayConfig;
import com.cyterix.allinone.notes.ImagesData;
import com.cyterix.allinone.notes.NotesListViewListener;
import com.cyterix.allinone.notes.R;
import com.cyterix.allinone.notes.utils.NotePadFileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class AdapterGridThumb extends PagerAdapter {

	private Context mContext;
	private ArrayList<ImagesData> arrImages;
	private LayoutInflater inflator;
	private int resourceId = R.layout.notes_grid_thumb_images_item_view;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int thumbNailTarget;
	/**
	 * Row of the owning note in the notes list; every thumbnail tap passes it back, so a tap acts
	 * like a click on the note itself.
	 */
	private int itemPositionInList;
	private NotesListViewListener	notesListListener;
	
	public AdapterGridThumb(Context mContext, int resourceId,
			ArrayList<ImagesData> arrImages,int itemPositionInList , NotesListViewListener notesListListener) {
		this.mContext = mContext;
		this.arrImages = arrImages;
		inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(mContext);
		// 120 dp converted to pixels, e.g. density 2.0 gives 240.
		thumbNailTarget = (int) (DisplayConfig.getInstance(mContext).getDisplayDensity() * 120f );
		this.itemPositionInList = itemPositionInList;
		this.notesListListener  = notesListListener;
		// Options are built once per adapter: the placeholder drawable for loading, empty URI and
		// failure, no caching, EXIF orientation applied, and RGB_565 bitmaps at two bytes per
		// pixel.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_loading_image_placeholder)
		.showImageForEmptyUri(R.drawable.icon_loading_image_placeholder)
		.showImageOnFail(R.drawable.icon_loading_image_placeholder)
		.cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * List and row position are replaced before the base refresh, so pages rebuilt by
	 * getItemPosition's POSITION_NONE report the new row when tapped.
	 */
	public void notifyDataSetChanged(
			ArrayList<ImagesData> arrImages , int itemPositionInList) {
		this.arrImages = arrImages;
		this.itemPositionInList = itemPositionInList;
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
		// position stays within arrImages because the pager bounds it by getCount.
		ImagesData imgData = arrImages.get(position);
		View convertView = inflator.inflate(resourceId, null);
		
		convertView.setId(position);
		final ImageView iv = (ImageView) convertView
				.findViewById(R.id.ivImage);
		
		String imgUrl = NotePadFileUtils.getNotepadImageAbsolutePathOf(mContext,
				imgData.getImgPath());
		((ViewPager)container).addView(convertView, 0);
		
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The view and id arguments are null and 0, so the listener can rely only on the
				// position argument.
				notesListListener.onItemClick(null, null, itemPositionInList, 0L);
			}
		});
		
		View loaderView = convertView.findViewById(R.id.llFullViewLoader); 
		// Uri.fromFile percent-encodes characters such as spaces and Uri.decode turns them back,
		// so a path like "my pic.jpg" reaches the loader as written.
		String uri = Uri.fromFile(
    					new File(imgUrl)).toString();
    			uri = Uri.decode(uri);
    			
    			// The loader view is hidden once loading finishes or fails
    			iv.setTag(loaderView);
				// Both callbacks read the tag set just above, so the layout must contain
				// R.id.llFullViewLoader.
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
		return convertView;
	}

	@Override
	public int getCount() {
		return arrImages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by the inflated views themselves, so identity comparison matches a view
		// to its key.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}


}
