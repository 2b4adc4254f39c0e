/*
 * Carries the strings an alarm needs when it fires, packed as a Parcelable so AlarmController can
 * put it in the alarm's intent. All five fields travel as one string array, whose order must match
 * between writeToParcel and the Parcel constructor.
 */
package com.cyterix.allinone.widget.calender;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmExtraData implements Parcelable{

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[]{destinationActivityStack, itemID, classNameToExecute, destinationIDToPassKey,
				notificationDrawable});
		
	}
	
	public AlarmExtraData(Parcel in){
		// The length must equal the five elements written, and the indexes follow the write order:
		// stack, item id, class, key, drawable.
		String[] data = new String[5];
		
		in.readStringArray(data);
		this.destinationActivityStack = data[0];
		this.itemID = data[1];
		this.classNameToExecute = data[2];
		this.destinationIDToPassKey = data[3];
		this.notificationDrawable = data[4];
	}
	
	public AlarmExtraData(String destinationActivity, String itemID, String classNameToExecute, String destinationIDToPassKey, String notificationDrawable){
		this.destinationActivityStack = destinationActivity;
		this.itemID = itemID;
		this.classNameToExecute = classNameToExecute;
		this.destinationIDToPassKey = destinationIDToPassKey;
		this.notificationDrawable  = notificationDrawable;
	}
	
	public static final Parcelable.Creator CREATOR = 
			new Parcelable.Creator() {
				
				@Override
				public AlarmExtraData createFromParcel(Parcel in) {
					return new AlarmExtraData(in);
				}
				
				@Override
				public AlarmExtraData[] newArray(int size) {
					return new AlarmExtraData[size];
				}
			};
	
	/**
	 * Comma-separated class names; AlarmReceiver splits this value and builds the notification's
	 * back stack from it.
	 */
	private String destinationActivityStack;
	private String itemID;
	private String classNameToExecute;
	private String destinationIDToPassKey;
	private String notificationDrawable;
	
	/**
	 * Returns the same field as getDestinationActivityStack.
	 */
	public String getDestinationActivity(){
		return destinationActivityStack;
	}

	public String getItemID() {
		return itemID;
	}
	
	public String getDestinationActivityStack() {
		return destinationActivityStack;
	}

	public String getClassNameToExecute() {
		return classNameToExecute;
	}

	public String getDestinationIDToPassKey() {
		return destinationIDToPassKey;
	}
	
	public int getNotificationDrawable() {
		// -1 is returned when the string is null or not an integer; for example "42" gives 42 and
		// "abc" gives -1.
		int drawableId = -1;
		
		if(notificationDrawable != null){
			try{
				drawableId = Integer.parseInt(notificationDrawable);
			}catch(NumberFormatException exp){
				// do nothing
			}
		}
		
		return drawableId;
	}
	
}
