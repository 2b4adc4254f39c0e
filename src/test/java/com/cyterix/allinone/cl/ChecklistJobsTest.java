/*
 * Robolectric tests that drive the checklist screens through their real views: ActivityCLMain
 * lists items and folders, ActivityCLAddOrEdit adds and edits one item, and each opens the other
 * for a result. The test keeps its own record of screens: start() builds an activity and stores
 * its controller, child() takes the start a screen just recorded, pauses that screen and builds
 * the new one, and returnTo() waits for the child to finish, hands its result to the parent and
 * resumes it. Gestures are MotionEvents sent to the window while the clock steps frame by frame,
 * so list animations finish. What was saved is checked through CLDBController, the alarm manager's
 * shadow and the saved-alarm preferences.
 */
package com.cyterix.allinone.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyterix.allinone.Screens;
import com.cyterix.allinone.base.config.PreferenceStorage;
import com.cyterix.allinone.base.custom.list.DragSortController;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.login.LoginHandler;
import com.cyterix.allinone.base.views.TwoNavBars;
import com.cyterix.allinone.cl.controller.CLAlarmHelper;
import com.cyterix.allinone.cl.controller.CLDBController;
import com.cyterix.allinone.cl.controller.CLData;
import com.cyterix.allinone.cl.controller.CheckStatus;
import com.cyterix.allinone.cl.controller.PriorityType;
import com.cyterix.allinone.cl.views.CLAddItemInputView;
import com.cyterix.allinone.cl.views.CLEditText;
import com.cyterix.allinone.cl.views.CheckView;
import com.cyterix.allinone.widget.calender.DateTimeSelectedData;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * The checklist jobs as a new user does them, from ActivityCLMain: taps on the real views, the
 * add/edit screen, folders, dialogs and popups, swipe and drag.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ChecklistJobsTest {

	/** Ids of nav bar items: the menu ids CLNavMenus and ActivityCLAddOrEdit give them. */
	private static final int MENU_SORT_BY = 3;
	/**
	 * Looked up in the second nav bar, shown while rows are selected.
	 */
	private static final int MENU_SEC_DELETE = 51;
	/**
	 * Looked up on the add/edit screen's own views.
	 */
	private static final int MENU_DELETE = 1002;

	/**
	 * Controllers by activity, so a parent can be paused and resumed around a child; filled by
	 * start().
	 */
	private final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();
	/**
	 * The intent each child was started with, needed to return the child's result to its parent.
	 */
	private final Map<Activity, Intent> startedBy = new HashMap<Activity, Intent>();

	@Before
	public void newInstall() throws Exception {
		freshInstall();
	}

	/**
	 * The app's singletons outlive a test in Robolectric: the database helper and the cached
	 * preferences an earlier test left are dropped, as on a fresh install. The screens' AsyncTasks
	 * run where they are started, so their order is fixed.
	 */
	static void freshInstall() throws Exception {
		// The database handle goes first, so the next query opens the database afresh.
		SqlHelper.closeDB();
		// The private static fields are cleared by reflection, so these names must match the
		// declarations in PreferenceStorage and LoginHandler.
		for (Field cache : new Field[] { PreferenceStorage.class.getDeclaredField("instance"), LoginHandler.class.getDeclaredField("mPreference") }) {
			cache.setAccessible(true);
			cache.set(null, null);
		}
		// A same-thread executor runs each AsyncTask's background work inside execute, so its
		// database writes are done before the call that started it returns.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
	}

	@Test
	public void job1_addItemsThroughTheDummyRowAndEditOne() throws Exception {
		// An empty intent opens the root list.
		ActivityCLMain main = start(ActivityCLMain.class, new Intent());

		// The dummy row at the list's foot opens the add screen for a result, which child() then
		// picks up.
		main.findViewById(R.id.clEditItemViewDummy).performClick();
		ActivityCLAddOrEdit editor = child(main, ActivityCLAddOrEdit.class);
		// A new item's input starts empty.
		assertEquals("", input(editor).getText().toString());
		input(editor).setText("Milk");
		editor.findViewById(R.id.btnDone).performClick();
		returnTo(main, editor);
		assertEquals(Arrays.asList("Milk"), titles(main));

		// A paste into the dummy row opens the add screen with the pasted text.
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", "Bread"));
		CLEditText dummy = (CLEditText) ((CLAddItemInputView) main.findViewById(R.id.clEditItemViewDummy)).getInputField();
		// Runs the paste as the context menu would; the dummy row passes the text to a new add
		// screen and clears itself.
		dummy.onTextContextMenuItem(android.R.id.paste);
		editor = child(main, ActivityCLAddOrEdit.class);
		assertEquals("Bread", input(editor).getText().toString());
		assertEquals("", dummy.getText().toString());
		editor.findViewById(R.id.btnDone).performClick();
		returnTo(main, editor);
		// Bread is above Milk: new items are listed first.
		assertEquals(Arrays.asList("Bread", "Milk"), titles(main));

		// A tap on an item opens it for editing; Back saves.
		editor = edit(main, "Milk");
		input(editor).setText("Oat milk");
		// Back saves the edit, the same as Done.
		editor.onBackPressed();
		returnTo(main, editor);
		assertEquals(Arrays.asList("Bread", "Oat milk"), titles(main));
	}

	@Test
	public void job2_checkingItemsMovesTheFolderCounts() throws Exception {
		ActivityCLMain main = start(ActivityCLMain.class, new Intent());
		// Folders are made on the same add screen, with the folder toggle on.
		addItem(main, "Groceries", true);
		ActivityCLMain folder = openFolder(main, "Groceries");
		addItem(folder, "Milk", false);
		addItem(folder, "Bread", false);

		checkView(folder, "Milk").performClick();
		assertEquals(CheckStatus.CHECKED, checkView(folder, "Milk").getCheckStatus());
		back(main, folder);
		// The folder row shows checked over total items: one of two.
		assertEquals("1/2", count(main, "Groceries"));

		// A folder with only some items checked shows the in-progress state.
		assertEquals(CheckStatus.INPROGRESS, checkView(main, "Groceries").getCheckStatus());
		// The folder's edit screen shows the in-progress mark too.
		popup(main, "Groceries", 0);
		ActivityCLAddOrEdit editor = child(main, ActivityCLAddOrEdit.class);
		// The editor fills in the item's title after it opens, so the test waits for it.
		waitUntil(() -> input(editor).getText().toString().equals("Groceries"));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.ivClCheckInProgress).getVisibility());
		editor.onBackPressed();
		returnTo(main, editor);

		folder = openFolder(main, "Groceries");
		assertEquals(CheckStatus.CHECKED, checkView(folder, "Milk").getCheckStatus());
		checkView(folder, "Milk").performClick();
		assertEquals(CheckStatus.UNCHECKED, checkView(folder, "Milk").getCheckStatus());
		back(main, folder);
		// With nothing checked the count shows only the total, 2.
		assertEquals("2", count(main, "Groceries"));
	}

	@Test
	public void job3_foldersNestAndKeepTheirItems() throws Exception {
		ActivityCLMain main = start(ActivityCLMain.class, new Intent());
		addItem(main, "Trip", true);
		// The arrow marks a folder row.
		assertEquals(View.VISIBLE, row(main, "Trip").findViewById(R.id.ivCLItemArrow).getVisibility());

		ActivityCLMain trip = openFolder(main, "Trip");
		// A folder's screen shows the folder's title in its nav bar.
		assertEquals("Trip", navTitle(trip));
		addItem(trip, "Tickets", false);
		addItem(trip, "Packing", true);
		ActivityCLMain packing = openFolder(trip, "Packing");
		addItem(packing, "Socks", false);
		assertEquals(Arrays.asList("Socks"), titles(packing));

		back(trip, packing);
		// Packing is above Tickets because it was added later.
		assertEquals(Arrays.asList("Packing", "Tickets"), titles(trip));
		assertEquals("1", count(trip, "Packing"));
		back(main, trip);
		assertEquals(Arrays.asList("Trip"), titles(main));
		// Trip counts its own two entries, the Packing folder and Tickets, not Socks inside
		// Packing.
		assertEquals("2", count(main, "Trip"));

		// Opened again, each level still holds its own items.
		packing = openFolder(openFolder(main, "Trip"), "Packing");
		assertEquals(Arrays.asList("Socks"), titles(packing));
	}

	@Test
	public void job4_priorityFavouriteAndReminderAreSavedOnDone() throws Exception {
		ActivityCLMain main = start(ActivityCLMain.class, new Intent());
		main.findViewById(R.id.clEditItemViewDummy).performClick();
		ActivityCLAddOrEdit editor = child(main, ActivityCLAddOrEdit.class);
		input(editor).setText("Dentist");

		editor.findViewById(R.id.priorityIndicatorView).performClick();
		ListPopupWindow priorities = ShadowListPopupWindow.getLatestListPopupWindow();
		// The priority popup offers four rows; row 0 gives High.
		assertEquals(4, priorities.getListView().getAdapter().getCount());
		priorities.performItemClick(0);
		assertEquals("High", ((TextView) editor.findViewById(R.id.clPriorityIndicatorLabel)).getText().toString());
		// The star toggles the item's favourite flag.
		editor.findViewById(R.id.btnFavIcon).performClick();

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// Tomorrow's date, with the time the time picker offers kept.
		pickReminder(editor, tomorrow, true);
		String reminderText = ((TextView) editor.findViewById(R.id.tvCLEditReminder)).getText().toString();
		assertFalse(reminderText.startsWith("No Reminder"));
		Screens.save(editor, "cl_add_or_edit");

		editor.findViewById(R.id.btnDone).performClick();
		returnTo(main, editor);
		// Root items are read with group id "-1"; a folder's items are read with the folder's id.
		CLData saved = item(main, "-1", "Dentist");
		assertEquals(PriorityType.HIGH, saved.getPriority());
		assertTrue(saved.isFavourite());
		// The stored reminder is a number of milliseconds as text.
		long when = Long.parseLong(saved.getReminder());
		// Same minute: AlarmController and the stored reminder each take the seconds of the clock.
		assertEquals(when / 60000, alarms(main).get(0).triggerAtTime / 60000);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(when);
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		// Recorded for BootReceiver, which re-arms checklist alarms from this preference.
		assertTrue(savedAlarms(main).contains(saved.getId()));
		// The row shows the reminder and the priority colour.
		assertEquals(View.VISIBLE, row(main, "Dentist").findViewById(R.id.tvCLReminder).getVisibility());
		// Saved after the result reached the list, so the picture shows the new row.
		Screens.save(main, "cl_main");
	}

	@Test
	public void job4_reminderClearedThenItemDeletedAfterConfirm() throws Exception {
		ActivityCLMain main = start(ActivityCLMain.class, new Intent());
		addItem(main, "Dentist", false);
		// Sets the reminder and its alarm directly, without the dialog.
		String id = remindTomorrow(main, "-1", "Dentist");

		// The close mark at the end of the reminder text clears it and cancels the alarm.
		ActivityCLAddOrEdit editor = edit(main, "Dentist");
		TextView reminder = (TextView) editor.findViewById(R.id.tvCLEditReminder);
		waitUntil(() -> reminder.getText() instanceof Spanned);
		Spanned text = (Spanned) reminder.getText();
		// The close mark is the clickable span on the text's last character; calling its onClick
		// does what a tap would.
		ClickableSpan[] close = text.getSpans(text.length() - 1, text.length(), ClickableSpan.class);
		close[0].onClick(reminder);
		assertEquals("No Reminder", reminder.getText().toString());
		// The alarm is cancelled and its saved record removed at once, before Done.
		assertEquals(0, alarms(main).size());
		assertFalse(savedAlarms(main).contains(id));
		editor.findViewById(R.id.btnDone).performClick();
		returnTo(main, editor);
		assertNull(reminderOf(item(main, "-1", "Dentist")));

		// Delete asks first.
		editor = edit(main, "Dentist");
		// Delete on a saved item asks for confirmation first.
		editor.findViewById(MENU_DELETE).performClick();
		// Button 1 of the dialog confirms; button 0 cancels, as editorRefusals shows.
		dialogButton(1).performClick();
		returnTo(main, editor);
		assertEquals(Arrays.asList(), titles(main));
	}

	@Test
	public void job5_itemPopupEditsDeletesAndMoves() throws Exception {
		ActivityCLMain main = start(ActivityCLMain.class, new Intent());
		addItem(main, "Lamp", false);
		// At the root with no folder there is nowhere to move to.
		popup(main, "Lamp", 2);
		assertEquals(main.getString(R.string.no_folder), ShadowToast.getTextOfLatestToast());

		addItem(main, "Box", true);
		popup(main, "Lamp", 2);
		Dialog moveTo = ShadowDialog.getLatestDialog();
		ListView folders = (ListView) moveTo.findViewById(R.id.dialogList);
		// The only folder, Box, is the one choice.
		assertEquals(1, folders.getAdapter().getCount());
		// The move-to-parent button is hidden at the root, where there is no parent.
		assertEquals(View.GONE, moveTo.findViewById(R.id.btnMoveToParent).getVisibility());
		// Idling lays out the dialog's list so getChildAt finds a row.
		idle();
		folders.getChildAt(0).findViewById(R.id.listDialogCheckBox).performClick();
		moveTo.findViewById(R.id.btnDone).performClick();
		idle();
		assertEquals(Arrays.asList("Box"), titles(main));

		// Inside a folder the dialog offers the parent.
		ActivityCLMain box = openFolder(main, "Box");
		assertEquals(Arrays.asList("Lamp"), titles(box));
		popup(box, "Lamp", 2);
		moveTo = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, moveTo.findViewById(R.id.btnMoveToParent).getVisibility());
		moveTo.findViewById(R.id.btnMoveToParent).performClick();
		idle();
		// Moved to the parent, Lamp leaves Box empty.
		assertEquals(Arrays.asList(), titles(box));
		back(main, box);
		assertEquals(Arrays.asList("Box", "Lamp"), titles(main));

		popup(main, "Lamp", 0);
		ActivityCLAddOrEdit editor = child(main, ActivityCLAddOrEdit.class);
		waitUntil(() -> input(editor).getText().toString().equals("Lamp"));
		editor.onBackPressed();
		returnTo(main, editor);

		// Entry 1 of the popup deletes, after the confirm dialog.
		popup(main, "Lamp", 1);
		dialogButton(1).performClick();
		idle();
		assertEquals(Arrays.asList("Box"), titles(main));
	}

	@Test
	public void job6_multiSelectDeletesFoldersWithTheirItemsAndReminders() throws Exception {
		ActivityCLMain main = start(ActivityCLMain.class, new Intent());
		addItem(main, "Keep", false);
		addItem(main, "Note", false);
		addItem(main, "Trip", true);
		ActivityCLMain trip = openFolder(main, "Trip");
		addItem(trip, "Passport", false);
		back(main, trip);
		// The folder's id is the group id of the items inside it.
		String tripID = item(main, "-1", "Trip").getId();
		// The reminder goes on an item inside the folder, to show it is cancelled with the folder.
		remindTomorrow(main, tripID, "Passport");

		// Each long press adds a row to the selection.
		longPress(main, "Trip");
		longPress(main, "Note");
		((TwoNavBars) main.findViewById(R.id.navBarMain)).getNavBarAtIndex(1).findViewById(MENU_SEC_DELETE).performClick();
		// The confirm text states how many items are selected: two.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvSummary)).getText().toString().contains("2"));
		dialogButton(1).performClick();
		idle();

		assertEquals(Arrays.asList("Keep"), titles(main));
		// Deleting a folder deletes the items stored under it too.
		assertTrue(new CLDBController(main).getCheckLists(tripID, true).isEmpty());
		// The alarm of the item inside the folder is cancelled and its saved record removed.
		assertEquals(0, alarms(main).size());
		assertTrue(savedAlarms(main).isEmpty());
	}

	@Test
	public void job6_sortOrderIsSaved() throws Exception {
		ActivityCLMain main = start(ActivityCLMain.class, new Intent());
		addItem(main, "banana", false);
		addItem(main, "Cherry", true);
		addItem(main, "apple", false);
		// Before any sort the newest item is first: apple was added last.
		assertEquals(Arrays.asList("apple", "Cherry", "banana"), titles(main));

		// Option 0 in ascending order puts apple, banana, Cherry: the order ignores case.
		sortBy(main, 0);
		assertEquals(Arrays.asList("apple", "banana", "Cherry"), titles(main));
		// Back on the root list finishes the screen; a new one then shows whether the order was
		// saved.
		main.onBackPressed();
		idle();
		assertTrue(main.isFinishing());

		ActivityCLMain again = start(ActivityCLMain.class, new Intent());
		assertEquals(Arrays.asList("apple", "banana", "Cherry"), titles(again));
		// Type puts folders first.
		sortBy(again, 1);
		assertEquals("Cherry", titles(again).get(0));
	}

	@Test
	public void job6_swipeDeletesWithUndoWhenThePreferenceIsOn() throws Exception {
		ActivityCLMain first = start(ActivityCLMain.class, new Intent());
		// Swipe removal is off on a fresh install.
		assertFalse(controller(first).isRemoveEnabled());
		addItem(first, "Old", false);
		addItem(first, "New", false);
		PreferenceStorage.getInstance(first).setOn(PreferenceStorage.PreferenceType.SWIPE_TO_DELETE);
		// The first screen is left so that a new one reads the preference when it is built.
		first.onBackPressed();

		ActivityCLMain main = start(ActivityCLMain.class, new Intent());
		assertTrue(controller(main).isRemoveEnabled());
		swipe(main, "New");
		assertEquals(Arrays.asList("Old"), titles(main));
		// The undo bar is a PopupWindow, found through the application's shadow.
		PopupWindow undo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(undo.isShowing());
		// A touch down on the undo view brings the row back.
		touch(undo.getContentView().findViewById(R.id.undo));
		idle();
		// The row comes back at its former place, first.
		assertEquals(Arrays.asList("New", "Old"), titles(main));

		swipe(main, "New");
		// Leaving while undo is still offered makes the delete final in the database.
		main.onBackPressed();
		assertNull(item(main, "-1", "New"));
	}

	@Test
	public void job6_dragReordersAndTheOrderIsSaved() throws Exception {
		ActivityCLMain main = start(ActivityCLMain.class, new Intent());
		addItem(main, "Three", false);
		addItem(main, "Two", false);
		addItem(main, "One", false);
		// One dragged onto the lower half of Three lands below it: Two, Three, One.
		drag(main, "One", "Three");
		assertEquals(Arrays.asList("Two", "Three", "One"), titles(main));
		main.onBackPressed();

		ActivityCLMain again = start(ActivityCLMain.class, new Intent());
		// A new screen reads the same order from the database.
		assertEquals(Arrays.asList("Two", "Three", "One"), titles(again));
	}

	@Test
	public void job7_sharedTextAtTheRootBecomesANewChecklist() throws Exception {
		// Blank lines and spaces around each line are dropped, leaving three items.
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Eggs\n\n  Flour \nSugar");
		boolean offered = false;
		// The manifest must offer ActivityCLMain for plain-text shares.
		for (ResolveInfo target : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0))
			offered |= target.activityInfo.name.equals(ActivityCLMain.class.getName());
		assertTrue(offered);

		// Started with the share intent, the screen opens a new checklist holding the shared
		// lines.
		ActivityCLMain main = start(ActivityCLMain.class, share);
		assertEquals("Shared checklist", navTitle(main));
		assertEquals(3, titles(main).size());
		assertTrue(titles(main).containsAll(Arrays.asList("Eggs", "Flour", "Sugar")));
		main.onBackPressed();

		ActivityCLMain root = start(ActivityCLMain.class, new Intent());
		assertEquals(Arrays.asList("Shared checklist"), titles(root));
		// The new checklist is a folder at the root holding the three lines.
		assertEquals("3", count(root, "Shared checklist"));
	}

	@Test
	public void editorRefusals() throws Exception {
		ActivityCLMain main = start(ActivityCLMain.class, new Intent());
		// Done with no text saves nothing.
		main.findViewById(R.id.clEditItemViewDummy).performClick();
		ActivityCLAddOrEdit editor = child(main, ActivityCLAddOrEdit.class);
		editor.findViewById(R.id.btnDone).performClick();
		returnTo(main, editor);
		// Done with an empty input closes with RESULT_CANCELED and saves nothing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		assertTrue(new CLDBController(main).getCheckLists("-1", true).isEmpty());

		// Delete on an item not yet saved closes the screen without asking.
		main.findViewById(R.id.clEditItemViewDummy).performClick();
		editor = child(main, ActivityCLAddOrEdit.class);
		input(editor).setText("Draft");
		// The number of dialogs shown so far, to prove delete adds none.
		int dialogs = ShadowDialog.getShownDialogs().size();
		editor.findViewById(MENU_DELETE).performClick();
		returnTo(main, editor);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertTrue(new CLDBController(main).getCheckLists("-1", true).isEmpty());

		// A cancelled delete keeps the item.
		addItem(main, "Keep", false);
		popup(main, "Keep", 1);
		// Button 0 cancels the delete.
		dialogButton(0).performClick();
		idle();
		assertEquals(Arrays.asList("Keep"), titles(main));

		// A reminder needs a date and a time: with the time picker closed unset, none is kept.
		editor = edit(main, "Keep");
		// The time picker is closed without a time, so no reminder is set.
		pickReminder(editor, Calendar.getInstance(), false);
		assertEquals("No Reminder", ((TextView) editor.findViewById(R.id.tvCLEditReminder)).getText().toString());
		editor.onBackPressed();
		returnTo(main, editor);
		assertNull(reminderOf(item(main, "-1", "Keep")));
		assertTrue(alarms(main).isEmpty());

		// Done and then Back before the screen has closed save the new item once.
		main.findViewById(R.id.clEditItemViewDummy).performClick();
		editor = child(main, ActivityCLAddOrEdit.class);
		input(editor).setText("Once");
		// Done and Back come before the screen has finished; the list must still hold Once a
		// single time.
		editor.findViewById(R.id.btnDone).performClick();
		editor.onBackPressed();
		returnTo(main, editor);
		assertEquals(Arrays.asList("Once", "Keep"), titles(main));
	}

	// ---- the user's moves ----

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume; its controller is kept for
		// pause and resume later.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		screens.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** The screen `from` has just opened for a result: `from` pauses under it. */
	private <T extends Activity> T child(Activity from, Class<T> cls) {
		// Takes the next recorded start out of the queue and checks it opens the expected screen.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The parent is paused as the system pauses a covered screen; returnTo resumes it.
		screens.get(from).pause();
		T child = start(cls, intent);
		// The intent is kept so returnTo can hand the child's result back under it.
		startedBy.put(child, intent);
		return child;
	}

	/** Once the child has closed, its result goes to the parent, which comes back to the front. */
	private void returnTo(Activity parent, final Activity child) throws Exception {
		// Some children finish from work on other threads, hence the wait.
		waitUntil(() -> child.isFinishing());
		// The result goes to the parent by hand, with no data, under the intent that started the
		// child.
		shadowOf(parent).receiveResult(startedBy.get(child), shadowOf(child).getResultCode(), null);
		screens.get(parent).resume();
		idle();
	}

	private void back(Activity parent, Activity child) throws Exception {
		child.onBackPressed();
		idle();
		returnTo(parent, child);
	}

	private void addItem(ActivityCLMain main, String text, boolean isFolder) throws Exception {
		main.findViewById(R.id.clEditItemViewDummy).performClick();
		ActivityCLAddOrEdit editor = child(main, ActivityCLAddOrEdit.class);
		input(editor).setText(text);
		// The folder toggle must be clicked before Done for the item to be saved as a folder.
		if (isFolder)
			editor.findViewById(R.id.clCheckEditIsFolder).performClick();
		editor.findViewById(R.id.btnDone).performClick();
		returnTo(main, editor);
	}

	private ActivityCLAddOrEdit edit(ActivityCLMain main, final String title) throws Exception {
		tap(main, title);
		final ActivityCLAddOrEdit editor = child(main, ActivityCLAddOrEdit.class);
		waitUntil(() -> input(editor).getText().toString().equals(title));
		return editor;
	}

	private ActivityCLMain openFolder(ActivityCLMain main, String title) {
		tap(main, title);
		return child(main, ActivityCLMain.class);
	}

	private static void tap(Activity main, String title) {
		ListView lv = list(main);
		View row = row(main, title);
		// performItemClick needs the row's position and id, as a real tap passes them to the item
		// click listener.
		int pos = lv.getPositionForView(row);
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
		idle();
	}

	/** A finger held on the row's title, then lifted. */
	private static void longPress(Activity main, String title) {
		float[] at = centre(row(main, title));
		// hold counts 16 ms frames: taking tap and long-press timeouts of 100 and 400 ms, 500 / 16
		// = 31, plus 5 gives 36 frames, about 576 ms, past both.
		finger(main, at, at, (ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()) / 16 + 5);
	}

	private static void popup(Activity main, String title, int entry) {
		// The row's menu button opens a ListPopupWindow; the entry is clicked by index.
		row(main, title).findViewById(R.id.clItemMenu).performClick();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(entry);
		idle();
	}

	private static void sortBy(ActivityCLMain main, int option) {
		((TwoNavBars) main.findViewById(R.id.navBarMain)).getNavBarAtIndex(0).findViewById(MENU_SORT_BY).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Idling lays out the grid, so getChildAt finds the option's view.
		idle();
		GridView grid = (GridView) dialog.findViewById(R.id.gvSortBy);
		// The option's position is passed as its id too.
		grid.performItemClick(grid.getChildAt(option), option, option);
		dialog.findViewById(R.id.sortRadioAscending).performClick();
		// The view with id 1 in the sort dialog applies the choice.
		dialog.findViewById(1).performClick();
		idle();
	}

	/** The reminder dialog: a day tapped in the month view, then the time kept (Done) or the time picker closed. */
	private static void pickReminder(ActivityCLAddOrEdit editor, Calendar day, boolean setTime) {
		editor.findViewById(R.id.tvCLEditReminder).performClick();
		Dialog selector = ShadowDialog.getLatestDialog();
		// The date row opens the date picker as a fragment tagged datepicker.
		selector.findViewById(R.id.tvDate).performClick();
		idle();
		DatePickerDialog date = (DatePickerDialog) editor.getSupportFragmentManager().findFragmentByTag("datepicker");
		date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Done on the date picker opens the time picker, tagged timePicker.
		date.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
		idle();
		TimePickerDialog time = (TimePickerDialog) editor.getSupportFragmentManager().findFragmentByTag("timePicker");
		if (setTime)
			time.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
		else
			time.dismiss();
		idle();
		// The selector's own Done returns what was picked to the editor.
		selector.findViewById(R.id.btnDone).performClick();
		idle();
	}

	private static View dialogButton(int index) {
		// The latest dialog's buttons, by index within buttonContainer.
		return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.buttonContainer)).getChildAt(index);
	}

	// ---- gestures on the list ----

	private static DragSortController controller(Activity main) {
		// The list's touch listener is its DragSortController, which handles the swipes and drags.
		return (DragSortController) shadowOf(list(main)).getOnTouchListener();
	}

	/** A finger on the row moved right past half the list's width, then lifted. */
	private static void swipe(Activity main, String title) {
		View row = row(main, title);
		float[] at = centre(row);
		// The finger moves 0.6 of the row's width from its centre: for a 480 px row, 288 px to the
		// right.
		finger(main, at, new float[] { at[0] + row.getWidth() * 0.6f, at[1] }, 0);
	}

	/** A finger on the drag handle of one row, moved onto the lower part of another row, then lifted. */
	private static void drag(Activity main, String title, String onto) {
		// The drag starts on the row's handle, the view with id icon.
		float[] from = centre(row(main, title).findViewById(R.id.icon));
		View target = row(main, onto);
		// A quarter of the target's height below its centre: for a 48 px row, 12 px down, in its
		// lower half.
		finger(main, from, new float[] { from[0], centre(target)[1] + target.getHeight() / 4f }, 0);
	}

	/** Down, twelve moves a frame apart, held some frames, up; then the list's animations run out. */
	private static void finger(Activity activity, float[] from, float[] to, int hold) {
		View window = activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		// Every event carries the same down time, marking them as one gesture.
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		for (int i = 1; i <= 12; i++) {
			frames(1);
			// Move i puts the finger i/12 of the way along, so the twelfth lands on to: from 100
			// to 400 it steps by 25.
			window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					from[0] + (to[0] - from[0]) * i / 12, from[1] + (to[1] - from[1]) * i / 12, 0));
		}
		// Held still for the given frames before lifting; a long press needs this.
		frames(hold);
		window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to[0], to[1], 0));
		// Forty frames, 640 ms of clock, for the drop or remove animation to finish.
		frames(40);
	}

	private static float[] centre(View view) {
		int[] at = new int[2];
		// Window coordinates, since the events go to the decor view.
		view.getLocationInWindow(at);
		return new float[] { at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f };
	}

	/**
	 * The list's drop and remove animations post themselves until their time is up, so the clock
	 * moves one frame at a time while they run (a plain idle would never see the time pass).
	 */
	private static void frames(int count) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < count; i++) {
			// Each frame moves the clock 16 ms.
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			// At most 100 tasks a frame, so a task that keeps posting itself cannot hold the loop
			// forever.
			for (int task = 0; task < 100 && !looper.isIdle(); task++)
				looper.runOneTask();
		}
	}

	private static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, at the view's top-left corner in its own coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	// ---- what the user sees, and what was stored ----

	private static ListView list(Activity main) {
		return (ListView) main.findViewById(R.id.lvCheckList);
	}

	private static EditText input(Activity editor) {
		return ((CLAddItemInputView) editor.findViewById(R.id.clEditItemView)).getInputField();
	}

	private static List<String> titles(Activity main) {
		ListView lv = list(main);
		List<String> titles = new ArrayList<String>();
		// Only rows on screen are read, with their titles trimmed.
		for (int i = 0; i < lv.getChildCount(); i++)
			titles.add(((TextView) lv.getChildAt(i).findViewById(R.id.tvCLListTitle)).getText().toString().trim());
		return titles;
	}

	private static View row(Activity main, String title) {
		ListView lv = list(main);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			if (((TextView) row.findViewById(R.id.tvCLListTitle)).getText().toString().trim().equals(title))
				return row;
		}
		// The failure lists the titles that are on screen.
		throw new AssertionError("no row " + title + " in " + titles(main));
	}

	private static CheckView checkView(Activity main, String title) {
		return (CheckView) row(main, title).findViewById(R.id.plItemCheckView);
	}

	private static String count(Activity main, String title) {
		return ((TextView) row(main, title).findViewById(R.id.tvCLTotalItems)).getText().toString().trim();
	}

	private static String navTitle(ActivityCLMain main) {
		return ((TwoNavBars) main.findViewById(R.id.navBarMain)).getNavBarAtIndex(0).getNavBarLabel().getText().toString();
	}

	private static CLData item(ActivityCLMain main, String groupID, String title) {
		for (CLData data : new CLDBController(main).getCheckLists(groupID, true))
			if (data.getTitle().equals(title))
				return data;
		return null;
	}

	private static String reminderOf(CLData data) {
		String reminder = data.getReminder();
		// Null, empty and the text "null" all count as no reminder.
		return reminder == null || reminder.equals("") || reminder.equals("null") ? null : reminder;
	}

	/** A reminder set as the add screen sets it (CLAlarmHelper), for tomorrow at 9:30. */
	private static String remindTomorrow(ActivityCLMain main, String groupID, String title) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		DateTimeSelectedData data = new DateTimeSelectedData();
		data.setDateData(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		data.setTimeData(9, 30);
		String id = item(main, groupID, title).getId();
		// Creates the alarm and stores the reminder the way the add screen does.
		CLAlarmHelper.createNewAlarm(main, new CLDBController(main), data, id);
		// Exactly one alarm, so the test starts from none.
		assertEquals(1, alarms(main).size());
		return id;
	}

	private static List<ShadowAlarmManager.ScheduledAlarm> alarms(Activity main) {
		return shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The checklist alarms recorded for BootReceiver, by item id. */
	private static java.util.Set<String> savedAlarms(Activity main) {
		// The keys of this preference file are item ids.
		return main.getSharedPreferences("com.cl.alarm.savedalarm", Context.MODE_PRIVATE).getAll().keySet();
	}

	private static void idle() {
		// 400 ms of looper clock per idle, enough for the delayed posts these screens make.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** For work the screens do on their own threads: idles the main looper until it is done. */
	private static void waitUntil(Callable<Boolean> done) throws Exception {
		// Ten seconds of wall-clock time before the wait fails.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep gives other threads time to post before the looper runs what they
			// posted.
			Thread.sleep(5);
			idle();
		}
	}
}
