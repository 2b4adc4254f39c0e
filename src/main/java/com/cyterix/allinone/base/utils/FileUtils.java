package com.cyterix.allinone.base.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyterix.allinone.base.main.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers over the app's private files folder.
 */
public class FileUtils {

	/**
	 * Root of the app's own storage: the private files folder.
	 */
	public static String getBasePath(Context mContext) {
		return mContext.getFilesDir().getAbsolutePath();
	}

	/**
	 * Folder holding every stored image, one subfolder per feature. The FileProvider shares it as
	 * files-path "images/".
	 */
	public static String getImagesFolder(Context mContext) {
		return getBasePath(mContext) + File.separator + Const.IMAGES_FOLDER;
	}

	/**
	 * Resolves the Uri returned by a gallery pick to a file path; null when it cannot be resolved.
	 */
	public static String getGalleryIntentResultPath(Context mContext, Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		// A file Uri already carries the path; the query below is only for content Uris.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		String path = null;
		Cursor cursor = null;
		try {
			// Only providers backed by MediaStore have this column. Any other provider returns
			// nothing or throws, and the method then returns null.
			String[] projection = { MediaStore.Images.Media.DATA };
			cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (columnIndex >= 0) {
					path = cursor.getString(columnIndex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Copies the file into destFolder, keeping its name.
	 */
	public static void copyFileTo(File srcFile, File destFolder) throws IOException {
		// A file of the same name already in destFolder is overwritten.
		copyFile(srcFile, new File(destFolder, srcFile.getName()));
	}

	/**
	 * Copies srcFile to destFile, creating destFile's folder when needed.
	 */
	public static void copyFile(File srcFile, File destFile) throws IOException {
		// copyStream closes the input stream, also when the copy fails.
		copyStream(new FileInputStream(srcFile), destFile);
	}

	/**
	 * Copies the content behind the Uri (content:// or file://) to destFile.
	 */
	public static void copyFile(Context mContext, Uri srcUri, File destFile) throws IOException {
		InputStream in = mContext.getContentResolver().openInputStream(srcUri);
		if (in == null) {
			throw new FileNotFoundException("Cannot open " + srcUri);
		}
		copyStream(in, destFile);
	}

	/**
	 * Copies the contents of srcFolder into destFolder, recursively; srcFolder itself is not
	 * nested. A plain file is copied to destFolder as a file.
	 */
	public static void copyFolder(File srcFolder, File destFolder) throws IOException {
		if (srcFolder.isDirectory()) {
			// An existing destFolder is reused; files already in it that srcFolder lacks are kept.
			if (!destFolder.exists() && !destFolder.mkdirs()) {
				throw new IOException("Cannot create " + destFolder);
			}
			String[] children = srcFolder.list();
			if (children != null) {
				for (String child : children) {
					copyFolder(new File(srcFolder, child), new File(destFolder, child));
				}
			}
		} else {
			copyFile(srcFolder, destFolder);
		}
	}

	/**
	 * Deletes a folder with everything in it, or a plain file. A missing path counts as deleted.
	 * 
	 * @return true if nothing is left at the path
	 */
	public static boolean deleteDirectory(File path) {
		if (path == null || !path.exists()) {
			return true;
		}
		if (path.isDirectory()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (File file : files) {
					// Child results are ignored. A child left behind makes the delete below fail,
					// so the method returns false.
					deleteDirectory(file);
				}
			}
		}
		return path.delete();
	}

	/**
	 * Writes the bitmap as a PNG to folder/fileName, creating the folder.
	 * 
	 * @return the file's absolute path, or null if it could not be written
	 */
	public static String writeBitmap(Bitmap bitmap, String folder, String fileName) {
		if (bitmap == null) {
			return null;
		}
		File dir = new File(folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		String path = null;
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				path = file.getAbsolutePath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A failed close may leave the PNG incomplete, so it counts as a failed write.
					path = null;
				}
			}
		}
		if (path == null) {
			// A partly written file is removed, so no caller finds a broken image under that name.
			file.delete();
		}
		return path;
	}

	/**
	 * Takes over the stream: in is closed in every case, and an existing destFile is replaced.
	 */
	public static void copyStream(InputStream in, File destFile) throws IOException {
		OutputStream out = null;
		try {
			File parent = destFile.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(destFile);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}
