/*
 * Stores and removes note image files in the notepad images folder that NotesImagePath supplies.
 * Writing a bitmap, or copying a gallery image by file path or by Uri, draws a fresh name from
 * getNotePadImageName and places the file under that folder. Each of these returns only the bare
 * file name, or null when writing or copying fails, and full paths are resolved later through
 * getNotepadImageAbsolutePathOf. The NoteID delete reads the ImagePath column of that note's
 * NotesImages rows through the activity's query helper, then resolves and deletes each listed name
 * the same way.
 */
package com.cyterix.allinone.notes.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cyterix.allinone.base.common.NotesImagePath;
import com.cyterix.allinone.base.main.BaseActivity;
import com.cyterix.allinone.base.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class NotePadFileUtils {
	public static String getNotepadImagesFolder(Context mContext) {
		return NotesImagePath.getNotepadImagesFolder(mContext);
	}

	public static String getNotepadImageAbsolutePathOf(Context mContext,
			String notePadImageName) {
		return NotesImagePath.getNotepadImageAbsolutePathOf(mContext,
				notePadImageName);
	}

	/**
	 * The path FileUtils returns is used only to detect failure; callers get the name.
	 */
	public static String writeNotepadBitmap(Context mContext, Bitmap bitmap) {
		String imgName = getNotePadImageName();
		String imgPath = FileUtils.writeBitmap(bitmap,
				NotesImagePath.getNotepadImagesFolder(mContext), imgName);
		if (imgPath == null) {
			imgName = null;
		}
		return imgName;
	}

	public static String copyGalleryImage(Context mContext, String sourcePath) {
		String[] newPath = getDesinationFile(mContext);

		File sourceFile = new File(sourcePath);

		String newImageName = newPath[0];
		File destinationFile = new File(newPath[1]);

		try {
			FileUtils.copyFile(sourceFile, destinationFile);
		} catch (IOException e) {
			newImageName = null;
			e.printStackTrace();
		}
		return newImageName;
	}

	/**
	 * Same as the path variant, but the source is read through the Context from a Uri.
	 */
	public static String copyGalleryImage(Context mContext, Uri imagePath) {
		String[] newPath = getDesinationFile(mContext);

		String newImageName = newPath[0];
		File destinationFile = new File(newPath[1]);

		try {
			FileUtils.copyFile(mContext, imagePath, destinationFile);
		} catch (IOException e) {
			newImageName = null;
			e.printStackTrace();
		}
		return newImageName;
	}

	/**
	 * Index 0 is the new name and index 1 its absolute path; both copy methods rely on this order.
	 */
	private static String[] getDesinationFile(Context mContext) {
		String imgName = getNotePadImageName();
		String imagePath = NotesImagePath.getNotepadImageAbsolutePathOf(
				mContext, imgName);
		String[] pathInfo = new String[] { imgName, imagePath };
		return pathInfo;
	}

	/**
	 * Names come from the current millisecond; a second call within the same millisecond takes the
	 * next one, so images copied in one go each get their own file.
	 */
	private static long lastImageMillis = 0;

	/**
	 * Synchronized on the class, so the read and update of lastImageMillis cannot interleave; if
	 * the clock reads 1700 on two calls, they return "1700.png" then "1701.png".
	 */
	public static final synchronized String getNotePadImageName() {
		lastImageMillis = Math.max(System.currentTimeMillis(), lastImageMillis + 1);
		return lastImageMillis + ".png";
	}

	/**
	 * Returns File.delete's result, which is false when nothing was deleted.
	 */
	public static final boolean deleteNotePadImage(Context mContext,
			String imgName) {
		File imgFile = new File(getNotepadImageAbsolutePathOf(mContext, imgName));
		return imgFile.delete();
	}

	public static void deleteAllNotePadImages(BaseActivity mContext,
			String NoteID) {
		// Escape quotes so the id cannot break out of the SQL literal
		String safeNoteID = String.valueOf(NoteID).replace("'", "''");
		Cursor c = mContext
				.executeQuery("select ImagePath from NotesImages where NoteID = '"
						+ safeNoteID + "'");
		String[] arrToDelete = null;
		// A missing cursor or no matching rows leaves arrToDelete null, so no files are touched.
		if (c != null && c.moveToFirst()) {
			arrToDelete = new String[c.getCount()];
			do {
				final String imgPath = c.getString(c
						.getColumnIndex("ImagePath"));
				// Cursor positions run from 0 to count-1, so they index the array directly.
				arrToDelete[c.getPosition()] = imgPath;
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		if (arrToDelete != null)
			deleteAllNotePadImages(mContext, arrToDelete);
	}

	/**
	 * Delete results are discarded, so a missing file does not stop the rest.
	 */
	public static void deleteAllNotePadImages(BaseActivity mContext,
			String[] arrImagePaths) {
		for (String img : arrImagePaths) {
			deleteNotePadImage(mContext, img);
		}
	}
}
