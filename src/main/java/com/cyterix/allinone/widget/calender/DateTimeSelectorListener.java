/*
 * Receives the selection once both the date and the time are set and Done is pressed.
 */
package com.cyterix.allinone.widget.calender;

public interface DateTimeSelectorListener {
	public void onDateTimeSelected(DateTimeSelectedData selectedData);
}
