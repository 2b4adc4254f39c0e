/*
 * Drives the notes screens end to end under Robolectric, as a user would. Each test builds the
 * list, editor or image preview activity, clicks views by id and hands back results for activities
 * started for a result and for permission requests. It then checks views, toasts, the Notes,
 * NotesImages and CheckList tables, files in the notes images folder and the alarms scheduled with
 * the shadow AlarmManager. Activities are opened and stored rows are created through helpers
 * inherited from NotesTestBase. The inherited settle() is called after each step whose effect the
 * next assertion reads. The private helpers at the end build the intents, bitmaps, gallery files
 * and content Uris that the tests feed to the editor.
 */
package com.cyterix.allinone.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyterix.allinone.Screens;
import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinone.base.config.PreferenceStorage;
import com.cyterix.allinone.base.navbar.NavBar;
import com.cyterix.allinone.base.storage.GlobalStorage;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinone.base.views.TwoNavBars;
import com.cyterix.allinone.notes.controller.NotePadAlarmHelper;
import com.cyterix.allinone.notes.utils.NotePadFileUtils;
import com.cyterix.allinone.widget.calender.DateTimeSelectedData;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The notes jobs as a new user does them, through ActivityNotes, ActivityNotePad and
 * ActivityNoteImagePreview. Nav bar menus are found by their menu ids (NotesNavMenus,
 * NotePadNavMenus).
 */
public class NotesJobsTest extends NotesTestBase {

	@Test
	public void addNotesFromTheListSeeThemListedAndOpenOne() throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the first click.
		ActivityController<ActivityNotes> list = Robolectric.buildActivity(ActivityNotes.class).setup();
		settle();
		ActivityNotes notes = list.get();

		// the nav bar's + and the floating button both open a new note
		mainBar(notes).findViewById(1).performClick();
		// getNextStartedActivity takes the intent the click started off the queue, so the
		// floating-button check below reads its own intent and not this one.
		writeNewNote(shadowOf(notes).getNextStartedActivity(), "Shopping", "milk and bread");
		// Pausing and resuming makes the list run its resume path again, so the grid shows the
		// note just saved when it is checked below.
		list.pause().resume();
		settle();
		// This id comes from the floating action button library's R, not the app's.
		notes.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
		writeNewNote(shadowOf(notes).getNextStartedActivity(), "Trip", "pack the tent");
		list.pause().resume();
		settle();

		// a new user sees the grid
		View grid = notes.findViewById(R.id.gridNotes);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Each grid tile reads as title, newline, text, newline in the joined texts.
		assertTrue(texts(grid).contains("Shopping\nmilk and bread\n"));
		assertTrue(texts(grid).contains("Trip\npack the tent\n"));
		Screens.save(notes, "notes-grid");

