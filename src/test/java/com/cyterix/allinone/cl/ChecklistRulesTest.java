/*
 * Robolectric tests that drive CLDBController and the alarm helpers on a freshly built
 * ActivityCLMain, then check what the database, AlarmManager and the saved-alarm preferences hold.
 * Before each test, setup resets state, builds the activity, drains the main looper and opens a
 * controller on that activity. Items and folders are created through the add helper and addressed
 * by the id string it returns, with "-1" used as the root group. Alarm checks compare
 * ShadowAlarmManager's scheduled list against the keys in the saved-alarm preferences.
 */
package com.cyterix.allinone.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyterix.allinone.base.customviews.ListDialogData;
import com.cyterix.allinone.cl.controller.CLAlarmHelper;
import com.cyterix.allinone.cl.controller.CLDBController;
import com.cyterix.allinone.cl.controller.CLData;
import com.cyterix.allinone.cl.controller.CheckStatus;
import com.cyterix.allinone.cl.controller.PriorityType;
import com.cyterix.allinone.cl.views.CLNavMenus;
import com.cyterix.allinone.widget.calender.DateTimeSelectedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** CLDBController's rules: folder counts, move, recursive delete, sort order; reminders kept over a reboot. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistRulesTest {

	private ActivityCLMain screen;
	private CLDBController db;
	private AlarmManager alarmManager;

	@Before
	public void newInstall() throws Exception {
		// freshInstall is called before the activity is built, so the activity starts from
		// whatever state it sets up.
		ChecklistJobsTest.freshInstall();
		screen = Robolectric.buildActivity(ActivityCLMain.class).setup().get();
		// Work posted to the main looper during setup runs here, before any test reads the
		// database.
		shadowOf(Looper.getMainLooper()).idle();
		db = new CLDBController(screen);
		// Kept so tests can query its shadow and cancel alarms directly in the reboot test.
		alarmManager = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void folderCountsFollowTheirItemsAndChecks() {
		String groceries = add("Groceries", "-1", true);
		// An empty folder reads as 0 of 1, so it shows unchecked.
		assertEquals(1, find("-1", "Groceries").getTotalItems());
		assertEquals(CheckStatus.UNCHECKED, find("-1", "Groceries").getCheckStatus());

		String milk = add("Milk", groceries, false);
		add("Bread", groceries, false);
		// updateCheck takes the item id, the new checked flag and the id of the group the item
		// sits in.
		db.updateCheck(milk, true, groceries);
		assertEquals(1, find(groceries, "Milk").getCompletedItems());
		assertCounts(1, 2, CheckStatus.INPROGRESS, find("-1", "Groceries"));
		db.updateCheck(milk, false, groceries);
		assertCounts(0, 2, CheckStatus.UNCHECKED, find("-1", "Groceries"));

		// A sub-folder's items count in its parent.
		String frozen = add("Frozen", groceries, true);
		add("Peas", frozen, false);
		db.updateCheck(add("Ice", frozen, false), true, frozen);
		assertCounts(1, 2, CheckStatus.INPROGRESS, find(groceries, "Frozen"));
		// Groceries now holds Milk, Bread, Peas and Ice with only Ice checked, so it reads 1 of 4;
		// the Frozen folder row itself adds nothing to the total.
		assertCounts(1, 4, CheckStatus.INPROGRESS, find("-1", "Groceries"));

		// An item at the root holds 1 or 0, however often it is checked.
		String call = add("Call", "-1", false);
		db.updateCheck(call, true, "-1");
		// A second true call must not raise the count past 1.
		db.updateCheck(call, true, "-1");
		assertCounts(1, 1, CheckStatus.CHECKED, find("-1", "Call"));
	}

	@Test
	public void moveToListsOtherFoldersOfTheGroupAndMoves() {
		String box = add("Box", "-1", true);
		String bag = add("Bag", "-1", true);
		add("Inner", box, true);
		String lamp = add("Lamp", "-1", false);

		// labels sorts the names, so this does not depend on the order getFolderList returns.
		// Inner is absent because it sits inside Box, not at the root.
		assertEquals(Arrays.asList("Bag", "Box"), labels(db.getFolderList("-1", lamp)));
		// A folder is never offered as its own destination.
		assertEquals(Arrays.asList("Box"), labels(db.getFolderList("-1", bag)));

		db.moveToFolder(lamp, box);
		assertNull(find("-1", "Lamp"));
		assertEquals(box, find(box, "Lamp").getGroupID());
		// Box holds the empty folder Inner and now Lamp, and reads 1.
		assertEquals(1, find("-1", "Box").getTotalItems());
		// Back to the parent: the parent of a folder is the group it sits in.
		db.moveToFolder(lamp, db.getGroupIDOf(box));
		assertEquals("-1", find("-1", "Lamp").getGroupID());
	}

	@Test
	public void deleteTakesAFolderWithEverythingInsideAndCancelsItsReminders() {
		String top = add("Top", "-1", true);
		String outer = add("Outer", top, true);
		String trip = add("Trip", outer, true);
		add("Tickets", trip, false);
		String packing = add("Packing", trip, true);
		String passport = add("Passport", packing, false);
		CLAlarmHelper.createNewAlarm(screen, db, tomorrowAt(9, 30), passport);
		String keep = add("Keep", outer, false);
		CLAlarmHelper.createNewAlarm(screen, db, tomorrowAt(10, 0), keep);
		assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
		assertEquals(2, find("-1", "Top").getTotalItems());

		// deleteItems takes CLData rows, so the Trip row is fetched from its group first.
		db.deleteItems(new ArrayList<CLData>(Arrays.asList(find(outer, "Trip"))));

		assertEquals(Arrays.asList("Keep"), titles(outer));
		assertTrue(db.getCheckLists(trip, true).isEmpty());
		// Rows whose group was a deleted folder are gone too, two levels down.
		assertTrue(db.getCheckLists(packing, true).isEmpty());
		assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
		// Passport's alarm is cancelled and its saved record removed, while Keep's alarm and
		// record stay.
		assertFalse(savedAlarms().contains(passport));
		assertTrue(savedAlarms().contains(keep));
		// The folder that held it counts one less, as seen from its own parent.
		assertEquals(1, find("-1", "Top").getTotalItems());
	}

	@Test
	public void sortOrdersByEachKeyAndTheOrderIsKept() {
		String banana = add("banana", "-1", false);
		add("Cherry", "-1", true);
		String apple = add("apple", "-1", false);
		String date = add("date", "-1", false);
		// New items go on top.
		assertEquals(Arrays.asList("date", "apple", "Cherry", "banana"), titles("-1"));
		// Resaves an existing row under its own id and current position, with the plain-item
		// counts 1 and 0, changing only the priority.
		db.saveCheckList(apple, "apple", "", false, find("-1", "apple").getPosition(), false, 1, 0, "-1", PriorityType.HIGH.getPriority(), false);
		db.saveCheckList(banana, "banana", "", false, find("-1", "banana").getPosition(), false, 1, 0, "-1", PriorityType.LOW.getPriority(), false);
		db.updateCheck(date, true, "-1");
		// After these steps apple is HIGH, banana LOW and reminded, date checked, and Cherry the
		// only folder.
		CLDBController.setReminderStatus(screen, banana, true);

		// Names compare without regard to case: a case-sensitive order would put "Cherry" first.
		assertEquals(Arrays.asList("apple", "banana", "Cherry", "date"), sorted(CLNavMenus.SORT_BY_NAME, true));
		assertEquals(Arrays.asList("date", "Cherry", "banana", "apple"), sorted(CLNavMenus.SORT_BY_NAME, false));
		// Folders come first when ascending and last when descending.
		assertEquals("Cherry", sorted(CLNavMenus.SORT_BY_TYPE, true).get(0));
		assertEquals("Cherry", sorted(CLNavMenus.SORT_BY_TYPE, false).get(3));
		assertEquals("date", sorted(CLNavMenus.SORT_BY_CHECKED, true).get(0));
		assertEquals("date", sorted(CLNavMenus.SORT_BY_CHECKED, false).get(3));
		assertEquals("banana", sorted(CLNavMenus.SORT_BY_REMINDED, true).get(0));
		// Ascending puts HIGH before LOW and both ahead of the NONE rows; descending reverses them
		// into the last two places.
		assertEquals(Arrays.asList("apple", "banana"), sorted(CLNavMenus.SORT_BY_PRIORITY, true).subList(0, 2));
		assertEquals(Arrays.asList("banana", "apple"), sorted(CLNavMenus.SORT_BY_PRIORITY, false).subList(2, 4));

		// sortBy only returns the rows in order; updateSortInDB stores that order, which is why
		// titles then reads it back.
		db.updateSortInDB(db.sortBy("-1", CLNavMenus.SORT_BY_NAME, false));
		assertEquals(Arrays.asList("date", "Cherry", "banana", "apple"), titles("-1"));
		add("egg", "-1", false);
		// A saved sort does not stop new items from going on top.
		assertEquals("egg", titles("-1").get(0));
	}

	@Test
	public void sortByCheckedTakesAFolderWithAllItemsCheckedAsChecked() {
		String half = add("Half", "-1", true);
		db.updateCheck(add("Tea", half, false), true, half);
		add("Milk", half, false);
		String done = add("Done", "-1", true);
		db.updateCheck(add("Eggs", done, false), true, done);
		db.updateCheck(add("Flour", done, false), true, done);

		// Done has 2 of 2 checked and Half 1 of 2, so Done sorts with the checked rows first, as
		// date does in the earlier sort test.
		assertEquals(Arrays.asList("Done", "Half"), sorted(CLNavMenus.SORT_BY_CHECKED, true));
		assertEquals(Arrays.asList("Half", "Done"), sorted(CLNavMenus.SORT_BY_CHECKED, false));
	}

	@Test
	public void recordedRemindersAreSetAgainAfterAReboot() {
		String call = add("Call", "-1", false);
		String paid = add("Pay", "-1", false);
		CLAlarmHelper.createNewAlarm(screen, db, tomorrowAt(9, 30), call);
		CLAlarmHelper.createNewAlarm(screen, db, tomorrowAt(8, 0), paid);
		// The reminder is stored on the row as a millisecond string, kept to compare with the
		// rescheduled time.
		long callAt = Long.parseLong(find("-1", "Call").getReminder());
		assertTrue(savedAlarms().contains(call));
		// The "Pay" alarm goes off: AlarmReceiver hands it to ActivityCLMain.
		ActivityCLMain.onAlarmCompleted(screen, paid);
		assertFalse(savedAlarms().contains(paid));
		assertTrue(find("-1", "Pay").isReminded());

		// A reboot forgets every alarm; BootReceiver sets the recorded ones again.
		ShadowAlarmManager shadow = shadowOf(alarmManager);
		// The loop runs over a copy because cancelling removes entries from the shadow's own list.
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(shadow.getScheduledAlarms()))
			alarmManager.cancel(alarm.operation);
		screen.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling lets the boot broadcast reach its receiver before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();

		// Only Call is set again, since Pay's record was removed when its alarm completed.
		assertEquals(1, shadow.getScheduledAlarms().size());
		// Set again for the same minute (AlarmController keeps the seconds of the clock).
		assertEquals(callAt / 60000, shadow.getScheduledAlarms().get(0).triggerAtTime / 60000);
	}

	private String add(String title, String groupID, boolean isFolder) {
		// As the add screen saves a new item: a plain item counts as one, a folder as none.
		return db.saveCheckList("-1", title, "", false, 0, isFolder, isFolder ? 0 : 1, 0, groupID, PriorityType.NONE.getPriority(), false);
	}

	/**
	 * Returns the first row with the exact title, or null when none matches, which the move test
	 * relies on.
	 */
	private CLData find(String groupID, String title) {
		for (CLData data : db.getCheckLists(groupID, true))
			if (data.getTitle().equals(title))
				return data;
		return null;
	}

	private List<String> titles(String groupID) {
		return titles(db.getCheckLists(groupID, true));
	}

	private List<String> sorted(int sortType, boolean isAscending) {
		// Always sorts the root group.
		return titles(db.sortBy("-1", sortType, isAscending));
	}

	private static List<String> titles(List<CLData> rows) {
		List<String> titles = new ArrayList<String>();
		for (CLData data : rows)
			titles.add(data.getTitle());
		return titles;
	}

	private static List<String> labels(List<ListDialogData> rows) {
		List<String> labels = new ArrayList<String>();
		for (ListDialogData data : rows)
			labels.add(data.label);
		Collections.sort(labels);
		return labels;
	}

	private static void assertCounts(int completed, int total, CheckStatus status, CLData folder) {
		// Joining both numbers into one string makes a failure show completed and total together.
		assertEquals(completed + "/" + total, folder.getCompletedItems() + "/" + folder.getTotalItems());
		assertEquals(status, folder.getCheckStatus());
	}

	/** The checklist alarms recorded for BootReceiver, by item id. */
	private Set<String> savedAlarms() {
		// Only the keys are used: the item ids that have a recorded alarm.
		return screen.getSharedPreferences("com.cl.alarm.savedalarm", Context.MODE_PRIVATE).getAll().keySet();
	}

	private static DateTimeSelectedData tomorrowAt(int hour, int minute) {
		Calendar day = Calendar.getInstance();
		// Tomorrow keeps the alarm in the future whatever the current time; Calendar.add rolls the
		// date over month and year ends.
		day.add(Calendar.DATE, 1);
		DateTimeSelectedData data = new DateTimeSelectedData();
		// Calendar.MONTH is zero-based and is passed on unchanged.
		data.setDateData(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		data.setTimeData(hour, minute);
		return data;
	}
}
