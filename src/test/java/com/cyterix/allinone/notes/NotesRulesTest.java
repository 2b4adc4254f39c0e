/*
 * Checks NotesDBController's sorting, stored order and deletion directly against the database. It
 * also covers edge branches of the editor and the list: a missing note, a missing title or text,
 * selection mode, settings on an unsaved note, a cancelled pick and a denied camera permission.
 * Rows are made with the inherited helpers and adjusted with raw SQL through update(). Note lists
 * are compared as the space-joined titles that titles() builds.
 */
package com.cyterix.allinone.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinone.notes.controller.NotesDBController;
import com.cyterix.allinone.notes.controller.NotesNavMenus;
import com.cyterix.allinone.notes.utils.NotePadFileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** NotesDBController's rules (sort, order, delete) and the edge branches of the notes jobs. */
public class NotesRulesTest extends NotesTestBase {

	@Test
	public void sortingByTitleDateReminderAndColourGoesBothWays() {
		String apple = storedNote("apple", "");
		String banana = storedNote("Banana", "");
		String cherry = storedNote("cherry", "");
		// numbers of different lengths, so only a numeric order is right
		update("update Notes set LastUpdated = ?, Theme = ? where id = ?", "999", "10", apple);
		// The values 999, 1000 and 20 sort as 1000, 999, 20 by number but as 1000, 20, 999 as
		// text, so only a numeric order passes. Banana is also the only reminded note.
		update("update Notes set LastUpdated = ?, Theme = ?, IsReminded = 'true' where id = ?", "1000", "2", banana);
		update("update Notes set LastUpdated = ?, Theme = ? where id = ?", "20", "5", cherry);
		// The controller is built over an opened list activity.
		NotesDBController db = new NotesDBController(openList());

		assertEquals("apple Banana cherry", titles(db.sortBy("-1", NotesNavMenus.SORT_BY_NAME, true)));
		assertEquals("cherry Banana apple", titles(db.sortBy("-1", NotesNavMenus.SORT_BY_NAME, false)));
		// "ascending" lists the newest first, and reminded notes first
		assertEquals("Banana apple cherry", titles(db.sortBy("-1", NotesNavMenus.SORT_BY_DATE, true)));
		assertEquals("cherry apple Banana", titles(db.sortBy("-1", NotesNavMenus.SORT_BY_DATE, false)));
		assertTrue(titles(db.sortBy("-1", NotesNavMenus.SORT_BY_REMINDER, true)).startsWith("Banana"));
		assertTrue(titles(db.sortBy("-1", NotesNavMenus.SORT_BY_REMINDER, false)).endsWith("Banana"));
		// Themes 2, 5 and 10 put Banana, cherry, apple in ascending order. As text, "10" would
		// come first.
		assertEquals("Banana cherry apple", titles(db.sortBy("-1", NotesNavMenus.SORT_BY_COLOR, true)));
		assertEquals("apple cherry Banana", titles(db.sortBy("-1", NotesNavMenus.SORT_BY_COLOR, false)));
	}

	@Test
	public void aStoredOrderComesBackAndANewNoteGoesOnTop() {
		storedNote("a", "");
		storedNote("b", "");
		storedNote("c", "");
		NotesDBController db = new NotesDBController(openList());
		ArrayList<NoteData> notes = db.getArrNotes("-1");
		// Notes come back newest first.
		assertEquals("c b a", titles(notes));

		Collections.reverse(notes);
		db.storeOrder(notes);
		// Storing an empty list afterwards leaves the reversed order in place.
		db.storeOrder(new ArrayList<NoteData>());
		assertEquals("a b c", titles(db.getArrNotes("-1")));
		storedNote("d", "");
		// A note added after a stored order goes on top of it.
		assertEquals("d a b c", titles(db.getArrNotes("-1")));
	}

	@Test
	public void deletingANoteTakesItsImagesAndNothingElse() {
		String keep = storedNote("keep", "");
		String kept = storedImage(keep, Color.RED);
		String gone = storedNote("gone", "");
		String first = storedImage(gone, Color.BLUE);
		String second = storedImage(gone, Color.GREEN);
		ActivityNotes list = openList();
		NotesDBController db = new NotesDBController(list);

		db.deleteNote("-1");
		// Neither the new-note id "-1" nor null removes a row.
		db.deleteNote(null);
		assertRows("gone keep", "select Title from Notes order by Title");
		// as the list does with a note swiped away or selected and deleted
		db.deleteNote(gone);
		// The images are removed by their own call, after the row.
		NotePadFileUtils.deleteAllNotePadImages(list, gone);
		assertRows("keep", "select Title from Notes");
		assertFalse(notesImage(first).exists());
		assertFalse(notesImage(second).exists());
		assertTrue(notesImage(kept).exists());
	}

	@Test
	public void aNoteThatNoLongerExistsSaysSoAndCloses() {
		// An id with no row makes the editor show a message and finish.
		ActivityNotePad pad = openPad(noteIntent("no-such-note"));
		// the one-time edit hint may follow it
		assertTrue(ShadowToast.showedToast("This note no longer exists"));
		assertTrue(pad.isFinishing());
	}

