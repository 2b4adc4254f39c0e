package com.cyterix.allinone.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ships the database prebuilt in assets/<dbName>: the first open copies it to the app's database
 * path, which is the same file the SQLiteOpenHelper of that name opens, so its onUpgrade runs on
 * this copy. The version is left to that helper.
 */
public class AssetDatabaseOpenHelper {

	private Context mContext;
	private String dbName;

	public AssetDatabaseOpenHelper(Context context, String dbName, int version) {
		this.mContext = context;
		this.dbName = dbName;
	}

	/**
	 * Copies the asset on first run, then opens the database read-write.
	 */
	public SQLiteDatabase openDatabase() {
		File dbFile = mContext.getDatabasePath(dbName);
		if (!dbFile.exists()) {
			try {
				copyDatabase(dbFile);
			} catch (IOException e) {
				throw new RuntimeException("Error creating database " + dbName + " from assets", e);
			}
		}
		return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * @return true if the database file exists and opens as a database
	 */
	public boolean checkDb() {
		File dbFile = mContext.getDatabasePath(dbName);
		if (!dbFile.exists()) {
			return false;
		}
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			return true;
		} catch (SQLiteException e) {
			return false;
		} finally {
			if (checkDB != null) {
				checkDB.close();
			}
		}
	}

	private void copyDatabase(File dbFile) throws IOException {
		File parent = dbFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Copied under a temporary name first, so a failed copy never leaves a half database
		// behind for the next start.
		File tempFile = new File(dbFile.getPath() + ".tmp");
		InputStream in = mContext.getAssets().open(dbName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(tempFile);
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
		if (!tempFile.renameTo(dbFile)) {
			tempFile.delete();
			throw new IOException("Cannot move " + tempFile + " to " + dbFile);
		}
	}
}
