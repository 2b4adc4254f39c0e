/*
 * Holds one field of an item for display and editing: uniqueID is the PLData row id that
 * saveItemDetails updates by, id is the owning item's id, and value arrives already decrypted.
 */
package com.cyterix.allinone.pl.controller;

public class PLDetails {
	/**
	 * Edit, delete and password-visibility flags live only in memory; PLDBController never reads
	 * them.
	 */
	private boolean isPasswordShowing = false;
	private boolean isInEditMode = false;
	private boolean isDeleted = false;
	private String uniqueID;
	private String id;
	private String label;
	private String value;
	private int position;
	private int type;
	private Field_Type fieldType;

	/**
	 * fieldType is derived from type once here; with no setter for type, the two stay in step.
	 */
	public PLDetails(String uniqueID, String id, String label, String value, int position, int type) {
		this.uniqueID = uniqueID;
		this.id = id;
		this.label = label;
		this.value = value;
		this.position = position;
		this.type = type;
		this.fieldType = Field_Type.getType(type);

	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * Set by saveItemDetails after inserting the field's row, so later saves can update it by id.
	 */
	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public boolean isInEditMode() {
		return isInEditMode;
	}

	public void setInEditMode(boolean isInEditMode) {
		this.isInEditMode = isInEditMode;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public String getId() {
		return id;
	}

	public int getPosition() {
		return position;
	}

	public int getType() {
		return type;
	}

	public Field_Type getFieldType() {
		return fieldType;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isPasswordShowing() {
		return isPasswordShowing;
	}

	public void setIsPasswordShowing(boolean isPasswordShowing) {
		this.isPasswordShowing = isPasswordShowing;
	}
}
