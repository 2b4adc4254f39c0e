/*
 * Every test builds screens with Robolectric and works them through clicks and touches sent to
 * real views, then checks what the screens show and what the database holds. openList builds
 * ActivityPLMain and keeps its controller, activity and list view in fields. openFromFab or
 * openRow then builds the screen the list started for a result. closeScreen finishes that screen,
 * hands its result back and resumes the list, so it must follow an openNext in the same test.
 * runFor moves Robolectric's clock on in small steps and runs what falls due. waitUntil idles the
 * main looper and sleeps in real time so the screens' worker threads can post their results.
 */
package com.cyterix.allinone.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyterix.allinone.Screens;
import com.cyterix.allinone.base.config.PreferenceStorage;
import com.cyterix.allinone.base.customviews.CustomListDialog;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.login.ActivityLogin;
import com.cyterix.allinone.base.login.LoginHandler;
import com.cyterix.allinone.base.main.BaseActivity;
import com.cyterix.allinone.base.views.TwoNavBars;
import com.cyterix.allinone.pl.controller.DefaultFieldData;
import com.cyterix.allinone.pl.controller.Field_Type;
import com.cyterix.allinone.pl.controller.PLDBController;
import com.cyterix.allinone.pl.controller.PLDetails;
import com.cyterix.allinone.pl.helper.PLCryptoUtils;
import com.cyterix.allinone.pl.helper.PLImageHelper;
import com.cyterix.allinone.pl.views.DetailsLinearList;
import com.cyterix.allinone.pl.views.FieldTypeView;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The password locker as a user works it: the list (ActivityPLMain) behind the password, the entry
 * screen (ActivityPLDetail) and the folder screen (ActivityPLFolderDetail). App classes are
 * instrumented so their clock is Robolectric's: a screen that takes long to build on a slow machine
 * is then not taken for the user leaving the app (over one second away logs out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.cyterix.allinone", qualifiers = "w480dp-h800dp")
public class PasswordLockerTest {

	/**
	 * The app password. openList registers it on a fresh install, and the password-change tests
	 * give it as the old password.
	 */
	private static final String PASSWORD = "secret1";
	/** PLNavMenus' delete button in the selection bar (its menu id). */
	private static final int MENU_SEC_DELETE = 51;

	/**
	 * The Robolectric application, set in freshInstall and used as the context for every database,
	 * login and crypto call.
	 */
	private Context app;
	/**
	 * Controller of the list now open. Each openList replaces it, openNext pauses it and
	 * closeScreen resumes it.
	 */
	private ActivityController<ActivityPLMain> mainCtl;
	/**
	 * Replaced together with mainCtl. row, tap and dispatch always act on it, so a test that goes
	 * back to an earlier list must reassign it.
	 */
	private ActivityPLMain main;
	/**
	 * The list view of main. row, countSelected and waitForList read it.
	 */
	private ListView list;
	/**
	 * The screen built by the latest openNext. closeScreen pauses, stops and destroys it.
	 */
	private ActivityController<? extends Activity> openedCtl;
	/**
	 * The intent that started openedCtl. closeScreen passes it to receiveResult so the list can
	 * match the result to the request it made.
	 */
	private Intent lastRequest;

	/**
	 * Runs before each test so that sessions, preferences and pause times left by an earlier test
	 * do not carry over.
	 */
	@Before
	public void freshInstall() throws Exception {
		// The app keeps these in statics; each test starts as a fresh install.
		SqlHelper.closeDB();
		// The cached preference holders are reached through setStatic, because only the fields
		// themselves can be set to null here.
		setStatic(LoginHandler.class, "mPreference", null);
		setStatic(PreferenceStorage.class, "instance", null);
		// Zeroed so that no pause time recorded by an earlier test's screens is compared with this
		// test's clock.
		BaseActivity.prevPauseTime = 0;
		ActivityLogin.IS_ACTIVITY_VISIBLE = false;
		// animations left running by the last test would keep new ones from getting frames
		ValueAnimator.clearAllAnimations();
		// Fetched after the resets, so every helper in this test uses the same application.
		app = RuntimeEnvironment.getApplication();
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void addEntryWithTitleIconAndColourStartsFromRootDefaults() throws Exception {
		// With no session yet, openList also registers PASSWORD and hands the list a RESULT_OK
		// from the login screen.
		openList(null);
		// Clicks the list's add button and builds the ActivityPLDetail that the list started for a
		// result.
		ActivityPLDetail detail = (ActivityPLDetail) openFromFab(R.id.actionAddNewItem).get();
		// Waits for the three default fields of a root entry to appear, since the screen fills
		// them in after it is built.
		DetailsLinearList fields = fieldsOf(detail, 3);
		assertEquals(Arrays.asList("User ID", "Website", "Password"), labels(fields));
		// a password field types as text, without suggestions
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, value(fields, 2).getInputType());

		((EditText) detail.findViewById(R.id.etPLHeader)).setText("Mail");
		// Tab index 2 is the third tab, which the tab names below show to be "E-mail", so the
		// chosen icon's name carries that prefix.
		String icon = pickIcon(detail, 2, 1);
		assertTrue(icon, icon.startsWith("pl_thumb_icon_email_"));
		RadioGroup tabs = (RadioGroup) detail.findViewById(R.id.iconTabsParent);
		ArrayList<String> tabNames = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++)
			tabNames.add(((TextView) tabs.getChildAt(i)).getText().toString());
		assertEquals(Arrays.asList("Personal", "Social", "E-mail", "Finance", "Devices", "Misc"), tabNames);
		// The palette's swatches are found by their tag, the colour's hex string.
		detail.findViewById(R.id.colorPalatteView).findViewWithTag("#1565c0").performClick();
		Screens.save(detail, "pl_detail_icons");
		// Done comes before the user ID is typed. The back press in closeScreen stores that value
		// too, as the PLData query below shows.
		detail.findViewById(R.id.btnDone).performClick();
		value(fields, 0).setText("me@example.com");

		closeScreen();
		// By now closeScreen has delivered the screen's result and waitForList has seen the list
		// reload.
		assertEquals(1, list.getAdapter().getCount());
		View row = row(0);
		assertEquals("Mail", text(row, R.id.tvPLListTitle));
		// The chosen colour is drawn as the thumbnail's background, as a ColorDrawable.
		assertEquals(Color.parseColor("#1565c0"), ((ColorDrawable) row.findViewById(R.id.ivPLListThumbNail).getBackground()).getColor());
		Screens.save(main, "pl_list");
		// The stored ImagePath is the name of the picked icon.
		assertEquals(icon, queryOne("SELECT ImagePath FROM PL"));
		// Names and values are stored URL-encoded: the space in "User ID" becomes "+" and "@"
		// becomes "%40".
		assertEquals("me%40example.com", queryOne("SELECT Value FROM PLData WHERE Name = 'User+ID'"));
		// The three rows whose type is not 0 match the three fields shown on screen.
		assertEquals(3, count("SELECT id FROM PLData WHERE Type != 0"));
	}

	@Test
	public void fieldsAreAddedDeletedShownHiddenCopiedAndLaunched() throws Exception {
		openList(null);
		// The controller is kept here only to reach the activity.
		ActivityController<? extends Activity> ctl = openFromFab(R.id.actionAddNewItem);
		ActivityPLDetail detail = (ActivityPLDetail) ctl.get();
		DetailsLinearList fields = fieldsOf(detail, 3);
		((EditText) detail.findViewById(R.id.etPLHeader)).setText("Bank");
		// Adds a URL field through the add-field panel, and it is appended as the fourth row.
		addField(detail, "Online banking", Field_Type.URL);
		assertEquals(4, fields.getChildCount());
		assertEquals("Online banking", labels(fields).get(3));
		value(fields, 3).setText("bank.example.com");
		value(fields, 2).setText("pw123");

		// done saves and leaves edit mode: the password is hidden behind stars, the eye shows it
		detail.findViewById(R.id.btnDone).performClick();
		// Waits until the screen has set RESULT_OK, which is taken as the save having finished.
		waitForSave(detail);
		View passwordRow = fields.getChildAt(2);
		View stars = passwordRow.findViewById(R.id.tvPasswordStar);
		assertEquals(View.VISIBLE, stars.getVisibility());
		assertEquals(View.INVISIBLE, value(fields, 2).getVisibility());
		// The eye button swaps the stars for the plain value, and a second click swaps them back.
		passwordRow.findViewById(R.id.btnShowPassowrd).performClick();
		assertEquals(View.GONE, stars.getVisibility());
		assertEquals("pw123", value(fields, 2).getText().toString());
		assertEquals(View.VISIBLE, value(fields, 2).getVisibility());
		passwordRow.findViewById(R.id.btnShowPassowrd).performClick();
		assertEquals(View.VISIBLE, stars.getVisibility());
		// Lets the running animations end, then saves a picture of the screen.
		picture(detail, "pl_detail");

		// edit mode turns the menu button into delete; done leaves edit mode again
		detail.findViewById(R.id.btnDone).performClick();
		// In edit mode this button deletes row 1, "Website". The removal takes effect later, so
		// the wait is for three children.
		fields.getChildAt(1).findViewById(R.id.btnDeleteItem).performClick();
		waitUntil(childCount(fields, 3));
		assertEquals(Arrays.asList("User ID", "Password", "Online banking"), labels(fields));
		// The deleted field is already gone from the database while the screen is still open.
		assertEquals(0, count("SELECT id FROM PLData WHERE Name = 'Website'"));
		assertEquals(3, count("SELECT id FROM PLData WHERE Type != 0"));
		// Done leaves edit mode again, so btnDeleteItem opens the row menu from here on.
		detail.findViewById(R.id.btnDone).performClick();

		// the row menu: Copy for every field, Launch only for a URL; rows below the deleted one
		ListPopupWindow menu = rowMenu(fields, 1);
		// Row 1 is now "Password", whose menu holds only Copy.
		assertEquals(1, menu.getListView().getAdapter().getCount());
		// Copy puts the plain password on the clipboard, not the stars.
		menu.performItemClick(0);
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("pw123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Row 2, "Online banking", is a URL field, so its menu offers Copy and then Launch.
		menu = rowMenu(fields, 2);
		assertEquals(2, menu.getListView().getAdapter().getCount());
		menu.performItemClick(1);
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://bank.example.com", browser.getDataString());
	}

	@Test
	public void passwordsAreStoredEncryptedAndReadBackAfterAPasswordChange() throws Exception {
		openList(null);
		ActivityPLDetail detail = (ActivityPLDetail) openFromFab(R.id.actionAddNewItem).get();
		DetailsLinearList fields = fieldsOf(detail, 3);
		((EditText) detail.findViewById(R.id.etPLHeader)).setText("Mail");
		// The space, plus and percent signs would all change under URL encoding, so the round trip
		// tests the encoding as well as the encryption.
		value(fields, 2).setText("pw 1+2%");
		closeScreen();

		// The type 1 row holds the password field. The stored form must not contain the plain
		// text.
		String stored = queryOne("SELECT Value FROM PLData WHERE Type = 1");
		assertFalse(stored, stored.contains("pw"));
		// The stored value decrypts with the salt that LoginHandler now keeps.
		assertEquals("pw 1+2%", PLCryptoUtils.getDecryptedValue(app, Field_Type.PASSWORD, stored, LoginHandler.getSalt(app)));
		// The list's item gives the password back already decrypted.
		assertEquals("pw 1+2%", ((com.cyterix.allinone.pl.controller.PLData) listItem(0)).getPassword());

		// the app lock's password change, on the login screen
		Intent reset = new Intent(app, ActivityLogin.class).putExtra(ActivityLogin.EXTRA_SCREEN_TYPE, ActivityLogin.SCREEN_RESET_PASSWORD);
		// The login screen is built directly in its reset-password mode, without going through the
		// list.
		ActivityController<ActivityLogin> loginCtl = Robolectric.buildActivity(ActivityLogin.class, reset).setup();
		final ActivityLogin login = loginCtl.get();
		((EditText) login.findViewById(R.id.loginOldPassword)).setText(PASSWORD);
		((EditText) login.findViewById(R.id.loginPassword)).setText("newsecret");
		((EditText) login.findViewById(R.id.loginConfirmPassword)).setText("newsecret");
		login.findViewById(R.id.btnLoginDone).performClick();
		// Done works in the background, so the wait is for the screen to finish.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Torn down so its lifecycle does not overlap the entry screen opened below.
		loginCtl.pause().stop().destroy();

		// The stored password has changed, so the password change encrypted it again.
		assertNotEquals(stored, queryOne("SELECT Value FROM PLData WHERE Type = 1"));
		// The entry screen decrypts the new stored form back to the same text.
		ActivityPLDetail reopened = (ActivityPLDetail) openRow(0).get();
		DetailsLinearList shown = fieldsOf(reopened, 3);
		assertEquals("pw 1+2%", value(shown, 2).getText().toString());
	}

	@Test
	public void folderWithItsOwnDefaultFieldsHoldsEntriesStartingFromThem() throws Exception {
		openList(null);
		ActivityPLFolderDetail folder = (ActivityPLFolderDetail) openFromFab(R.id.actionAddNewFolder).get();
		// The folder screen lists its default fields in a ListView and fills it in later. The wait
		// is for the three defaults.
		final ListView defaults = (ListView) folder.findViewById(R.id.lvDetails);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return defaults.getAdapter() != null && defaults.getAdapter().getCount() == 3;
			}
		});
		((EditText) folder.findViewById(R.id.etPLHeader)).setText("Work");
		// Picks the first icon of tab index 3, "Finance" in the tab order shown in the first test.
		String icon = pickIcon(folder, 3, 0);
		folder.findViewById(R.id.colorPalatteView).findViewWithTag("#2e7d32").performClick();
		folder.findViewById(R.id.btnDone).performClick();
		addField(folder, "Staff number", Field_Type.TEXT);
		// Gives the new row time to be laid out before its delete button is clicked.
		runFor(20);
		// Deletes "Website". The count stays at 3 because "Staff number" was added first: 3 + 1 -
		// 1 = 3.
		defaults.getChildAt(1).findViewById(R.id.btnPLFolderFieldDelete).performClick();
		assertEquals(3, defaults.getAdapter().getCount());
		picture(folder, "pl_folder_detail");
		// This done closes the folder screen itself, so closeScreen does not press back here.
		folder.findViewById(R.id.btnDone).performClick();
		closeScreen();
		assertEquals(icon, queryOne("SELECT ImagePath FROM PL"));

		assertEquals("Work", text(row(0), R.id.tvPLListTitle));
		assertEquals("Folder", text(row(0), R.id.tvPLListSubTitle));
		// IsFolder is stored as the text 'true'.
		String folderID = queryOne("SELECT id FROM PL WHERE IsFolder = 'true'");
		// The folder's three defaults are stored as rows of PlDefaultFields keyed by the folder's
		// id.
		assertEquals(3, count("SELECT id FROM PlDefaultFields WHERE item_id = '" + folderID + "'"));

		// Tapping a folder row starts a plain activity, not one for a result, so
		// getNextStartedActivity picks it up.
		tap(0);
		Intent open = shadowOf(main).getNextStartedActivity();
		// The folder is passed to the next list through "extra.groupid".
		assertEquals(folderID, open.getStringExtra("extra.groupid"));
		mainCtl.pause();
		// A session exists now, so openList builds the folder's list at once, from the tapped
		// row's intent.
		openList(open);
		// The first nav bar shows the folder's title.
		assertEquals("Work", ((TwoNavBars) main.findViewById(R.id.navBarMain)).getNavBarAtIndex(0).getNavBarLabel().getText().toString());
		ActivityPLDetail detail = (ActivityPLDetail) openFromFab(R.id.actionAddNewItem).get();
		DetailsLinearList fields = fieldsOf(detail, 3);
		// A new entry in the folder starts from the folder's defaults, in their order.
		assertEquals(Arrays.asList("User ID", "Password", "Staff number"), labels(fields));
		((EditText) detail.findViewById(R.id.etPLHeader)).setText("Intranet");
		closeScreen();
		// The folder's list holds only its own entry, not the root's rows.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Intranet", text(row(0), R.id.tvPLListTitle));
		Screens.save(main, "pl_folder_list");
		// GroupID ties the new entry to the folder.
		assertEquals(folderID, queryOne("SELECT GroupID FROM PL WHERE Title = 'Intranet'"));
	}

	@Test
	public void anExistingFoldersDeletedFieldsLeaveTheDatabase() throws Exception {
		// Three default fields are made directly through PLDBController, with no screen involved.
		ArrayList<DefaultFieldData> defaults = new ArrayList<DefaultFieldData>();
		for (String name : new String[] { "A", "B", "C" })
			defaults.add(new DefaultFieldData(null, name, Field_Type.TEXT.getType()));
		new PLDBController(app).saveFolderDetails("-1", "-1", "Work", null, "#900314", defaults);
		// The query is kept as text so it can be run again after each step.
		String stored = "SELECT Field_Text FROM PlDefaultFields WHERE item_id = '" + idOf("Work") + "'";
		openList(null);
		// Row-menu entry 0 opens the edit screen, which for a folder is ActivityPLFolderDetail.
		rowMenu(0).performItemClick(0);
		ActivityPLFolderDetail folder = (ActivityPLFolderDetail) openNext().get();
		ListView fields = (ListView) folder.findViewById(R.id.lvDetails);
		waitUntil(adapterCount(fields, 3));

		// a field added and deleted again on the same visit
		addField(folder, "D", Field_Type.TEXT);
		// Lets the added row "D" be laid out, so that child 3 exists.
		runFor(20);
		// Child 3 is the row "D" that was just added.
		fields.getChildAt(3).findViewById(R.id.btnPLFolderFieldDelete).performClick();
		waitUntil(adapterCount(fields, 3));
		// Adding "D" and deleting it on the same visit leaves the stored defaults as they were.
		assertEquals(3, count(stored));

		// two deletes tapped in quick succession each take their own row
		runFor(20);
		// Rows 0 and 1, "A" and "B", are clicked with no wait in between. The second click must
		// not land on "A" again while the first removal is still under way.
		fields.getChildAt(0).findViewById(R.id.btnPLFolderFieldDelete).performClick();
		fields.getChildAt(1).findViewById(R.id.btnPLFolderFieldDelete).performClick();
		// One row is left, "C", both on screen and in the database.
		waitUntil(adapterCount(fields, 1));
		assertEquals("C", ((DefaultFieldData) fields.getAdapter().getItem(0)).getFieldText());
		assertEquals(1, count(stored));
		assertEquals("C", queryOne(stored));
	}

	@Test
	public void aColourPickedBeforeTheIconsLoadColoursThem() throws Exception {
		openList(null);
		ActivityPLDetail detail = (ActivityPLDetail) openFromFab(R.id.actionAddNewItem).get();
		fieldsOf(detail, 3);
		// Opens the icon panel, whose grid is filled in later.
		detail.findViewById(R.id.plListThumbNail).performClick();
		// The colour is picked before the grid has an adapter.
		detail.findViewById(R.id.colorPalatteView).findViewWithTag("#1565c0").performClick();
		final GridView grid = (GridView) detail.findViewById(R.id.gridThumbNail);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		// Builds the first cell directly from the adapter and checks that it already carries the
		// colour picked earlier.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(Color.parseColor("#1565c0"), ((ColorDrawable) cell.findViewById(R.id.ivThumbNail).getBackground()).getColor());
	}

	@Test
	public void anEntrysOwnThumbnailFileIsShown() throws Exception {
		// Writes a PNG into the folder where PLImageHelper keeps thumbnails.
		File thumbs = new File(PLImageHelper.getBaseFolderName(app));
		thumbs.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(thumbs, "mine.png"));
		// The 7 by 5 size lets the width check below tell this bitmap apart in the row.
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The entry's ImagePath is the file's bare name.
		new PLDBController(app).saveItemDetails("-1", "-1", "Club", "mine.png", "#900314", null);
		openList(null);
		Drawable shown = ((ImageView) row(0).findViewById(R.id.ivPLListThumbNail)).getDrawable();
		assertTrue(shown instanceof BitmapDrawable);
		// The row shows the bitmap read from the file, which is 7 pixels wide.
		assertEquals(7, ((BitmapDrawable) shown).getBitmap().getWidth());
	}

	@Test
	public void rowMenuEditsDeletesAndMovesRows() throws Exception {
		// Seeds three entries and one folder, so the list opens with four rows.
		seed("Alpha", "Beta", "Gamma");
		String folderID = seedFolder("Archive");
		openList(null);
		assertEquals(4, list.getAdapter().getCount());

		// Row-menu entry 0 edits. The list starts ActivityPLDetail for a result and passes the
		// entry's id in "extra.itemid".
		rowMenu(0).performItemClick(0);
		Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ActivityPLDetail.class.getName(), edit.getComponent().getClassName());
		assertEquals(idOf("Alpha"), edit.getStringExtra("extra.itemid"));

		// Row-menu entry 1 deletes row 1, "Beta". confirm(1) clicks the dialog button whose id is
		// 1, while confirm(0) in a later test cancels.
		rowMenu(1).performItemClick(1);
		confirm(1);
		waitForList();
		assertEquals(0, count("SELECT id FROM PL WHERE Title = 'Beta'"));
		assertEquals(3, list.getAdapter().getCount());

		// After "Beta" is gone, row 1 is "Gamma", and row-menu entry 2 moves it.
		rowMenu(1).performItemClick(2);
		CustomListDialog moveTo = (CustomListDialog) ShadowDialog.getLatestDialog();
		ListView folders = (ListView) moveTo.findViewById(R.id.dialogList);
		// The move dialog lists the only folder there is.
		assertEquals(1, folders.getAdapter().getCount());
		shadowOf(folders).performItemClick(0);
		moveTo.findViewById(R.id.btnDone).performClick();
		waitForList();
		// "Gamma" leaves the root list, and its GroupID now names the folder.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(folderID, queryOne("SELECT GroupID FROM PL WHERE Title = 'Gamma'"));
	}

	@Test
	public void longPressSelectsRowsThatAreDeletedAfterConfirming() throws Exception {
		seed("Alpha", "Beta", "Gamma");
		openList(null);
		// The long press puts the list into selection, with row 0 selected.
		longPress(0);
		TwoNavBars bars = (TwoNavBars) main.findViewById(R.id.navBarMain);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.plListItemSelected).getVisibility());
		// While rows are selected, a tap selects row 2 rather than opening it.
		tap(2);
		assertEquals(2, countSelected());
		Screens.save(main, "pl_list_selected");

		// The delete button of the second nav bar, the selection bar, asks first and removes
		// nothing yet.
		bars.getNavBarAtIndex(1).findViewById(MENU_SEC_DELETE).performClick();
		assertEquals(3, count("SELECT id FROM PL"));
		confirm(1);
		waitForList();
		assertEquals(1, list.getAdapter().getCount());
		// Of "Alpha", "Beta" and "Gamma", only the unselected "Beta" is left.
		assertEquals("Beta", text(row(0), R.id.tvPLListTitle));
		assertEquals(1, count("SELECT id FROM PL"));
		assertEquals(0, countSelected());
	}

	@Test
	public void swipeDeletesWithUndoWhenTheSwipePreferenceIsOn() throws Exception {
		// Swiping deletes only while this preference is on.
		PreferenceStorage.getInstance(app).setOn(PreferenceStorage.PreferenceType.SWIPE_TO_DELETE);
		seed("Alpha", "Beta");
		openList(null);

		// The swiped row leaves the adapter at once, and an undo popup appears.
		swipe(0);
		assertEquals(1, list.getAdapter().getCount());
		PopupWindow undo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(undo.isShowing());
		assertEquals("Entry deleted", text(undo.getContentView(), R.id.text));
		View undoButton = undo.getContentView().findViewById(R.id.undo);
		// A single ACTION_DOWN on the undo button is enough to bring the row back.
		undoButton.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		assertEquals(2, list.getAdapter().getCount());
		// The restored row is back at the top.
		assertEquals("Alpha", text(row(0), R.id.tvPLListTitle));

		swipe(1);
		assertEquals(1, list.getAdapter().getCount());
		// The swipe on "Beta" left its row in the database, so storing the delete waits.
		assertEquals(2, count("SELECT id FROM PL"));
		// Leaving the list completes the pending delete.
		main.onBackPressed();
		assertEquals(0, count("SELECT id FROM PL WHERE Title = 'Beta'"));
		assertEquals(1, count("SELECT id FROM PL"));
	}

	@Test
	public void leavingTheRootListLogsOutUnlessTheAppLockIsOn() throws Exception {
		String folderID = seedFolder("Work");
		openList(null);
		// The root list's controller is kept, because openList is about to replace mainCtl and
		// main.
		ActivityController<ActivityPLMain> rootCtl = mainCtl;
		mainCtl.pause();
		openList(new Intent().putExtra("extra.groupid", folderID));
		// Back on a folder's list finishes it but keeps the session.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(LoginHandler.isLoggedIn(app));
		mainCtl.pause();
		rootCtl.resume();
		// main is reassigned because openList had replaced it with the folder's list.
		main = rootCtl.get();
		// Back on the root list finishes it and ends the session.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertFalse(LoginHandler.isLoggedIn(app));

		// with the app lock on, the session outlives the list
		LoginHandler.setAppPasswordEnabled(app, true);
		// With no session, openList goes through registration again before the list shows.
		openList(null);
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// With the app lock on, back on the root list keeps the session.
		assertTrue(LoginHandler.isLoggedIn(app));
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void anEntryOrFieldWithoutANameIsRefused() throws Exception {
		openList(null);
		ActivityPLDetail detail = (ActivityPLDetail) openFromFab(R.id.actionAddNewItem).get();
		fieldsOf(detail, 3);
		// Done on an empty title is refused with a toast, and the header stays editable.
		detail.findViewById(R.id.btnDone).performClick();
		assertEquals("Enter a title before saving.", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.findViewById(R.id.etPLHeader).isEnabled());

		// Opens the add-field panel and presses done with no name typed.
		detail.findViewById(R.id.actionAddNewField).performClick();
		detail.findViewById(R.id.btnAddNewDone).performClick();
		assertEquals("Enter a name for the field.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.addNewField).getVisibility());

		// back on an untitled new entry leaves without storing it
		detail.findViewById(R.id.btnAddNewCancel).performClick();
		// The panel is cancelled first, then back is pressed on the untitled new entry.
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
		// Nothing was stored for the entry.
		assertEquals(0, count("SELECT id FROM PL"));
	}

	@Test
	public void aFieldAddedToAStoredEntryStartsEmpty() throws Exception {
		// A stored entry with no fields, so its screen opens with no rows.
		seed("Mail");
		openList(null);
		ActivityPLDetail detail = (ActivityPLDetail) openRow(0).get();
		fieldsOf(detail, 0);
		// The new field is added to the entry that is already stored.
		addField(detail, "PIN", Field_Type.PASSWORD);
		DetailsLinearList fields = fieldsOf(detail, 1);
		// The new field's value box is empty.
		assertEquals("", value(fields, 0).getText().toString());
		// The field was stored at once, with an empty value.
		ArrayList<PLDetails> stored = new PLDBController(app).selectDetails(app, idOf("Mail"));
		assertEquals("PIN", stored.get(0).getLabel());
		assertEquals("", stored.get(0).getValue());
	}

	@Test
	public void selectionRulesAndMoveWithNowhereToGo() throws Exception {
		seed("Alpha", "Beta");
		openList(null);
		// With no folder to move to, the move shows a toast and opens no dialog.
		rowMenu(0).performItemClick(2);
		assertEquals("There is no folder to move this to.", ShadowToast.getTextOfLatestToast());

		// once a row is selected a tap toggles selection instead of opening the row
		longPress(0);
		// A tap on the only selected row deselects it, which ends the selection.
		tap(0);
		assertEquals(0, countSelected());
		longPress(1);
		// After the long press on row 1, a tap on row 0 adds it, so two rows are selected.
		tap(0);
		assertEquals(2, countSelected());
		// No screen was started, because the taps only toggled selection.
		assertTrue(shadowOf(main).getNextStartedActivityForResult() == null);

		// back first clears the selection; a cancelled delete keeps the rows and clears it too
		main.onBackPressed();
		// The first back clears the selection and does not leave the list.
		assertFalse(main.isFinishing());
		assertEquals(0, countSelected());
		rowMenu(1).performItemClick(1);
		// confirm(0) cancels the delete, which still clears the selection.
		confirm(0);
		assertEquals(2, count("SELECT id FROM PL"));
		assertEquals(0, countSelected());
	}

	@Test
	public void aSwipeKeepsTheSelectionOnItsRows() throws Exception {
		PreferenceStorage.getInstance(app).setOn(PreferenceStorage.PreferenceType.SWIPE_TO_DELETE);
		seed("Alpha", "Beta", "Gamma");
		openList(null);
		// Selects "Gamma", row 2, before row 0 is swiped away.
		longPress(2);
		swipe(0);
		// The selection moves with "Gamma", which is now row 1.
		assertEquals(1, countSelected());
		// the selected row, now second, is deselected by a tap; then a tap opens a row again
		tap(1);
		assertEquals(0, countSelected());
		tap(0);
		// With nothing selected, a tap on row 0 opens "Beta" again.
		assertEquals(idOf("Beta"), shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("extra.itemid"));
	}

	@Test
	public void swipeDoesNothingWhileThePreferenceIsOff() throws Exception {
		seed("Alpha");
		openList(null);
		// The same swipe gesture with the preference off removes nothing.
		swipe(0);
		assertEquals(1, list.getAdapter().getCount());
		main.onBackPressed();
		// Leaving the list deletes nothing either.
		assertEquals(1, count("SELECT id FROM PL"));
	}

	@Test
	public void encryptionRoundTripNeedsTheSessionKey() throws Exception {
		// A fixed salt in Base64 form. A second one is used below as the wrong salt.
		String salt = "c2FsdA==";
		String text = "ümlaut + 100% & 'quote'";
		// The text mixes a non-ASCII letter with characters that URL encoding changes.
		String stored = PLCryptoUtils.getEncryptedValue(app, Field_Type.PASSWORD.getType(), text, salt);
		assertFalse(stored.contains("laut"));
		// The same text and salt give the same stored form twice, so the encryption here is
		// deterministic.
		assertEquals(stored, PLCryptoUtils.getEncryptedValue(app, Field_Type.PASSWORD.getType(), text, salt));
		assertEquals(text, PLCryptoUtils.getDecryptedValue(app, Field_Type.PASSWORD, stored, salt));
		// Decrypting with another salt does not give the text back.
		assertNotEquals(text, PLCryptoUtils.getDecryptedValue(app, Field_Type.PASSWORD, stored, "b3RoZXI="));
		// other field types are only encoded; without a key nothing is encrypted
		assertEquals(text, PLCryptoUtils.getDecryptedValue(app, Field_Type.TEXT,
				PLCryptoUtils.getEncryptedValue(app, Field_Type.TEXT.getType(), text, null), null));
		// A password with no salt is not stored at all: the result is null.
		assertEquals(null, PLCryptoUtils.getEncryptedValue(app, Field_Type.PASSWORD.getType(), text, null));
	}

	@Test
	public void aPasswordChangeReEncryptsEveryStoredPassword() throws Exception {
		// Opens the list to register, so that a salt exists.
		openList(null);
		String oldSalt = LoginHandler.getSalt(app);
		PLDBController db = new PLDBController(app);
		// Each entry gets a "User ID" text field and a "Password" field.
		db.saveItemDetails("-1", "-1", "One", null, "#900314", fields("alpha", "user1"));
		db.saveItemDetails("-1", "-1", "Two", null, "#900314", fields("beta", "user2"));

		// changePassword returns true when the old password matches.
		assertTrue(LoginHandler.changePassword(app, PASSWORD, "another1"));
		String newSalt = LoginHandler.getSalt(app);
		assertNotEquals(oldSalt, newSalt);
		ArrayList<String> underNewKey = new ArrayList<String>();
		ArrayList<String> underOldKey = new ArrayList<String>();
		// Reads every type 1 row and decrypts each one under both salts.
		Cursor c = SqlHelper.getInstance(app).executeQuery("SELECT Value FROM PLData WHERE Type = 1");
		while (c.moveToNext()) {
			underNewKey.add(PLCryptoUtils.getDecryptedValue(app, Field_Type.PASSWORD, c.getString(0), newSalt));
			underOldKey.add(PLCryptoUtils.getDecryptedValue(app, Field_Type.PASSWORD, c.getString(0), oldSalt));
		}
		c.close();
		// Sorted because the query's row order is not fixed.
		Collections.sort(underNewKey);
		assertEquals(Arrays.asList("alpha", "beta"), underNewKey);
		// Under the old salt neither password comes back.
		assertFalse(underOldKey.contains("alpha") || underOldKey.contains("beta"));
		// other fields are left as they were
		assertEquals(1, count("SELECT id FROM PLData WHERE Type = 3 AND Value = 'user1'"));
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Opens a list (a folder's when the intent names one). Without a session it asks the user to
	 * sign up (or in), and the user does; within a session it opens at once.
	 */
	private void openList(Intent intent) throws Exception {
		// Checked before the list is built, because building it may start the login screen.
		boolean signedIn = LoginHandler.isLoggedIn(app);
		mainCtl = Robolectric.buildActivity(ActivityPLMain.class, intent).setup();
		main = mainCtl.get();
		list = (ListView) main.findViewById(R.id.lvPasswordList);
		if (!signedIn) {
			// Without a session, the list has started ActivityLogin for a result.
			ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(ActivityLogin.class.getName(), ask.intent.getComponent().getClassName());
			// Registers straight through LoginHandler instead of typing into the login screen.
			assertTrue(LoginHandler.register(main, PASSWORD));
			// Hands the list the RESULT_OK that the login screen would have returned.
			shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
		}
		// The list loads its rows only after a session exists, so the wait comes last.
		waitForList();
	}

	/**
	 * The list counts as loaded once it has an adapter and no ProgressDialog is still showing.
	 */
	private void waitForList() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return list.getAdapter() != null && !(d instanceof ProgressDialog && d.isShowing());
			}
		});
	}

	/**
	 * Clicks the given add button, then builds the screen it requested.
	 */
	private ActivityController<? extends Activity> openFromFab(int fabButton) throws Exception {
		main.findViewById(fabButton).performClick();
		return openNext();
	}

	/**
	 * Taps the row, then builds the screen it requested.
	 */
	private ActivityController<? extends Activity> openRow(int position) throws Exception {
		tap(position);
		return openNext();
	}

	/** Builds the screen the list asked for, as the list pauses. */
	private ActivityController<? extends Activity> openNext() throws Exception {
		// The list's most recent request for a result. It is kept in lastRequest for closeScreen.
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		lastRequest = next.intent;
		// The list is paused before the new screen is built, as happens on a device.
		mainCtl.pause();
		// The screen's class is read from the intent's component, so the same helper builds either
		// kind of screen.
		Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
		openedCtl = Robolectric.buildActivity(type, next.intent).setup();
		return openedCtl;
	}

	/**
	 * Presses back on an opened entry screen (a folder screen closes on done itself), waits for
	 * it to finish and hands its result to the list as the list comes back.
	 */
	private void closeScreen() throws Exception {
		// Reads the screen most recently built by openNext.
		final Activity screen = openedCtl.get();
		// A screen that is already finishing, or a folder screen, is not sent back, which would
		// cause a second close.
		if (!screen.isFinishing() && !(screen instanceof ActivityPLFolderDetail))
			screen.onBackPressed();
		// Saving and finishing may happen in the background, so the wait is for finishing.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// The shadow is taken before the screen is destroyed, because its result is read from it.
		ShadowActivity shadow = shadowOf(screen);
		// Runs the lifecycle in the usual order: the screen pauses, the list gets the result and
		// resumes, then the screen stops and is destroyed.
		openedCtl.pause();
		shadowOf(main).receiveResult(lastRequest, shadow.getResultCode(), shadow.getResultIntent());
		mainCtl.resume();
		openedCtl.stop().destroy();
		waitForList();
	}

	/**
	 * Waits for exactly that many rows. A screen that loads more or fewer rows times out.
	 */
	private DetailsLinearList fieldsOf(Activity detail, int count) throws Exception {
		DetailsLinearList fields = (DetailsLinearList) detail.findViewById(R.id.detailsList);
		waitUntil(childCount(fields, count));
		return fields;
	}

	/**
	 * Waits until the screen has set RESULT_OK.
	 */
	private void waitForSave(final Activity detail) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(detail).getResultCode() == Activity.RESULT_OK;
			}
		});
	}

	/** Opens the header's icon panel and picks an icon from a category tab. */
	private static String pickIcon(Activity screen, int tab, int position) throws Exception {
		// Clicking the thumbnail opens the icon panel, which builds its six category tabs later.
		screen.findViewById(R.id.plListThumbNail).performClick();
		final RadioGroup tabs = (RadioGroup) screen.findViewById(R.id.iconTabsParent);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tabs.getChildCount() == 6;
			}
		});
		tabs.getChildAt(tab).performClick();
		GridView grid = (GridView) screen.findViewById(R.id.gridThumbNail);
		// Clicks the grid item by position with a null view, then reads the icon's name from the
		// adapter.
		grid.performItemClick(null, position, position);
		return (String) grid.getAdapter().getItem(position);
	}

	private static void addField(Activity screen, String name, Field_Type type) {
		// Entry screens and folder screens use different add-field buttons.
		screen.findViewById(screen instanceof ActivityPLDetail ? R.id.actionAddNewField : R.id.floatAddNewFieldFolder).performClick();
		((EditText) screen.findViewById(R.id.addNewField).findViewById(R.id.tvValue)).setText(name);
		RadioGroup types = (RadioGroup) screen.findViewById(R.id.radioTypes);
		for (int i = 0; i < types.getChildCount(); i++) {
			FieldTypeView option = (FieldTypeView) types.getChildAt(i);
			// Each type option's tag is a PLDetails, and the option whose field type matches is
			// clicked.
			if (((PLDetails) option.getTag()).getFieldType() == type)
				option.performClick();
		}
		// The panel's done button adds the field.
		screen.findViewById(R.id.btnAddNewDone).performClick();
	}

	/**
	 * Outside edit mode a field row's btnDeleteItem opens its menu, and the newest ListPopupWindow
	 * is that menu.
	 */
	private ListPopupWindow rowMenu(DetailsLinearList fields, int index) {
		fields.getChildAt(index).findViewById(R.id.btnDeleteItem).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
	}

	/**
	 * The list row's menu is likewise the newest ListPopupWindow.
	 */
	private ListPopupWindow rowMenu(int position) {
		row(position).findViewById(R.id.btnPLListMenu).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
	}

	/**
	 * Clicks the view with that id in the newest dialog.
	 */
	private static void confirm(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/**
	 * The adapter's object at that position, not its view.
	 */
	private Object listItem(int position) {
		return list.getAdapter().getItem(position);
	}

	/**
	 * Runs 20 ms first so pending layout is done. Subtracting the first visible position maps the
	 * adapter position to a child, so only rows on screen can be reached.
	 */
	private View row(int position) {
		runFor(20);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Calls row for every adapter position, so every row must be on screen.
	 */
	private int countSelected() {
		int selected = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (row(i).findViewById(R.id.plListItemSelected).getVisibility() == View.VISIBLE)
				selected++;
		return selected;
	}

	/** A finger's tap on a row, through the window. */
	private void tap(int position) {
		// Down and up at the same point with no time between, then 400 ms for the posted click
		// handling.
		float[] at = centreOf(row(position));
		dispatch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		dispatch(MotionEvent.ACTION_UP, at[0], at[1]);
		runFor(400);
	}

	/**
	 * The finger is held for one second of Robolectric time before it is lifted.
	 */
	private void longPress(int position) {
		float[] at = centreOf(row(position));
		dispatch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		runFor(1000);
		dispatch(MotionEvent.ACTION_UP, at[0], at[1]);
		runFor(400);
	}

	/** A finger's sideways swipe across most of a row, through the window. */
	private void swipe(int position) {
		// Ten moves of 30 pixels each, 16 ms apart, so the finger ends 300 pixels to the right of
		// where it went down.
		float[] at = centreOf(row(position));
		dispatch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		for (int step = 1; step <= 10; step++) {
			runFor(16);
			dispatch(MotionEvent.ACTION_MOVE, at[0] + step * 30, at[1]);
		}
		dispatch(MotionEvent.ACTION_UP, at[0] + 300, at[1]);
		runFor(1000);
	}

	/**
	 * x is a third of the way across rather than the middle. A row 480 wide starting at x 0 gives
	 * 160.
	 */
	private static float[] centreOf(View view) {
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		return new float[] { loc[0] + view.getWidth() / 3f, loc[1] + view.getHeight() / 2f };
	}

	/**
	 * Sent through main's decor view, so the window's own touch handling is used.
	 */
	private void dispatch(int action, float x, float y) {
		MotionEvent e = event(action, x, y);
		main.getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Down time and event time are both the current clock, which moves only as runFor advances it.
	 */
	private static MotionEvent event(int action, float x, float y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/**
	 * Lets the running animations end first; view animations move on only as they are drawn, so
	 * the picture kept is the third drawing, a second after the first.
	 */
	private static void picture(Activity screen, String name) throws Exception {
		// Lets the running animations end before the first picture.
		runFor(1500);
		for (int drawing = 0; drawing < 3; drawing++) {
			Screens.save(screen, name);
			runFor(500);
		}
	}

	/**
	 * Moves the clock on in frame-sized steps, running what is due at each: the list's drag and
	 * remove animations re-post themselves at once, so a plain idleFor would never end.
	 */
	private static void runFor(long millis) {
		// Each step moves the clock 4 ms and runs at most 50 due tasks, so a task that keeps
		// re-posting itself cannot stop the clock. runFor(20), for example, takes five steps.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + millis;
		while (SystemClock.uptimeMillis() < end) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(4));
			for (int i = 0; i < 50 && !looper.isIdle(); i++)
				looper.runOneTask();
		}
	}

	/** Entries stored before the list opens, with no fields. */
	private void seed(String... titles) {
		// Saves each title as a root entry with no fields, before the list opens.
		PLDBController db = new PLDBController(app);
		for (String title : titles)
			db.saveItemDetails("-1", "-1", title, null, "#900314", null);
	}

	private String seedFolder(String title) {
		// Saves a root folder with no default fields and returns its id.
		new PLDBController(app).saveFolderDetails("-1", "-1", title, null, "#900314", null);
		return idOf(title);
	}

	/**
	 * "User ID" as a text field, then "Password" as a password field.
	 */
	private static ArrayList<PLDetails> fields(String password, String user) {
		return new ArrayList<PLDetails>(Arrays.asList(new PLDetails(null, null, "User ID", user, 0, Field_Type.TEXT.getType()),
				new PLDetails(null, null, "Password", password, 0, Field_Type.PASSWORD.getType())));
	}

	/**
	 * Looks the id up by title. The titles used here hold no quotes.
	 */
	private String idOf(String title) {
		return queryOne("SELECT id FROM PL WHERE Title = '" + title + "'");
	}

	/**
	 * The labels of the field rows, in screen order.
	 */
	private static ArrayList<String> labels(DetailsLinearList fields) {
		ArrayList<String> labels = new ArrayList<String>();
		for (int i = 0; i < fields.getChildCount(); i++)
			labels.add(text(fields.getChildAt(i), R.id.tvLabel));
		return labels;
	}

	/**
	 * The value box of the field row at that index.
	 */
	private static EditText value(DetailsLinearList fields, int index) {
		return (EditText) fields.getChildAt(index).findViewById(R.id.tvValue);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Ready once the list has an adapter holding exactly that many items.
	 */
	private static Callable<Boolean> adapterCount(final ListView list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		};
	}

	/**
	 * Ready once the field list has exactly that many child views.
	 */
	private static Callable<Boolean> childCount(final DetailsLinearList fields, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return fields.getChildCount() == count;
			}
		};
	}

	/**
	 * Fails with the query as the message when there is no row. Otherwise returns the first column
	 * of the first row.
	 */
	private String queryOne(String query) {
		Cursor c = SqlHelper.getInstance(app).executeQuery(query);
		assertTrue(query, c.moveToFirst());
		String value = c.getString(0);
		c.close();
		return value;
	}

	/**
	 * Returns the number of rows the query gives back, so the queries select ids rather than
	 * COUNT(*).
	 */
	private int count(String query) {
		Cursor c = SqlHelper.getInstance(app).executeQuery(query);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Lets the main looper run until the screens' worker threads have posted their results. */
	private static void waitUntil(Callable<Boolean> done) throws Exception {
		// Up to 1000 rounds, each idling the main looper and then sleeping 10 ms of real time, so
		// about ten seconds pass before it fails. The clock does not move, so only work already
		// due is run.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/**
	 * getDeclaredField finds only fields declared on that class itself. The target is null because
	 * the field is static.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
