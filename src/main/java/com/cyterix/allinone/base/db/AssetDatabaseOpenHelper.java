package com.cyterix.allinone.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cyterix.allinone.base.utils.FileUtils;

import java.io.File;
import java.io.IOException;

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
		// Only a missing file triggers the copy. An existing file, even a broken one, is opened as
		// it is, and checkDb tells the two apart.
		if (!dbFile.exists()) {
			try {
				copyDatabase(dbFile);
			} catch (IOException e) {
				// A failed copy stops here rather than in openDatabase below, which would not
				// create a missing file without CREATE_IF_NECESSARY.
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
		// Copied under a temporary name first, so a failed copy never leaves a half database
		// behind for the next start.
		File tempFile = new File(dbFile.getPath() + ".tmp");
		// The databases folder may not exist on a fresh install; copyStream creates it.
		FileUtils.copyStream(mContext.getAssets().open(dbName), tempFile);
		if (!tempFile.renameTo(dbFile)) {
			tempFile.delete();
			throw new IOException("Cannot move " + tempFile + " to " + dbFile);
		}
	}
}
