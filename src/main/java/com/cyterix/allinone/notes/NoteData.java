/*
 * Holds one note as loaded for display: its content, reminder, theme, order, group, favourite flag
 * and images, plus two view-state values, selection and which image thumb is shown. The shorter
 * constructor delegates to the full one with no image list. Only created date, selection, theme
 * and thumb position have setters; everything else is fixed at construction.
 */
package com.cyterix.allinone.notes;

import java.util.ArrayList;

public class NoteData {

    private String title, text, lastUpdated, reminder, groupID;
    private int theme, order;
    private boolean isReminderCompleted, isFavourite;
    private String createdDate;
    /**
     * This is not the array index. this is id used for identify operations
     */
    private String id = "-1";

    /**
     * View state only: no constructor takes it, so every note starts unselected.
     */
    private boolean isSelected = false;

    private ArrayList<ImagesData> arrImages;
    /**
     * Index of the image data to display
     */
    private int currentDisplayingThumbPos = 0;

    public NoteData(String title, String text, String lastUpdated, String reminder, int theme, int order, String id,
            String groupID, boolean isReminderCompleted, ArrayList<ImagesData> arrImages, boolean isFavourite,
            String createdDate) {
        this.title = title;
        this.text = text;
        this.lastUpdated = lastUpdated;
        this.reminder = reminder;
        this.theme = theme;
        this.order = order;
        this.id = id;
        this.groupID = groupID;
        this.isReminderCompleted = isReminderCompleted;
        this.arrImages = arrImages;
        this.isFavourite = isFavourite;
        this.createdDate = createdDate;
    }

    /**
     * Passes null for the images, so getArrImages returns null for notes built here rather than an
     * empty list.
     */
    public NoteData(String title, String text, String lastUpdated, String reminder, int theme, int order, String id,
            String groupID, boolean isReminderCompleted, boolean isFavourite, String createdDate) {
        this(title, text, lastUpdated, reminder, theme, order, id, groupID, isReminderCompleted, null, isFavourite,
                createdDate);
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Returns the list given to the constructor itself, so edits made through it change this
     * note's images.
     */
    public ArrayList<ImagesData> getArrImages() {
        return arrImages;
    }

    public boolean isReminderCompleted() {
        return isReminderCompleted;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public String getReminder() {
        return reminder;
    }

    public int getTheme() {
        return theme;
    }

    public int getOrder() {
        return order;
    }

    public String getId() {
        return id;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public String getGroupID() {
        return groupID;
    }

    public int getCurrentDisplayingThumbPos() {
        return currentDisplayingThumbPos;
    }

    public void setCurrentDisplayingThumbPos(int currentDisplayingThumbPos) {
        this.currentDisplayingThumbPos = currentDisplayingThumbPos;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

}
