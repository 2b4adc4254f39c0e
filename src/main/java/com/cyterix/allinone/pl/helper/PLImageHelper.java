package com.cyterix.allinone.pl.helper;

import android.content.Context;

import com.cyterix.allinone.base.utils.FileUtils;

import java.io.File;

public class PLImageHelper {

	/** used to return folder name of thumb nails (localy inserted) images */
	public static String getBaseFolderName(Context c) {
		// Custom thumbnails are stored in the "plCustomThumbNail" subfolder of the app images
		// folder.
		return FileUtils.getImagesFolder(c) + File.separator + "plCustomThumbNail";
	}
	
	/** used to get thumb nail path */
	public static String getThumbNailPath (Context c,String imgName) {
		// imgName is appended as given, so a name containing a separator points outside the base
		// folder.
		return getBaseFolderName(c) + File.separator + imgName;
	}
	
}
