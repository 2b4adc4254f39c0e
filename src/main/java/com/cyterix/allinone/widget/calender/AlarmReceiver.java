/*
 * Handles a fired alarm: it reads the nested bundle that AlarmController put in the intent,
 * cancels that alarm when a date object is present, then asks the class named in the extras for
 * the text to show. That class's onAlarmCompleted(Context, String) is called by reflection with
 * the item id and must return a String array whose first two elements are the encoded title and
 * text. With that result it posts a notification whose tap opens a built back stack, and it also
 * opens ActivityAlarmDialog when the app is in front or the preference asks for it.
 */
package com.cyterix.allinone.widget.calender;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.cyterix.allinone.base.config.PreferenceStorage;
import com.cyterix.allinone.base.core.Navigator;
import com.cyterix.allinone.base.core.Reflector;
import com.cyterix.allinone.base.main.BaseActivity;
import com.cyterix.allinone.base.main.IntentNames;
import com.cyterix.allinone.base.utils.Logging;
import com.cyterix.allinone.base.utils.StringUtils;

public class AlarmReceiver extends WakefulBroadcastReceiver {

	/**
	 * Method names looked up by reflection; BootReceiver uses the reboot one.
	 */
	public static final String METHOD_ALARM_COMPLETE = "onAlarmCompleted";
	public static final String METHOD_CREATE_ALARM_ON_REBOOT = "createAlarmOnReboot";
	private static final String TAG = "alarmreceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Logging.d(TAG,"received alarm");
		Bundle bundleExtra = (Bundle) intent.getExtras().get(AlarmController.EXTRAS_ALARM_DATA_KEY);
		DateTimeSelectedData selectedData = (DateTimeSelectedData) bundleExtra.getParcelable(AlarmController.EXTRA_ALARM_DATE_OBJ);
		
		if(selectedData != null){
			// The alarm is cancelled by its PendingIntent, whose request code comes from the extras.
			AlarmController.cancelAlarm(context, (AlarmExtraData) bundleExtra.getParcelable(AlarmController.EXTRAS_ALARM_DATA_KEY), selectedData);
		}
		
		processData(context, bundleExtra);
	}

	
	private void processData(Context context, Bundle bundleExtra) {
		AlarmExtraData extras = (AlarmExtraData) bundleExtra.getParcelable(AlarmController.EXTRAS_ALARM_DATA_KEY);
		String itemID = extras.getItemID();
		
		String classNameToExecute = extras.getClassNameToExecute();
		Class<?>[] types = { Context.class, String.class };
		Object[] args = { context, itemID };
		String[] arrDisplayData = null;
		
		try{
			// Any exception here is printed and leaves arrDisplayData null, so no notification or
			// dialog follows.
			arrDisplayData = (String[]) Reflector.invokeMethod(classNameToExecute, METHOD_ALARM_COMPLETE, types, args);
		}catch(Exception exp){
			exp.printStackTrace();
		}
		
		if(arrDisplayData != null){
			String title = StringUtils.url8Decode(arrDisplayData[0]);
			String text = StringUtils.url8Decode(arrDisplayData[1]);
			displayData(context, extras, title, text);
		}
	}
	
	
	private void displayData(final Context mContext, AlarmExtraData extras, String title, String text){
		
		// A null title or text becomes empty, so the notification and the dialog get non-null
		// strings.
		if(title == null)
			title = "";
		
		if(text == null)
			text = "";
		
		// A class name in the destination list that cannot be loaded skips the notification, but
		// the dialog below may still open.
		try {
			showNotification(mContext, extras, title, text);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		PreferenceStorage prefStorage = PreferenceStorage.getInstance(mContext);
		if(BaseActivity.IS_APP_IN_FRONT || prefStorage.isOn(PreferenceStorage.PreferenceType.DISPLAY_DIALOG_FOR_NOTIFICATION)) {
			Intent dialogActivity = new Intent(mContext, ActivityAlarmDialog.class);
			dialogActivity.putExtra(ActivityAlarmDialog.EXTRA_TITLE_ID, title);
			dialogActivity.putExtra(ActivityAlarmDialog.EXTRA_TEXT_ID, text);
			// Required because the activity is started from a receiver's context, not from an
			// activity.
			dialogActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(dialogActivity);
			
		}
	}
	
	
	private void showNotification(Context mContext, AlarmExtraData extras, String title, String text) throws ClassNotFoundException{
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(mContext);
		
		mBuilder.setSmallIcon(extras.getNotificationDrawable());
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(text);
		mBuilder.setAutoCancel(true);
		
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(alarmSound);
		
		String[] arrClasses = null;
		if(extras.getDestinationActivity() != null){
			arrClasses = extras.getDestinationActivity().split(",");
		}
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		
		Intent homeIntent = Navigator.getIntentFromClassName(mContext, IntentNames.HOME.getClassName());
		
		if(homeIntent != null)
			stackBuilder.addNextIntent(homeIntent);
		
		if(arrClasses != null) {
			// Walks the names from last to first, so for "A,B,C" the stack after home is C, B,
			// then A's parent stack with A on top; only A gets the item id under the destination
			// key.
			for( int i= arrClasses.length-1; i>-1; i--) {
				String className = arrClasses[i];
				Class<?> currClass = Class.forName(className);
				
				if(i == 0){
					
					Intent resultIntent = new Intent(mContext, currClass);
					resultIntent.putExtra(extras.getDestinationIDToPassKey(), extras.getItemID());
					stackBuilder.addParentStack(currClass);
					stackBuilder.addNextIntent(resultIntent);
					
				}else{
					
					stackBuilder.addNextIntent(new Intent(mContext, currClass));
				}
			}
		}
		
		// The item id's hash is the request code, so taps on different items keep separate
		// PendingIntents.
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						extras.getItemID().hashCode(),
						PendingIntent.FLAG_UPDATE_CURRENT
				);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
				(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Math.random() * 1000 cast to int gives an id from 0 to 999.
		int notificationID = (int)(Math.random() * 1000) ; 
		
		mNotificationManager.notify(notificationID, mBuilder.build());
	}
}
