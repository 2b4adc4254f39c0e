/*
 * Keeps one static SqlHelper, keyed by database name, whose queries run on a handle opened by
 * AssetDatabaseOpenHelper. Building it also calls getWritableDatabase or getReadableDatabase. That
 * call lets SQLiteOpenHelper compare the stored version with the requested one and run onUpgrade,
 * which applies each schema step in order. closeDB closes the handle and drops the instance, so
 * the next getInstance builds a fresh one.
 */
package com.cyterix.allinone.base.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyterix.allinone.base.utils.Logging;

public class SqlHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run on next open, so each new version needs a matching
	 * step there.
	 */
	public static final int DB_VERSION_MAIN = 4; 
	public static final String DB_NAME_MAIN = "AllInOne.sqlite";
	private static SqlHelper instance = null;

	/**
	 * Starts empty, so the first getInstance call always builds a helper.
	 */
	private static String currDBName = "";

	private SQLiteDatabase sqliteDB;

	public SQLiteDatabase getDb() {
		return sqliteDB;
	}

	public SqlHelper(Context mContext, String db_name, int version) {
		super(mContext, db_name, null, version);
		AssetDatabaseOpenHelper assetDbHelper= new AssetDatabaseOpenHelper(mContext, db_name, version);
		sqliteDB = assetDbHelper.openDatabase();
		// Only the choice of writable or readable mode depends on checkDb. The returned handle is
		// discarded, and the call serves to trigger onCreate or onUpgrade.
		if (assetDbHelper.checkDb()){
			getWritableDatabase();
		} else {
			getReadableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		Logging.d("sqlHelper", "on sqlHelper onCreate");
	}

	public static void closeDB() {
		if (instance != null) {
			// Once sqliteDB is null, calls on a still-held reference to the old instance throw
			// NullPointerException.
			if (instance.sqliteDB != null) {
				instance.sqliteDB.close();
				instance.sqliteDB = null;
			}
			if (instance.sqliteDB != null){
				instance.sqliteDB.close();
				instance.sqliteDB = null;
			}
			instance = null;
		}
	}

	public static SqlHelper getInstance(Context mContext) {
		return getInstance(mContext, DB_NAME_MAIN, DB_VERSION_MAIN);
	}

	public static SqlHelper getInstance(Context mContext, String db_name, int version) {
		// A request for the same name returns the existing helper and ignores the version
		// argument.
		if (instance == null || !db_name.equals(currDBName)) {
			instance = new SqlHelper(mContext, db_name, version);
		}
		currDBName = db_name;
		return instance;
	}

	public Cursor executeQuery(String query) {
		return executeQuery(query, null);
	}

	/**
	 * args fill ? placeholders in order, and null means the query has none. The caller must close
	 * the returned Cursor.
	 */
	public Cursor executeQuery(String query, String[] args) {
		return sqliteDB.rawQuery(query, args);
	}

	public void execSQL(String query) {
		sqliteDB.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Logging.d("sqlHelper", "on sqlHelper upgrade oldverion=" + oldVersion + ":new version=" + newVersion);
		// Each step runs when oldVersion is below its number, so moving from 1 to 4 runs steps 2,
		// 3 and 4, while moving from 3 to 4 runs only step 4.
		if (oldVersion < newVersion) {
			if (oldVersion < 2) {
				updateSecondVersionDB(db);
			}
			if (oldVersion < 3) {
				updateThirdVersion(db);
			}
			if (oldVersion < 4) {
				updateFourthVersion(db);
			}
		}
	}

	public synchronized void updateSecondVersionDB(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE CheckList ADD COLUMN 'IsFavourite' BOOL DEFAULT false");
		db.execSQL("ALTER TABLE CheckList ADD COLUMN 'Priority' INTEGER DEFAULT -1");
		db.execSQL("ALTER TABLE Notes ADD COLUMN 'IsFavourite' BOOL DEFAULT false");

		db.execSQL("DELETE FROM Info");


		// DROP TABLE without IF EXISTS throws when the table is absent. The CREATE TABLE
		// statements below also throw if their tables exist.
		db.execSQL("DROP TABLE PL");
		db.execSQL("DROP TABLE PLData");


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


		db.execSQL("CREATE TABLE 'PlDefaultFields' ('id' TEXT PRIMARY KEY  NOT NULL  UNIQUE , 'item_id' TEXT" +
				" NOT NULL , 'Field_Text' TEXT NOT NULL , 'Field_Type' INTEGER)");


		db.execSQL("INSERT INTO 'PlDefaultFields' VALUES ('1234','-1','User ID','3')");
		db.execSQL("INSERT INTO 'PlDefaultFields' VALUES ('1235','-1','Website','2')");
		db.execSQL("INSERT INTO 'PlDefaultFields' VALUES ('1236','-1','Password','1')");
	}

	/*
    *
    * this method is called to update the db for the question fields
    * */
	private synchronized void updateThirdVersion(SQLiteDatabase db) {
		// Existing rows get '-1' for both question ids and NULL for both answers.
		db.execSQL("ALTER TABLE Info ADD COLUMN 'question_one_id' TEXT DEFAULT '-1'");
		db.execSQL("ALTER TABLE Info ADD COLUMN 'question_two_id' TEXT DEFAULT '-1'");
		db.execSQL("ALTER TABLE Info ADD COLUMN 'answer_one' TEXT");
		db.execSQL("ALTER TABLE Info ADD COLUMN 'answer_two' TEXT");
	}

	/*
	*
	* * this method is called to update the db for the created date fields
	*
	* */
	private synchronized void updateFourthVersion(SQLiteDatabase db) {
		// Existing rows get '-1', the same string DBSchema.NEGATIVE uses.
		db.execSQL("ALTER TABLE CheckList ADD COLUMN CreatedDate TEXT DEFAULT '-1'");
		db.execSQL("ALTER TABLE Notes ADD COLUMN CreatedDate TEXT DEFAULT '-1'");
	}
}
