package com.cyterix.allinone.pl.controller;

/**
 * One row of PlDefaultFields: a field that new items of a folder start with. The id is null while
 * the field is not stored yet.
 */
public class DefaultFieldData {

	private String id;
	private String fieldText;
	private int fieldType;

	/**
	 * fieldType holds a Field_Type int. A value with no matching constant is read back as TEXT.
	 */
	public DefaultFieldData(String id, String fieldText, int fieldType) {
		this.id = id;
		this.fieldText = fieldText;
		this.fieldType = fieldType;
	}

	public String getId() {
		return id;
	}

	/**
	 * Set once the field is stored, so a later save updates it.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getFieldText() {
		return fieldText;
	}

	public int getFieldTypeInt() {
		return fieldType;
	}

}
