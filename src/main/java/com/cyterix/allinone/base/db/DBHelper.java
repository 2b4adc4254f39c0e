/*
 * Opens a database through AssetDatabaseOpenHelper in its constructor and hands that handle out
 * through getDB. The SQLiteOpenHelper callbacks run only when getReadableDatabase or
 * getWritableDatabase is called, which this class never does itself. On upgrade, it applies the
 * version 2 schema change only when the target version is at most 2.
 */
package com.cyterix.allinone.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyterix.allinone.base.utils.Logging;

public class DBHelper extends SQLiteOpenHelper {

	private SQLiteDatabase sqliteDB = null;

	public DBHelper(Context context, String name, int version) {
		super(context, name, null, version);
		AssetDatabaseOpenHelper assetDbHelper= new AssetDatabaseOpenHelper(context, name, version);
		sqliteDB = assetDbHelper.openDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logging.d("dbhelper", "on dbhelper create");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logging.d("dbhelper", "on dbhelper upgrade oldverion=" + oldVersion + ":new version=" + newVersion);
		// 1 to 2 runs the migration, while 1 to 3 runs nothing, because newVersion must not exceed
		// 2.
		if (oldVersion < newVersion && newVersion <= 2 ){
			updateSecondVersionDB(db);
		}
	}

	//call this only once
	private void updateSecondVersionDB(SQLiteDatabase db) {
		// ALTER TABLE ADD COLUMN fails if the column already exists, so a second run throws here
		// before any later step.
		db.execSQL("ALTER TABLE CheckList ADD COLUMN 'IsFavourite' BOOL DEFAULT false");
		db.execSQL("ALTER TABLE Notes ADD COLUMN 'IsFavourite' BOOL DEFAULT false");

		// Clears every row of Info.
		db.execSQL("DELETE FROM Info");


		// Plain DROP TABLE fails with an error if the table does not exist, so PL and PLData must
		// already be present; PlDefaultFields may not be there yet.
		db.execSQL("DROP TABLE PL");
		db.execSQL("DROP TABLE PLData");
		db.execSQL("DROP TABLE IF EXISTS PlDefaultFields");


		// PL and PLData are rebuilt empty, so any rows they held before the drop are gone.
		db.execSQL("CREATE TABLE 'PL' ('id' Text PRIMARY KEY  NOT NULL  UNIQUE , " +
				"'Title' TEXT, " +
				"'ImagePath' TEXT, " +
				" 'IsFolder' BOOL DEFAULT false, " +
				"'Password' TEXT," +
				"'GroupID' Text DEFAULT '-1', " +
				"'ThumbBackgroundColor' TEXT, " +
				"'ThumbIconColor' TEXT)");


		db.execSQL("CREATE TABLE 'PLData' ('id' TEXT PRIMARY KEY  NOT NULL  UNIQUE, " +
				"'item_id' Text NOT NULL , " +
				"'Type' INTEGER NOT NULL , " +
				"'Name' TEXT NOT NULL , " +
				"'Value' TEXT NOT NULL , " +
				"'Position' INTEGER NOT NULL )");

		// Recreates the default fields table dropped above, with its seed rows.
		db.execSQL("CREATE TABLE 'PlDefaultFields' ('id' TEXT PRIMARY KEY  NOT NULL  UNIQUE , 'item_id' TEXT" +
				" NOT NULL , 'Field_Text' TEXT NOT NULL , 'Field_Type' INTEGER)");
		db.execSQL("INSERT INTO 'PlDefaultFields' VALUES ('1234','-1','User ID','3')");
		db.execSQL("INSERT INTO 'PlDefaultFields' VALUES ('1235','-1','Website','2')");
		db.execSQL("INSERT INTO 'PlDefaultFields' VALUES ('1236','-1','Password','1')");
	}

	/**
	 * Returns the handle opened from the asset helper, not one obtained from SQLiteOpenHelper.
	 */
	public SQLiteDatabase getDB() {
		return this.sqliteDB;
	}
}
