/*
 * Drives MainActivity, and the screens it opens, as a new user meets them: the three tiles, the
 * side menu with its preference and lock rows, the events timeline, search, shortcuts and the
 * feedback screen. Data is added through NotePadDBController and CLDBController, after which
 * start() usually builds a new MainActivity so its timeline reads the rows afresh. Timing is
 * handled by helpers: awaitEvents polls for the timeline's background load, the AsyncTask executor
 * is replaced so searches run inline, and settle and slide advance the main looper. The controller
 * field holds the latest activity controller, letting tests pause and resume it so the settings
 * rows are rebuilt.
 */
package com.cyterix.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinone.base.config.PreferenceStorage;
import com.cyterix.allinone.base.core.Navigator;
import com.cyterix.allinone.base.custom.list.DragSortController;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.login.ActivityLogin;
import com.cyterix.allinone.base.login.LoginHandler;
import com.cyterix.allinone.base.main.BaseActivity;
import com.cyterix.allinone.base.utils.CalenderUtils;
import com.cyterix.allinone.cl.ActivityCLMain;
import com.cyterix.allinone.cl.controller.CLDBController;
import com.cyterix.allinone.notes.ActivityNotePad;
import com.cyterix.allinone.notes.ActivityNotes;
import com.cyterix.allinone.notes.controller.NotePadDBController;
import com.cyterix.allinone.pl.ActivityPLMain;
import com.cyterix.allinonemain.R;
import com.etsy.android.grid.StaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** MainActivity as a new user meets it: tiles, side menu, events timeline, search, contact. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

	@Before
	public void freshInstall() {
		// The app keeps its database and preference files in statics; each test is a new install.
		SqlHelper.closeDB();
		// Clearing these static singletons by reflection keeps preferences stored in one test out
		// of the next.
		ReflectionHelpers.setStaticField(LoginHandler.class, "mPreference", null);
		ReflectionHelpers.setStaticField(PreferenceStorage.class, "instance", null);
		// Zeroed so the lock screen's pause timing starts afresh in each test.
		BaseActivity.prevPauseTime = 0;
		ActivityLogin.IS_ACTIVITY_VISIBLE = false;
		// search runs its AsyncTask inline; the result is posted to the main looper
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			@Override
			public void execute(Runnable r) {
				// The search then completes before setText returns; only its result waits on the
				// main looper, which settle runs.
				r.run();
			}
		});
	}

	@Test
	public void theThreeTilesOpenNotesChecklistAndPasswordLocker() {
		MainActivity home = start();
		// clickAndNext returns the intent the click started; only its target class is compared.
		assertEquals(ActivityNotes.class.getName(), clickAndNext(home, R.id.homeItemNotes).getComponent().getClassName());
		assertEquals(ActivityCLMain.class.getName(), clickAndNext(home, R.id.homeItemCL).getComponent().getClassName());
		assertEquals(ActivityPLMain.class.getName(), clickAndNext(home, R.id.homeItemPl).getComponent().getClassName());
	}

	@Test
	public void sideMenuOpensAndClosesWithIconMenuKeyAndBack() throws Exception {
		MainActivity home = start();
		SlidingPaneLayout pane = (SlidingPaneLayout) home.findViewById(R.id.SlidingPanel);
		assertFalse(pane.isOpen());

		home.findViewById(R.id.ivNavMenuIcon).performClick();
		// The pane moves only as frames are drawn, so each open or close is followed by slide.
		slide(home);
		assertTrue(pane.isOpen());
		Screens.save(home, "home_menu");

		// The menu key toggles the pane: closed here, open again below.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		slide(home);
		assertFalse(pane.isOpen());

		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		slide(home);
		assertTrue(pane.isOpen());
		// The first back closes the pane and keeps the activity; only the second finishes it.
		home.onBackPressed();
		slide(home);
		assertFalse(pane.isOpen());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void menuPreferencesAreStoredAndTheListsFollowThem() {
		MainActivity home = start();
		PreferenceStorage prefs = PreferenceStorage.getInstance(home);
		// Both preferences start off on a fresh install.
		assertFalse(prefs.isOn(PreferenceStorage.PreferenceType.DISPLAY_DIALOG_FOR_NOTIFICATION));
		assertFalse(prefs.isOn(PreferenceStorage.PreferenceType.SWIPE_TO_DELETE));

		ListView settings = (ListView) home.findViewById(R.id.lvHomeSettings);
		// Row 0 is the notification-dialog preference, row 1 swipe-to-delete; a tap flips each.
		clickRow(settings, 0);
		clickRow(settings, 1);
		assertTrue(prefs.isOn(PreferenceStorage.PreferenceType.DISPLAY_DIALOG_FOR_NOTIFICATION));
		assertTrue(prefs.isOn(PreferenceStorage.PreferenceType.SWIPE_TO_DELETE));
		assertTrue(shownOn(settings, 0) && shownOn(settings, 1));

		// the notes list now lets a row be swiped away
		ActivityNotes notes = Robolectric.buildActivity(ActivityNotes.class).setup().get();
		// An ActivityNotes built after the change reads the preference: its list's touch listener
		// is a DragSortController with removal on.
		View list = findFirst(notes.getWindow().getDecorView(), com.cyterix.allinone.base.custom.list.SuperListView.class);
		DragSortController controller = (DragSortController) shadowOf(list).getOnTouchListener();
		assertTrue(controller.isRemoveEnabled());

		// A second tap turns swipe-to-delete off again, and its indicator leaves level 0.
		clickRow(settings, 1);
		assertFalse(prefs.isOn(PreferenceStorage.PreferenceType.SWIPE_TO_DELETE));
		assertFalse(shownOn(settings, 1));
	}

	@Test
	public void passwordAndSecurityQuestionRowsOpenTheLoginScreen() {
		MainActivity home = start();
		ListView settings = (ListView) home.findViewById(R.id.lvHomeSettings);
		// Before any account there are three rows, and row 2 offers to set a password.
		assertEquals(3, settings.getAdapter().getCount());
		assertEquals(home.getString(R.string.pref_title_password_set), settingTitle(settings, 2));

		clickRow(settings, 2);
		// With no account yet, row 2 opens the login screen as type 3 with the reset request code.
		assertLogin(home, 3, LoginHandler.REQ_CODE_RESET);

		// once an account exists the row reads "change" and the security question row appears
		LoginHandler.register(home, "secret1");
		// Pausing and resuming rebuilds the rows: after registering there are four, and row 2
		// offers a change.
		controller.pause().resume();
		assertEquals(4, settings.getAdapter().getCount());
		assertEquals(home.getString(R.string.pref_title_password_change), settingTitle(settings, 2));
		clickRow(settings, 3);
		// The new row 3, the security question, opens the login screen as type 4 with the sign-up
		// code.
		assertLogin(home, 4, LoginHandler.REQ_CODE_SIGNUP);
	}

	@Test
	public void lockLeadsToSignUpFirstThenTurnsTheAppLockOnAndOff() {
		MainActivity home = start();
		// Without an account, lock opens sign-up (type 1) and leaves the lock off.
		click(menuRow(home, R.string.home_settings_item_lock));
		assertLogin(home, 1, LoginHandler.REQ_CODE_SIGNUP);
		assertFalse(LoginHandler.isAppPasswordEnabled(home));

		LoginHandler.register(home, "secret1");
		// Once an account exists, the row toggles the lock directly, and its title alternates
		// between lock and locked.
		click(menuRow(home, R.string.home_settings_item_lock));
		assertTrue(LoginHandler.isAppPasswordEnabled(home));
		assertNotNull(menuRow(home, R.string.home_settings_item_locked));

		click(menuRow(home, R.string.home_settings_item_locked));
		assertFalse(LoginHandler.isAppPasswordEnabled(home));
		assertNotNull(menuRow(home, R.string.home_settings_item_lock));
	}

	@Test
	public void withTheLockOnASecureScreenAsksForThePasswordAfterAPause() {
		MainActivity first = start();
		LoginHandler.register(first, "secret1");
		LoginHandler.setAppPasswordEnabled(first, true);

		ActivityController<ActivityFeedback> screenController = Robolectric.buildActivity(ActivityFeedback.class).setup();
		ActivityFeedback screen = screenController.get();
		// With the lock on, the screen's window carries FLAG_SECURE.
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
		// coming in from outside the app asks for the password; the user signs in
		Intent signIn = assertLogin(screen, 2, LoginHandler.REQ_CODE_SIGNIN);
		assertFalse(LoginHandler.isLoggedIn(screen));
		ActivityController<ActivityLogin> login = Robolectric.buildActivity(ActivityLogin.class, signIn).setup();
		((EditText) login.get().findViewById(R.id.loginPassword)).setText("secret1");
		login.get().findViewById(R.id.btnLoginDone).performClick();
		assertTrue(login.get().isFinishing());
		// The login screen is paused, its result delivered and the screen resumed, in that order,
		// as when the user returns from login.
		login.pause();
		shadowOf(screen).receiveResult(signIn, shadowOf(login.get()).getResultCode(), null);
		screenController.resume();
		assertTrue(LoginHandler.isLoggedIn(screen));

		// a short pause does not ask again, a longer one does
		screenController.pause().resume();
		assertNull(shadowOf(screen).getNextStartedActivity());
		screenController.pause();
		// Moving the pause start 2000 ms back makes this resume find the pause long enough to ask
		// again.
		BaseActivity.prevPauseTime -= 2000; // the pause began two seconds ago
		screenController.resume();
		signIn = assertLogin(screen, 2, LoginHandler.REQ_CODE_SIGNIN);

		// a cancelled sign-in closes the screen
		shadowOf(screen).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		// A cancelled sign-in finishes the screen it guarded.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void createShortcutAddsALauncherShortcutForEachModule() {
		MainActivity home = start();
		click(menuRow(home, R.string.home_create_shortcut_label));
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.btnShortcutNote).performClick();
		dialog.findViewById(R.id.btnShortcutCL).performClick();
		dialog.findViewById(R.id.btnShortcutPL).performClick();
		// One pinned shortcut per button pressed, three in all.
		List<ShortcutInfo> pinned = home.getSystemService(ShortcutManager.class).getPinnedShortcuts();
		assertEquals(3, pinned.size());
		assertShortcut(pinned, ActivityNotes.class, home.getString(R.string.home_icon_notes_label));
		assertShortcut(pinned, ActivityCLMain.class, home.getString(R.string.home_icon_cl_label));
		assertShortcut(pinned, ActivityPLMain.class, home.getString(R.string.home_icon_pl_label));

		// OK closes the dialog once the shortcuts are added.
		dialog.findViewById(R.id.btnOk).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backupContactAndConnectRowsOpenTheirScreens() {
		MainActivity home = start();
		click(menuRow(home, R.string.home_settings_item_export));
		// Backup rows start BackUpActivity for a result: actionType 1 for export, 2 for import.
		Intent export = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(BackUpActivity.class.getName(), export.getComponent().getClassName());
		assertEquals(1, export.getIntExtra("actionType", 0));
		click(menuRow(home, R.string.home_settings_item_import));
		assertEquals(2, shadowOf(home).getNextStartedActivityForResult().intent.getIntExtra("actionType", 0));

		click(menuRow(home, R.string.home_settings_item_contact));
		assertEquals(ActivityFeedback.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The page id comes from the base module's resources, and both links are built from it.
		String page = home.getString(com.cyterix.allinonebase.R.string.facebook_page_id);
		click(menuRow(home, R.string.home_settings_item_connect));
		// With no matching app installed, the row opens the web page.
		Intent facebook = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("https://www.facebook.com/" + page, facebook.getDataString());
		// with the Facebook app installed the page opens there
		android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
		app.packageName = "com.facebook.katana";
		app.applicationInfo = new android.content.pm.ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		app.applicationInfo.enabled = true;
		shadowOf(home.getPackageManager()).installPackage(app);
		click(menuRow(home, R.string.home_settings_item_connect));
		assertEquals("fb://profile/" + page, shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void eventsTimelineShowsRemindersTodayAndFavouritesAndOpensThem() throws Exception {
		MainActivity home = start();
		// A note with a reminder two days ahead at noon, a checklist dated three days back, and a
		// favourite note with no date.
		String noteId = note(home, "Dentist", "at noon", false);
		new NotePadDBController(home.sqlHelper, noteId).updateReminder(day(2), noteId);
		String clId = new CLDBController(home).saveCheckList(null, "Groceries", DBSchema.convertDataToDbInsertable(day(-3)),
				false, 0, false, 0, 0, "-1", 0, false);
		note(home, "Ideas", "", true);

		// the user comes back to the home screen
		home = start();
		// +2 days header, note, today header, "no event today", -3 days header, checklist, favourites title, favourite
		ListView timeline = awaitEvents(home, 8);
		// Content rows sit at odd positions and headers at even ones; row 3 is the placeholder for
		// an empty today.
		assertEquals("Dentist", rowTitle(timeline, 1));
		assertEquals(home.getString(R.string.home_events_no_event_today), rowTitle(timeline, 3));
		assertEquals("Groceries", rowTitle(timeline, 5));
		assertEquals("Ideas", rowTitle(timeline, 7));
		// The today button shows today's day of the month.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)),
				((TextView) home.findViewById(R.id.eventToday)).getText().toString());
		// The favourite button scrolls so the favourite row (7) is the last visible one, past
		// today's header.
		home.findViewById(R.id.eventFavourite).performClick();
		settle();
		assertTrue(timeline.getLastVisiblePosition() == 7 && timeline.getFirstVisiblePosition() > 2);
		// The today button scrolls today's header (row 2) to the top.
		home.findViewById(R.id.eventToday).performClick();
		settle();
		assertEquals(2, timeline.getFirstVisiblePosition());

		// A checklist event opens ActivityCLMain with its id and title; a note event opens
		// ActivityNotePad with its id.
		Intent opened = tapEvent(home, timeline, "Groceries");
		assertEquals(ActivityCLMain.class.getName(), opened.getComponent().getClassName());
		assertEquals(clId, opened.getStringExtra(Navigator.EXTRA_ITEM_ID));
		assertEquals("Groceries", opened.getStringExtra(Navigator.EXTRA_TITLE));
		opened = tapEvent(home, timeline, "Dentist");
		assertEquals(ActivityNotePad.class.getName(), opened.getComponent().getClassName());
		assertEquals(noteId, opened.getStringExtra(Navigator.EXTRA_ITEM_ID));
		timeline.setSelection(0);
		Screens.save(home, "home_events");
	}

	@Test
	public void eventsLessThanADayApartOnTwoDaysGetADateHeaderEach() {
		MainActivity home = start();
		String dentist = note(home, "Dentist", "", false);
		// Dentist on day +3 at 09:00 and Rent on day +2 at 18:00 are only 15 hours apart, yet each
		// gets its own header: header, Dentist, header, Rent.
		new NotePadDBController(home.sqlHelper, dentist).updateReminder(day(3, 9), dentist);
		String rent = note(home, "Rent", "", false);
		new NotePadDBController(home.sqlHelper, rent).updateReminder(day(2, 18), rent);

		home = start();
		ListView timeline = awaitEvents(home, 4);
		assertEquals("Dentist", rowTitle(timeline, 1));
		assertEquals("Rent", rowTitle(timeline, 3));
		// times read in 12-hour form with their marker
		View rentRow = timeline.getAdapter().getView(3, null, timeline);
		// 18:00 shows as 06:00PM: two-digit hour, then the marker with no space.
		assertEquals("06:00PM", ((TextView) rentRow.findViewById(R.id.tvEventItemTime)).getText().toString());
	}

	@Test
	public void searchFindsNotesAndChecklistsAsYouTypeAndOpensTheTappedOne() throws Exception {
		MainActivity home = start();
		String noteId = note(home, "Garden plan", "plant tomatoes", false);
		note(home, "Shopping", "buy tomato seeds", false);
		String clId = new CLDBController(home).saveCheckList(null, "Tomato harvest", null, false, 0, false, 0, 0, "-1", 0, false);

		EditText field = (EditText) home.findViewById(R.id.tvHomeSearch);
		// The search field stays hidden until the search button replaces the title with it.
		assertEquals(View.GONE, field.getVisibility());
		home.findViewById(R.id.homeSearchBtn).performClick();
		assertEquals(View.VISIBLE, field.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tvHomeTitleView).getVisibility());

		StaggeredGridView grid = (StaggeredGridView) home.findViewById(R.id.lvHomeSearchResults);
		// "tomat" matches all three, ignoring case: both notes' texts and the checklist's title
		// "Tomato harvest".
		field.setText("tomat");
		settle();
		assertEquals(3, grid.getAdapter().getCount());
		// The field now reads "tomato h", which only "Tomato harvest" contains.
		field.append("o h");
		settle();
		assertEquals(1, grid.getAdapter().getCount());
		Screens.save(home, "home_search");

		// Position 0 is the only result, the checklist.
		grid.performItemClick(null, 0, 0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityCLMain.class.getName(), opened.getComponent().getClassName());
		assertEquals(clId, opened.getStringExtra(Navigator.EXTRA_ITEM_ID));

		field.setText("garden");
		settle();
		grid.performItemClick(null, 0, 0);
		opened = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityNotePad.class.getName(), opened.getComponent().getClassName());
		assertEquals(noteId, opened.getStringExtra(Navigator.EXTRA_ITEM_ID));

		// back closes the search (and clears it) before anything else
		home.onBackPressed();
		// A second of looper time lets the closing run its course.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, field.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tvHomeTitleView).getVisibility());
		// Back also clears the text and empties the results.
		assertEquals("", field.getText().toString());
		assertEquals(0, grid.getAdapter().getCount());
		assertFalse(home.isFinishing());
	}

	@Test
	public void searchShowsAChecklistWithEveryItemDoneAsCompleted() {
		MainActivity home = start();
		CLDBController lists = new CLDBController(home);
		// Packing is the parent; Tent and Stove are saved under its id and both checked, so every
		// item is done.
		String packing = lists.saveCheckList(null, "Packing", null, false, 0, true, 0, 0, "-1", 0, false);
		lists.updateCheck(lists.saveCheckList(null, "Tent", null, false, 0, false, 1, 0, packing, 0, false), true, packing);
		lists.updateCheck(lists.saveCheckList(null, "Stove", null, false, 0, false, 1, 0, packing, 0, false), true, packing);

		home.findViewById(R.id.homeSearchBtn).performClick();
		((EditText) home.findViewById(R.id.tvHomeSearch)).setText("packing");
		settle();
		StaggeredGridView grid = (StaggeredGridView) home.findViewById(R.id.lvHomeSearchResults);
		android.widget.ImageView check = (android.widget.ImageView) grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.ivSearchResultCheck);
		// The result shows the completed-checklist drawable, identified by the resource it was
		// made from.
		assertEquals(R.drawable.home_search_cl_completed, shadowOf(check.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aSearchStillRunningWhenTheNextLettersAreTypedAddsNothing() throws Exception {
		MainActivity home = start();
		note(home, "Garden plan", "plant tomatoes", false);
		note(home, "Shopping", "buy tomato seeds", false);
		final List<Thread> searches = new java.util.ArrayList<Thread>();
		// Each search now runs on a thread of its own, kept in searches so the test can watch and
		// join it.
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			@Override
			public void execute(Runnable r) {
				searches.add(new Thread(r));
				searches.get(searches.size() - 1).start();
			}
		});
		home.findViewById(R.id.homeSearchBtn).performClick();
		EditText field = (EditText) home.findViewById(R.id.tvHomeSearch);
		// holding the adapter keeps the first search running (waiting inside it) while the user types on
		Object adapter = ReflectionHelpers.getField(home, "searchAdapter");
		// Round one ends with "tomato s", which only "buy tomato seeds" matches (one result);
		// round two ends with an empty field (no results). A stale "tomat" search adding rows
		// would raise either count.
		for (String next : new String[] { "tomato s", "" }) {
			searches.clear();
			synchronized (adapter) {
				field.setText("tomat");
				// BLOCKED means the first search has reached the lock on the adapter that this
				// thread holds.
				while (searches.get(0).getState() != Thread.State.BLOCKED)
					Thread.sleep(5);
				field.setText(next);
			}
			// All searches finish before settle delivers their results.
			for (Thread search : searches)
				search.join();
			settle();
			assertEquals(next.isEmpty() ? 0 : 1, ((StaggeredGridView) home.findViewById(R.id.lvHomeSearchResults)).getAdapter().getCount());
		}
	}

	@Test
	public void passwordRowShowsTheSubtitleOfItsSetOrChangeState() {
		MainActivity home = start();
		ListView settings = (ListView) home.findViewById(R.id.lvHomeSettings);
		// Before registering, the password row's subtitle is the one for setting; after a pause
		// and resume it is the one for changing.
		assertEquals(home.getString(R.string.pref_sub_title_password_set), settingSubtitle(settings, 2));
		LoginHandler.register(home, "secret1");
		controller.pause().resume();
		assertEquals(home.getString(R.string.pref_sub_title_password_change), settingSubtitle(settings, 2));
	}

	@Test
	public void feedbackRowsFireTheMarketAndMailIntents() throws Exception {
		ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
		Screens.save(feedback, "feedback");
		ViewGroup rows = (ViewGroup) feedback.findViewById(R.id.feedbackContainer);
		// One rate row followed by three mail rows.
		assertEquals(4, rows.getChildCount());

		rows.getChildAt(0).performClick();
		Intent market = shadowOf(feedback).getNextStartedActivity();
		// The rate row opens the store app's details page for this package.
		assertEquals("market://details?id=" + feedback.getPackageName(), market.getDataString());

		String mail = feedback.getString(R.string.contact_me_email);
		// Rows 1 to 3 each open a chooser wrapping a SENDTO mailto intent addressed to
		// contact_me_email.
		for (int i = 1; i < 4; i++) {
			rows.getChildAt(i).performClick();
			Intent chooser = shadowOf(feedback).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SENDTO, send.getAction());
			assertEquals("mailto", send.getData().getScheme());
			assertEquals(mail, send.getData().getSchemeSpecificPart());
		}
	}

	@Test
	public void aFinishedImportRefreshesTheTimeline() {
		MainActivity home = start();
		String noteId = note(home, "Imported", "", false);
		new NotePadDBController(home.sqlHelper, noteId).updateReminder(day(1), noteId);
		// The note was added after start() read the timeline, so the list still shows no rows.
		assertEquals(0, awaitEvents(home).getAdapter().getCount());

		// The import-complete message makes the open home screen reload its timeline: header plus
		// the note.
		MainActivity.sendBackUpNotificationMessage(home, null, 2, "com.cyterix.allinone.import.complete");
		ListView timeline = awaitEvents(home, 2);
		assertEquals("Imported", rowTitle(timeline, 1));
	}

	@Test
	public void rateUsOpensTheStoreWebPageWhenNoStoreAppIsThere() {
		ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
		// A browser is registered only for the web URL, and activity checks are turned on, so the
		// store app's URI resolves to nothing and the row falls back to the web page.
		String web = "http://play.google.com/store/apps/details?id=" + feedback.getPackageName();
		android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(feedback.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(web)), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		((ViewGroup) feedback.findViewById(R.id.feedbackContainer)).getChildAt(0).performClick();
		assertEquals(web, shadowOf(feedback).getNextStartedActivity().getDataString());
	}

	// --- helpers ---

	private ActivityController<MainActivity> controller;

	/**
	 * Each call builds a new MainActivity and keeps its controller, so later pause and resume
	 * calls reach the latest one; it returns once the timeline has loaded and the looper has
	 * settled.
	 */
	private MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		awaitEvents(controller.get());
		settle();
		return controller.get();
	}

	private static ListView awaitEvents(MainActivity home) {
		// -1 accepts any row count.
		return awaitEvents(home, -1);
	}

	/** The timeline is read on a thread of its own; idle the main looper until it shows that many rows (-1: any). */
	private static ListView awaitEvents(MainActivity home, int rows) {
		ListView timeline = (ListView) home.findViewById(R.id.lvEventsTimeLIne);
		try {
			// Up to 500 tries, 10 ms apart (about 5 s), idling the main looper each time until the
			// adapter exists and, if asked, holds exactly that many rows.
			for (int i = 0; i < 500 && (timeline.getAdapter() == null
					|| (rows >= 0 && timeline.getAdapter().getCount() != rows)); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		assertNotNull(timeline.getAdapter());
		if (rows >= 0)
			assertEquals(rows, timeline.getAdapter().getCount());
		return timeline;
	}

	private static void settle() {
		// Runs every main-looper task due within the next 500 ms of looper time, including delayed
		// ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The pane moves as frames are drawn (computeScroll); draw a few while time passes. */
	private static void slide(Activity activity) {
		// The 320x470 bitmap serves only as a drawing target; five 200 ms steps give the pane one
		// second to move.
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	private static Intent clickAndNext(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void click(View view) {
		assertNotNull(view);
		view.performClick();
	}

	private static void clickRow(ListView list, int position) {
		settle();
		// getChildAt takes an index among the rows on screen, hence the subtraction; settle first
		// so the rows are laid out.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** An on/off row shows "on" as level 0 of its indicator. */
	private static boolean shownOn(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The indicator's level is 0 when the row is on.
		return ((android.widget.ImageView) row.findViewById(R.id.prefOnOff)).getDrawable().getLevel() == 0;
	}

	private static String settingTitle(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.itemLabelTitle)).getText().toString();
	}

	private static String settingSubtitle(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.itemLabelSubTitle)).getText().toString();
	}

	/** A side menu row by its title, or null. */
	private static View menuRow(MainActivity home, int titleRes) {
		ViewGroup rows = (ViewGroup) home.findViewById(R.id.homeMainMenuContainer);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.tvSlideMenuItemTitle);
			if (title != null && title.getText().toString().equals(home.getString(titleRes)))
				return rows.getChildAt(i);
		}
		// Null rather than an error, so a test can check a row's absence; click asserts it is
		// there.
		return null;
	}

	private static Intent assertLogin(Activity activity, int screenType, int requestCode) {
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ActivityLogin.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(screenType, started.intent.getIntExtra(ActivityLogin.EXTRA_SCREEN_TYPE, -1));
		assertEquals(requestCode, started.requestCode);
		// Also takes the same start off the plain started-activity queue, so a later check for new
		// activities does not see it.
		shadowOf(activity).getNextStartedActivity();
		return started.intent;
	}

	/** The pinned shortcut that opens the target screen has the label and the launcher's action. */
	private static void assertShortcut(List<ShortcutInfo> pinned, Class<?> target, String label) {
		for (ShortcutInfo shortcut : pinned) {
			// The shortcut is matched by its target class; its label and launcher action are then
			// checked.
			if (target.getName().equals(shortcut.getIntent().getComponent().getClassName())) {
				assertEquals(label, shortcut.getShortLabel().toString());
				assertEquals(Intent.ACTION_MAIN, shortcut.getIntent().getAction());
				return;
			}
		}
		throw new AssertionError("no shortcut to " + target.getName());
	}

	private static String note(BaseActivity activity, String title, String text, boolean favourite) {
		// Saves a new note with the REGINA theme and returns its id.
		return new NotePadDBController(activity.sqlHelper, null).saveNote(title, text, favourite,
				AppTheme.THEME_CONFIG.REGINA, null);
	}

	/** Noon, the given number of days from today. */
	private static com.cyterix.allinone.widget.calender.DateTimeSelectedData day(int fromToday) {
		return day(fromToday, 12);
	}

	/** The given hour, the given number of days from today. */
	private static com.cyterix.allinone.widget.calender.DateTimeSelectedData day(int fromToday, int hour) {
		// Only hour and minute are set, so seconds come from now: day(2, 18) at 10:15:42 on the
		// 5th gives the 7th at 18:00:42.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, fromToday);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		return CalenderUtils.getDateTimeDataFromMillis(cal.getTimeInMillis());
	}

	/** The title a content row of the timeline shows. */
	private static String rowTitle(ListView timeline, int position) {
		View row = timeline.getAdapter().getView(position, null, timeline);
		return ((TextView) row.findViewById(R.id.tvEventItemTitle)).getText().toString();
	}

	private static Intent tapEvent(MainActivity home, ListView timeline, String title) {
		for (int i = 0; i < timeline.getAdapter().getCount(); i++) {
			// View type 1 marks content rows, so headers are never clicked even if their text
			// matches.
			if (timeline.getAdapter().getItemViewType(i) == 1 && title.equals(rowTitle(timeline, i))) {
				// Scrolls the row into view and settles the layout before clicking it by its
				// on-screen index.
				timeline.setSelection(i);
				settle();
				timeline.getChildAt(i - timeline.getFirstVisiblePosition()).performClick();
				return shadowOf(home).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * Depth-first search returning the first match in child order, or null.
	 */
	private static View findFirst(View root, Class<?> type) {
		if (type.isInstance(root))
			return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findFirst(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
