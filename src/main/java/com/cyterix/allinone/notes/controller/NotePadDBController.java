/*
 * Reads and writes notes and their images in SQLite through SqlHelper, building SQL strings and
 * passing ids through escape. Instance methods use the SqlHelper and note id given to the
 * constructor; static ones open the main database from a Context. Title and text are stored
 * URL-encoded by StringUtils and decoded by getNoteContent, and dates and reminders use DBSchema's
 * insertable string form. An id rejected by DBSchema.checkIdNullOrNegative marks a note not yet
 * saved: saveNote then inserts, insertImage returns "-1" and deleteNote does nothing.
 */
package com.cyterix.allinone.notes.controller;

import android.content.Context;
import android.database.Cursor;

import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.main.BaseActivity;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinone.notes.ImagesData;
import com.cyterix.allinone.notes.NoteData;
import com.cyterix.allinone.widget.calender.DateTimeSelectedData;

import java.util.ArrayList;

public class NotePadDBController {

	private SqlHelper sqlHelper;
	private String itemID;

	public NotePadDBController(SqlHelper sqlHelper, String itemID) {
		this.sqlHelper = sqlHelper;
		this.itemID = itemID;
	}

	// Doubles single quotes so a value can be placed inside a quoted SQL literal.
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public NoteData getNoteContent() {
		NoteData noteData = null;
		// Returns null when no row matches; the cursor is closed either way.
		Cursor c = sqlHelper.executeQuery("select * from Notes where id = '" + escape(itemID) + "'");
		if (c != null && c.moveToFirst()) {
			String title = c.getString(c.getColumnIndex("Title"));
			String text = c.getString(c.getColumnIndex("Text"));
			String lastUpdated = c.getString(c.getColumnIndex("LastUpdated"));
			String createdDate = c.getString(c.getColumnIndex("CreatedDate"));
			String reminder = c.getString(c.getColumnIndex("Reminder"));
			int theme = c.getInt(c.getColumnIndex("Theme"));
			String groupID = c.getString(c.getColumnIndex("GroupID"));
			int order = c.getInt(c.getColumnIndex("Position"));
			String id = c.getString(c.getColumnIndex("id"));
			// Flags are stored as the text 'true' or 'false'; parseBoolean gives false for
			// anything else, null included.
			boolean IsReminded = Boolean.parseBoolean(c.getString(c.getColumnIndex("IsReminded")));
			boolean IsFavourite = Boolean.parseBoolean(c.getString(c.getColumnIndex("IsFavourite")));
			title = StringUtils.url8Decode(title);
			text = StringUtils.url8Decode(text);
			noteData = new NoteData(title, text, lastUpdated, reminder, theme, order, id, groupID, IsReminded, IsFavourite, createdDate);
		}
		if (c != null) {
			c.close();
		}
		return noteData;
	}

	public static DateTimeSelectedData getDateTimeSelectedData(Context mContext, String itemID) {
		DateTimeSelectedData data = null;
		String query = "select Reminder from Notes where id = '" + escape(itemID) + "'";
		Cursor c = getSqlite(mContext).executeQuery(query);
		if (c != null) {		
			if (c.moveToFirst()) {
				String reminder = c.getString(c.getColumnIndex("Reminder"));
				data = DBSchema.convertedDbInsertedToData(reminder);
			}
			c.close();
		}
		return data;
	}

	/**
	 * Returns null, not an empty list, when the note has no images.
	 */
	public static ArrayList<ImagesData> getStoredImages(BaseActivity baseActivity, String itemID) {
		ArrayList<ImagesData> arrNoteImages = null;
		Cursor cImages = baseActivity.executeQuery("select * from NotesImages  where NoteID = '" + escape(itemID) + "'");

		ImagesData imgData;

		if (cImages != null && cImages.moveToFirst()) {
			arrNoteImages = new ArrayList<ImagesData>();
			do {
				String imagePath = cImages.getString(cImages.getColumnIndex("ImagePath"));
				int order = cImages.getInt(cImages.getColumnIndex("Order"));
				String id = cImages.getString(cImages.getColumnIndex("id"));

				imgData = new ImagesData(order, imagePath, id);
				arrNoteImages.add(imgData);
			} while (cImages.moveToNext());
		}
		if (cImages != null) {
			cImages.close();
		}
		return arrNoteImages;
	}

	public void makeAsFavourite(boolean shouldMakeAsFavourite, String id) {
		// %b writes true or false, the same text form the reads parse.
		String query = StringUtils.format("UPDATE Notes SET IsFavourite='%b' WHERE id = '%s'", shouldMakeAsFavourite,
				escape(id));
		sqlHelper.execSQL(query);
	}

