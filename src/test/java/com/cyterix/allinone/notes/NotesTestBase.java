package com.cyterix.allinone.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.navbar.NavBar;
import com.cyterix.allinone.base.storage.GlobalStorage;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinone.notes.controller.NotePadDBController;
import com.cyterix.allinone.notes.utils.NotePadFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the notes tests share: the background of the AsyncTasks, fixtures, touches and lookups. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public abstract class NotesTestBase {

	static final String ITEM_ID = "com.cyterix.allinone.item.itemid";

	/** Background work of the AsyncTasks runs here, on its own thread, when settle() asks. */
	private final PausedExecutorService background = new PausedExecutorService();
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void useBackground() {
		// From here on every AsyncTask's background part waits in this executor until settle()
		// runs it, so each test decides when that work happens.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void closeDatabase() {
		// Queued background work is dropped before the database closes, so nothing left over from
		// the test runs against a closed helper.
		background.shutdownNow();
		SqlHelper.closeDB();
	}

	/** Runs the main looper and the AsyncTasks' background work until both are idle. */
	void settle() {
		int ran;
		// Background work can post results that start further tasks, and main-looper work can
		// queue more background work, so the loop ends only after a pass in which the executor ran
		// nothing.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			ran = background.runAll();
		} while (ran > 0);
	}

	Intent noteIntent(String id) {
		return new Intent(app, ActivityNotePad.class).putExtra(ITEM_ID, id);
	}

	ActivityNotePad openPad(Intent intent) {
		ActivityNotePad pad = Robolectric.buildActivity(ActivityNotePad.class, intent).setup().get();
		settle();
		return pad;
	}

	ActivityNotes openList() {
		ActivityNotes notes = Robolectric.buildActivity(ActivityNotes.class).setup().get();
		settle();
		return notes;
	}

	void showListView() {
		GlobalStorage.getInstance(app).setBoolean("note.view.type", false);
	}

	/** A note saved the way the editor saves one; returns its id. */
	String storedNote(String title, String text) {
		return controller("-1").saveNote(title, text, false, AppTheme.THEME_CONFIG.YELDII, null);
	}

	/** A picture stored for the note the way the editor stores one; returns its name. */
	String storedImage(String noteId, int color) {
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		String name = NotePadFileUtils.writeNotepadBitmap(app, bitmap);
		controller(noteId).insertImage(new ImagesData(1, name, "-1"));
		return name;
	}

	File notesImage(String name) {
		return new File(NotePadFileUtils.getNotepadImageAbsolutePathOf(app, name));
	}

	NotePadDBController controller(String id) {
		return new NotePadDBController(SqlHelper.getInstance(app), id);
	}

	/** A finger down on the view's middle, held until it counts as a long press, then lifted. */
	void longPress(Activity activity, View view) {
		float[] at = middle(view);
		touch(activity, MotionEvent.ACTION_DOWN, at[0], at[1]);
		// Twice the long-press timeout, so the press is held well past the point where it counts
		// as long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		touch(activity, MotionEvent.ACTION_UP, at[0], at[1]);
		settle();
	}

	/** A finger drawn right across the row, from its middle to the screen's edge. */
	void swipe(Activity activity, View row) {
		float y = middle(row)[1];
		touch(activity, MotionEvent.ACTION_DOWN, 200, y);
		// Eleven moves, 25 px apart, from x=220 to x=470.
		for (int x = 220; x <= 470; x += 25) {
			touch(activity, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(activity, MotionEvent.ACTION_UP, 470, y);
		animate();
	}

	/** The row's drag handle held and drawn down by the given number of rows. */
	void drag(Activity activity, ListView lv, int row, int rows) {
		float[] at = middle(lv.getChildAt(row).findViewById(R.id.icon));
		// Needs at least two rows on screen; the distance between their tops includes any divider.
		float rowHeight = lv.getChildAt(1).getTop() - lv.getChildAt(0).getTop();
		touch(activity, MotionEvent.ACTION_DOWN, at[0], at[1]);
		for (int i = 1; i <= 10; i++) {
			// Ten equal steps. With a 100 px row and rows = 2, each step moves 20 px and the tenth
			// reaches 200 px.
			touch(activity, MotionEvent.ACTION_MOVE, at[0], at[1] + rowHeight * rows * i / 10f);
			animate();
		}
		touch(activity, MotionEvent.ACTION_UP, at[0], at[1] + rowHeight * rows);
		animate();
		settle();
	}

	private void touch(Activity activity, int action, float x, float y) {
		// Each event comes one 16 ms frame after the last, so successive events carry increasing
		// times.
		ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Lets the list's frame-by-frame animations run, a frame at a time. */
	private void animate() {
		// At most 300 frames, 4.8 s of clock, so an animation that keeps re-posting cannot hold
		// the test forever.
		for (int i = 0; i < 300 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	private static float[] middle(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new float[] { location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f };
	}

	static NavBar navBar(Activity activity) {
		return (NavBar) activity.findViewById(R.id.navBarMain);
	}

	/** Opens a nav bar menu's popup and taps the entry with that label. */
	void popupMenu(NavBar bar, int menuId, String label) {
		bar.findViewById(menuId).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// The entries are the children of the content view's first child.
		childWith((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0), label).performClick();
		// Tapping an entry must also close the popup.
		assertFalse(popup.isShowing());
	}

	void clickItem(AdapterView<?> list, String label) {
		View item = childWith(list, label);
		// Position and id are both the child's index, which matches the adapter position only
		// while the list shows its first row at the top.
		list.performItemClick(item, list.indexOfChild(item), list.indexOfChild(item));
	}

	/** The child whose texts begin with the label. */
	static View childWith(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			// The label is matched with the new line that texts() puts after it, so "Note" does
			// not match a child whose text begins "Notes".
			if (texts(group.getChildAt(i)).startsWith(label + "\n")) {
				return group.getChildAt(i);
			}
		}
		// The message lists every text in the group, to show what was there instead.
		throw new AssertionError("no " + label + " in " + texts(group));
	}

	/** Title and text of each row on screen, in order. */
	static String titlesAndTexts(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			sb.append(text(lv.getChildAt(i).findViewById(R.id.tvNotesItemTitle))).append('|');
			sb.append(text(lv.getChildAt(i).findViewById(R.id.tvNotesItemSummary))).append(' ');
		}
		// trim() drops the last space; a list with no rows gives "".
		return sb.toString().trim();
	}

	/** All texts shown under a view, each followed by a new line. */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	String value(String sql, String... args) {
		List<String> rows = rows(sql, args);
		// null when the query returns no row.
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Each row's columns, url-decoded as the app stores titles and texts, joined with |. */
	List<String> rows(String sql, String... args) {
		List<String> rows = new ArrayList<String>();
		Cursor c = SqlHelper.getInstance(app).getDb().rawQuery(sql, args);
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// SQL nulls come out as the word "null" and are not decoded.
				row.append(i > 0 ? "|" : "").append(c.isNull(i) ? "null" : StringUtils.url8Decode(c.getString(i)));
			}
			rows.add(row.toString());
		}
		c.close();
		return rows;
	}

	void assertRows(String expected, String sql, String... args) {
		assertEquals(expected, String.join(" ", rows(sql, args)));
	}
}
