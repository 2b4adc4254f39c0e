/*
 * Keeps a SharedPreferences record of the item ids that have a scheduled reminder, and keeps it in
 * step with AlarmController and the CheckList Reminder column through CLDBController.
 * createNewAlarm records the id, schedules the alarm and stores the reminder. cancelAlarm does the
 * reverse and clears the Reminder column. onAlarmCompleted drops the id and marks the item
 * reminded. createAllStartedAlarmsAgain reads each recorded id, loads its stored reminder from the
 * database and schedules it again.
 */
package com.cyterix.allinone.cl.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyterix.allinone.base.core.Navigator;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.cl.ActivityCLMain;
import com.cyterix.allinone.cl.R;
import com.cyterix.allinone.widget.calender.AlarmController;
import com.cyterix.allinone.widget.calender.AlarmExtraData;
import com.cyterix.allinone.widget.calender.DateTimeSelectedData;

import java.util.Map;

public class CLAlarmHelper {

	public static void createNewAlarm(Context mContext, CLDBController dbController, DateTimeSelectedData selectedData, String itemId) {
		AlarmExtraData extras = getExtras(itemId);
		// The id is recorded before scheduling so that createAllStartedAlarmsAgain can restore it
		// later.
		putPref(mContext, "" + itemId, true);
		AlarmController.setAlarm(mContext, extras, selectedData);
		if(dbController != null) {
			// A null dbController skips the database write, which is how rescheduling avoids
			// rewriting a reminder it has just read.
			dbController.updateReminder(itemId, DBSchema.convertDataToDbInsertable(selectedData), false);
			
		}
	}


	/**
	 * Unlike createNewAlarm, this path calls dbController without a null check, so callers must
	 * pass one.
	 */
	public static void cancelAlarm(Context mContext, CLDBController dbController, DateTimeSelectedData selectedData, String itemId) {
		if(selectedData != null) {
			putPref(mContext, "" + itemId, false);
			AlarmExtraData extras = getExtras(itemId);
			
			AlarmController.cancelAlarm(mContext, extras, selectedData);
			// An empty string clears the stored reminder, and the item stays marked as not
			// reminded.
			dbController.updateReminder(itemId, "", false);
		}
	}

	public static String[] getAlarmMessage(Context mContext, String itemId) {
		return CLDBController.getNotificationMessage(mContext, itemId);
	}

	public static void createAllStartedAlarmsAgain(Context mContext) {
		Map<String, ?> mapStartedAlarms = getPref(mContext).getAll();
		String itemID;	
		for(Map.Entry<String, ?> elem : mapStartedAlarms.entrySet()) {
			itemID = elem.getKey();
			// Passing null for dbController only schedules the alarm again and leaves the Reminder
			// column as stored.
			createNewAlarm(mContext, null, CLDBController.getDateTimeSelectedData(mContext, itemID), itemID);
		}
	}

	public static void onAlarmCompleted(Context mContext, String itemID) {
		
		putPref(mContext, itemID, false);
		CLDBController.setReminderStatus(mContext, itemID, true);
		
	}
	
	/**
	 * Points the alarm at ActivityCLMain with the item id under Navigator.EXTRA_ITEM_ID, and
	 * passes the notification icon resource id as a string.
	 */
	private static AlarmExtraData getExtras(String itemID) {
		String targetActivityName = ActivityCLMain.class.getCanonicalName(); 
		String strItemID = String.valueOf(itemID); 
		String destinationIDToPassKey = Navigator.EXTRA_ITEM_ID;
		return new AlarmExtraData(targetActivityName, strItemID, 
				ActivityCLMain.class.getCanonicalName(), destinationIDToPassKey, "" + R.drawable.ic_notification_check);
	}
	
	
	private static SharedPreferences getPref(Context mContext){
		return mContext.getSharedPreferences("com.cl.alarm.savedalarm", Context.MODE_PRIVATE);
	}
	
	/**
	 * true adds the key and false removes it, so getAll() holds only started alarms; commit()
	 * writes synchronously.
	 */
	private static void putPref(Context mContext, String itemID, boolean isStarted){
		SharedPreferences.Editor editor = getPref(mContext).edit();
		if(isStarted)
			editor.putBoolean("" + itemID, true);
		else
			editor.remove("" + itemID);
		editor.commit();
	}
}
