/*
 * Reads and writes the PL, PLData and PlDefaultFields tables through SqlHelper, turning rows into
 * PLData, PLDetails, PLDetailHeaderData, DefaultFieldData and ListDialogData objects. PL holds one
 * row per item or folder, linked to its parent by GroupID. PLData holds each item's fields keyed
 * by item_id and Position, with a TITLE-typed row mirroring the title, while PlDefaultFields holds
 * field templates keyed by item_id. Queries are built as strings with values passed through
 * escape, and titles, labels and colors are url8-encoded on write and decoded on read, while field
 * values go through PLCryptoUtils. New PL rows get a UUID, and callers that need the new id read
 * it back with getLastInsertedRow right after the insert, so those two calls must stay in that
 * order.
 */
package com.cyterix.allinone.pl.controller;

import android.content.Context;
import android.database.Cursor;

import com.cyterix.allinone.base.customviews.ListDialogData;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.login.LoginHandler;
import com.cyterix.allinone.base.utils.Logging;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinone.pl.helper.PLCryptoUtils;

import java.util.ArrayList;

public class PLDBController {

	/**
	 * Shared SqlHelper instance; stays null when the no-argument constructor is used, so every
	 * method that queries through it needs the Context constructor.
	 */
	private SqlHelper sqlHelper;
	/**
	 * Used for encryption and decryption in getPasswordFor, addNewField, saveItemDetails and
	 * saveData; selectDetails and resetEncryptedValues take their own Context instead.
	 */
	private Context mContext;

	/**
	 * Builds a controller with no database handle; of the query methods only resetEncryptedValues,
	 * which fetches SqlHelper from its own Context argument, can run on it.
	 */
	public PLDBController() {

	}

	public PLDBController(Context context) {
		this.sqlHelper = SqlHelper.getInstance(context);
		this.mContext = context;
	}

	/**
	 * Method to get list of item for selected folderId
	 * 
	 * @param arrPLData
	 *            if passed will be filled with the new set of data
	 */
	public ArrayList<PLData> selectListData(ArrayList<PLData> arrPLData, String groupID) {
		// The public entry always loads passwords; the temporary variant that skips them is used
		// by deleteEntries.
		return selectListData(arrPLData, groupID, false);
	}

	/**
	 * Method to get list of item for selected folderId
	 * 
	 * @param arrPLData
	 *            if passed will be filled with the new set of data
	 * @param isTempSelect
	 *            true if list returned is temporary like list for moving
	 *            folder.
	 */
	private ArrayList<PLData> selectListData(ArrayList<PLData> arrPLData, String groupID, boolean isTempSelect) {

		// Reusing the caller's list lets it be refilled in place; clearing first keeps stale
		// entries out of the result.
		if (arrPLData == null) {
			arrPLData = new ArrayList<PLData>();
		} else {
			arrPLData.clear();
		}

		String query = "SELECT id,Title,ImagePath,IsFolder,ThumbBackgroundColor FROM PL WHERE GroupID='" + escape(groupID) + "'";

		Cursor c = sqlHelper.executeQuery(query);

		// An empty result skips the loop and returns an empty list; the cursor is closed on both
		// paths.
		if (c != null && c.moveToFirst()) {

			do {
				String id = c.getString(c.getColumnIndex("id"));
				String title = StringUtils.url8Decode(c.getString(c.getColumnIndex("Title")));
				String ImagePath = StringUtils.url8Decode(c.getString(c.getColumnIndex("ImagePath")));
				String IsFolder = c.getString(c.getColumnIndex("IsFolder"));
				// The color is passed on raw; the PLData constructor does the url8 decoding and
				// the fallback to a default color.
				String iconBGColor = c.getString(c.getColumnIndex("ThumbBackgroundColor"));

				boolean isFolder = false;
				// IsFolder is stored as text, so only a case-insensitive 'true' marks a folder;
				// null or any other value means an item.
				if (IsFolder != null && IsFolder.equalsIgnoreCase("true")) {
					isFolder = true;
				}
				String Password = null;
				// Temporary lists skip the extra PLData query and decryption for each row, leaving
				// the password null.
				if (!isTempSelect) {
					Password = getPasswordFor(isFolder, id);
				}

				PLData data = new PLData(id, title, ImagePath, isFolder, Password, groupID, iconBGColor);
				arrPLData.add(data);
			} while (c.moveToNext());
			c.close();
		} else if (c != null) {
			c.close();
		}

		return arrPLData;
	}