	@Test
	public void convertingNeedsATitleAndTextWhileSharingNeedsEither() {
		ActivityNotePad pad = openPad(noteIntent(storedNote("Only a title", "")));
		popupMenu(navBar(pad), 0, "Convert to checklist");
		settle();
		// A note with a title but no text is not converted, so no checklist row is found.
		assertNull(value("select id from CheckList where Title = ?", StringUtils.url8Encode("Only a title")));

		popupMenu(navBar(pad), 0, "Share");
		assertNotNull(shadowOf(pad).getNextStartedActivity());
		setText(pad, R.id.tvNoteTitle, "");
		popupMenu(navBar(pad), 0, "Share");
		// With both the title and the text empty, sharing starts nothing.
		assertNull(shadowOf(pad).getNextStartedActivity());
	}

	@Test
	public void whileNotesAreSelectedATapTogglesAndBackFirstClearsTheSelection() {
		showListView();
		storedNote("a", "");
		storedNote("b", "");
		ActivityNotes notes = openList();
		ListView lv = (ListView) notes.findViewById(R.id.lvNotesList);

		longPress(notes, lv.getChildAt(0));
		// While a selection exists, a tap toggles that row instead of opening the note.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertNull(shadowOf(notes).getNextStartedActivity());
		assertTrue(((NoteData) lv.getAdapter().getItem(1)).isSelected());
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertFalse(((NoteData) lv.getAdapter().getItem(1)).isSelected());

		notes.onBackPressed();
		settle();
		// The first back only clears the selection; the second back closes the list.
		assertFalse(notes.isFinishing());
		assertFalse(((NoteData) lv.getAdapter().getItem(0)).isSelected());
		notes.onBackPressed();
		settle();
		assertTrue(notes.isFinishing());
	}

	@Test
	public void aNewNoteKeepsItsFavouriteAndColourUntilItIsSaved() {
		ActivityNotePad pad = openPad(noteIntent("-1"));
		pad.findViewById(R.id.btnFavIcon).performClick();
		navBar(pad).findViewById(9).performClick();
		ShadowDialog.getLatestDialog().findViewById(AppTheme.THEME_CONFIG.LIMALS.getID()).performClick();
		// The favourite flag and colour of a new note are held in the editor until it is saved;
		// nothing is written yet.
		assertRows("", "select * from Notes");

		setText(pad, R.id.tvNoteTitle, "Green");
		pad.onBackPressed();
		settle();
		// Saving writes them with the title, and LIMALS is stored as 11.
		assertRows("Green|true|11", "select Title, IsFavourite, Theme from Notes");
	}

	@Test
	public void anExistingNoteStoresAPickedImageAtOnceAndACancelledPickAddsNothing() throws Exception {
		String id = storedNote("Garden", "");
		ActivityNotePad pad = openPad(noteIntent(id));
		View strip = pad.findViewById(R.id.gvImages);

		pad.findViewById(R.id.btnAttach).performClick();
		pad.findViewById(R.id.tvFromGallery).performClick();
		Intent picker = shadowOf(pad).getNextStartedActivityForResult().intent;
		shadowOf(pad).receiveResult(picker, Activity.RESULT_CANCELED, null);
		// A cancelled pick comes back with no data and leaves the strip invisible.
		assertEquals(View.INVISIBLE, strip.getVisibility());

		pad.findViewById(R.id.btnAttach).performClick();
		pad.findViewById(R.id.tvFromGallery).performClick();
		picker = shadowOf(pad).getNextStartedActivityForResult().intent;
		// An image stored for another note is used as the picked file.
		String picture = storedImage(storedNote("elsewhere", ""), Color.RED);
		Uri file = Uri.fromFile(notesImage(picture));
		shadowOf(pad).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(View.VISIBLE, strip.getVisibility());
		// For a note that is already stored, the image row is added as soon as the pick returns,
		// without a save.
		assertEquals("1", value("select count(*) from NotesImages where NoteID = ?", id));
	}

	@Test
	public void theFloatingCameraAsksForItsPermissionAndADenialOpensNoCamera() {
		ActivityNotePad pad = openPad(noteIntent("-1"));
		ShadowActivity shadowPad = shadowOf(pad);
		pad.findViewById(R.id.actionAddNewCamera).performClick();
		ShadowActivity.PermissionsRequest asked = shadowPad.getLastRequestedPermission();
		// The permission request is also recorded as an activity started for a result, and that
		// entry is taken here so the check below only sees later starts.
		assertEquals(asked.requestCode, shadowPad.getNextStartedActivityForResult().requestCode);
		pad.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		// When permission is denied, no camera activity is started.
		assertNull(shadowPad.getNextStartedActivityForResult());
	}

	// ---------------------------------------------------------------------------------------------

	private void update(String sql, String... args) {
		// The args are bound to the statement's ? placeholders in order.
		SqlHelper.getInstance(app).getDb().execSQL(sql, args);
	}

	private static String titles(ArrayList<NoteData> notes) {
		StringBuilder sb = new StringBuilder();
		for (NoteData note : notes) {
			sb.append(note.getTitle()).append(' ');
		}
		// The trim drops the last space, and an empty list gives an empty string.
		return sb.toString().trim();
	}
}
