package com.cyterix.allinone.widget.calender;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Schedules and cancels one-shot wakeup alarms that are delivered to AlarmReceiver.
 */
public class AlarmController {

	public static final String EXTRAS_ALARM_DATA_KEY = "com.cyterix.allinone.alarm.extra.map";
	public static final String EXTRA_ALARM_DATE_OBJ = "com.cyterix.allinone.alarm.date.obj";
	
	
	public static void setAlarm(Context mContext, AlarmExtraData extras, DateTimeSelectedData dateTimeSelected){
		AlarmManager alarmManager = getAlarmManager(mContext);
		// RTC_WAKEUP wakes the device at the wall-clock time derived from the selected date.
		alarmManager.set(AlarmManager.RTC_WAKEUP, getDateInMillis(dateTimeSelected),
						getPendingIntent(mContext, extras, dateTimeSelected));
	}
	
	
	public static void cancelAlarm(Context mContext, AlarmExtraData extras,DateTimeSelectedData dateTimeSelected){
		// Cancellation matches on the PendingIntent: its request code comes from the item id in the
		// extras, while the extras' contents are ignored.
		getAlarmManager(mContext).cancel(getPendingIntent(mContext, extras, dateTimeSelected));
	}
	
	
	private static AlarmManager getAlarmManager(Context mContext){
		return (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
	}
	
	
	/**
	 * The item id's hash is the request code, so every item has its own PendingIntent;
	 * FLAG_UPDATE_CURRENT swaps in the latest extras when the same item's alarm is set again.
	 */
	private static PendingIntent getPendingIntent(Context mContext, AlarmExtraData extras, DateTimeSelectedData selectedData){
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		
		// Both parcelables travel inside a nested Bundle stored under EXTRAS_ALARM_DATA_KEY, which
		// AlarmReceiver unpacks.
		Bundle bundleExtra = new Bundle();
		bundleExtra.putParcelable(EXTRAS_ALARM_DATA_KEY, extras);
		bundleExtra.putParcelable(EXTRA_ALARM_DATE_OBJ, selectedData);
		
		intent.putExtra(EXTRAS_ALARM_DATA_KEY, bundleExtra);
		return PendingIntent.getBroadcast(mContext, extras == null ? 0 : extras.getItemID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT );
	}
	
	private static long getDateInMillis(DateTimeSelectedData dateTimeSelected){
		// set() with five fields leaves seconds and milliseconds at the current clock's values, so
		// they are cleared: the alarm fires at the start of the minute.
		Calendar calender = Calendar.getInstance();
		calender.set(dateTimeSelected.getYear(), dateTimeSelected.getMonth(),
					 dateTimeSelected.getDay(), dateTimeSelected.getHour()
					 , dateTimeSelected.getMinute());
		calender.set(Calendar.SECOND, 0);
		calender.set(Calendar.MILLISECOND, 0);
		return calender.getTimeInMillis();
	}
}
