package com.cyterix.allinone.pl.controller;

/**
 * Type of a PLData field, stored as its int in PLData.Type and PlDefaultFields.Field_Type.
 */
public enum Field_Type {

	/**
	 * The item's title row; it is never shown as a field.
	 */
	TITLE(0),

	/**
	 * Value is stored encrypted and shown hidden.
	 */
	PASSWORD(1),

	/**
	 * Value can be launched in the browser.
	 */
	URL(2),

	TEXT(3);

	/**
	 * The ints are stored, so a constant must never be given another value.
	 */
	private int type;

	private Field_Type(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Any unknown value maps to TEXT, so the value is shown as it is stored.
	 */
	public static Field_Type getType(int typeInt) {
		// The default covers values that match no constant.
		Field_Type result = TEXT;
		for (Field_Type t : Field_Type.values()) {
			if (t.type == typeInt) {
				result = t;
				break;
			}
		}
		return result;
	}

}
