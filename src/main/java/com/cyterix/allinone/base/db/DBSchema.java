package com.cyterix.allinone.base.db;

import android.database.Cursor;

import com.cyterix.allinone.base.utils.CalenderUtils;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinone.widget.calender.DateTimeSelectedData;

import java.util.UUID;

public class DBSchema {

	public static final String NEGATIVE = "-1";

	
	/**
	 * helper for any table which needs to store date. we will store 
	 * the time in millis as string
	 */
	public static String convertDataToDbInsertable(DateTimeSelectedData data){
		String res = null;
		if (data != null ){
			// Stores the date as epoch milliseconds written as a decimal string.
			StringBuffer resSB = new StringBuffer();
			resSB.append(CalenderUtils.getTimeMillis(data));
			res = resSB.toString();
		}
		return res;
	}
	
	/**
	 * helper to convert inserted date to CalenderUtils date
	 */
	public static DateTimeSelectedData convertedDbInsertedToData(String dbInsertedData){
		// Returns null when the text is not a valid long, including null input.
		DateTimeSelectedData res = null;
		try {
			long millis = Long.parseLong(dbInsertedData);
			res = CalenderUtils.getDateTimeDataFromMillis(millis);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Treats null, the empty string and "-1" all as "no id".
	 */
	public static boolean checkIdNullOrNegative(String id){
		return (id == null || id.equals("") || id.equals(NEGATIVE));
	}
	
	public static String getUUID(){
		return UUID.randomUUID().toString();
	}

	/**
	 * retrieve id of the last inserted row from db
	 */
	public static String getLastInsertedID(SqlHelper sqlHelper, String tableName, String columnNameToRetrieve){

		String insertedID = NEGATIVE;
		// last_insert_rowid() is per connection, so this has to run on the connection that did the
		// insert. The column and table names are put into the SQL as they are.
		String quuery = StringUtils.format("SELECT %s FROM %s WHERE ROWID= (SELECT last_insert_rowid() as itemID)", columnNameToRetrieve, tableName);
		Cursor cLastItem = sqlHelper.executeQuery(quuery);
		if (cLastItem != null) {

			if (cLastItem.moveToFirst()) {
				// Returns NEGATIVE if the cursor is null or has no row.
				insertedID = cLastItem.getString(cLastItem.getColumnIndex(columnNameToRetrieve));
			}
			cLastItem.close();
		}
		return insertedID;
	}
}
