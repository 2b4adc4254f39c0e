/*
 * Drives MainActivity_Old through its home tiles, long-press shortcut view, note search and
 * settings grid, and through the preference, help and backup-browser screens its settings open,
 * plus ActivityMore. Before each test, freshInstall resets static state the app keeps between
 * tests and makes AsyncTask work run inline. Each test calls start(), which builds the activity
 * and draws frames. frames() advances the main looper and redraws so view animations actually
 * progress. Settings are found by their shown label, and started activities are read from the
 * shadow's intent queue, so nothing really launches.
 */
package com.cyterix.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.cyterix.allinone.base.backup.BackUpUtils;
import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinone.base.config.PreferenceStorage;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.login.ActivityLogin;
import com.cyterix.allinone.base.login.LoginHandler;
import com.cyterix.allinone.base.main.BaseActivity;
import com.cyterix.allinone.cl.ActivityCLMain;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executor;

/** The older home screen (started by an explicit intent) and the screens only it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class OldHomeScreenTest {

	/**
	 * Set by every start() call to the controller of the activity under test.
	 */
	private ActivityController<MainActivity_Old> controller;

	/**
	 * Runs before every test. Clearing these statics makes the next activity reopen the database
	 * and reload preferences inside this test's new sandbox, instead of reusing handles left by
	 * the previous test.
	 */
	@Before
	public void freshInstall() {
		// The app keeps its database and preference files in statics; each test is a new install.
		SqlHelper.closeDB();
		ReflectionHelpers.setStaticField(LoginHandler.class, "mPreference", null);
		ReflectionHelpers.setStaticField(PreferenceStorage.class, "instance", null);
		// Sets these static fields back to zero and false, so values a previous test left in them
		// cannot change how this test's activity behaves.
		BaseActivity.prevPauseTime = 0;
		ActivityLogin.IS_ACTIVITY_VISIBLE = false;
		// nineoldandroids keeps running animators in statics whose frame message died with the last
		// test's looper; left there, they stop every later animation from being scheduled.
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
		// With this executor, each AsyncTask's background work runs at once on the calling thread.
		// Results the task posts back to the main looper still wait until the looper is idled,
		// which is why the search test calls idle() after typing.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable r) {
				r.run();
			}
		});
	}

	@Test
	public void homeItemsOpenTheThreeModules() throws Exception {
		MainActivity_Old home = start();
		Screens.save(home, "old_home");
		// clickAndNext removes each intent from the shadow's queue, so every assertion sees only
		// the activity its own tile click started.
		assertEquals(ActivityNotes.class.getName(), clickAndNext(home, R.id.homeIconNotes));
		assertEquals(ActivityCLMain.class.getName(), clickAndNext(home, R.id.homeIconCL));
		assertEquals(ActivityPLMain.class.getName(), clickAndNext(home, R.id.homeIconPL));

		((com.sothree.slidinguppanel.SlidingUpPanelLayout) home.findViewById(R.id.sliding_layout)).expandPanel();
		frames(home);
		Screens.save(home, "old_home_settings");
	}

	@Test
	public void longPressShowsTheShortcutViewAndATapOrBackHidesIt() throws Exception {
		MainActivity_Old home = start();
		View overlay = home.findViewById(R.id.overlay);
		View shortcut = home.findViewById(R.id.longPressContainer);

		// performLongClick returns true only if a long-click listener consumed the press.
		assertTrue(home.findViewById(R.id.homeIconCL).performLongClick());
		frames(home);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(View.VISIBLE, shortcut.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.maskView).getVisibility());
		// A long press must open the shortcut view without also starting the tile's module, so
		// nothing may be queued here.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		// The overlay, mask and icon keep their ended animations until these are cleared, and the
		// saved picture would otherwise show those frames.
		Screens.save(clearEndedAnimations(home), "old_home_long_press");

		shortcut.performClick();
		frames(home);
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(View.GONE, shortcut.getVisibility());

		home.findViewById(R.id.homeIconNotes).performLongClick();
		frames(home);
		// The first back press only closes the open shortcut view, and the activity stays running.
		home.onBackPressed();
		frames(home);
		assertEquals(View.GONE, shortcut.getVisibility());
		assertFalse(home.isFinishing());
		// with nothing left to close, back leaves and logs out
		LoginHandler.setSalt(home, "salt");
		home.onBackPressed();
		assertTrue(home.isFinishing());
		assertFalse(LoginHandler.isLoggedIn(home));
	}

	@Test
	public void theShortcutViewPinsAShortcutToThePressedTileAndCloses() {
		MainActivity_Old home = start();
		home.findViewById(R.id.homeIconCL).performLongClick();
		frames(home);

		// Tapping the icon in the shortcut view pins one shortcut. Its intent targets the
		// long-pressed tile's module (CL here), its short label is that tile's label, and the view
		// closes.
		home.findViewById(R.id.ivLongPressIcon).performClick();
		frames(home);
		List<ShortcutInfo> pinned = home.getSystemService(ShortcutManager.class).getPinnedShortcuts();
		assertEquals(1, pinned.size());
		assertEquals(ActivityCLMain.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
		assertEquals(home.getString(R.string.home_icon_cl_label), pinned.get(0).getShortLabel().toString());
		assertEquals(View.GONE, home.findViewById(R.id.longPressContainer).getVisibility());
	}

	@Test
	public void searchFindsNotesAsYouTypeAndOpensTheTappedOne() {
		MainActivity_Old home = start();
		// The note is saved straight through NotePadDBController on the activity's own SqlHelper.
		// saveNote returns the id that the opened intent must later carry.
		String noteId = new NotePadDBController(home.sqlHelper, null).saveNote("Garden plan", "plant tomatoes", false,
				AppTheme.THEME_CONFIG.REGINA, null);

		EditText field = (EditText) home.findViewById(R.id.tvHomeSearch);
		home.findViewById(R.id.homeSearchBtn).performClick();
		assertEquals(View.VISIBLE, field.getVisibility());
		// "tomat" occurs only in the content "plant tomatoes" and not in the title "Garden plan",
		// so exactly one result shows that the search matches note content.
		field.setText("tomat");
		// Runs the main-thread work that typing queued, so the results adapter is filled before it
		// is counted.
		idle();
		StaggeredGridView grid = (StaggeredGridView) home.findViewById(R.id.lvHomeSearchResults);
		assertEquals(1, grid.getAdapter().getCount());
		// The position is 0, the first result. No row view is passed, so the grid's item-click
		// handling has to work from the position alone.
		grid.performItemClick(null, 0, 0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityNotePad.class.getName(), opened.getComponent().getClassName());
		assertEquals(noteId, opened.getStringExtra(com.cyterix.allinone.base.core.Navigator.EXTRA_ITEM_ID));

		// With the search open, back hides and empties the field instead of finishing the
		// activity.
		home.onBackPressed();
		frames(home);
		assertEquals(View.GONE, field.getVisibility());
		assertEquals("", field.getText().toString());
		assertFalse(home.isFinishing());
	}

	@Test
	public void themeRepaintsTheBackgroundAndIsStored() {
		MainActivity_Old home = start();
		tapSetting(home, R.string.home_settings_item_theme);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		AppTheme.THEME_CONFIG chosen = AppTheme.THEME_CONFIG.GRENSHI;
		dialog.findViewById(chosen.getID()).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(chosen, AppTheme.getAppTheme(home));
		// Advances the main looper by one second, so any posted or delayed repaint has run before
		// the overlay's colour is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View overlay = home.findViewById(R.id.bgView).findViewById(R.id.ivAppBGThemeOverlay);
		assertEquals(chosen.getColorWithOpacity(), ((ColorDrawable) overlay.getBackground()).getColor());
	}

	@Test
	public void lockLeadsToSignUpAndThenTurnsTheLockOnAndOff() {
		MainActivity_Old home = start();
		tapSetting(home, R.string.home_settings_item_lock);
		// Removes the login activity the lock setting started for a result. It must ask for screen
		// type 1 with the sign-up request code.
		ActivityLoginRequest signUp = new ActivityLoginRequest(home);
		assertEquals(1, signUp.screenType);
		assertEquals(LoginHandler.REQ_CODE_SIGNUP, signUp.requestCode);

		// the sign-up screen creates the account and returns OK: the lock is on
		LoginHandler.register(home, "secret1");
		// Delivers RESULT_OK for that request back to the home activity, just as the login screen
		// returning would.
		shadowOf(home).receiveResult(signUp.intent, Activity.RESULT_OK, null);
		assertTrue(LoginHandler.isAppPasswordEnabled(home));

		// Once an account exists, each tap on the lock setting toggles it directly: on to off,
		// then back to on.
		tapSetting(home, R.string.home_settings_item_lock);
		assertFalse(LoginHandler.isAppPasswordEnabled(home));
		tapSetting(home, R.string.home_settings_item_lock);
		assertTrue(LoginHandler.isAppPasswordEnabled(home));
		// Position 1 of the settings grid is expected to be the lock item, and its label switches
		// to the locked text.
		assertEquals(home.getString(R.string.home_settings_item_locked), settingLabel(home, 1));
	}

	@Test
	public void preferencesScreenTogglesItsTwoRows() throws Exception {
		MainActivity_Old home = start();
		tapSetting(home, R.string.home_settings_item_pref);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityPreference.class.getName(), intent.getComponent().getClassName());

		// The preference screen is built from the intent the home activity started, the same way
		// the system would start it.
		ActivityPreference screen = Robolectric.buildActivity(ActivityPreference.class, intent).setup().get();
		Screens.save(screen, "preferences");
		ListView rows = (ListView) screen.findViewById(R.id.lvPreference);
		assertEquals(2, rows.getAdapter().getCount());
		PreferenceStorage prefs = PreferenceStorage.getInstance(screen);
		// Both preferences start off. Row 0 turns the notification dialog on, row 1 turns
		// swipe-to-delete on, and a second tap on row 0 turns the dialog off again.
		clickRow(rows, 0);
		clickRow(rows, 1);
		assertTrue(prefs.isOn(PreferenceStorage.PreferenceType.DISPLAY_DIALOG_FOR_NOTIFICATION));
		assertTrue(prefs.isOn(PreferenceStorage.PreferenceType.SWIPE_TO_DELETE));
		clickRow(rows, 0);
		assertFalse(prefs.isOn(PreferenceStorage.PreferenceType.DISPLAY_DIALOG_FOR_NOTIFICATION));

		screen.findViewById(R.id.btnBack).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void helpShowsTheHelpPageAndScrollsToItsTop() throws Exception {
		MainActivity_Old home = start();
		tapSetting(home, R.string.home_settings_item_help);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityHelp.class.getName(), intent.getComponent().getClassName());

		ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class, intent).setup().get();
		WebView page = (WebView) help.findViewById(R.id.helpWebview);
		String url = shadowOf(page).getLastLoadedUrl();
		// The page is loaded from the app's assets with a content_top_margin query. The URL is
		// used as the failure message.
		assertTrue(url, url.startsWith("file:///android_asset/help/help.html?content_top_margin="));
		// The "\A" delimiter makes the Scanner return the whole asset as one string, which is then
		// searched for the scrollToTop function the index button calls.
		String html = new java.util.Scanner(help.getAssets().open("help/help.html"), "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains("function scrollToTop"));
		assertTrue(page.getSettings().getJavaScriptEnabled());

		help.findViewById(R.id.tvHelpIndex).performClick();
		// The index button loads a javascript: URL, which depends on JavaScript being enabled as
		// asserted above.
		assertEquals("javascript:scrollToTop();", shadowOf(page).getLastLoadedUrl());
		help.findViewById(R.id.helpBack).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void shareAndLikeOpenTheirIntents() {
		MainActivity_Old home = start();
		tapSetting(home, R.string.home_settings_item_share);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.btnDone).performClick();
		// The share dialog's done button starts a chooser that wraps an ACTION_SEND intent. That
		// intent's text must contain the store link built from this package name and the app's
		// header name.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("http://play.google.com/store/apps/details?id=" + home.getPackageName()));
		assertTrue(text, text.contains(home.getString(R.string.app_name_header_main)));

		tapSetting(home, R.string.home_settings_item_connect);
		// The connect setting starts an intent whose data is an https page.
		assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));
	}

	@Test
	public void localExportAndImportGoThroughTheDirectoryBrowser() {
		MainActivity_Old home = start();
		NotePadDBController notes = new NotePadDBController(home.sqlHelper, null);
		String noteId = notes.saveNote("Kept note", "keep me", false, AppTheme.THEME_CONFIG.REGINA, null);

		// export: the browser opens on the storage root, OK exports there
		tapSetting(home, R.string.home_settings_item_export);
		Dialog browser = ShadowDialog.getLatestDialog();
		File root = Environment.getExternalStorageDirectory();
		assertEquals(root.getAbsolutePath(), ((TextView) browser.findViewById(R.id.tvDirName)).getText().toString());
		clickButton(browser, home.getString(R.string.ok));
		// getCompressedZipFile gives where the bundle lives under the chosen directory. A length
		// above zero shows that the export wrote data there, because a missing file has length 0.
		File bundle = BackUpUtils.getCompressedZipFile(root.getAbsolutePath());
		assertTrue(bundle.length() > 0);
		// After the export finishes, the latest dialog is a new one, and it is showing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// The note is deleted so that finding it again after the import proves the import restored
		// it.
		new NotePadDBController(home.sqlHelper, noteId).deleteNote();
		assertEquals(null, new NotePadDBController(home.sqlHelper, noteId).getNoteContent());

		// import: into the backup folder, then tap the bundle
		tapSetting(home, R.string.home_settings_item_import);
		browser = ShadowDialog.getLatestDialog();
		// The first tap moves the browser into the backup folder, and the second tap chooses the
		// bundle inside it, which closes the browser and runs the import.
		tapEntry(browser, BackUpUtils.BACKUP_FOLDER_NAME);
		tapEntry(browser, BackUpUtils.BACKUP_BUNDLE_NAME);
		assertFalse(browser.isShowing());
		assertEquals("Kept note", new NotePadDBController(home.sqlHelper, noteId).getNoteContent().getTitle());
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done.isShowing());
		assertNotNull(find(done.getWindow().getDecorView(), home.getString(R.string.backup_import_completed_title)));
	}

	@Test
	public void importingAFileThatIsNoBackupReportsTheFailure() throws Exception {
		MainActivity_Old home = start();
		// The text file goes into the storage root, where the import browser opens, so it is
		// listed without any navigation.
		File notBackup = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		java.io.FileWriter out = new java.io.FileWriter(notBackup);
		out.write("just text");
		out.close();

		tapSetting(home, R.string.home_settings_item_import);
		tapEntry(ShadowDialog.getLatestDialog(), "notes.txt");
		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result.isShowing());
		assertNotNull(find(result.getWindow().getDecorView(), home.getString(R.string.backup_import_completed_failed_title)));
	}

	@Test
	public void moreScreenCyclesItsIconsAndBackLeavesIt() {
		// ActivityMore is built directly; it does not go through the home screen.
		ActivityController<ActivityMore> more = Robolectric.buildActivity(ActivityMore.class).setup();
		View wear = more.get().findViewById(R.id.moreIvWear);
		View cl = more.get().findViewById(R.id.moreIvCL);
		View pl = more.get().findViewById(R.id.moreIvPL);

		// At 250 ms the CL icon is shown and the wear icon is hidden. At 3,550 ms it is PL's turn,
		// and by 6,850 ms the wear icon is back, so the icons cycle wear, CL, PL, wear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals(View.INVISIBLE, wear.getVisibility());
		assertEquals(View.VISIBLE, cl.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
		assertEquals(View.INVISIBLE, cl.getVisibility());
		assertEquals(View.VISIBLE, pl.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
		assertEquals(View.VISIBLE, wear.getVisibility());

		more.get().onBackPressed();
		assertTrue(more.get().isFinishing());
	}

	// --- helpers ---

	private MainActivity_Old start() {
		// An explicit intent is used because the launcher intent resolves to MainActivity, not to
		// this activity.
		Intent explicit = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity_Old.class);
		controller = Robolectric.buildActivity(MainActivity_Old.class, explicit).setup();
		// Draws frames after setup so that entry animations finish before the test touches any
		// views.
		frames(controller.get());
		return controller.get();
	}

	/**
	 * Runs all main-looper work that is due now, without moving the clock forward.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** View animations advance only as frames are drawn; draw a few while time passes. */
	private static void frames(Activity activity) {
		// The bitmap matches the 480x800 screen set in the Config qualifiers.
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
		// Six steps of 200 ms advance the clock by 1.2 seconds, with a full window draw after each
		// step.
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	/** Ended animations keep their last frame; drop them so a picture drawn outside a frame shows it. */
	private static Activity clearEndedAnimations(Activity activity) {
		for (int id : new int[] { R.id.overlay, R.id.maskView, R.id.ivLongPressIcon })
			activity.findViewById(id).clearAnimation();
		return activity;
	}

	/**
	 * Fails with a NullPointerException if the click started nothing, because the queue then
	 * returns null.
	 */
	private static String clickAndNext(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Matching on the shown label keeps tests independent of item order. Each item view is built
	 * fresh through getView for the click. If no label matches, the helper throws an
	 * AssertionError.
	 */
	private static void tapSetting(MainActivity_Old home, int labelRes) {
		GridView grid = (GridView) home.findViewById(R.id.gvHomeSettings);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (settingLabel(home, i).equals(home.getString(labelRes))) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return;
			}
		}
		throw new AssertionError("no setting " + home.getString(labelRes));
	}

	/**
	 * Builds a fresh view for the position rather than reading an on-screen child, so it works
	 * even for items that are not laid out.
	 */
	private static String settingLabel(MainActivity_Old home, int position) {
		GridView grid = (GridView) home.findViewById(R.id.gvHomeSettings);
		View item = grid.getAdapter().getView(position, null, grid);
		return ((TextView) item.findViewById(R.id.tvHomeSettingsLabel)).getText().toString();
	}

	/**
	 * Waits 500 ms so the rows are laid out. The adapter position is then turned into a child
	 * index; for example, position 1 with first visible position 0 gives child 1. A row that is
	 * off screen would come back null.
	 */
	private static void clickRow(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/**
	 * Buttons are TextView subclasses, so find() matches them by their text. A failed lookup
	 * reports the text it looked for.
	 */
	private static void clickButton(Dialog dialog, String text) {
		View found = find(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, found);
		found.performClick();
	}

	/** Taps the browser's row with this name. */
	private static void tapEntry(Dialog browser, String name) {
		// A row matches if any TextView inside it shows exactly the name. The list's listener is
		// then called with that fresh row and with i as both position and id.
		ListView list = (ListView) browser.findViewById(R.id.lvBrowserList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, name) != null) {
				((AdapterView.OnItemClickListener) list.getOnItemClickListener()).onItemClick(list, row, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + name);
	}

	/**
	 * Searches depth-first, parent before children, and returns the first TextView whose whole
	 * text equals the given text. It returns null if none matches.
	 */
	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The login screen the activity asked for last. */
	private static class ActivityLoginRequest {
		final Intent intent;
		final int screenType, requestCode;

		ActivityLoginRequest(Activity activity) {
			// Removes the next started-for-result intent from the shadow's queue, and it must
			// target ActivityLogin.
			org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(ActivityLogin.class.getName(), started.intent.getComponent().getClassName());
			intent = started.intent;
			// The screen type is -1 when the intent carries no screen-type extra.
			screenType = intent.getIntExtra(ActivityLogin.EXTRA_SCREEN_TYPE, -1);
			requestCode = started.requestCode;
		}
	}
}
