/*
 * Builds file-system paths for note images by joining the shared images folder, the notepad
 * subfolder and an image name with the platform separator.
 */
package com.cyterix.allinone.base.common;

import android.content.Context;

import com.cyterix.allinone.base.main.Const;
import com.cyterix.allinone.base.utils.FileUtils;

import java.io.File;

public class NotesImagePath {

	public static String getNotepadImagesFolder(Context c) {
		return FileUtils.getImagesFolder(c)+File.separator + Const.IMAGES_NOTEPAD_FOLDER;
	}
	
	public static String getNotepadImageAbsolutePathOf(Context c, String imgName) {
		return getNotepadImagesFolder(c)+File.separator + imgName;
	}
}
