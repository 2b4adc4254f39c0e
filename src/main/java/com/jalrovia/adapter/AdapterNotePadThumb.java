/*
 * Supplies a strip of thumbnail pages for a note's images inside a NotesImageViewPager. Each page
 * is sized from ActivityNotePad's thumbnail constants, and getPageWidth makes each one take that
 * width as a fraction of the display, so several thumbnails share the screen. Pages carry their
 * index as the view id: a tap reports it through onImageClick, while a long press or the page's
 * delete button both call onImageLongClick with the image view and that index. The constructor and
 * the list-taking notifyDataSetChanged both re-check whether the thumbnails overflow the display
 * and switch the pager's paging on or off.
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
import com.cyterix.allinone.notes.ActivityNotePad;
import com.cyterix.allinone.notes.ImagesData;
import com.cyterix.allinone.notes.R;
import com.cyterix.allinone.notes.utils.NotePadFileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class AdapterNotePadThumb extends PagerAdapter implements View.OnClickListener{
	
	private Context mContext;
	private ArrayList<ImagesData> arrImages;
	private LayoutInflater inflator;
	private int resourceId = R.layout.notes_thumb_images_item_view;
	private ImageLoader imageLoader;
	private DisplayConfig displayConfig;
	private DisplayImageOptions options;
	private NotesImageViewPager pager;
	
	private NotesImagesListener imageListener;
	
	/**
	 * Both callbacks receive the page index read from the page view's id.
	 */
	public interface NotesImagesListener {
		void onImageClick(int position);
		void onImageLongClick(View selectedImage , int position);
	}
	
	public AdapterNotePadThumb(Context mContext, int resourceId,
			ArrayList<ImagesData> arrImages , NotesImagesListener imageListener , NotesImageViewPager pager) {
		this.mContext = mContext;
		this.arrImages = arrImages;
		this.imageListener  = imageListener;
		
		inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(mContext);
		displayConfig = DisplayConfig.getInstance(mContext);
		// pager must be assigned before enableOrDisablePagerScroll runs, since that method calls
		// into it.
		this.pager = pager;
		enableOrDisablePagerScroll();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_loading_image_placeholder)
		.showImageForEmptyUri(R.drawable.icon_loading_image_placeholder)
		.showImageOnFail(R.drawable.icon_loading_image_placeholder)
		.cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * The scroll check runs after the list is swapped and refreshed, so getCount reflects the new
	 * size.
	 */
	public void notifyDataSetChanged(
			ArrayList<ImagesData> arrImages) {
		this.arrImages = arrImages;
		super.notifyDataSetChanged();
		
		enableOrDisablePagerScroll();
	}
	
	// Paging is only needed when the thumbnails don't fit on the screen
	private void enableOrDisablePagerScroll() {
		// Example: if the thumbnail width were 100 px on a 720 px display, 7 images need 700 px
		// and paging is off, while 8 need 800 px and paging is on; a total equal to the display
		// width also turns paging on.
		int totalWidth = getCount() * ActivityNotePad.THUMB_NAIL_WIDTH;
		if(totalWidth < displayConfig.getCurrentDisplayWidth()) {
			pager.setPagingEnabled(false);
		} else {
			pager.setPagingEnabled(true);
		}
	}
	
	
	@Override
	public int getItemPosition(Object object) {
	   // Rebuilding every page on refresh also reassigns the view ids, so the indices handlers
	   // read stay in step after an image is removed from the list.
	   return POSITION_NONE;
	}
	

	@Override
	public float getPageWidth(int position) {
		// The display width stands in for the pager width, e.g. a 180 px thumbnail on a 720 px
		// display gives 0.25, so four pages show at once; the float cast avoids integer division,
		// which would give 0.
		return (float) ActivityNotePad.THUMB_NAIL_WIDTH / displayConfig.getCurrentDisplayWidth();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImagesData imgData = arrImages.get(position);
		View convertView = inflator.inflate(resourceId, null);
		
		// The page index is stored as the view id; the click, long-click and delete handlers read
		// it back with getId.
		convertView.setId(position);
		final ImageView iv = (ImageView) convertView
				.findViewById(R.id.ivImage);
		RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(
				ActivityNotePad.THUMB_NAIL_WIDTH, ActivityNotePad.THUMB_NAIL_HEIGHT);
		iv.setLayoutParams(imgParam);
		String imgUrl = NotePadFileUtils.getNotepadImageAbsolutePathOf(mContext,
				imgData.getImgPath());
		((ViewPager)container).addView(convertView, 0);
		
		final View btnDeleteImage = convertView.findViewById(R.id.btnDeleteImage);
		// The button's tag points to its page, so the delete handler can reach both the page id
		// and its image view.
		btnDeleteImage.setTag(convertView);
		btnDeleteImage.setOnClickListener(onDeleteImageClick);
		convertView.setOnClickListener(this);
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// v is the page view itself, so its image view and id are read from it.
				imageListener.onImageLongClick(v.findViewById(R.id.ivImage), v.getId());
				return true;
			}
		});
		View loaderView = convertView.findViewById(R.id.llThumbsViewLoader); 
		String uri = Uri.fromFile(
    					new File(imgUrl)).toString();
    			uri = Uri.decode(uri);
    			
    			// The loader view is hidden once loading finishes or fails
    			iv.setTag(loaderView);
				// The callbacks hide the view tagged above, so the layout must contain
				// R.id.llThumbsViewLoader.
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
	
	/**
	 * A delete tap goes through the same callback as a long press, so the listener treats both
	 * alike.
	 */
	private View.OnClickListener onDeleteImageClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			View convView = (View) v.getTag();
			imageListener.onImageLongClick(convView.findViewById(R.id.ivImage), convView.getId());
		}
	};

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
	public void onClick(View v) {
		// Registered on each page view, so v.getId() is the page index set in instantiateItem.
		imageListener.onImageClick(v.getId());
	}

}
