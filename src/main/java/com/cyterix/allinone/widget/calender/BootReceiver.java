/*
 * Re-creates alarms after the broadcast it is registered for, by calling
 * createAlarmOnReboot(Context) through reflection on the note pad and checklist classes from
 * IntentNames. Each call has its own try, so a failure in the first is logged and the second still
 * runs.
 */
package com.cyterix.allinone.widget.calender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyterix.allinone.base.core.Reflector;
import com.cyterix.allinone.base.main.IntentNames;
import com.cyterix.allinone.base.utils.Logging;

public class BootReceiver extends BroadcastReceiver {

	
	private static final String TAG = "bootreceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Logging.d(TAG, "bootreceiver_all_in received boot receiver");
		
		startAlarmOnReboot(context, IntentNames.NOTE_PAD.getClassName());
		startAlarmOnReboot(context, IntentNames.CHECKLIST.getClassName());
	}
	
	
	private void startAlarmOnReboot(Context mContext, String className){
		Class<?>[] types = { Context.class };
		Object[] args = { mContext };
		
		try{
			Reflector.invokeMethod(className, AlarmReceiver.METHOD_CREATE_ALARM_ON_REBOOT, types, args);
		}catch(Exception exp){
			Logging.d(TAG, "bootreceiver_all_in received boot error :" + exp.getMessage());
			exp.printStackTrace();
		}
	}

}
