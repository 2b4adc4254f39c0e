/*
 * Holds a chosen year, month, day, hour and minute, filled either by a date/time picker or by
 * setData from the current clock, and parcels them so the alarm intent can carry them. Months
 * follow Calendar's zero-based numbering, since setData reads Calendar.MONTH and AlarmController
 * passes the value back into Calendar.set.
 */
package com.cyterix.allinone.widget.calender;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyterix.allinone.base.utils.CalenderUtils;

import java.util.Calendar;

public class DateTimeSelectedData implements Parcelable{

	
	// construct from parcel
	public DateTimeSelectedData(Parcel in){
		// Must match the five ints written, in the order year, month, day, hour, minute.
		int[] data = new int[5];
		
		in.readIntArray(data);
		this.year = data[0];
		this.month = data[1];
		this.day = data[2];
		this.hour = data[3];
		this.minute = data[4];
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeIntArray(new int[]{ year, month, day, hour, minute });
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator CREATOR = 
			new Parcelable.Creator() {
				
				@Override
				public DateTimeSelectedData createFromParcel(Parcel in) {
					return new DateTimeSelectedData(in);
				}
				
				@Override
				public DateTimeSelectedData[] newArray(int size) {
					return new DateTimeSelectedData[size];
				}
			};
	
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	/**
	 * Set only by setData and not parcelled, so a copy read from a Parcel has 0 here.
	 */
	private long timeInMillis;
	
	// constructor
	public DateTimeSelectedData(){
	}
	
	/** Sets all the data to the current date and time */
	public void setData(){
		Calendar calender = Calendar.getInstance();
		setDateData(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DATE));
		setTimeData(calender.get(Calendar.HOUR_OF_DAY), calender.get(Calendar.MINUTE));
		// Keeps the exact instant, seconds included, while the fields above stop at minutes.
		timeInMillis = calender.getTimeInMillis();
	}
	
	public long getTimeInMillis(){
		return timeInMillis;
	}
	
	/**
	 * No range checks are made; the values are stored as given.
	 */
	public void setDateData(int year, int month, int day){
		this.year = year;
		this.month = month;
		this.day = day;
	}
	
	public void setTimeData(int hour, int minute){
		this.hour = hour;
		this.minute = minute;
	}
	
	public int getYear() {
		return year;
	}
	public int getMonth() {
		return month;
	}
	public int getDay() {
		return day;
	}
	
	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public String getDiplayableDate(){
		return CalenderUtils.getDisplayableDate(year, month, day);
	}
	
	public String getDisplayableTime(){
		return CalenderUtils.getDisplayableTime(year, month, day, hour, minute);
	}
	
	public String getDisplayableDateTime(){
		return CalenderUtils.getDisplayableDateTime(year, month, day, hour, minute);
	}
}
