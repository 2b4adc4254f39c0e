/*
 * Receives the chosen sort item's id and whether ascending order was checked.
 */
package com.cyterix.allinone.base.sortby;

public interface SortListener {
	
	void onItemSelected(int sortBy, boolean isAsc);
	
}
