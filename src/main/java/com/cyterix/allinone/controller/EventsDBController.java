/*
 * Builds the row lists for an events home screen from the Notes and Checklist tables.
 * getEventsTimeLineData reads every row that has a reminder, newest first. It adds a date header
 * row whenever the calendar day changes, and it marks the position of the reference day. Each
 * event row carries a styled span giving the distance between that reference time and the
 * reminder, built by getSpannableCompleted. The method then appends the favourites section from
 * getEventsFavouriteData. The method also sets todayItemPosition, todayDate and favItemPosition,
 * so their getters only reflect a list once the method has run.
 */
package com.cyterix.allinone.controller;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.cyterix.allinone.adapter.EventItemData;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.login.LoginHandler;
import com.cyterix.allinone.base.utils.CalenderUtils;
import com.cyterix.allinone.base.utils.Logging;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinone.widget.calender.DateTimeSelectedData;
import com.cyterix.allinonemain.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Period;

public class EventsDBController {
	
	/**
	 * Used to reach SqlHelper, string resources and the TextAppearanceSpan styles.
	 */
	private Context mContext;
	
	/**
	 * Written only by getEventsTimeLineData; before it runs, todayItemPosition is 0 and todayDate
	 * is null.
	 */
	private int todayItemPosition;
	private String todayDate;
	private int favItemPosition;
	/**
	 * Reference instant built from millisNow; getSpannableCompleted reads it, so it must be set
	 * before that method is called.
	 */
	private DateTime end;
	/**
	 * Unit labels loaded once in init; the span builder picks the singular form only when a count
	 * is exactly 1.
	 */
	private String strYear,strYears,strMonth,strMonths,strDay,strDays,strHour,strHours,strMinutes;

	/**
	 * Of these three styles, only styleBig is passed to the spans built below.
	 */
	private static int styleBig = R.style.HomeEventCompletedBig;
	private static int styleNormal = R.style.HomeEventCompletedNormal;
	private static int styleSmall = R.style.HomeEventCompletedSmall;
	
	private long millisNow;
	
	

	public int getTodayItemPosition() {
		return todayItemPosition;
	}

	public String getTodayDate() {
		return todayDate;
	}

	public int getFavItemPosition() {
		return favItemPosition;
	}
	
	public EventsDBController(Context context) {
		this.mContext=context;
		init();
	}

	private void init() {
		Resources mRes=mContext.getResources();
		strYear=mRes.getString(R.string.str_year);
		strYears=mRes.getString(R.string.str_years);
		strMonth=mRes.getString(R.string.str_month);
		strMonths=mRes.getString(R.string.str_months);
		strDay=mRes.getString(R.string.str_day);
		strDays=mRes.getString(R.string.str_days);
		strHour=mRes.getString(R.string.str_hour);
		strHours=mRes.getString(R.string.str_hours);
		strMinutes=mRes.getString(R.string.str_minutes);
		
	}
	
	/**
	 * Refreshes millisNow from a DateTimeSelectedData after setData(), giving the reference time
	 * used for completion and day comparisons.
	 */
	private void setDateNow(){
		DateTimeSelectedData dateTimeNow=new DateTimeSelectedData();
		dateTimeNow.setData();
		millisNow = dateTimeNow.getTimeInMillis();
	}

