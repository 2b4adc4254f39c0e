package com.cyterix.allinone.cl.controller;

/**
 * Check - box/selected status in checkable listview.
 */
public enum CheckStatus {
	
	/**
	 * Unchecked state ( Box is empty)
	 */
	UNCHECKED(1),
	
	/**
	 * Checked state ( with a tick mark - with indication that it is a mini - done tasks)
	 */
	INPROGRESS(2),
	
	/**
	 * Checked state ( with a tick mark )
	 */
	CHECKED(3);
	
	/**
	 * Ids run from 1 to 3; they are separate from the ordinal, which runs from 0 to 2.
	 */
	private int id;
	
	private CheckStatus(int id){
		this.id = id;
	}

	public int getID() {
		return id;
	}

}
