/*
 * Robolectric tests that drive reminders end to end. Each test sets a reminder on a real screen or
 * through NotePadAlarmHelper, then reads the scheduled alarm back from the AlarmManager shadow. It
 * fires the alarm by passing the alarm's saved broadcast intent to AlarmReceiver, then checks the
 * notification, its back-stack intents, the stored completed or reminded flag, and whether
 * ActivityAlarmDialog was started. setUp resets the app's static state and runs AsyncTasks inline
 * on the calling thread, so the test sees their results at once. The helpers share the app and
 * alarmManager fields, and idle() is called after every UI step so that posted work runs before
 * the next assert.
 */
package com.cyterix.allinone.widget.calender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.cyterix.allinone.MainActivity;
import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinone.base.config.PreferenceStorage;
import com.cyterix.allinone.base.core.Navigator;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.main.BaseActivity;
import com.cyterix.allinone.cl.ActivityCLAddOrEdit;
import com.cyterix.allinone.cl.ActivityCLMain;
import com.cyterix.allinone.cl.controller.CLDBController;
import com.cyterix.allinone.cl.views.CLAddItemInputView;
import com.cyterix.allinone.notes.ActivityNotePad;
import com.cyterix.allinone.notes.ActivityNotes;
import com.cyterix.allinone.notes.NoteData;
import com.cyterix.allinone.notes.controller.NotePadAlarmHelper;
import com.cyterix.allinone.notes.controller.NotePadDBController;
import com.cyterix.allinonebase.R;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Reminders on notes and checklist items: set on the real screens (or through the alarm helpers),
 * fired by handing the scheduled broadcast to AlarmReceiver, re-armed by BootReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {

	private Application app;
	private AlarmManager alarmManager;
	/**
	 * Filled by the executor installed in setUp with every RuntimeException an AsyncTask throws;
	 * the cleared-reminders test asserts it stays empty after the boot re-arm.
	 */
	private final List<Throwable> taskCrashes = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// the app keeps these in statics; each test starts from a fresh database and a closed app
		SqlHelper.closeDB();
		// With the app marked as in the background and the dialog preference off, firing an alarm
		// starts no activity. The checklist test gets the dialog only because its add screen sets
		// this flag back to true.
		BaseActivity.IS_APP_IN_FRONT = false;
		// Off by default so no dialog is started; theDialogFollowsTheNotificationDialogPreference
		// turns it on for itself.
		PreferenceStorage.getInstance(app).setOff(PreferenceStorage.PreferenceType.DISPLAY_DIALOG_FOR_NOTIFICATION);
		// the app's AsyncTasks (note save, boot re-arm) run at once on the calling thread; a task
		// that throws (a crash on a device) is kept for the test to see
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				try {
					command.run();
				} catch (RuntimeException e) {
					// Recorded before rethrowing, so a test can still assert on the crash even
					// where the rethrown exception never reaches the test method.
					taskCrashes.add(e);
					throw e;
				}
			}
		});
	}

	@After
	public void tearDown() {
		// Closed again afterwards so the next test cannot pick up this test's static database
		// connection.
		SqlHelper.closeDB();
	}

	@Test
	public void noteReminderFiresNotifiesAndOpensTheNote() {
		Calendar when = tomorrowAt(9, 30);
		ActivityController<ActivityNotePad> pad = Robolectric.buildActivity(ActivityNotePad.class).setup();
		((EditText) pad.get().findViewById(R.id.tvNoteTitle)).setText("Dentist");
		((EditText) pad.get().findViewById(R.id.tvNoteContent)).setText("Call at 9");
		pad.get().findViewById(R.id.navBarMain).findViewById(5).performClick(); // the reminder icon
		pickDateTime(pad.get(), when);
		// Leaving the screen saves the note. The idle() that follows drains the looper, so the
		// save, which runs inline through the overridden executor, and the alarm it sets both
		// finish before the asserts.
		pad.get().onBackPressed();
		idle();
		assertTrue(pad.get().isFinishing());
		pad.pause().stop().destroy();

		ScheduledAlarm alarm = shadowAlarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// Compared in whole minutes: dividing both millisecond values by 60000 makes 9:30:00.000
		// and any trigger inside 9:30 give the same number, so stray seconds or milliseconds in
		// the trigger are ignored.
		assertEquals(when.getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);
		fire(alarm);

		Notification notification = onlyNotification();
		assertEquals("Dentist", shadowOf(notification).getContentTitle().toString());
		assertEquals("Call at 9", shadowOf(notification).getContentText().toString());
		// The PendingIntent's saved intents form the back stack that opens on tap: MainActivity,
		// then the notes list, then the note itself.
		Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals(3, stack.length);
		assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
		assertEquals(ActivityNotes.class.getName(), stack[1].getComponent().getClassName());
		assertEquals(ActivityNotePad.class.getName(), stack[2].getComponent().getClassName());
		String noteId = stack[2].getStringExtra(Navigator.EXTRA_ITEM_ID);
		// Firing must both mark the note's reminder completed and leave no alarm scheduled.
		assertTrue(new NotePadDBController(SqlHelper.getInstance(app), noteId).getNoteContent().isReminderCompleted());
		assertTrue(shadowAlarms().getScheduledAlarms().isEmpty());
		// app in the background, dialog preference off: no dialog
		assertNull(shadowOf(app).getNextStartedActivity());

		// the tap opens the note, its reminder struck through as done
		ActivityNotePad opened = Robolectric.buildActivity(ActivityNotePad.class, stack[2]).setup().get();
		assertEquals("Dentist", ((EditText) opened.findViewById(R.id.tvNoteTitle)).getText().toString());
		TextView reminder = opened.findViewById(R.id.tvNotePadReminder);
		// Checks the strike-through bit among the paint flags, which is how a completed reminder
		// shows on the note screen.
		assertTrue((reminder.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
	}

	@Test
	public void checklistReminderFiresNotifiesAndShowsTheDialogWhenTheAppIsInFront() throws Exception {
		ActivityCLAddOrEdit edit = addChecklistItem("Buy milk", tomorrowAt(18, 0));
		String itemId = alarmItemId(shadowAlarms().peekNextScheduledAlarm());
		// The add screen is still the front activity and has set the flag; that is why the alarm
		// dialog is started below even though the preference is off.
		assertTrue(BaseActivity.IS_APP_IN_FRONT);

		fire(shadowAlarms().peekNextScheduledAlarm());

		Notification notification = onlyNotification();
		assertEquals(app.getString(R.string.cl_reminder_title), shadowOf(notification).getContentTitle().toString());
		assertEquals("Buy milk", shadowOf(notification).getContentText().toString());
		Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals(2, stack.length);
		assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
		assertEquals(ActivityCLMain.class.getName(), stack[1].getComponent().getClassName());
		assertEquals(itemId, stack[1].getStringExtra(Navigator.EXTRA_ITEM_ID));
		// Looked up with the same "-1" group id the edit intent in the cleared-reminders test uses
		// for this item.
		assertTrue(new CLDBController(edit).getChecklistData("-1", itemId).isReminded());

		Intent dialogIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityAlarmDialog.class.getName(), dialogIntent.getComponent().getClassName());
		Robolectric.buildActivity(ActivityAlarmDialog.class, dialogIntent).setup();
		// The dialog comes from delayed main-looper work. idleFor moves the looper clock 600 ms
		// ahead and runs whatever falls due, which a plain idle() would not.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.cl_reminder_title), ((TextView) dialog.findViewById(R.id.tvAlertTitle)).getText().toString());
		assertEquals("Buy milk", ((TextView) dialog.findViewById(R.id.tvSummary)).getText().toString());
	}

	@Test
	public void twoRemindersOnTwoNotesBothFireAndEachNotificationOpensItsOwnNote() {
		String first = saveNoteWithReminder("Gym", "Bring shoes", tomorrowAt(7, 0));
		String second = saveNoteWithReminder("Rent", "Pay online", tomorrowAt(8, 0));
		assertEquals(2, shadowAlarms().getScheduledAlarms().size());

		// the first one fires and cancels only its own alarm
		fire(shadowAlarms().peekNextScheduledAlarm());
		assertEquals(1, shadowAlarms().getScheduledAlarms().size());
		// The one alarm left belongs to the second note, so firing the first note's alarm
		// cancelled only its own; alarms for different notes must not replace each other.
		assertEquals(second, alarmItemId(shadowAlarms().peekNextScheduledAlarm()));
		fire(shadowAlarms().peekNextScheduledAlarm());

		assertTrue(shadowAlarms().getScheduledAlarms().isEmpty());
		List<String> opened = new ArrayList<>();
		for (Notification n : notifications().getAllNotifications()) {
			Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
			// Each entry pairs the notification title with the item id carried by the last intent
			// in its stack, the screen the tap opens.
			opened.add(shadowOf(n).getContentTitle() + ":" + stack[stack.length - 1].getStringExtra(Navigator.EXTRA_ITEM_ID));
		}
		assertEquals(2, opened.size());
		// Checked with contains, so the order in which the shadow lists the notifications does not
		// matter.
		assertTrue(opened.contains("Gym:" + first) && opened.contains("Rent:" + second));
		assertTrue(note(first).isReminderCompleted() && note(second).isReminderCompleted());
	}

	@Test
	public void bootReArmsThePendingNoteAndChecklistReminders() throws Exception {
		Calendar noteTime = tomorrowAt(10, 15);
		Calendar itemTime = tomorrowAt(11, 45);
		String noteId = saveNoteWithReminder("Call mum", "Sunday", noteTime);
		ActivityCLAddOrEdit edit = addChecklistItem("Water plants", itemTime);
		// get(1) expects the checklist alarm, scheduled after the note's, to be second in the
		// shadow's list.
		String itemId = alarmItemId(shadowAlarms().getScheduledAlarms().get(1));

		// a reboot drops every alarm
		for (ScheduledAlarm alarm : shadowAlarms().getScheduledAlarms()) {
			// Cancelling by the same PendingIntent removes each alarm from the shadow, which
			// stands for the alarms lost on reboot.
			alarmManager.cancel(alarm.operation);
		}
		assertTrue(shadowAlarms().getScheduledAlarms().isEmpty());

		// BootReceiver reschedules from the stored reminders; idle() runs its AsyncTask inline
		// through the overridden executor.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();

		List<ScheduledAlarm> alarms = shadowAlarms().getScheduledAlarms();
		assertEquals(2, alarms.size());
		// The re-armed alarms must keep both the item id and the minute, note first and checklist
		// item second.
		assertEquals(noteId, alarmItemId(alarms.get(0)));
		assertEquals(noteTime.getTimeInMillis() / 60000, alarms.get(0).triggerAtTime / 60000);
		assertEquals(itemId, alarmItemId(alarms.get(1)));
		assertEquals(itemTime.getTimeInMillis() / 60000, alarms.get(1).triggerAtTime / 60000);

		// the re-armed checklist alarm still fires into its item
		fire(alarms.get(1));
		assertEquals("Water plants", shadowOf(onlyNotification()).getContentText().toString());
		assertTrue(new CLDBController(edit).getChecklistData("-1", itemId).isReminded());
	}

	@Test
	public void clearedRemindersAreCancelledAndFiredOnesAreNotReArmed() throws Exception {
		String clearedNote = saveNoteWithReminder("Cleared", "x", tomorrowAt(12, 0));
		String firedNote = saveNoteWithReminder("Fired", "y", tomorrowAt(13, 0));
		addChecklistItem("Cleared item", tomorrowAt(14, 0));
		String itemId = alarmItemId(shadowAlarms().getScheduledAlarms().get(2));
		assertEquals(3, shadowAlarms().getScheduledAlarms().size());

		// the close icon on the note's reminder
		ActivityNotePad pad = Robolectric.buildActivity(ActivityNotePad.class, noteIntent(clearedNote)).setup().get();
		// Tapping the close icon span clears the note's reminder; the stored reminder becomes
		// null.
		clickImageSpan((TextView) pad.findViewById(R.id.tvNotePadReminder));
		assertNull(note(clearedNote).getReminder());

		// the close icon on the checklist item's reminder
		Intent editItem = new Intent(app, ActivityCLAddOrEdit.class)
				.putExtra(ActivityCLAddOrEdit.EXTRA_CL_ITEM_ID, itemId)
				.putExtra(ActivityCLAddOrEdit.EXTRA_CL_GROUP_ID, "-1");
		ActivityCLAddOrEdit edit = Robolectric.buildActivity(ActivityCLAddOrEdit.class, editItem).setup().get();
		final TextView itemReminder = edit.findViewById(R.id.tvCLEditReminder);
		// The edit screen loads the item on its own thread, and the reminder text only gets its
		// clickable span once that load lands, so the test polls for the span.
		waitUntil(new Check() {
			@Override
			public boolean done() {
				return spanOf(itemReminder) != null;
			}
		});
		clickImageSpan(itemReminder);
		// A cleared checklist reminder is stored as an empty string, while a cleared note reminder
		// is null.
		assertEquals("", new CLDBController(edit).getChecklistData("-1", itemId).getReminder());

		// Both clears cancelled their alarms, so only the second note's alarm is left.
		assertEquals(1, shadowAlarms().getScheduledAlarms().size());
		assertEquals(firedNote, alarmItemId(shadowAlarms().peekNextScheduledAlarm()));
		fire(shadowAlarms().peekNextScheduledAlarm());

		// A boot after one reminder fired and two were cleared must re-arm nothing, and no task
		// may crash on the null or empty reminders.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertTrue(shadowAlarms().getScheduledAlarms().isEmpty());
		assertTrue(taskCrashes.isEmpty());
	}

	@Test
	public void aNewTimeOnTheSameNoteReplacesItsAlarm() {
		String noteId = saveNoteWithReminder("Train", "Platform 4", tomorrowAt(6, 0));
		Calendar later = tomorrowAt(6, 45);
		ActivityNotePad pad = Robolectric.buildActivity(ActivityNotePad.class, noteIntent(noteId)).setup().get();
		// Tapping the existing reminder text opens the date and time selector again.
		pad.findViewById(R.id.tvNotePadReminder).performClick();
		pickDateTime(pad, later);

		List<ScheduledAlarm> alarms = shadowAlarms().getScheduledAlarms();
		// One alarm, still for this note, at the new minute: the new time replaced the old alarm
		// rather than adding a second one.
		assertEquals(1, alarms.size());
		assertEquals(later.getTimeInMillis() / 60000, alarms.get(0).triggerAtTime / 60000);
		assertEquals(noteId, alarmItemId(alarms.get(0)));
	}

	@Test
	public void theDialogFollowsTheNotificationDialogPreference() {
		String noteId = saveNoteWithReminder("Meds", "Two pills", tomorrowAt(20, 0));
		PreferenceStorage.getInstance(app).setOn(PreferenceStorage.PreferenceType.DISPLAY_DIALOG_FOR_NOTIFICATION);
		// Still false from setUp, so the dialog below comes from the preference alone.
		assertFalse(BaseActivity.IS_APP_IN_FRONT);

		fire(shadowAlarms().peekNextScheduledAlarm());

		Intent dialogIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityAlarmDialog.class.getName(), dialogIntent.getComponent().getClassName());
		// The dialog is started from a receiver, not from an activity, so Android requires
		// FLAG_ACTIVITY_NEW_TASK on the intent.
		assertTrue((dialogIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("Meds", dialogIntent.getStringExtra(ActivityAlarmDialog.EXTRA_TITLE_ID));
		assertEquals("Two pills", dialogIntent.getStringExtra(ActivityAlarmDialog.EXTRA_TEXT_ID));
		assertTrue(note(noteId).isReminderCompleted());
	}

	// ---- helpers ----

	private interface Check {
		boolean done();
	}

	/**
	 * Always tomorrow, so the time is in the future whenever the test runs. Calendar.add rolls
	 * months over, so Jan 31 plus one day gives Feb 1. Seconds and milliseconds are zeroed.
	 */
	private static Calendar tomorrowAt(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Picks the date, then the time, in the DateTimeSelectorView dialog that is showing, and taps Done. */
	private void pickDateTime(FragmentActivity activity, Calendar when) {
		// Lets the selector dialog that the tap posted come up before it is fetched as the latest
		// dialog.
		idle();
		Dialog selector = ShadowDialog.getLatestDialog();
		selector.findViewById(R.id.tvDate).performClick();
		idle();
		// The date and time pickers are fragments, found by tag in the activity's support fragment
		// manager; each appears only after the idle() before it.
		DatePickerDialog date = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("datepicker");
		// Calendar.MONTH is zero-based and is passed on as is.
		date.onDayOfMonthSelected(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DATE));
		date.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
		idle();
		TimePickerDialog time = (TimePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("timePicker");
		((RadialPickerLayout) time.getView().findViewById(com.fourmob.datetimepicker.R.id.time_picker))
				.setTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
		time.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
		idle();
		// Done on the selector confirms the chosen date and time to the screen that opened it.
		selector.findViewById(R.id.btnDone).performClick();
		idle();
	}

	/** Adds a checklist item with a reminder on the add screen and waits for its save thread. */
	private ActivityCLAddOrEdit addChecklistItem(String text, Calendar when) throws Exception {
		final ActivityCLAddOrEdit edit = Robolectric.buildActivity(ActivityCLAddOrEdit.class).setup().get();
		((CLAddItemInputView) edit.findViewById(R.id.clEditItemView)).getInputField().setText(text);
		edit.findViewById(R.id.tvCLEditReminder).performClick();
		pickDateTime(edit, when);
		// The save runs on the screen's own thread, and the result code is set to RESULT_OK only
		// once it is done, so the test polls for that.
		edit.findViewById(R.id.btnDone).performClick();
		waitUntil(new Check() {
			@Override
			public boolean done() {
				return shadowOf(edit).getResultCode() == Activity.RESULT_OK;
			}
		});
		return edit;
	}

	/** Stores a note and sets its reminder through the note alarm helper, as the note screen does. */
	private String saveNoteWithReminder(String title, String text, Calendar when) {
		// The controller is built with "-1", and saveNote returns the id the note is stored under;
		// that id keys both the reminder and the alarm.
		String id = new NotePadDBController(SqlHelper.getInstance(app), "-1")
				.saveNote(title, text, false, AppTheme.THEME_CONFIG.YELDII, null);
		DateTimeSelectedData data = new DateTimeSelectedData();
		data.setDateData(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DATE));
		data.setTimeData(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
		// Stores the reminder on the note and schedules its alarm; the boot test relies on both.
		NotePadAlarmHelper.createNewAlarm(app, new NotePadDBController(SqlHelper.getInstance(app), id), data, id);
		return id;
	}

	private NoteData note(String id) {
		return new NotePadDBController(SqlHelper.getInstance(app), id).getNoteContent();
	}

	private Intent noteIntent(String id) {
		return new Intent(app, ActivityNotePad.class).putExtra(Navigator.EXTRA_ITEM_ID, id);
	}

	/** The alarm goes off: its broadcast intent is handed to the app's AlarmReceiver. */
	private void fire(ScheduledAlarm alarm) {
		// The shadow keeps the PendingIntent's broadcast intent, so AlarmReceiver gets exactly
		// what the system would deliver. idle() then runs anything the receiver posted.
		new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		idle();
	}

	private static String alarmItemId(ScheduledAlarm alarm) {
		// The item id sits in an AlarmExtraData parcelable inside a Bundle extra, and both use the
		// same key.
		Bundle bundle = shadowOf(alarm.operation).getSavedIntent().getBundleExtra(AlarmController.EXTRAS_ALARM_DATA_KEY);
		return ((AlarmExtraData) bundle.getParcelable(AlarmController.EXTRAS_ALARM_DATA_KEY)).getItemID();
	}

	private ShadowAlarmManager shadowAlarms() {
		return shadowOf(alarmManager);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private Notification onlyNotification() {
		List<Notification> all = notifications().getAllNotifications();
		// Fails unless exactly one notification was posted.
		assertEquals(1, all.size());
		return all.get(0);
	}

	private static ClickableSpan spanOf(TextView view) {
		// getText may be a plain String, which carries no spans.
		if (!(view.getText() instanceof Spanned))
			return null;
		ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
		// The close icon is taken to be the first ClickableSpan in the text; null means the text
		// has none yet.
		return spans.length == 0 ? null : spans[0];
	}

	private static void clickImageSpan(TextView view) {
		ClickableSpan span = spanOf(view);
		assertNotNull(span);
		span.onClick(view);
		idle();
	}

	/** For the checklist screen's own save and load threads. */
	private static void waitUntil(Check check) throws InterruptedException {
		// At most 1000 rounds of a 10 ms sleep, about ten seconds, each followed by idle() so
		// results the worker thread posts to the main looper get applied.
		for (int i = 0; i < 1000 && !check.done(); i++) {
			Thread.sleep(10);
			idle();
		}
		// Called once more so a timeout fails the test with an assertion.
		assertTrue(check.done());
	}

	private static void idle() {
		// Runs only the main-looper tasks due now; the looper clock does not move forward.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
