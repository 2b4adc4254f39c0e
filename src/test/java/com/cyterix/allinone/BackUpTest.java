/*
 * Exercises backup and restore end to end under Robolectric. User data is written straight into
 * the database, the image folder and the login preferences. A job is then started through
 * BackUpActivity or BackUpService, and runJob drives the IntentService on a worker thread before
 * the notifications, bundle contents and restored rows are checked. Local runs pass through the
 * storage permission and the folder browser dialog; Drive runs pass through GET_ACCOUNTS, the
 * account chooser and FakeDriveServer. The database handle, the service's in-progress flags and
 * the lock settings live in statics, so setUp and tearDown reset them; reminder carries the alarm
 * time from addUserData to the restore checks.
 */
package com.cyterix.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterix.allinone.base.backup.BackUpUtils;
import com.cyterix.allinone.base.common.NotesImagePath;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.login.LoginHandler;
import com.cyterix.allinone.base.login.SecurityQuestionView;
import com.cyterix.allinone.base.storage.GlobalStorage;
import com.cyterix.allinone.base.utils.FileUtils;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinone.notes.controller.NotePadAlarmHelper;
import com.cyterix.allinone.stubs.drive.FakeDriveServer;
import com.cyterix.allinone.stubs.drive.ShadowAndroidHttp;
import com.cyterix.allinonemain.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Backup and restore (issue 9): to a folder chosen in DirectoryBrowser, and to Google Drive
 * through the stand-ins in stubs/ (Play-services sign-in, FakeDriveServer behind
 * ShadowAndroidHttp).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidHttp.class)
public class BackUpTest {

	/**
	 * The one account the AccountManager shadow is given; chooser results and the stored
	 * accountName are compared against it.
	 */
	private static final String ACCOUNT = "me@example.com";
	/**
	 * Arbitrary value put into the lock settings by addUserData; only its round trip through the
	 * bundle's sharedPref entry is checked, never its contents.
	 */
	private static final String SALT = "c2FsdC1vZi10aGUtcGFzc3dvcmQ=";
	/**
	 * assertNotification reads the single notification posted under this id, so each check sees
	 * the latest job's outcome.
	 */
	private static final int NOTIFICATION_ID = 180;