		// switching to the list is remembered
		mainBar(notes).findViewById(4).performClick();
		settle();
		// The choice is kept in GlobalStorage under "note.view.type", and false there means the
		// list view.
		assertFalse(GlobalStorage.getInstance(app).getBoolean("note.view.type", true));
		ListView lv = (ListView) notes.findViewById(R.id.lvNotesList);
		assertEquals(View.GONE, grid.getVisibility());
		// Trip was written after Shopping and comes first, because the list shows the newest note
		// at the top.
		assertEquals("Trip|pack the tent Shopping|milk and bread", titlesAndTexts(lv));
		Screens.save(notes, "notes-list");
		// A freshly opened list also shows the ListView, which proves the choice outlives this
		// activity.
		assertEquals(View.VISIBLE, openList().findViewById(R.id.lvNotesList).getVisibility());

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Tapping the first row opens that note in the editor.
		ActivityNotePad pad = openPad(shadowOf(notes).getNextStartedActivity());
		assertEquals("Trip", text(pad, R.id.tvNoteTitle));
		assertEquals("pack the tent", text(pad, R.id.tvNoteContent));
	}

	@Test
	public void aNewNoteIsSavedOnBackAndOnDone() throws Exception {
		// The id "-1" opens an empty new note, for which the edit button is hidden.
		ActivityNotePad untouched = openPad(noteIntent("-1"));
		assertEquals(View.GONE, untouched.findViewById(R.id.btnEditNote).getVisibility());
		untouched.onBackPressed();
		settle();
		// Backing out of an untouched new note finishes the editor without inserting a row; an
		// empty expected string means no rows.
		assertTrue(untouched.isFinishing());
		assertRows("", "select * from Notes");

		writeNewNote(noteIntent("-1"), "By back", "saved on back");
		assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
		ActivityNotePad pad = openPad(noteIntent("-1"));
		setText(pad, R.id.tvNoteTitle, "By done");
		setText(pad, R.id.tvNoteContent, "saved on done");
		// The left icon of the editor's nav bar finishes the note the same way back does.
		navBar(pad).getNavBarLeftIcon().performClick();
		settle();
		assertTrue(pad.isFinishing());
		// The Position order lists the two notes in the order they were saved.
		assertRows("By back|saved on back By done|saved on done", "select Title, Text from Notes order by Position");
	}

	@Test
	public void anExistingNoteOpensReadOnlyAndIsMarkedColouredShownAndDeleted() throws Exception {
		String id = storedNote("Recipe", "flour, eggs");
		String image = storedImage(id, Color.RED);
		DateTimeSelectedData now = new DateTimeSelectedData();
		now.setData();
		// A reminder for now is set on the note so that the delete below can be seen to cancel it.
		NotePadAlarmHelper.createNewAlarm(app, controller(id), now, id);
		ActivityNotePad pad = openPad(noteIntent(id));

		View content = pad.findViewById(R.id.tvNoteContent);
		// A stored note opens read-only: the content stays disabled until the edit button is
		// pressed.
		assertFalse(content.isEnabled());
		pad.findViewById(R.id.btnEditNote).performClick();
		assertTrue(content.isEnabled());
		assertEquals(View.GONE, pad.findViewById(R.id.btnEditNote).getVisibility());

		pad.findViewById(R.id.btnFavIcon).performClick();
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		// Id 9 opens the colour dialog, whose options carry their theme's id as the view id.
		navBar(pad).findViewById(9).performClick();
		ShadowDialog.getLatestDialog().findViewById(AppTheme.THEME_CONFIG.PINSHY.getID()).performClick();
		// The favourite flag and the theme id, 10 for PINSHY, are written to the stored row at
		// once.
		assertRows("true|10", "select IsFavourite, Theme from Notes");
		assertEquals(AppTheme.THEME_CONFIG.PINSHY.getColorWithOpacity(),
				((ColorDrawable) pad.findViewById(R.id.rlStickyPad).getBackground()).getColor());

		popupMenu(navBar(pad), 0, "Properties");
		Dialog properties = ShadowDialog.getLatestDialog();
		assertEquals("Recipe", text(properties.findViewById(R.id.tvAlertTitle)));
		assertFalse(text(properties.findViewById(R.id.tvCreatedDate)).isEmpty());
		Screens.save(pad, "notepad");

		// delete asks first: cancel keeps the note, OK takes it with its image and reminder
		navBar(pad).findViewById(6).performClick();
		ShadowDialog.getLatestDialog().findViewById(0).performClick();
		assertRows("Recipe", "select Title from Notes");
		navBar(pad).findViewById(6).performClick();
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		settle();
		assertTrue(pad.isFinishing());
		assertRows("", "select * from Notes");
		assertRows("", "select * from NotesImages");
		assertFalse(notesImage(image).exists());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void theEditHintShowsOnTheFirstOpenOfAnExistingNoteOnly() throws Exception {
		String id = storedNote("Recipe", "flour, eggs");
		openPad(noteIntent(id));
		// The first open of a stored note shows the edit hint.
		assertEquals(app.getString(R.string.notepad_click_to_edit_msg), ShadowToast.getTextOfLatestToast());

		// Resetting the toasts makes the count below cover only the second open.
		ShadowToast.reset();
		openPad(noteIntent(id));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void aReminderIsSetWithTheDateAndTimePickersAndCleared() throws Exception {
		String id = storedNote("Dentist", "bring the card");
		ActivityNotePad pad = openPad(noteIntent(id));
		Calendar tomorrow = Calendar.getInstance();
		// The alarm's day of year is compared with this date below. Across a year's end both fall
		// on the first day of the year, so the check still holds.
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);

		// Id 5 opens the reminder selector; its date field leads to the date picker, and the time
		// picker follows it.
		navBar(pad).findViewById(5).performClick();
		Dialog selector = ShadowDialog.getLatestDialog();
		selector.findViewById(R.id.tvDate).performClick();
		settle();
		// The picker dialogs are support fragments, looked up by their tags.
		DatePickerDialog date = (DatePickerDialog) pad.getSupportFragmentManager().findFragmentByTag("datepicker");
		date.onDayOfMonthSelected(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
				tomorrow.get(Calendar.DAY_OF_MONTH));
		date.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
		settle();
		// the time picker follows by itself
		TimePickerDialog time = (TimePickerDialog) pad.getSupportFragmentManager().findFragmentByTag("timePicker");
		((RadialPickerLayout) time.getDialog().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(9, 30);
		time.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
		settle();
		selector.findViewById(R.id.btnDone).performClick();
		settle();

		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms().getNextScheduledAlarm().getTriggerAtMs());
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// Dividing both values by 60000 drops seconds and milliseconds, so the stored Reminder
		// only has to fall in the alarm's minute.
		assertEquals(at.getTimeInMillis() / 60000, Long.parseLong(value("select Reminder from Notes")) / 60000);
		TextView reminder = (TextView) pad.findViewById(R.id.tvNotePadReminder);
		assertEquals(View.VISIBLE, reminder.getVisibility());
		assertTrue(reminder.getText().toString().contains("30"));

		// the cross at its end clears it
		Spanned shown = (Spanned) reminder.getText();
		// The first clickable span in the reminder text is the cross, and clicking it cancels the
		// alarm.
		shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(reminder);
		settle();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// Once cleared, the Reminder column reads back as the text "null".
		assertEquals("null", value("select Reminder from Notes"));
	}

	@Test
	public void imagesComeFromTheCameraAndTheGalleryShowInTheStripOpenAndGo() throws Exception {
		ActivityNotePad pad = openPad(noteIntent("-1"));
		setText(pad, R.id.tvNoteTitle, "Holiday");
		ShadowActivity shadowPad = shadowOf(pad);

		// the camera asks for its permission first
		pad.findViewById(R.id.btnAttach).performClick();
		pad.findViewById(R.id.tvTakePhoto).performClick();
		// Activity.requestPermissions starts the permission activity for a result, so the request
		// also appears in the started-for-result queue with the same code. After that entry is
		// taken, nothing else has been started, so no camera opened before the permission was
		// granted.
		ShadowActivity.PermissionsRequest asked = shadowPad.getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.CAMERA }, asked.requestedPermissions);
		assertEquals(asked.requestCode, shadowPad.getNextStartedActivityForResult().requestCode);
		assertNull(shadowPad.getNextStartedActivityForResult());
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		pad.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		Intent camera = shadowPad.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries a 40 by 30 green bitmap in the "data" extra, which is the
		// thumbnail form of ACTION_IMAGE_CAPTURE.
		shadowPad.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(40, Color.GREEN)));
		File[] saved = new File(NotePadFileUtils.getNotepadImagesFolder(app)).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		try (FileInputStream in = new FileInputStream(saved[0])) {
			Bitmap png = BitmapFactory.decodeStream(in);
			assertEquals(40, png.getWidth());
			// The saved file decodes back at the same width and colour, so the image is written as
			// a PNG without being scaled.
			assertEquals(Color.GREEN, png.getPixel(5, 5));
		}

		// several at once from the gallery picker, opened from the floating menu
		pad.findViewById(R.id.actionAddNewGallery).performClick();
		Intent picker = shadowPad.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// The gallery picker allows several pictures at once, and both of them come back as items
		// of the result's ClipData.
		assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		ClipData picked = ClipData.newRawUri("", Uri.fromFile(galleryPicture("a.png")));
		picked.addItem(new ClipData.Item(Uri.fromFile(galleryPicture("b.png"))));
		Intent result = new Intent();
		result.setClipData(picked);
		shadowPad.receiveResult(picker, Activity.RESULT_OK, result);
		settle();

		ViewPager strip = (ViewPager) pad.findViewById(R.id.gvImages);
		assertEquals(View.VISIBLE, strip.getVisibility());
		// There are three pages: the camera image and the two gallery pictures, each copied into
		// the images folder as checked next.
		assertEquals(3, strip.getAdapter().getCount());
		assertEquals(3, new File(NotePadFileUtils.getNotepadImagesFolder(app)).listFiles().length);
		Screens.save(pad, "notepad-images");

		// a tap opens the preview at that image (pages carry their position as id)
		strip.findViewById(2).performClick();
		Intent preview = shadowPad.getNextStartedActivity();
		assertEquals(ActivityNoteImagePreview.class.getName(), preview.getComponent().getClassName());
		assertEquals(2, preview.getIntExtra(ActivityNoteImagePreview.EXTRA_SELECTED_ITEM_POS_ID, -1));
		String[] names = preview.getStringArrayExtra(ActivityNoteImagePreview.EXTRA_ARRAY_IMAGES_ID);
		assertEquals(3, names.length);

		// the cross on a thumbnail removes it after confirm
		strip.findViewById(0).findViewById(R.id.btnDeleteImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		assertEquals("Image deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(2, strip.getAdapter().getCount());
		assertFalse(notesImage(names[0]).exists());

		// a long press on a thumbnail removes it after confirm too
		strip.findViewById(1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		assertEquals(1, strip.getAdapter().getCount());
		assertFalse(notesImage(names[2]).exists());

		pad.onBackPressed();
		settle();
		// Only names[1] is left when the new note is saved on back. "Order" is quoted because it
		// is an SQL keyword.
		assertRows(names[1], "select ImagePath from NotesImages order by \"Order\"");
	}

	@Test
	public void thePreviewSwipesSharesAndCopiesToTheDevice() throws Exception {
		String id = storedNote("Pictures", "");
		storedImage(id, Color.RED);
		String second = storedImage(id, Color.BLUE);
		Intent intent = new Intent(app, ActivityNoteImagePreview.class).putExtra(ActivityNoteImagePreview.EXTRA_ITEM_ID, id);
		// The preview is opened with the note's id and lists that note's two stored images.
		ActivityNoteImagePreview preview = Robolectric.buildActivity(ActivityNoteImagePreview.class, intent).setup().get();
		settle();
		ViewPager pager = (ViewPager) preview.findViewById(R.id.viewPagerImages);
		assertEquals(2, pager.getAdapter().getCount());
		pager.beginFakeDrag();
		// Two drags of 150 pixels to the left move the pager past halfway to the next page.
		pager.fakeDragBy(-150);
		pager.fakeDragBy(-150);
		pager.endFakeDrag();
		// The main looper is advanced by a second so the pager's settling scroll ends before its
		// page is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, pager.getCurrentItem());
		Screens.save(preview, "note-image-preview");

		NavBar bar = navBar(preview);
		popupMenu(bar, 2, "Share");
		Intent chooser = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser passes on read permission for the content Uri, so the app that receives it
		// can open the image.
		assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("content://com.cyterix.allinone/images/notes/" + second,
				send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
		// The Download folder is created so that the folder browser has it to list.
		downloads.mkdirs();
		popupMenu(bar, 2, "Copy to device");
		Dialog browser = ShadowDialog.getLatestDialog();
		settle();
		clickItem((AdapterView<?>) browser.findViewById(R.id.lvBrowserList), "Download");
		// Button 1 of the browser dialog confirms the copy into the chosen folder.
		browser.findViewById(1).performClick();
		assertEquals("Copied", ShadowToast.getTextOfLatestToast());
		// The copy in Download has the same length as the stored image.
		assertEquals(notesImage(second).length(), new File(downloads, second).length());
	}

	@Test
	public void selectedNotesAreDeletedAfterConfirmOrRecoloured() throws Exception {
		showListView();
		storedNote("Zeta", "z");
		storedNote("Alpha", "a");
		String betaImage = storedImage(storedNote("Beta", "b"), Color.RED);
		storedNote("Gamma", "c");
		ActivityNotes notes = openList();
		ListView lv = (ListView) notes.findViewById(R.id.lvNotesList);
		TwoNavBars bars = (TwoNavBars) notes.findViewById(R.id.navBarViews);

		// With the newest note first, rows 0 and 1 are Gamma and Beta. Long presses select them
		// and bring up the second nav bar.
		longPress(notes, lv.getChildAt(0));
		longPress(notes, lv.getChildAt(1));
		assertEquals(View.VISIBLE, bars.getNavBarAtIndex(1).getVisibility());
		// Id 51 on the selection bar asks to delete the selected notes, and the dialog's summary
		// counts them.
		bars.getNavBarAtIndex(1).findViewById(51).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(text(confirm.findViewById(R.id.tvSummary)).contains("2 selected"));
		confirm.findViewById(1).performClick();
		settle();
		assertEquals("Alpha|a Zeta|z", titlesAndTexts(lv));
		assertRows("Alpha Zeta", "select Title from Notes order by Title");
		// Deleting Beta also removes its image file.
		assertFalse(notesImage(betaImage).exists());

		longPress(notes, lv.getChildAt(0));
		// Alpha is now row 0. Id 53 recolours the selection: Alpha takes CYANDI, stored as 6, and
		// Zeta keeps its 12.
		bars.getNavBarAtIndex(1).findViewById(53).performClick();
		ShadowDialog.getLatestDialog().findViewById(AppTheme.THEME_CONFIG.CYANDI.getID()).performClick();
		settle();
		assertRows("Alpha|6 Zeta|12", "select Title, Theme from Notes order by Title");
		assertFalse(((NoteData) lv.getAdapter().getItem(0)).isSelected());
		// After recolouring, the selection is cleared and the main bar is shown again.
		assertEquals(View.VISIBLE, bars.getNavBarAtIndex(0).getVisibility());
	}

	@Test
	public void sortingByTitleIsShownAndKept() throws Exception {
		showListView();
		storedNote("beta", "");
		storedNote("Alpha", "");
		storedNote("gamma", "");
		ActivityNotes notes = openList();
		ListView lv = (ListView) notes.findViewById(R.id.lvNotesList);
		// Before any sort is chosen, the notes are listed newest first.
		assertEquals("gamma| Alpha| beta|", titlesAndTexts(lv));

		mainBar(notes).findViewById(3).performClick();
		Dialog sort = ShadowDialog.getLatestDialog();
		settle();
		assertEquals("Title\nLast updated\nReminded\nColour\n", texts(sort.findViewById(R.id.gvSortBy)));
		clickItem((AdapterView<?>) sort.findViewById(R.id.gvSortBy), "Title");
		sort.findViewById(1).performClick();
		settle();
		assertEquals("Alpha| beta| gamma|", titlesAndTexts(lv));
		notes.onBackPressed();
		settle();
		// The title sort is still applied when the list is opened again after back.
		assertEquals("Alpha| beta| gamma|", titlesAndTexts((ListView) openList().findViewById(R.id.lvNotesList)));
	}

	@Test
	public void swipingDeletesWithUndoWhenThePreferenceIsOnAndDraggingReorders() throws Exception {
		showListView();
		storedNote("three", "");
		storedNote("two", "");
		storedNote("one", "");
		ActivityNotes notes = openList();
		ListView lv = (ListView) notes.findViewById(R.id.lvNotesList);
		swipe(notes, lv.getChildAt(0));
		assertEquals("one| two| three|", titlesAndTexts(lv));
		// With the swipe-to-delete preference off, a swipe neither removes the row nor opens the
		// note.
		assertNull(shadowOf(notes).getNextStartedActivity());

		PreferenceStorage.getInstance(app).setOn(PreferenceStorage.PreferenceType.SWIPE_TO_DELETE);
		// The list is opened again so that it reads the changed preference.
		notes = openList();
		lv = (ListView) notes.findViewById(R.id.lvNotesList);
		swipe(notes, lv.getChildAt(1));
		assertEquals("one| three|", titlesAndTexts(lv));
		// Removing the row shows an undo popup window rather than a toast.
		PopupWindow undo = shadowOf(app).getLatestPopupWindow();
		assertEquals("Deleted", text(undo.getContentView().findViewById(R.id.text)));
		// Undo is triggered by a touch-down event, not by a click, so the event is dispatched
		// directly.
		undo.getContentView().findViewById(R.id.undo).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		settle();
		assertEquals("one| two| three|", titlesAndTexts(lv));

		// "one" swiped away for good, "two" dragged below "three"
		swipe(notes, lv.getChildAt(0));
		// After "one" is swiped, "two" is row 0 and is dragged down to position 1.
		drag(notes, lv, 0, 1);
		assertEquals("three| two|", titlesAndTexts(lv));
		notes.onBackPressed();
		settle();
		// Read by Position descending, the stored rows give the order the list showed, which
		// proves the drag was saved on back.
		assertRows("three two", "select Title from Notes order by Position desc");
	}

	@Test
	public void aNoteBecomesAChecklistAndIsSharedAsText() throws Exception {
		// Line breaks, a blank line and surrounding spaces test the split into checklist items and
		// the unchanged shared text.
		String id = storedNote("Packing", "tent\n\n  sleeping bag \nstove");
		ActivityNotePad pad = openPad(noteIntent(id));

		popupMenu(navBar(pad), 0, "Convert to checklist");
		settle();
		assertEquals("Note converted to a checklist", ShadowToast.getTextOfLatestToast());
		// The checklist group row keeps the note title in url8Encode form, and its items reference
		// its id as GroupID.
		String group = value("select id from CheckList where Title = ?", StringUtils.url8Encode("Packing"));
		assertRows("sleeping bag stove tent", "select Title from CheckList where GroupID = ? order by Title", group);

		popupMenu(navBar(pad), 0, "Share");
		Intent send = shadowOf(pad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Packing", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Sharing sends the title as the subject and the text exactly as stored.
		assertEquals("tent\n\n  sleeping bag \nstove", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void textAndImagesSharedFromAnotherAppBecomeNewNotes() throws Exception {
		// The editor must be among the activities declared for each kind of share, which checks
		// its intent filters.
		ActivityNotePad pad = openPad(resolved(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "from the browser")));
		assertEquals("from the browser", text(pad, R.id.tvNoteContent));
		pad.onBackPressed();
		settle();

		pad = openPad(resolved(new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, sharedPicture(1))));
		assertEquals(1, ((ViewPager) pad.findViewById(R.id.gvImages)).getAdapter().getCount());
		pad.onBackPressed();
		settle();

		ArrayList<Uri> several = new ArrayList<Uri>(Arrays.asList(sharedPicture(2), sharedPicture(3)));
		pad = openPad(resolved(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, several)));
		assertEquals(2, ((ViewPager) pad.findViewById(R.id.gvImages)).getAdapter().getCount());
		pad.onBackPressed();
		settle();

		// The left join counts images per note, giving 0 for the text note and 1 and 2 for the
		// image shares. Columns are joined with "|" and rows with spaces.
		assertRows("from the browser|0 |1 |2", "select n.Text, count(i.id) from Notes n"
				+ " left join NotesImages i on i.NoteID = n.id group by n.id order by n.Position");
		// Each shared picture is copied into the notes images folder.
		assertEquals(3, new File(NotePadFileUtils.getNotepadImagesFolder(app)).listFiles().length);
	}

	// ---------------------------------------------------------------------------------------------

	/** Types a title and text into the new note the intent opens, then leaves it with back. */
	private void writeNewNote(Intent intent, String title, String text) {
		assertEquals(ActivityNotePad.class.getName(), intent.getComponent().getClassName());
		// A new note must come in with "-1" as its item id.
		assertEquals("-1", intent.getStringExtra(ITEM_ID));
		ActivityNotePad pad = openPad(intent);
		setText(pad, R.id.tvNoteTitle, title);
		setText(pad, R.id.tvNoteContent, text);
		pad.onBackPressed();
		settle();
		assertTrue(pad.isFinishing());
	}

	/** The share intent as the system hands it to the note editor, one of the activities taking it. */
	private Intent resolved(Intent share) {
		String takers = "";
		// Activity names are joined with a trailing space, so the check below matches the editor's
		// whole name and not just a prefix of another name.
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(share, 0)) {
			takers += info.activityInfo.name + " ";
		}
		assertTrue(takers.contains(ActivityNotePad.class.getName() + " "));
		// The intent is made explicit for the editor, as the system does once that activity is
		// chosen.
		return share.setClassName(app, ActivityNotePad.class.getName());
	}

	private static Bitmap bitmap(int size, int color) {
		// The height is three quarters of the size, so 40 gives 40 by 30 and 12 gives 12 by 9.
		Bitmap bitmap = Bitmap.createBitmap(size, size * 3 / 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private File galleryPicture(String name) throws Exception {
		// Files go into the public Pictures directory, whose folder may not exist yet under
		// Robolectric.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 has no effect on the bytes.
		bitmap(20, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** A picture another app offers through a content Uri. */
	private Uri sharedPicture(int number) {
		Uri uri = Uri.parse("content://media/external/images/media/" + number);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap(12, Color.CYAN).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		// The shadow content resolver hands these PNG bytes to whoever opens the Uri. Each number
		// gives a separate Uri with its own stream.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes.toByteArray()));
		return uri;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private static NavBar mainBar(ActivityNotes notes) {
		// Index 0 is the main bar; the tests use index 1 as the bar shown while notes are
		// selected.
		return ((TwoNavBars) notes.findViewById(R.id.navBarViews)).getNavBarAtIndex(0);
	}
}