	/**
	 * Merges favourite notes and checklists with a UNION, tagging each row's source in a literal
	 * Type column; checklist rows get an empty Text.
	 */
	public ArrayList<EventItemData> getEventsFavouriteData() throws Exception {
		
		ArrayList<EventItemData> arrEventFavData=new ArrayList<EventItemData>();

		String query = "SELECT * FROM (SELECT id,Title,Text,'note' AS Type,"
				+ "GroupID FROM Notes "
				+ "WHERE IsFavourite = 'true' UNION SELECT id,Title,'' AS Text,'cl' AS Type,"
				+ "GroupID FROM Checklist WHERE IsFavourite = 'true' )";

		SqlHelper sql = SqlHelper.getInstance(mContext);
		Cursor c=sql.executeQuery(query);
		// The header row with id "-1" is added only when at least one favourite exists, so an
		// empty result returns an empty list.
		if(c!=null&&c.moveToFirst()){
			EventItemData itemTitle = new EventItemData("-1", "", "", "",
					"",  false, true,
					true,"-1");
			arrEventFavData.add(itemTitle);

			do{
				String id=c.getString(c.getColumnIndex("id"));
				String groupId=c.getString(c.getColumnIndex("GroupID"));
				String title=StringUtils.url8Decode(c.getString(c.getColumnIndex("Title")));
				String text=StringUtils.url8Decode(c.getString(c.getColumnIndex("Text")));
				String type=c.getString(c.getColumnIndex("Type"));
			
				// Matches the 'note' literal produced by the query; every other row is treated as
				// a checklist.
				boolean isNote = type.equalsIgnoreCase("note");
				EventItemData item = new EventItemData(id, "", "", "",
						"",  false,
						true,
						false,groupId);
				item.setTitle(title);
				item.setText(text);
				item.setIsNote(isNote);
				arrEventFavData.add(item);
			}while(c.moveToNext());
		}
		// Closes the cursor whether or not any rows were read.
		if(c!=null){
			c.close();
		}
		
		return arrEventFavData;
	}