	private Application app;
	/**
	 * The folder the local runs pick in the browser; the bundle lands below it in
	 * All_In_One_BackUp.
	 */
	private File folder;
	/**
	 * Set by addUserData; compared with the restored Notes.Reminder and, to the minute, with the
	 * re-armed alarm.
	 */
	private long reminder;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Drops any cached database handle so the next SqlHelper.getInstance opens this test's
		// database.
		SqlHelper.closeDB();
		// These flags are static; one left set would make every job in a later test be refused, as
		// aSecondJobIsRefusedWhileOneRuns shows.
		BackUpService.isLocalExportInProgress = false;
		BackUpService.isLocalImportInProgress = false;
		// LoginHandler keeps its preferences in a static field, from test to test.
		LoginHandler.setAppPasswordEnabled(app, false);
		LoginHandler.setSalt(app, null);
		// Re-arming the reminders is an AsyncTask: run it where it is started.
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			@Override
			public void execute(Runnable command) {
				// Running inline means the reminder alarm is already scheduled when runJob
				// returns, which the import test counts on.
				command.run();
			}
		});
		// Created up front, because tap(browser, "Backups") can only find a folder that exists.
		folder = new File(Environment.getExternalStorageDirectory(), "Backups");
		folder.mkdirs();
	}

	@After
	public void tearDown() {
		// In tearDown, so the server is stopped even when an assertion fails midway through a
		// Drive test.
		FakeDriveServer.stop();
		SqlHelper.closeDB();
		// Repeats setUp's reset, since a restore or addUserData changes these preferences and they
		// outlive the test.
		LoginHandler.setAppPasswordEnabled(app, false);
		LoginHandler.setSalt(app, null);
	}

	@Test
	public void localExportFromTheSideMenuWritesTheBundleIntoTheChosenFolder() throws Exception {
		addUserData(false);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.ivNavMenuIcon).performClick();
		menuRow(home, R.string.home_settings_item_export).performClick();
		// Building BackUpActivity from the intent the menu row started proves that intent carries
		// the export action; the title check confirms it.
		BackUpActivity screen = Robolectric.buildActivity(BackUpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals(app.getString(R.string.export_to_title), ((TextView) screen.findViewById(R.id.backUpTitle)).getText().toString());

		Dialog browser = openBrowser(screen);
		tap(browser, "Backups");
		browser.findViewById(1).performClick(); // OK: DirectoryBrowser re-ids it to 1
		// Choosing the folder starts the job and closes the screen; the service itself does
		// nothing until runJob hands it the intent.
		assertTrue(screen.isFinishing());
		runJob(shadowOf(app).getNextStartedService());

		// Chosen folder plus All_In_One_BackUp/allinone_backup_bundle, the same path the import
		// test taps through.
		File bundle = new File(folder, "All_In_One_BackUp/allinone_backup_bundle");
		Map<String, byte[]> entries = unzip(new FileInputStream(bundle));
		// The database is stored as JSON keyed first by database file name, then by table; titles
		// stay url8-encoded as they are in the table.
		JSONObject tables = new JSONObject(new String(entries.get("temp/sqliteBackUp"), "UTF-8")).getJSONObject("AllInOne.sqlite");
		assertEquals("Shopping", StringUtils.url8Decode(tables.getJSONArray("Notes").getJSONObject(0).getString("Title")));
		assertEquals(1, tables.getJSONArray("CheckList").length());
		assertEquals(1, tables.getJSONArray("PLData").length());
		// addUserData inserts no PlDefaultFields rows, so all three come from the database as
		// SqlHelper creates it.
		assertEquals(3, tables.getJSONArray("PlDefaultFields").length());
		// The platform's android_metadata table is left out of the bundle.
		assertFalse(tables.has("android_metadata"));
		assertEquals(SALT, new JSONObject(new String(entries.get("temp/sharedPref"), "UTF-8")).getString("passwordSalt"));
		assertEquals("photo", new String(entries.get("temp/notes/photo1.png"), "UTF-8"));
		// The temp staging folder is removed once the bundle is zipped.
		assertFalse(new File(folder, "All_In_One_BackUp/temp").exists());
		assertNotification(R.string.backup_export_completed_title, "Your backup was saved to " + bundle.getAbsolutePath());
		// The flag is cleared after success, so a following job is accepted.
		assertFalse(BackUpService.isImportOrExportInProgress());
	}

	@Test
	public void localImportRestoresAnAppWhoseDataWasDeleted() throws Exception {
		// Password on this time, so the restore must turn the lock back on; the export starts
		// straight through BackUpService, skipping the screens the first test covers.
		addUserData(true);
		BackUpService.startLocalExportService(app, folder.getAbsolutePath());
		runJob(shadowOf(app).getNextStartedService());
		deleteAppData();
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity fills the timeline from its own thread, so the empty view is checked only
		// after waitFor sees the adapter set.
		final ListView timeline = (ListView) home.findViewById(R.id.lvEventsTimeLIne);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return timeline.getAdapter() != null;
			}
		});
		assertEquals(View.VISIBLE, home.findViewById(R.id.tvEventsEmptyView).getVisibility());

		BackUpActivity screen = Robolectric.buildActivity(BackUpActivity.class, BackUpActivity.getIntent(app, BackUpActivity.ACTION_TYPE_IMPORT)).setup().get();
		Dialog browser = openBrowser(screen);
		tap(browser, "Backups");
		tap(browser, "All_In_One_BackUp");
		// Tapping a file rather than a folder starts the import; the started intent carries the
		// file's absolute path as bundlePath.
		tap(browser, "allinone_backup_bundle");
		Intent job = shadowOf(app).getNextStartedService();
		assertEquals(new File(folder, "All_In_One_BackUp/allinone_backup_bundle").getAbsolutePath(), job.getStringExtra("bundlePath"));
		runJob(job);

		assertUserDataRestored();
		// The lock settings come back from the bundle's sharedPref entry, including the
		// password-enabled flag that deleteAppData turned off.
		assertTrue(LoginHandler.isAppPasswordEnabled(app));
		assertEquals(SALT, LoginHandler.getSalt(app));
		assertTrue(SecurityQuestionView.isSecurityQuestionShown(app));
		// Exactly the note's alarm is re-armed. It is compared in whole minutes: a reminder of
		// 1,000,059,999 ms and a trigger of 1,000,020,000 ms both give 16,667.
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(reminder / 60000, alarms.get(0).triggerAtTime / 60000);
		assertNotification(R.string.backup_import_completed_title, app.getString(R.string.backup_import_completed_summary));
		// The import's completion refreshes the home screen already open: its empty view hides
		// once the timeline reloads.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.tvEventsEmptyView).getVisibility() == View.GONE;
			}
		});
		assertTrue(timeline.getAdapter().getCount() > 0);
	}

	@Test
	public void driveExportThenImportRoundTrip() throws Exception {
		FakeDriveServer.start();
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		addUserData(false);

		BackUpActivity screen = open(BackUpActivity.ACTION_TYPE_EXPORT);
		screen.findViewById(R.id.bckUpDrive).performClick();
		// The first Drive tap asks for GET_ACCOUNTS; the grant is given to the shadow and then
		// delivered by calling onRequestPermissionsResult directly.
		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		assertEquals(Manifest.permission.GET_ACCOUNTS, asked.requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		// The grant reruns the account choice: the chooser opens with no second tap.
		ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		assertNotNull(chooser);
		// The chooser answers with KEY_ACCOUNT_NAME; the screen keeps that name under accountName
		// in GlobalStorage.
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
		assertEquals(ACCOUNT, GlobalStorage.getInstance(app).getString("accountName", null));
		assertTrue(screen.isFinishing());
		// A Drive export announces itself with a toast and closes the screen before the job runs.
		assertEquals(app.getString(R.string.backup_export_started), ShadowToast.getTextOfLatestToast());
		runJob(shadowOf(app).getNextStartedService());

		// Exactly one file, App_Data, in the app-data folder, holding the same zip as a local
		// bundle (checked by its sqliteBackUp entry).
		List<com.google.api.services.drive.model.File> stored = FakeDriveServer.getFiles();
		assertEquals(1, stored.size());
		assertEquals("App_Data", stored.get(0).getName());
		assertEquals(FakeDriveServer.APP_DATA_FOLDER, stored.get(0).getParents().get(0));
		assertTrue(unzip(new ByteArrayInputStream(FakeDriveServer.getContent(stored.get(0).getId()))).containsKey("temp/sqliteBackUp"));
		// The local temp export folder is removed after the upload.
		assertFalse(new File(BackUpUtils.getBackUpExportToTempPath(app)).exists());
		assertNotification(R.string.backup_export_completed_title, app.getString(R.string.backup_export_completed_drive_summary));

		deleteAppData();
		// The chosen account is remembered: the import starts at once.
		screen = open(BackUpActivity.ACTION_TYPE_IMPORT);
		screen.findViewById(R.id.bckUpDrive).performClick();
		assertEquals(app.getString(R.string.backup_import_started), ShadowToast.getTextOfLatestToast());
		runJob(shadowOf(app).getNextStartedService());
		assertUserDataRestored();
		assertNotification(R.string.backup_import_completed_title, app.getString(R.string.backup_import_completed_summary));
	}

	@Test
	public void aSecondJobIsRefusedWhileOneRuns() {
		// Round 0 marks a local export as running, round 1 a local import; either flag must block
		// both buttons.
		for (int running = 0; running < 2; running++) {
			BackUpService.isLocalExportInProgress = running == 0;
			BackUpService.isLocalImportInProgress = running == 1;
			BackUpActivity screen = open(BackUpActivity.ACTION_TYPE_IMPORT);
			screen.findViewById(R.id.bckUpLocal).performClick();
			assertEquals(app.getString(R.string.backup_backup_in_progress), ShadowToast.getTextOfLatestToast());
			// While blocked, the Drive tap does nothing: no permission request, dialog, activity
			// or service.
			screen.findViewById(R.id.bckUpDrive).performClick();
			assertNull(shadowOf(screen).getLastRequestedPermission());
			assertNull(ShadowDialog.getLatestDialog());
			assertNull(shadowOf(screen).getNextStartedActivity());
			assertNull(shadowOf(app).getNextStartedService());
			assertFalse(screen.isFinishing());
		}
	}

	@Test
	public void aFailedJobIsReportedAndFreesTheNextOne() throws Exception {
		// A file that is no backup bundle.
		File notABundle = new File(folder, "notes.txt");
		// Plain text, which the import cannot read as a zip.
		write(notABundle, "not a zip");
		BackUpService.startLocalImportService(app, notABundle.getAbsolutePath());
		runJob(shadowOf(app).getNextStartedService());
		assertNotification(R.string.backup_import_completed_failed_title, app.getString(R.string.backup_import_completed_failed_summary_local));
		// Even after a failure the flag is cleared, so the following Drive export is not refused.
		assertFalse(BackUpService.isImportOrExportInProgress());

		// Drive cannot be reached: the export reports it, and the next job may start.
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		GlobalStorage.getInstance(app).setString("accountName", ACCOUNT);
		// FakeDriveServer is never started in this test, so the Drive call has no server to reach.
		BackUpService.startGDriveSync(app, BackUpActivity.ACTION_TYPE_EXPORT);
		runJob(shadowOf(app).getNextStartedService());
		assertNotification(R.string.backup_export_completed_failed_title, app.getString(R.string.backup_export_completed_failed_summary_gdrive));
		assertFalse(BackUpService.isImportOrExportInProgress());
	}

	@Test
	public void driveStopsWithoutNetworkOrAChosenAccount() {
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// The original network is kept so it can be put back for the second half.
		shadowOf(network).setActiveNetworkInfo(null);
		BackUpActivity screen = open(BackUpActivity.ACTION_TYPE_EXPORT);
		screen.findViewById(R.id.bckUpDrive).performClick();
		assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		shadowOf(network).setActiveNetworkInfo(online);
		screen = open(BackUpActivity.ACTION_TYPE_EXPORT);
		screen.findViewById(R.id.bckUpDrive).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		// Cancelling the chooser stores no account, keeps the screen open and starts no job.
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertNull(GlobalStorage.getInstance(app).getString("accountName", null));
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aRemovedAccountIsChosenAgainAndAnEmptyDriveFailsTheImport() throws Exception {
		FakeDriveServer.start();
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		// A stored account the device does not have; the Drive tap must open the chooser again
		// instead of using it.
		GlobalStorage.getInstance(app).setString("accountName", "gone@example.com");
		BackUpActivity screen = open(BackUpActivity.ACTION_TYPE_IMPORT);
		screen.findViewById(R.id.bckUpDrive).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		assertNotNull(chooser);
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
		assertEquals(ACCOUNT, GlobalStorage.getInstance(app).getString("accountName", null));

		// Nothing was ever backed up to Drive.
		runJob(shadowOf(app).getNextStartedService());
		assertNotification(R.string.backup_import_completed_failed_title, app.getString(R.string.backup_import_completed_failed_summary_gdrive));
		assertFalse(BackUpService.isImportOrExportInProgress());
	}

	/**
	 * Notes (with an image and a reminder), a checklist, a locker entry and the lock settings.
	 * With the password on, screens opened later would ask for it first.
	 */
	private void addUserData(boolean passwordOn) throws Exception {
		// One day ahead, 24 * 3600 * 1000 = 86,400,000 ms, so the alarm lies in the future.
		reminder = System.currentTimeMillis() + 24 * 3600 * 1000L;
		SqlHelper db = SqlHelper.getInstance(app);
		// Title and text are url8-encoded as the app stores them; Reminder is the millis as a
		// string.
		db.getDb().execSQL("insert into Notes (id, Title, Text, Position, Theme, Reminder, GroupID, IsFavourite) values (?, ?, ?, 1, 2, ?, '-1', 'true')",
				new Object[] { "n1", StringUtils.url8Encode("Shopping"), StringUtils.url8Encode("milk, bread"), String.valueOf(reminder) });
		// 'Order' is quoted because ORDER is an SQL keyword; ImagePath is a bare file name
		// resolved through NotesImagePath.
		db.getDb().execSQL("insert into NotesImages (id, NoteID, ImagePath, 'Order') values ('i1', 'n1', 'photo1.png', 1)");
		db.getDb().execSQL("insert into CheckList (id, Title, GroupID, IsFavourite) values (?, ?, '-1', 'true')",
				new Object[] { "c1", StringUtils.url8Encode("Packing") });
		db.getDb().execSQL("insert into PL (id, Title, GroupID) values ('p1', 'Bank', '-1')");
		// The restore check compares this same string, so the bundle must carry PLData values
		// unchanged.
		db.getDb().execSQL("insert into PLData (id, item_id, Type, Name, Value, Position) values ('d1', 'p1', 2, 'Password', 'ENCRYPTED', 0)");
		// The image file the NotesImages row names, holding "photo" so its contents can be
		// compared after a restore.
		write(new File(NotesImagePath.getNotepadImageAbsolutePathOf(app, "photo1.png")), "photo");
		// Schedules the single alarm the import test later expects to see re-armed.
		NotePadAlarmHelper.createNewAlarm(app, null, DBSchema.convertedDbInsertedToData(String.valueOf(reminder)), "n1");
		LoginHandler.setAppPasswordEnabled(app, passwordOn);
		LoginHandler.setSalt(app, SALT);
		SecurityQuestionView.setIsSecurityQuestionShown(app, true);
	}

	/**
	 * What a backup holds is deleted: the database, the images and the lock settings; the system
	 * forgets the scheduled alarms. The records of started reminders (a preference file the
	 * bundle does not carry) stay, so the import can re-arm them.
	 */
	private void deleteAppData() {
		// Closed before deleting, so the next getInstance creates a new, empty database instead of
		// using a handle to the deleted file.
		SqlHelper.closeDB();
		assertTrue(app.deleteDatabase(SqlHelper.DB_NAME_MAIN));
		FileUtils.deleteDirectory(new File(FileUtils.getImagesFolder(app)));
		LoginHandler.setAppPasswordEnabled(app, false);
		LoginHandler.setSalt(app, null);
		SecurityQuestionView.setIsSecurityQuestionShown(app, false);
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Each alarm is cancelled through its own PendingIntent; the shadow's list must then be
		// empty.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			alarmManager.cancel(alarm.operation);
		}
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
		// count reopens the database, proving it is now empty.
		assertEquals(0, count("Notes"));
	}

	private void assertUserDataRestored() throws Exception {
		SqlHelper db = SqlHelper.getInstance(app);
		assertEquals("Shopping", StringUtils.url8Decode(DatabaseUtils.stringForQuery(db.getDb(), "select Title from Notes where id = ?", new String[] { "n1" })));
		assertEquals(String.valueOf(reminder), DatabaseUtils.stringForQuery(db.getDb(), "select Reminder from Notes where id = ?", new String[] { "n1" }));
		assertEquals(1, count("NotesImages"));
		assertEquals("Packing", StringUtils.url8Decode(DatabaseUtils.stringForQuery(db.getDb(), "select Title from CheckList where id = ?", new String[] { "c1" })));
		assertEquals("ENCRYPTED", DatabaseUtils.stringForQuery(db.getDb(), "select Value from PLData where item_id = ?", new String[] { "p1" }));
		// The default fields come back along with the rows the test inserted.
		assertEquals(3, count("PlDefaultFields"));
		File image = new File(NotesImagePath.getNotepadImageAbsolutePathOf(app, "photo1.png"));
		assertEquals("photo", new String(read(new FileInputStream(image)), "UTF-8"));
	}

	private long count(String table) {
		return DatabaseUtils.queryNumEntries(SqlHelper.getInstance(app).getDb(), table);
	}

	/**
	 * Builds BackUpActivity for an action type without going through MainActivity's menu.
	 */
	private BackUpActivity open(int actionType) {
		return Robolectric.buildActivity(BackUpActivity.class, BackUpActivity.getIntent(app, actionType)).setup().get();
	}

	/** Local: the storage permission is asked for and granted, then the folder browser opens. */
	private Dialog openBrowser(BackUpActivity screen) {
		screen.findViewById(R.id.bckUpLocal).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
		// Granted on the application first so later permission checks pass, then the result is
		// delivered to the screen.
		shadowOf(app).grantPermissions(asked.requestedPermissions);
		screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		Dialog browser = ShadowDialog.getLatestDialog();
		assertTrue(browser.isShowing());
		return browser;
	}

	/**
	 * Builds each row's view from the adapter and clicks the row whose text equals name; a folder
	 * opens in the same list, so successive taps walk down a path.
	 */
	private static void tap(Dialog browser, String name) {
		ListView list = (ListView) browser.findViewById(com.cyterix.allinonebase.R.id.lvBrowserList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			if (name.equals(row.getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// The failure names the folder currently shown, to tell which step of the path went wrong.
		fail("No entry " + name + " in " + ((TextView) browser.findViewById(com.cyterix.allinonebase.R.id.tvDirName)).getText());
	}

	/**
	 * Finds a side-menu row by its title text; rows without a title view are skipped.
	 */
	private static View menuRow(MainActivity home, int label) {
		ViewGroup menu = (ViewGroup) home.findViewById(R.id.homeMainMenuContainer);
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView title = (TextView) menu.getChildAt(i).findViewById(R.id.tvSlideMenuItemTitle);
			if (title != null && home.getString(label).equals(title.getText().toString())) {
				return menu.getChildAt(i);
			}
		}
		throw new AssertionError("No menu row " + home.getString(label));
	}

	/**
	 * Runs the started BackUpService job on a worker thread, as the IntentService does (and
	 * GoogleAuthUtil refuses the main thread), then delivers what it posted to the main thread.
	 */
	private static void runJob(final Intent job) throws Exception {
		assertNotNull(job);
		// create() runs onCreate only; onHandleIntent is called by the worker below.
		final BackUpService service = Robolectric.buildIntentService(BackUpService.class, job).create().get();
		// A one-slot array lets the anonymous Runnable hand its exception back to this thread.
		final Throwable[] failure = new Throwable[1];
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					service.onHandleIntent(job);
				} catch (Throwable e) {
					failure[0] = e;
				}
			}
		});
		worker.start();
		// Waits at most 60 s; a job still alive fails the test instead of hanging it.
		worker.join(60000);
		assertFalse("job still running", worker.isAlive());
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
		// Runs what the service posted to the paused main looper, such as its notification
		// updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** For work MainActivity does on a thread of its own and then posts to the main thread. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 1000 times, 10 ms apart (about 10 s), idling the main looper each time; the
		// final assertTrue fails if the condition never held.
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	private void assertNotification(int title, String text) {
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NOTIFICATION_ID);
		assertEquals(app.getString(title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	private static Map<String, byte[]> unzip(InputStream in) throws Exception {
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		ZipInputStream zip = new ZipInputStream(in);
		// read(zip) stops at the end of the current entry, since ZipInputStream returns -1 there,
		// so each entry's bytes are kept apart.
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			entries.put(entry.getName(), read(zip));
		}
		zip.close();
		return entries;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads until -1, 8192 bytes at a time.
		for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void write(File file, String text) throws Exception {
		// Parents are created so the image folder need not exist beforehand.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