	/**
	 * 
	 * @return this returns the Groupname if exists else returns null if no
	 *         groupid is defined.
	 */
	public String getGroupName(String groupID) {
		String query = "SELECT Title FROM PL WHERE id='" + escape(groupID) + "'";

		Cursor c = sqlHelper.executeQuery(query);
		String name = null;
		if (c != null) {

			if (c.moveToFirst()) {
				name = c.getString(c.getColumnIndex("Title"));
				name = StringUtils.url8Decode(name);
				// A decoded empty title or the literal text 'null' is treated like a missing row,
				// so callers only need to test for null.
				if (name.equals("") || name.equalsIgnoreCase("null"))
					name = null;
			}

			c.close();
		}

		return name;
	}

	public String getGroupIDOf(String itemID) {

		// Returned unchanged when no PL row has this id.
		String groupID = "-1";
		String query = "SELECT * FROM PL  where id = '" + escape(itemID) + "'";

		Cursor c = sqlHelper.executeQuery(query);

		if (c != null && c.moveToFirst()) {
			groupID = c.getString(c.getColumnIndex("GroupID"));
			c.close();
		} else if (c != null) {
			c.close();
		}

		return groupID;

	}

	/**
	 * Re-encrypts all stored password values from oldHash to newHash.
	 */
	public void resetEncryptedValues(Context mContext, String oldHash, String newHash) {
		String query = "SELECT Value,id FROM PLData WHERE type = " + Field_Type.PASSWORD.getType();
		Cursor c = SqlHelper.getInstance(mContext).executeQuery(query);

		// With no password rows there is nothing to re-encrypt; the cursor is still closed before
		// returning.
		if (c == null || !c.moveToFirst()) {
			if (c != null)
				c.close();
			return;
		}
		do {
			String value = c.getString(c.getColumnIndex("Value"));
			String id = c.getString(c.getColumnIndex("id"));

			// Inside a do-while, continue jumps to c.moveToNext(), so a null value just moves on
			// to the next row.
			if (value == null)
				continue;

			// Each row is converted on its own: an exception is printed and the loop goes on, and
			// a row that fails before its UPDATE keeps its old stored value.
			try {
				String oldPassword = PLCryptoUtils.getDecryptedValue(mContext, Field_Type.PASSWORD, value, oldHash);

				String newPassowrd = PLCryptoUtils.getEncryptedValue(mContext, Field_Type.PASSWORD.getType(), oldPassword, newHash);
				// Writes back by the row's own id, leaving item_id, Position and Type untouched.
				SqlHelper.getInstance(mContext).execSQL("update PLData set Value='" + escape(newPassowrd) + "' where id='" + escape(id) + "'");

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} while (c.moveToNext());
		c.close();

	}

	/**
	 * Returns the decrypted value of the first PASSWORD-typed PLData row of a non-folder item;
	 * folders, items without such a row, a null value or a decryption that throws all give null.
	 */
	private String getPasswordFor(boolean isFolder, String id) {
		String password = null;
		if (isFolder == false) {

			String query = "SELECT Value FROM PLData WHERE item_id = '" + escape(id) + "' AND type = " + Field_Type.PASSWORD.getType();
			Cursor c = sqlHelper.executeQuery(query);

			if (c != null) {
				if (c.moveToFirst()) {
					String value = c.getString(c.getColumnIndex("Value"));
					if (value != null) {
						try {
							password = PLCryptoUtils.getDecryptedValue(mContext, Field_Type.PASSWORD, value, LoginHandler.getSalt(mContext));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				c.close();
			}

		}
		return password;
	}

	/**
	 * Reads the default fields of the given group as empty PLDetails entries.
	 */
	public ArrayList<PLDetails> selectDetailsDefaultField(String groupID) {

		// The same PlDefaultFields query as getDefaultFields, but wrapped as PLDetails so the
		// templates can be shown as fields.
		ArrayList<PLDetails> arrFields = new ArrayList<PLDetails>();

		String query = "SELECT id,Field_Text,Field_Type FROM PlDefaultFields WHERE item_id='" + escape(groupID) + "'";
		Cursor c = sqlHelper.executeQuery(query);

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					String id = c.getString(c.getColumnIndex("id"));
					String fieldText = StringUtils.url8Decode(c.getString(c.getColumnIndex("Field_Text")));
					int fieldType = c.getInt(c.getColumnIndex("Field_Type"));

					// The template id fills both uniqueID and id, the value starts empty and the
					// position at 0, so each entry acts as a blank field of its default type.
					PLDetails plDetail = new PLDetails(id, id, fieldText, "", 0, fieldType);
					arrFields.add(plDetail);
				} while (c.moveToNext());
			}
			c.close();
		}
		return arrFields;
	}

	/**
	 * Reads the default fields defined for the given item.
	 */
	public ArrayList<DefaultFieldData> getDefaultFields(String itemID) {

		ArrayList<DefaultFieldData> arrFields = new ArrayList<DefaultFieldData>();

		String query = "SELECT id,Field_Text,Field_Type FROM PlDefaultFields WHERE item_id='" + escape(itemID) + "'";
		Cursor c = sqlHelper.executeQuery(query);

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					String id = c.getString(c.getColumnIndex("id"));
					String fieldText = StringUtils.url8Decode(c.getString(c.getColumnIndex("Field_Text")));
					int fieldType = c.getInt(c.getColumnIndex("Field_Type"));

					// Keeps only id, decoded text and type, without the empty value and position
					// that selectDetailsDefaultField adds.
					DefaultFieldData plDetail = new DefaultFieldData(id, fieldText, fieldType);
					arrFields.add(plDetail);
				} while (c.moveToNext());
			}
			c.close();
		}
		return arrFields;
	}

	public ArrayList<ListDialogData> getFolderList(String groupID, String selectedItemID) {
		ArrayList<ListDialogData> arrList = new ArrayList<ListDialogData>();
		// Offers the folders of the same group as move targets, leaving out the selected item so
		// it cannot be chosen as its own destination.
		String query = "SELECT id,Title FROM PL  where GroupID = '" + escape(groupID) + "' AND IsFolder='true' AND id <> '" + escape(selectedItemID) + "'";

		Cursor c = sqlHelper.executeQuery(query);
		if (c != null) {
			if (c.moveToFirst())
				do {
					String id = c.getString(c.getColumnIndex("id"));
					String title = StringUtils.url8Decode(c.getString(c.getColumnIndex("Title")));
					ListDialogData data = new ListDialogData(id, title, "");
					arrList.add(data);
				} while (c.moveToNext());

			c.close();
		}

		return arrList;

	}

	/**
	 * Reparents one PL row by rewriting its GroupID; its PLData rows need no change since they are
	 * keyed by item_id, not by group.
	 */
	public void moveToFolder(String selectedID, String destinationFolderID) {
		String query = "UPDATE PL SET GroupID = '" + escape(destinationFolderID) + "' where id = '" + escape(selectedID) + "'";
		sqlHelper.execSQL(query);
	}

	/**
	 * Calling this method will return all PLDetails for given ID. It will always
	 * return valid object.
	 */
	public ArrayList<PLDetails> selectDetails(Context mContext, String id) {

		ArrayList<PLDetails> arrPLDetails = new ArrayList<PLDetails>();
		// The TITLE-typed row is left out because the title comes from PL through
		// selectHeaderDetails; ordering by Position keeps fields in their saved order.
		String query = "SELECT PLData.id, PLData.Type,PLData.Name,PLData.Value,PLData.Position FROM PLData  WHERE item_id = '" + escape(id) + "' AND Type != " + Field_Type.TITLE.getType() + "  ORDER BY Position ASC";

		Cursor c = sqlHelper.executeQuery(query);

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					String label = StringUtils.url8Decode(c.getString(c.getColumnIndex("Name")));
					String value = c.getString(c.getColumnIndex("Value"));
					String uniqueId = c.getString(c.getColumnIndex("id"));
					int position = c.getInt(c.getColumnIndex("Position"));
					int type = c.getInt(c.getColumnIndex("Type"));

					// Each value is decrypted according to its own type through PLCryptoUtils,
					// while the label is only url8-decoded.
					value = PLCryptoUtils.getDecryptedValue(mContext, type, value);

					// adding it to list.
					arrPLDetails.add(new PLDetails(uniqueId, id, label, value, position, type));
				} while (c.moveToNext());
			}

			c.close();
		}

		return arrPLDetails;
	}

	/**
	 * gets the Title,ImagePath,IsFolder and icon colors from Table PL if exists,
	 * otherwise returns null
	 */
	public PLDetailHeaderData selectHeaderDetails(String id) {

		// Stays null when no PL row matches, which is how callers see a missing item.
		PLDetailHeaderData headerData = null;

		String query = "SELECT Title,ImagePath,IsFolder,ThumbBackgroundColor, ThumbIconColor FROM PL WHERE id = '" + escape(id) + "'";
		Cursor c = sqlHelper.executeQuery(query);

		if (c != null && c.moveToFirst()) {

			String title = StringUtils.url8Decode(c.getString(c.getColumnIndex("Title")));
			String imagePath = StringUtils.url8Decode(c.getString(c.getColumnIndex("ImagePath")));

			String IsFolder = c.getString(c.getColumnIndex("IsFolder"));

			boolean isFolder = false;
			if (IsFolder != null && IsFolder.equalsIgnoreCase("true")) {
				isFolder = true;
			}
			String iconBGColor = StringUtils.url8Decode(c.getString(c.getColumnIndex("ThumbBackgroundColor")));
			String iconForeColor = StringUtils.url8Decode(c.getString(c.getColumnIndex("ThumbIconColor")));

			// A background color that checkIdNullOrNegative flags falls back to a fixed default
			// color; the foreground color has no fallback.
			if (DBSchema.checkIdNullOrNegative(iconBGColor)) {
				iconBGColor = "#900314";
			}

			headerData = new PLDetailHeaderData(iconBGColor, iconForeColor, title, imagePath, isFolder);

			c.close();
		} else if (c != null) {
			c.close();
		}

		return headerData;
	}

	/**
	 * Inserts or updates an item's PL row and the PLData row that mirrors its title, returning the
	 * item's id. For an id that checkIdNullOrNegative flags, a PL row is inserted under a new
	 * UUID, its id is read back and a TITLE-typed PLData row at the given position is inserted for
	 * it; otherwise both rows are updated in place.
	 */
	public String saveTitle(String groupID, String id, String title, String imgPath, int position, boolean isFolder) {

		String queryData = null;
		String queryTitle;
		// The title is url8-encoded once here and the same encoded text goes into both PL.Title
		// and PLData.Value, without encryption.
		title = StringUtils.url8Encode(title);
		imgPath = StringUtils.url8Encode(imgPath);
		if (DBSchema.checkIdNullOrNegative(id)) {
			queryTitle = StringUtils.format("INSERT INTO 'PL' (id,GroupID,Title,ImagePath,IsFolder) VALUES ('%s','%s','%s','%s','%s')", DBSchema.getUUID(), escape(groupID), escape(title),escape(imgPath), isFolder);
		} else {
			// update the value for the key Title for the particular id
			queryData = StringUtils.format("UPDATE PLData SET Value='%s' WHERE item_id = '%s' AND Position = %d", escape(title), escape(id), position);
			queryTitle = StringUtils.format("UPDATE PL SET Title='%s',ImagePath='%s' WHERE id = '%s'", escape(title), escape(imgPath), escape(id));
		}

		// The PL insert must run before getLastInsertedRow, which reads the newest PL id back.
		sqlHelper.execSQL(queryTitle);

		String lastItemId = id;
		if (DBSchema.checkIdNullOrNegative(id)) {

			// '-1' is passed so that getLastInsertedRow queries the newest PL id rather than
			// echoing an existing one.
			lastItemId = getLastInsertedRow("-1");

			queryData = StringUtils.format("INSERT INTO 'PLData' (Name,Value,Position,Type,item_id) VALUES ('%s','%s',%d,%d,'%s')", "", escape(title), position, Field_Type.TITLE.getType(), escape(lastItemId));
		}

		sqlHelper.execSQL(queryData);

		return lastItemId;

	}

	/**
	 * Inserts or updates a folder's PL row, then adds any given default-field templates to it; a
	 * null list adds none, and unlike saveTitle no PLData title row is written.
	 */
	public void saveFolderDetails(String groupID, String id, String title, String iconImgPath, String iconBackground, ArrayList<DefaultFieldData> arrNewlyAddedDefaultFields) {

		boolean isNew = DBSchema.checkIdNullOrNegative(id);
		String queryTitle;
		title = StringUtils.url8Encode(title);
		iconBackground = StringUtils.url8Encode(iconBackground);
		if (isNew) {

			// IsFolder is written as true here, which is what selectListData and getFolderList
			// look for when telling folders from items.
			queryTitle = StringUtils.format("INSERT INTO 'PL' (id, GroupID,Title,ImagePath,IsFolder, ThumbBackgroundColor) VALUES ('%s','%s','%s','%s','%s','%s')", DBSchema.getUUID(), escape(groupID), escape(title), escape(iconImgPath), true, escape(iconBackground));
		} else {
			// update the value for the key Title for the particular id
			queryTitle = StringUtils.format("UPDATE PL SET Title='%s',ImagePath='%s', ThumbBackgroundColor='%s' WHERE id = '%s'", escape(title), escape(iconImgPath), escape(iconBackground), escape(id));
		}

		sqlHelper.execSQL(queryTitle);

		if (arrNewlyAddedDefaultFields != null) {
			// For a new folder the id is read back only after the insert above, so the templates
			// attach to the row just created.
			String folderId = isNew ? getLastInsertedRow("-1") : id;
			for (DefaultFieldData defaultFieldData : arrNewlyAddedDefaultFields) {
				addNewDefaultField(folderId, defaultFieldData.getFieldText(), defaultFieldData.getFieldTypeInt());
			}
		}

	}

	/**
	 * Each template gets its own UUID, which is returned so a caller can later remove it with
	 * deleteDefaultField.
	 */
	public String addNewDefaultField(String itemID, String fieldText, int fieldType) {
		String regularId = DBSchema.getUUID();
		String query = StringUtils.format("INSERT INTO 'PlDefaultFields' (id, item_id, Field_Text,Field_Type) VALUES ('%s','%s','%s',%d)", regularId, escape(itemID), escape(StringUtils.url8Encode(fieldText)), fieldType);
		sqlHelper.execSQL(query);
		return regularId;
	}

	public void deleteDefaultField(String id) {
		String query = "DELETE FROM 'PlDefaultFields' WHERE id='" + escape(id) + "'";
		sqlHelper.execSQL(query);

	}

	/**
	 * Adds one empty field at Position 0 to an item and returns the id that getLastInsertedID
	 * reports for PLData after the insert.
	 */
	public String addNewField(String itemID, String fieldText, int fieldType) {

		// The new field starts with an empty value, encrypted according to fieldType, while the
		// Name column keeps the url8-encoded plain text.
		String value = PLCryptoUtils.getEncryptedValue(mContext, fieldType, "");
		String query = StringUtils.format("INSERT INTO 'PLData' (id,Name,Value,Position,Type,item_id) VALUES ('%s','%s','%s',%d,%d,'%s')", DBSchema.getUUID(), escape(StringUtils.url8Encode(fieldText)), escape(value), 0, fieldType, escape(itemID));
		sqlHelper.execSQL(query);
		return DBSchema.getLastInsertedID(sqlHelper, "PLData", "id");

	}

	public void deleteField(String id) {
		String query = "DELETE FROM PLData WHERE id = '" + escape(id) + "'";
		sqlHelper.execSQL(query);
	}

	/**
	 * Saves a non-folder item and its fields and returns the item's id. New items get a PL insert
	 * and one PLData insert per field, each with a fresh UUID written back into the PLDetails;
	 * existing items update PL and then each field's Value by its uniqueID, so those entries must
	 * already carry their PLData row id.
	 */
	public String saveItemDetails(String groupID, String id, String title, String iconImgPath, String iconBackground, ArrayList<PLDetails> arrNewlyAddedDefaultFields) {
		boolean isNew = DBSchema.checkIdNullOrNegative(id);
		String queryTitle;
		title = StringUtils.url8Encode(title);
		iconBackground = StringUtils.url8Encode(iconBackground);
		if (isNew) {

			queryTitle = StringUtils.format("INSERT INTO 'PL' (id, GroupID,Title,ImagePath,IsFolder, ThumbBackgroundColor) VALUES ('%s','%s','%s','%s','%s','%s')", DBSchema.getUUID(), escape(groupID), escape(title), escape(iconImgPath), false, escape(iconBackground));
		} else {
			// update the value for the key Title for the particular id
			queryTitle = StringUtils.format("UPDATE PL SET Title='%s',ImagePath='%s', ThumbBackgroundColor='%s' WHERE id = '%s'", escape(title), escape(iconImgPath), escape(iconBackground), escape(id));
		}

		sqlHelper.execSQL(queryTitle);
		String lastItemId;
		if (isNew) {
			lastItemId = getLastInsertedRow("-1");
		} else {
			lastItemId = id;
		}

		if (arrNewlyAddedDefaultFields != null) {
			for (PLDetails defaultFieldData : arrNewlyAddedDefaultFields) {

				// Values are encrypted by field type before either insert or update; labels are
				// url8-encoded but not encrypted.
				String value = PLCryptoUtils.getEncryptedValue(mContext, defaultFieldData.getFieldType().getType(), defaultFieldData.getValue());

				String query;

				if (isNew) {
					String pldDataInsertingID = DBSchema.getUUID();
					query = StringUtils.format("INSERT INTO 'PLData' (id,Name,Value,Position,Type,item_id) VALUES ('%s','%s','%s',%d,%d,'%s')", pldDataInsertingID, escape(StringUtils.url8Encode(defaultFieldData.getLabel())), escape(value), 0, defaultFieldData.getType(), escape(lastItemId));
					// Storing the new row id lets a later save of the same list take the update
					// branch by uniqueID.
					defaultFieldData.setUniqueID(pldDataInsertingID);
					Logging.d("pldbcontroller", "pldbcontroller Name=" + defaultFieldData.getLabel());
				} else {
					query = StringUtils.format("UPDATE PLData SET Value='%s' WHERE id = '%s'", escape(value), escape(defaultFieldData.getUniqueID()));
				}
				sqlHelper.execSQL(query);
			}
		}

		return lastItemId;
	}

	public void saveImagePath(String id, String imgPath) {
		String query = StringUtils.format("UPDATE PL SET ImagePath='%s' WHERE id = '%s'", escape(imgPath), escape(id));
		sqlHelper.execSQL(query);
	}

	/**
	 * Writes one field keyed by item id and Position: isNew inserts a row, otherwise the row at
	 * that position is updated. The name is encrypted as TEXT and the value according to its type.
	 */
	public void saveData(String groupID, String id, String name, String value, int position, int type, boolean isNew) {

		String query;
		name = PLCryptoUtils.getEncryptedValue(mContext, Field_Type.TEXT.getType(), name);

		value = PLCryptoUtils.getEncryptedValue(mContext, type, value);

		if (isNew == true) {

			query = StringUtils.format("INSERT INTO 'PLData' (item_id,Name,Value,Position,Type) VALUES ('%s','%s','%s',%d,%d)", escape(id), escape(name), escape(value), position, type);

		} else {
			query = StringUtils.format("UPDATE PLData SET Name = '%s', Value='%s' WHERE item_id = '%s' AND Position = %d", escape(name), escape(value), escape(id), position);
		}
		sqlHelper.execSQL(query);

	}

	/**
	 * Deletes the given PL rows with their PLData fields, descending into folders first so nested
	 * items and their data go too. Example: deleting folder F holding item A removes A's PLData
	 * and PL row through the recursive call, then F's PLData, then runs DELETE FROM PL where id =
	 * 'F'. An empty list runs no query; the list itself must not be null.
	 */
	public void deleteEntries(ArrayList<PLData> arrIds) {

		String whrClause = "";
		String query;
		int length = arrIds.size();
		for (int i = 0; i < length; i++) {
			PLData plData = arrIds.get(i);

			if (plData.isFolder()) {
				ArrayList<PLData> arrSubItems = new ArrayList<PLData>();

				// The temporary select skips password decryption, since the children are only
				// needed for their ids and folder flags.
				deleteEntries(selectListData(arrSubItems, plData.getId(), true));
			}
			// Ids are joined with ' or ' so all rows of this level go in one DELETE; with ids A
			// and B the clause is id = 'A' or id = 'B'.
			whrClause = whrClause + "id = " + "'" + escape(plData.getId()) + "'";
			if (i < length - 1) {
				whrClause = whrClause + " or ";
			}

			// delete from PLData

			query = "DELETE FROM PLData WHERE item_id = '" + escape(plData.getId()) + "'";
			sqlHelper.execSQL(query);
			
			
		}

		// Avoids a DELETE with an empty WHERE clause when the list has no entries.
		if (length > 0) {

			query = "DELETE  FROM PL where " + whrClause;

			sqlHelper.execSQL(query);
		}

	}

	/**
	 * Removes the PLData rows of the item at the given Position, the same key saveData uses for
	 * updates.
	 */
	public void deleteItemData(String itemID, int pos) {
		String query = "DELETE FROM PLData WHERE item_id = '" + escape(itemID) + "' AND Position = " + pos;
		sqlHelper.execSQL(query);
	}

	/**
	 * Returns id unchanged unless checkIdNullOrNegative flags it, in which case the newest id in
	 * PL is fetched; callers pass '-1' to force the lookup right after an insert.
	 */
	public String getLastInsertedRow(String id) {
		if (DBSchema.checkIdNullOrNegative(id))
			id = DBSchema.getLastInsertedID(sqlHelper, "PL", "id");
		return id;
	}

	/**
	 * Doubles single quotes so the value can be placed inside a quoted SQL
	 * string literal.
	 */
	private static String escape(String value) {
		// String.valueOf turns a null into the text 'null' instead of throwing; doubling quotes
		// turns it's into it''s.
		return String.valueOf(value).replace("'", "''");
	}

}