	/**
	 * Returns headers, an optional "no event today" pair, event rows and then favourites, in
	 * display order.
	 */
	public ArrayList<EventItemData> getEventsTimeLineData()
	{
		SqlHelper sql = SqlHelper.getInstance(mContext);
		setDateNow();


		ArrayList<EventItemData> arrEventData=new ArrayList<EventItemData>();

		// Reset on every call, so it stays -1 when no favourites are appended.
		favItemPosition=-1;

		// CAST to INTEGER sorts reminders numerically rather than as text, so later reminders come
		// first.
		String queryReminder = "select * from (SELECT id,Reminder,Title,'note' AS Type, "
				+ "Text,GroupID FROM Notes "
				+ "WHERE Reminder != 'null' "
				+ "UNION SELECT id,Reminder,Title,'cl' AS Type,'' AS Text,"
				+ "GroupID FROM Checklist WHERE Reminder != 'null')t "
				+ " ORDER BY CAST(t.Reminder AS INTEGER) DESC";

		long prevMillis=-1;
		Cursor cNotes = sql.executeQuery(queryReminder);
		boolean isTodayAdded=false;
		int count=-1;
		end = new DateTime(millisNow);
		todayDate=String.valueOf(end.getDayOfMonth());
		if(cNotes!=null&&cNotes.moveToFirst())
		{
			do{
				count++;
				String id=cNotes.getString(cNotes.getColumnIndex("id"));
				String groupId=cNotes.getString(cNotes.getColumnIndex("GroupID"));
				String title=StringUtils.url8Decode(cNotes.getString(cNotes.getColumnIndex("Title")));
				String text=StringUtils.url8Decode(cNotes.getString(cNotes.getColumnIndex("Text")));
				String  reminder=cNotes.getString(cNotes.getColumnIndex("Reminder"));
				String type=cNotes.getString(cNotes.getColumnIndex("Type"));

				boolean isNote = type.equalsIgnoreCase("note");


				DateTimeSelectedData dateTime=DBSchema.convertedDbInsertedToData(reminder);

				// Rows whose reminder cannot be converted are skipped; in a do-while, continue
				// still reaches moveToNext.
				if(dateTime==null)
					continue;
				Calendar calender=CalenderUtils.getCalender(dateTime);

				long timeIndMillis=CalenderUtils.getTimeMillis(dateTime);
				boolean isCompleted;
				// An event counts as completed when its time is strictly before the reference
				// time.
				if(timeIndMillis<millisNow)
					isCompleted=true;
				else
					isCompleted=false;

				// The raw reminder is read as epoch milliseconds for the Joda day comparisons and
				// the period span.
				long datamillis=Long.parseLong(reminder);

				DateTime start = new DateTime(datamillis);

				// A new date header is needed for the first event and whenever the day changes
				boolean addTitle=false;
				// prevMillis holds the time of the last row that got a header, not of the row just
				// before. A new header is added when this row's calendar day differs from that row's.
				if(prevMillis==-1||!new DateTime(prevMillis).withTimeAtStartOfDay().equals(start.withTimeAtStartOfDay()))
					addTitle=true;

				
				// Whole days from the reference day to the event day. For example, a reference day
				// of the 5th and an event on the 7th gives 2, while an event on the 3rd gives -2.
				int currDaysDiff=Days.daysBetween(end.withTimeAtStartOfDay(), start.withTimeAtStartOfDay()).getDays();
				
				// Because rows are sorted descending, the first row with a diff of 0 or less is
				// where the reference day belongs; todayItemPosition records that index once.
				if(!isTodayAdded&&((currDaysDiff)<=0)){
					todayItemPosition=arrEventData.size();

					Logging.d("eventdb", "inside events cursor loop todayPosition="+todayItemPosition);

					isTodayAdded=true;
					// A negative diff means nothing falls on the reference day. A today header
					// plus a "no event today" row are inserted ahead of this older event.
					if(currDaysDiff!=0){

						EventItemData itemTitle = new EventItemData(id, stringOf(end.getYear()), end.monthOfYear().getAsShortText(), end.dayOfMonth().getAsString(),
								end.dayOfWeek().getAsText(),  isCompleted, false, true,groupId);
						itemTitle.setNoEventContent(true);itemTitle.setToday(true);

						EventItemData itemNoEventContent = new EventItemData(id, stringOf(end.getYear()),end.monthOfYear().getAsShortText(), end.dayOfMonth().getAsString(),end.dayOfWeek().getAsText(), false, false, false,groupId);
						itemNoEventContent.setNoEventContent(true);itemNoEventContent.setToday(true);
						itemNoEventContent.setContentText(mContext.getString(R.string.home_events_no_event_today));
						arrEventData.add(itemTitle);
						arrEventData.add(itemNoEventContent);
						
					}
				}

				// A header on the reference day itself is flagged as today.
				if(addTitle){
					prevMillis=datamillis;
					EventItemData itemTitle = new EventItemData(id, stringOf(dateTime.getYear()), CalenderUtils.getMonthName(calender), stringOf(dateTime.getDay()),
							CalenderUtils.getDayFull(calender),  isCompleted, false, true,groupId);
					if(currDaysDiff==0){
						itemTitle.setToday(true);
					}
					arrEventData.add(itemTitle);
				}

				// The span is built from the raw reminder instant and the field end.
				SpannableString completedSpannable=getSpannableCompleted(dateTime, start);
				EventItemData itemData = new EventItemData(id, stringOf(dateTime.getYear()), CalenderUtils.getMonthName(calender), stringOf(dateTime.getDay()),
						null,  isCompleted, title, text, CalenderUtils.getDisplayableTime(dateTime),completedSpannable,  false, false,groupId);

				itemData.setIsNote(isNote);
				arrEventData.add(itemData);
			}while(cNotes.moveToNext());
		}
		if(cNotes!=null){
			cNotes.close();
		}
		// Favourites start right after the timeline rows, and favItemPosition records that index.
		try {
			ArrayList<EventItemData> arrFavData=getEventsFavouriteData();
			if(arrFavData.size()>0){
				favItemPosition=arrEventData.size();
				arrEventData.addAll(arrFavData);
				
			}
		} catch (Exception e) {
			// If the favourites cannot be read, disable the app password,
			// log the user out and update the database to the second version.
			try {
				LoginHandler.setAppPasswordEnabled(mContext, false);
				LoginHandler.logout(mContext);
				sql.updateSecondVersionDB(sql.getDb());
			} catch (Exception err) {
				e.printStackTrace();
			}
			
			e.printStackTrace();
		}

		return arrEventData;
	}

