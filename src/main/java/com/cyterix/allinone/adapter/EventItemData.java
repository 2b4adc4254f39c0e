/*
 * Holds one row of the event timeline list: either a date heading row or an event content row,
 * which EventTimelineAdapter tells apart through isTitle. The three constructors chain from fewest
 * to most arguments. The shortest passes null for title, text, time and completed string, and the
 * middle one passes false for isToday and isNoEventContent. No constructor sets isNote or
 * contentText; only their setters do, and several fields can still change after construction.
 */
package com.cyterix.allinone.adapter;

import android.text.SpannableString;

public class EventItemData {

	/**
	 * Defaults to false; only setIsNote changes it.
	 */
	private boolean isNote = false;

	private String year, monthName, date, dayName, title, text;
	private String timeString;
	private String id;
	private String groupdId;
	private boolean isCompleted, isFavourite, isTitle, isToday,
			isNoEventContent;

	private SpannableString completedString;

	/**
	 * Set only through setContentText; when isNoEventContent is true, the timeline adapter shows
	 * it in the title view in place of title.
	 */
	private String contentText;

	public boolean isToday() {
		return isToday;
	}

	public void setToday(boolean isToday) {
		this.isToday = isToday;
	}

	public boolean isNoEventContent() {
		return isNoEventContent;
	}

	public void setNoEventContent(boolean isNoEventContent) {
		this.isNoEventContent = isNoEventContent;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	/**
	 * The adapter reads title again on every bind, so a change appears once the row is redrawn.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isNote() {
		return isNote;
	}

	public void setIsNote(boolean isNote) {
		this.isNote = isNote;
	}

	/**
	 * Leaves title, text, timeString and completedString null, and isToday and isNoEventContent
	 * false.
	 */
	public EventItemData(String id, String year, String monthName,
			String date, String dayName, boolean isCompleted,
			boolean isFavourite, boolean isTitle, String groupdId) {

		this(id, year, monthName, date, dayName, isCompleted, null, null, null,
				null, isFavourite, isTitle, groupdId);
	}

	public EventItemData(String id, String year, String monthName,
			String date, String dayName, boolean isCompleted, String title,
			String text, String timeString, SpannableString completedString,
			boolean isFavourite, boolean isTitle, String groupdId) {
		this(id, year, monthName, date, dayName, isCompleted, title, text,
				timeString, completedString, isFavourite, isTitle, false,
				false, groupdId);
	}

	/**
	 * Assigns every field except isNote and contentText, which keep their defaults until their
	 * setters run.
	 */
	public EventItemData(String id, String year, String monthName,
			String date, String dayName, boolean isCompleted, String title,
			String text, String timeString, SpannableString completedString,
			boolean isFavourite, boolean isTitle, boolean isToday,
			boolean isNoEventContent, String groupdId) {

		this.id = id;
		this.year = year;
		this.monthName = monthName;
		this.date = date;
		this.dayName = dayName;
		this.isCompleted = isCompleted;
		this.title = title;
		this.text = text;
		this.timeString = timeString;
		this.completedString = completedString;
		this.isFavourite = isFavourite;
		this.isTitle = isTitle;
		this.isToday = isToday;
		this.isNoEventContent = isNoEventContent;
		this.groupdId = groupdId;
	}

	public String getYear() {
		return year;
	}

	public String getMonthName() {
		return monthName;
	}

	public String getDate() {
		return date;
	}

	public String getDayName() {
		return dayName;
	}

	public boolean isCompleted() {
		return isCompleted;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getTimeString() {
		return timeString;
	}

	public String getID() {
		return id;
	}

	public SpannableString getCompletedString() {
		return completedString;
	}

	public boolean isFavourite() {
		return isFavourite;
	}

	public boolean isTitle() {
		return isTitle;
	}

	public String getGroupdId() {
		return groupdId;
	}
}