	/**
	 * Inserts a new note or updates the existing one, then stores the newly added images.
	 *
	 * @return id of the saved note
	 */
	public String saveNote(String title, String text, boolean isFavourite, AppTheme.THEME_CONFIG theme,
			ArrayList<ImagesData> arrNewlyAddedImages) {
		String query;

		String encodedTitle = StringUtils.url8Encode(title);
		String encodedText = StringUtils.url8Encode(text);

		DateTimeSelectedData dateTime = new DateTimeSelectedData();
		dateTime.setData();
		String LastUpdated = DBSchema.convertDataToDbInsertable(dateTime);

		// A new note gets a fresh UUID and the pre-incremented static maxOrder as Position (max 4
		// gives 5 and leaves maxOrder at 5), with CreatedDate equal to LastUpdated; an update
		// changes only title, text and LastUpdated.
		if (DBSchema.checkIdNullOrNegative(itemID)) {
			query = "insert into Notes ('id','title','text','Position','LastUpdated','Theme', 'IsFavourite', 'CreatedDate') values('"
					+ DBSchema.getUUID() + "','" + encodedTitle + "','" + encodedText + "'," + (++NotesDBController.maxOrder) + ",'" + LastUpdated
					+ "'," + theme.getID() + ",'" + (isFavourite ? "true" : "false") + "','" + LastUpdated + "')";
		} else {
			query = "update Notes set Title='" + encodedTitle + "',Text='" + encodedText + "',LastUpdated='" + LastUpdated
					+ "' where id = '" + escape(itemID) + "'";
		}
		sqlHelper.execSQL(query);

		String insertedItemId;

		// The UUID generated in the insert is not kept, so the new id is read back through
		// DBSchema.getLastInsertedID.
		if (DBSchema.checkIdNullOrNegative(itemID)) {
			insertedItemId = DBSchema.getLastInsertedID(sqlHelper, "Notes", "id");
		} else {
			insertedItemId = itemID;
		}

		// Images are written only for a valid id and a non-empty list, each with its own UUID.
		if (!DBSchema.checkIdNullOrNegative(insertedItemId) && arrNewlyAddedImages != null && arrNewlyAddedImages.size() > 0) {
			for (ImagesData imgData : arrNewlyAddedImages) {
				String queryImg = "INSERT INTO 'NotesImages' ('id','NoteID','ImagePath','Order') VALUES ('"
						+ DBSchema.getUUID() + "','" + escape(insertedItemId) + "','" + escape(imgData.getImgPath()) + "',"
						+ imgData.getOrder() + ")";
				sqlHelper.execSQL(queryImg);
			}
		}
		return insertedItemId;

	}

	/**
	 * Returns the stored, still-encoded title and text, or null when no row matches.
	 */
	public static String[] getNotificationMessage(Context mContext, String itemID) {
		String[] arrResult = null;
		String query = "select Title, Text from Notes where id = '" + escape(itemID) + "'";
		Cursor c = getSqlite(mContext).executeQuery(query);
		if (c != null) {
			if (c.moveToFirst()) {
				arrResult = new String[] { c.getString(c.getColumnIndex("Title")),
						c.getString(c.getColumnIndex("Text")) };
			}
			c.close();
		}
		return arrResult;
	}

	public static void setReminderStatus(Context mContext, String itemID, boolean isReminded) {
		// Concatenating the boolean writes 'true' or 'false'.
		String query = "UPDATE NOTES SET IsReminded = '" + isReminded + "' where id = '" + escape(itemID) + "'";
		getSqlite(mContext).execSQL(query);
	}

	public void updateTheme(String itemID, AppTheme.THEME_CONFIG theme) {
		String query;
		query = "update Notes set Theme=" + theme.getID() + " where id = '" + escape(itemID) + "'";
		sqlHelper.execSQL(query);
	}

	/**
	 * Inserts a single image for the current note.
	 *
	 * @return inserted image id, or "-1" if the note has no valid id yet
	 */
	public String insertImage(ImagesData imgData) {

		String imageId;
		// An unsaved note cannot own images, so nothing is inserted.
		if (DBSchema.checkIdNullOrNegative(itemID)) {
			imageId = "-1";
		} else {
			String queryImg = "INSERT INTO 'NotesImages' ('id','NoteID','ImagePath','Order') VALUES ('" + DBSchema.getUUID()
					+ "','" + escape(itemID) + "','" + escape(imgData.getImgPath()) + "'," + imgData.getOrder() + ")";
			sqlHelper.execSQL(queryImg);
			imageId = DBSchema.getLastInsertedID(sqlHelper, "NotesImages", "id");
		}
		return imageId;
	}

	/**
	 * Delete note
	 */
	public void deleteNote() {
		// Deletes the note row and then its images; an unsaved id leaves both tables untouched.
		if (!DBSchema.checkIdNullOrNegative(itemID)) {
			sqlHelper.execSQL("delete from Notes where id = '" + escape(itemID) + "'");
			sqlHelper.execSQL("delete from NotesImages where NoteID = '" + escape(itemID) + "'");
		}
	}

	public void updateReminder(DateTimeSelectedData selectedData, String itemID) {
		// Setting a new reminder also resets IsReminded to 'false', so onAlarmCompleted can mark
		// it again.
		String query = "UPDATE NOTES SET Reminder = '" + DBSchema.convertDataToDbInsertable(selectedData)
				+ "',IsReminded = 'false' where id = '" + escape(itemID) + "'";
		sqlHelper.execSQL(query);
	}

	public void deleteReminder(String itemID) {
		// Clears only the time; IsReminded keeps its value.
		String query = "UPDATE NOTES SET Reminder= null where id = '" + escape(itemID) + "'";
		sqlHelper.execSQL(query);
	}

	public void deleteImage(String imgID) {
		sqlHelper.execSQL("delete from NotesImages where id = '" + escape(imgID) + "'");
	}

	/**
	 * Every static method uses this shared main-database instance.
	 */
	private static SqlHelper getSqlite(Context mContext) {
		return SqlHelper.getInstance(mContext, SqlHelper.DB_NAME_MAIN, SqlHelper.DB_VERSION_MAIN);
	}

}
