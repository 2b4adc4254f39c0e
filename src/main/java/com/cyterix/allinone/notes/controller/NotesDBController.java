/*
 * Reads and writes rows of the Notes table for one group by building SQL text and running it
 * through the BaseActivity's executeQuery and execSQL. Every string value placed into a quoted
 * literal first passes through escapeSql. All loading funnels through the private getArrNotes,
 * which turns each cursor row into a NoteData with decoded title and text and its stored images,
 * and records the highest Position seen in the static maxOrder. storeOrder writes positions back
 * so that the list order it receives becomes the descending Position order that
 * getArrNotes(groupID) reads.
 */
package com.cyterix.allinone.notes.controller;

import android.database.Cursor;

import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.main.BaseActivity;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinone.notes.ImagesData;
import com.cyterix.allinone.notes.NoteData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotesDBController {

    /**
     * Being static, this value is shared by every instance. The public getArrNotes resets it to 0
     * before loading, but sortBy does not, so after a sort it holds the larger of its earlier
     * value and the highest Position read.
     */
    public static int maxOrder = 0;

    private final static String ORDER_ASC = "ASC";
    private final static String ORDER_DESC = "DESC";

    private BaseActivity baseActivity;

    public NotesDBController(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // For example, O'Brien becomes O''Brien.
        return value == null ? null : value.replace("'", "''");
    }

    public ArrayList<NoteData> getArrNotes(String groupID) {
        maxOrder = 0;
        // Notes come back highest Position first, which is the order storeOrder writes, since it
        // gives the first list item the largest number.
        return getArrNotes("select * from Notes" + " WHERE " + "GroupID" + " = '" + escapeSql(groupID) + "' ORDER BY Position desc", groupID);
    }

    @SuppressWarnings("deprecation")
    private ArrayList<NoteData> getArrNotes(String query, String groupID) {
        ArrayList<NoteData> arrNotesData = new ArrayList<>();

        Cursor c = baseActivity.executeQuery(query);
        // A null cursor or an empty result gives an empty list; a non-null cursor is closed after
        // the loop either way.
        if (null != c && c.moveToFirst()) {
            do {
                String title = c.getString(c.getColumnIndex("Title"));
                String text = c.getString(c.getColumnIndex("Text"));
                String lastUpdated = c.getString(c.getColumnIndex("LastUpdated"));
                String CreatedDate = c.getString(c.getColumnIndex("CreatedDate"));
                String reminder = c.getString(c.getColumnIndex("Reminder"));
                int theme = c.getInt(c.getColumnIndex("Theme"));
                int order = c.getInt((c.getColumnIndex("Position")));

                if (order > maxOrder)
                    maxOrder = order;

                String id = c.getString(c.getColumnIndex("id"));

                // Flags are stored as text, and Boolean.parseBoolean yields true only for "true"
                // in any letter case, so null or any other value reads as false.
                boolean IsReminded = Boolean.parseBoolean(c.getString(c.getColumnIndex("IsReminded")));

                boolean IsFavourite = Boolean.parseBoolean(c.getString(c.getColumnIndex("IsFavourite")));

                // Title and text are decoded here, so NoteData always holds the decoded form.
                title = StringUtils.url8Decode(title);
                text = StringUtils.url8Decode(text);

                // Each row costs one more lookup for its images, keyed by the note id.
                ArrayList<ImagesData> arrImages = NotePadDBController.getStoredImages(baseActivity, id);
                NoteData noteData = new NoteData(title, text, lastUpdated, reminder, theme, order, id, groupID, IsReminded, arrImages, IsFavourite, CreatedDate);
                arrNotesData.add(noteData);
            } while (c.moveToNext());
        }
        if (null != c)
            c.close();

        return arrNotesData;
    }


    public ArrayList<NoteData> sortBy(String groupID, int sortType, boolean isAscending) {
        String query = null;
        String safeGroupID = escapeSql(groupID);

        // With isAscending true, name and color sort ASC, while date and reminder sort DESC.
        switch (sortType) {
            case NotesNavMenus.SORT_BY_NAME: //sort by title
                query = "SELECT * FROM Notes" + " WHERE " + "GroupID" + " = " + "'" + safeGroupID + "'" + " ORDER BY LOWER(" + "Title" + ") " + (isAscending ? ORDER_ASC : ORDER_DESC);
                break;
            case NotesNavMenus.SORT_BY_DATE: //sort by last updated date
                query = "SELECT * FROM Notes" + " WHERE " + "GroupID" + " = " + "'" + safeGroupID + "'" + " ORDER BY " + " CAST(" + "LastUpdated" + " AS INTEGER) " + (isAscending ? ORDER_DESC : ORDER_ASC);
                break;
            case NotesNavMenus.SORT_BY_REMINDER: //sort by isReminded boolean
                // IsReminded='true' evaluates to 1 or 0 for each row, so DESC places reminded
                // notes first.
                query = "SELECT * FROM Notes" + " WHERE " + "GroupID" + " = " + "'" + safeGroupID + "'" + " " + " ORDER BY IsReminded='true' " + "  " + (isAscending ? ORDER_DESC : ORDER_ASC);
                break;
            case NotesNavMenus.SORT_BY_COLOR: //sort by Theme int
                query = "SELECT * FROM Notes" + " WHERE " + "GroupID" + " = " + "'" + safeGroupID + "'" + " " + " ORDER BY " + "CAST(" + "Theme" + " AS INTEGER) " + (isAscending ? ORDER_ASC : ORDER_DESC);
                break;
        }

        return getArrNotes(query, groupID);
    }

    /**
     * Example: for notes a, b, c the CASE sets a=3, b=2, c=1, and the IN list limits the update to
     * those ids. An empty list runs no query.
     */
    public void storeOrder(ArrayList<NoteData> arrNotesData) {
        if (arrNotesData.size() > 0) {
            StringBuffer query = new StringBuffer();

            query.append("UPDATE " + "Notes" + " SET ");
            query.append("Position" + " = CASE ");

            StringBuffer strIds = new StringBuffer();

            int length = arrNotesData.size();
            for (int i = 0; i < length; i++) {
                String id = escapeSql(arrNotesData.get(i).getId());
                query.append(" WHEN " + "id" + " ='" + id + "' THEN " + (length - i));
                strIds.append("'" + id + "'");
                if (i != length - 1)
                    strIds.append(",");
            }

            query.append(" ELSE " + "Position" + " END WHERE " + "id" + " IN(" + strIds + ")");
            //update the query in database
            baseActivity.execSQL(query.toString());
        }
    }

    /**
     * Each key of mapSelectedItems is an index into arrNotesData, and the Boolean values are never
     * read, so every key present is updated. The counter i places OR only between terms; keys 0
     * and 2 give id = 'x' OR id = 'z'.
     */
    public void updateTheme(ArrayList<NoteData> arrNotesData, HashMap<Integer, Boolean> mapSelectedItems, int theme) {

        StringBuffer query = new StringBuffer("UPDATE " + "Notes" + " SET " + "Theme" + " = " + theme + " WHERE ");

        String id;
        int length = mapSelectedItems.size();
        int i = 0;
        for (Map.Entry<Integer, Boolean> selected : mapSelectedItems.entrySet()) {
            id = escapeSql(arrNotesData.get(selected.getKey()).getId());
            query.append("id" + " = " + "'" + id + "'");

            if (i != length - 1)
                query.append(" OR ");
            i++;
        }

        //update the query in database
        baseActivity.execSQL(query.toString());
    }

    public void deleteNote(String itemID) {
        // The delete runs only when DBSchema.checkIdNullOrNegative returns false for itemID.
        if (!DBSchema.checkIdNullOrNegative(itemID))
            baseActivity.execSQL("delete from Notes" + " where " + "id" + " = '" + escapeSql(itemID) + "'");
    }
}
