/*
 * Indexes the thumbnail images the list can show and turns a stored image name into a Drawable. On
 * the first getInstance call it reads the field names of R.drawable by reflection and groups those
 * that start with one of six category prefixes. It also adds the file names found in the custom
 * thumbnail folder under THUMBNAIL_CUSTOM_IMAGES. getImageList reads that index by key, while
 * getImage treats a name containing a dot as a custom file and any other name as a drawable
 * resource, falling back to pl_thumb_default when nothing matches.
 */
package com.cyterix.allinone.pl.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cyterix.allinone.pl.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class ThumbNailFactory {
	
	
	/**
	 * Built once and held in a static field; files added to the custom folder later do not reach
	 * getImageList through this instance.
	 */
	private static ThumbNailFactory instance;
	
	
	private static String DRAWABLE_THUMB_NAIL_IMG_PREFIX = "pl_thumb_icon_";
	public static String DRAWABLE_THUMB_NAIL_IMG_PREFIX_PERSONAL = DRAWABLE_THUMB_NAIL_IMG_PREFIX + "personal_";
	public static String DRAWABLE_THUMB_NAIL_IMG_PREFIX_SOCIAL = DRAWABLE_THUMB_NAIL_IMG_PREFIX + "social_";
	public static String DRAWABLE_THUMB_NAIL_IMG_PREFIX_EMAIL = DRAWABLE_THUMB_NAIL_IMG_PREFIX + "email_";
	public static String DRAWABLE_THUMB_NAIL_IMG_PREFIX_FINANCE = DRAWABLE_THUMB_NAIL_IMG_PREFIX + "finance_";
	public static String DRAWABLE_THUMB_NAIL_IMG_PREFIX_EXTRA = DRAWABLE_THUMB_NAIL_IMG_PREFIX + "extra_";
	public static String DRAWABLE_THUMB_NAIL_IMG_PREFIX_DEVICES = DRAWABLE_THUMB_NAIL_IMG_PREFIX + "device_";
	public static String THUMBNAIL_CUSTOM_IMAGES = "customimages"; 
	private static final String [] ARR_DRAWABLE_PREFIX	 = { DRAWABLE_THUMB_NAIL_IMG_PREFIX_PERSONAL,
		DRAWABLE_THUMB_NAIL_IMG_PREFIX_SOCIAL, DRAWABLE_THUMB_NAIL_IMG_PREFIX_EMAIL,
		DRAWABLE_THUMB_NAIL_IMG_PREFIX_FINANCE,
		DRAWABLE_THUMB_NAIL_IMG_PREFIX_DEVICES,
		DRAWABLE_THUMB_NAIL_IMG_PREFIX_EXTRA
	};
	
	
	/**
	 * Keys are the prefix strings plus THUMBNAIL_CUSTOM_IMAGES; values hold bare field names or
	 * file names, not resource ids.
	 */
	private HashMap<String, ArrayList<String>> mapImages = new HashMap<String, ArrayList<String>>();
	
	private ThumbNailFactory () {}
	
	public static ThumbNailFactory getInstance(Context mContext) {
		if (instance == null) {
			instance = new ThumbNailFactory();
			instance.loadImageNames(R.drawable.class,mContext);
		}
		return instance;
	}
	
	private void loadImageNames (Class<?> clz, Context mContext) {
		Field [] fields = clz.getDeclaredFields();
		for (Field field : fields) {
			
			try {
				String fieldName = field.getName();
				for (String prefixName : ARR_DRAWABLE_PREFIX) {
					// Example: a field named pl_thumb_icon_email_x matches the email prefix and is
					// appended to that list, and the break stops it from being checked against the
					// remaining prefixes.
					if (fieldName.startsWith(prefixName)) {
						// this is right one, insert this into the list of its prefix
						ArrayList<String> arrImageToInsert = mapImages.get(prefixName);
						if (arrImageToInsert == null) {
							ArrayList<String> arrNewImages = new ArrayList<String>();
							arrNewImages.add(fieldName);
							mapImages.put(prefixName, arrNewImages);
							
						}
						else {
							arrImageToInsert.add(fieldName);
						}
						break;
					}
				}
			} catch (Exception e) {
			}
		}
		
		
		String thumbNailFolder = PLImageHelper.getBaseFolderName(mContext);
		File thumbFolder = new File(thumbNailFolder);
		// Without the folder, no custom key is stored, so getImageList(THUMBNAIL_CUSTOM_IMAGES)
		// returns an empty list.
		if (thumbFolder.exists()) {
			// then load all images from this folder also
			File[] files = thumbFolder.listFiles();
			ArrayList<String> arrImageToInsert = new ArrayList<String>();
			
			for (File file : files) {
				arrImageToInsert.add(file.getName());
			}
			
			mapImages.put(THUMBNAIL_CUSTOM_IMAGES, arrImageToInsert);
		}
		
	}
	
	
	public ArrayList<String> getImageList (String prefix) {
		
		ArrayList<String> arrResult = null;
		
		// A known key returns the stored list itself, so changes made by a caller alter the index;
		// an unknown key gets a new empty list.
		arrResult = mapImages.get(prefix);
		
		if (arrResult == null) {
			arrResult = new ArrayList<String>();
		}
		
		return arrResult;
	}
	
	
	/** returns the drawable for the given image name, or the default thumb nail when none is found */
	public Drawable getImage (Context mContext, String imgName) {
		
		Drawable d = null; 
		// The literal text null counts as no image, the same as a null or empty name.
		if (imgName == null || imgName.equals("") || imgName.equalsIgnoreCase("null")) {
			d = getDrawable(mContext, R.drawable.pl_thumb_default);
		}
		else if (imgName.contains(".")) {
			// then this is custom image
			File thumbNail = new File(PLImageHelper.getThumbNailPath(mContext, imgName));
			// An existing file is loaded; only a missing file falls back to the default image.
			if (!thumbNail.exists()) {
				d = getDrawable(mContext, R.drawable.pl_thumb_default);
			} else {
				d = Drawable.createFromPath(thumbNail.getPath());
			}
		}
		else {
			// getIdentifier returns 0 when no drawable of that name exists in the app package.
			int resource = mContext.getResources().getIdentifier(imgName, "drawable", mContext.getPackageName());
			if (resource == 0) {
				
				d = getDrawable(mContext, R.drawable.pl_thumb_default);
			}
			else {
				d = mContext.getResources().getDrawable(resource);
			}
		}
		return d;
	}
	
	public static Drawable getImageDrawable(Context mContext, String imgName) {
		return ThumbNailFactory.getInstance(mContext).getImage(mContext, imgName);
	}
	
	public Drawable getDrawable(Context mContext, int id) {
		return mContext.getResources().getDrawable(id);
		
	}
}
