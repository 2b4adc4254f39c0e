/*
 * Schedules and cancels note reminders through AlarmController, recording every scheduled note id
 * in a private SharedPreferences file so createAllStartedAlarmsAgain can rebuild them.
 * createNewAlarm sets the flag, sets the alarm and, when given a controller, stores the reminder
 * time on the note; cancelAlarm undoes all three. onAlarmCompleted drops the flag and marks the
 * note as reminded. Each alarm is identified by extras built from the note id.
 */
package com.cyterix.allinone.notes.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyterix.allinone.base.core.Navigator;
import com.cyterix.allinone.notes.ActivityNotePad;
import com.cyterix.allinone.notes.ActivityNotes;
import com.cyterix.allinone.notes.R;
import com.cyterix.allinone.widget.calender.AlarmController;
import com.cyterix.allinone.widget.calender.AlarmExtraData;
import com.cyterix.allinone.widget.calender.DateTimeSelectedData;

import java.util.Map;

public class NotePadAlarmHelper {

	public static void createNewAlarm(Context mContext, NotePadDBController dbController, DateTimeSelectedData selectedData, String itemId) {
		AlarmExtraData extras = getExtras(itemId);

		putPref(mContext, "" + itemId, true);
		AlarmController.setAlarm(mContext, extras, selectedData);
		// Rescheduling passes null here, because the time was just read from the database.
		if (dbController != null)
			dbController.updateReminder(selectedData, itemId);
	}

	public static void cancelAlarm(Context mContext, NotePadDBController dbController, DateTimeSelectedData selectedData, String itemId) {
		// With null selectedData nothing happens and the stored flag stays; dbController must not
		// be null on this path.
		if (selectedData != null) {
			putPref(mContext, "" + itemId, false);
			AlarmExtraData extras = getExtras(itemId);
			AlarmController.cancelAlarm(mContext, extras, selectedData);
			dbController.deleteReminder(itemId);
		}
	}

	public static String[] getAlarmMessage(Context mContext, String itemId) {
		return NotePadDBController.getNotificationMessage(mContext, itemId);
	}

	/**
	 * Every stored key is a note id; the values are ignored, and each note's time is read again
	 * from the database.
	 */
	public static void createAllStartedAlarmsAgain(Context mContext) {
		Map<String, ?> mapStartedAlarms = getPref(mContext).getAll();
		for (Map.Entry<String, ?> elem : mapStartedAlarms.entrySet()) {
			String itemID = elem.getKey().toString();
			NotePadAlarmHelper.createNewAlarm(mContext, null, NotePadDBController.getDateTimeSelectedData(mContext, itemID), itemID);
		}
	}

	public static void onAlarmCompleted(Context mContext, String itemID) {
		putPref(mContext, itemID, false);
		NotePadDBController.setReminderStatus(mContext, itemID, true);
	}

	private static AlarmExtraData getExtras(String itemID) {
		// Two canonical class names joined by a comma.
		String targetActivityName = ActivityNotePad.class.getCanonicalName() + "," + ActivityNotes.class.getCanonicalName();
		String strItemID = String.valueOf(itemID);
		String destinationIDToPassKey = Navigator.EXTRA_ITEM_ID;
		AlarmExtraData extraData = new AlarmExtraData(targetActivityName, strItemID, ActivityNotePad.class.getCanonicalName(),
				destinationIDToPassKey, "" + R.drawable.ic_notification_note);
		return extraData;
	}

	private static SharedPreferences getPref(Context mContext) {
		return mContext.getSharedPreferences("com.note.alarm.savedalarm", Context.MODE_PRIVATE);
	}

	/**
	 * false removes the key instead of storing false, so getAll holds only started alarms; commit
	 * writes synchronously.
	 */
	private static void putPref(Context mContext, String itemID, boolean isStarted) {
		SharedPreferences.Editor editor = getPref(mContext).edit();
		if (isStarted) {
			editor.putBoolean("" + itemID, true);
		} else {
			editor.remove("" + itemID);
		}
		editor.commit();
	}

}