	private static String stringOf(int intVal) {
		return String.valueOf(intVal);
	}

	/**
	 * Formats the absolute gap between end and start, so past and future reminders read the same.
	 * Only the largest non-zero unit and the next one or two units are shown.
	 */
	private SpannableString getSpannableCompleted(DateTimeSelectedData dateTime, DateTime start) {

		Period period = new Period( end,start);
		
		int diffMinutes=Math.abs(period.getMinutes());
		int diffHours=Math.abs(period.getHours());
		int diffDays=Math.abs(period.getDays());
		int diffMonths=Math.abs(period.getMonths());
		int diffYear=Math.abs(period.getYears());
		int diffWeeks=Math.abs(period.getWeeks());
		// Period splits days into weeks plus days. For example, 1 week 2 days becomes diffDays 9,
		// and with 3 hours the text reads "9 days  3 hours".
		diffDays=diffDays+diffWeeks*7;
		SpannableString spanCompleted;
		if(diffYear>0){

			String finalStrYear=diffYear+" "+(diffYear==1?strYear:strYears)+"  ";
			String finalStrMonth=diffMonths+" "+(diffMonths==1?strMonth:strMonths)+" ";
			String finalStrDate=diffDays+" "+(diffDays==1?strDay:strDays);

			String finalStr=finalStrYear+finalStrMonth+finalStrDate;
			spanCompleted=new SpannableString(finalStr);    
			// This local end is the span length and shadows the field; the Period above already
			// used the field.
			int start1=0;int end=finalStr.length();
			spanCompleted.setSpan(new TextAppearanceSpan(mContext, styleBig), start1, end, 
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if(diffMonths>0){
			String finalStrMonth=diffMonths+" "+(diffMonths==1?strMonth:strMonths)+"  ";
			String finalStrDate=diffDays+" "+(diffDays==1?strDay:strDays);

			String finalStr=finalStrMonth+finalStrDate;
			spanCompleted=new SpannableString(finalStr);    
			int start1=0;int end=finalStr.length();
			spanCompleted.setSpan(new TextAppearanceSpan(mContext, styleBig), start1, end, 
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


		}
		else if(diffDays>0){
			String finalStrDate=diffDays+" "+(diffDays==1?strDay:strDays)+"  ";
			String finalStrHour=diffHours+" "+(diffHours==1?strHour:strHours);
			String finalStrMIn="";
			// Minutes are appended only when the gap is exactly one day, since diffDays is above 0
			// here.
			if(diffDays<=1){
				finalStrMIn=" "+diffMinutes+" "+strMinutes;
			}
			String finalStr=finalStrDate+finalStrHour+finalStrMIn;
			spanCompleted=new SpannableString(finalStr);    
			int start1=0;int end=finalStr.length();
			spanCompleted.setSpan(new TextAppearanceSpan(mContext, styleBig), start1, end, 
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


		}
		else if(diffHours>0){
			String finalStrHour=diffHours+" "+(diffHours==1?strHour:strHours)+"  ";
			String finalStrMIn=diffMinutes+" "+strMinutes;
			String finalStr=finalStrHour+finalStrMIn;
			spanCompleted=new SpannableString(finalStr);    
			int start1=0;int end=finalStr.length();
			spanCompleted.setSpan(new TextAppearanceSpan(mContext, styleBig), start1, end, 
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else {
			// Gaps under one hour show minutes only, including 0 minutes.
			String finalStrMIn=diffMinutes+" "+strMinutes;
			String finalStr=finalStrMIn;
			spanCompleted=new SpannableString(finalStr);    
			int start1=0;int end=finalStrMIn.length();
			spanCompleted.setSpan(new TextAppearanceSpan(mContext, styleBig), start1, end, 
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spanCompleted;
	}


}
