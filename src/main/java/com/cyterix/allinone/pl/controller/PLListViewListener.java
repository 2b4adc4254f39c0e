/*
 * Tracks multi-selection and swipe deletion for a SuperListView of PLData rows, and reports each
 * change through abstract callbacks that subclasses implement. Selected rows are kept as position
 * keys in mapSelectedItems and mirrored into the adapter through setSelectedItem. Swipe dismiss
 * and undo shift those keys so they stay on the same rows, and deleted rows collect in
 * arrDeletedData until they are undone. A tap opens the edit screen only when nothing is selected;
 * otherwise it toggles the row's selection, as a long press does.
 */
package com.cyterix.allinone.pl.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.cyterix.allinone.base.custom.list.DragSortController;
import com.cyterix.allinone.base.custom.list.ISuperListListener;
import com.cyterix.allinone.base.custom.list.SuperListView;
import com.cyterix.allinone.pl.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class PLListViewListener implements ISuperListListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	/**
	 * Supplied at construction and replaceable through setAdapter; getItem and the selection marks
	 * always go through the current adapter.
	 */
	private AdapterPLList adapter = null;
	private SuperListView lv;
	/**
	 * Rows removed by a swipe, in the order they were dismissed; onUndo takes an undone row back
	 * out.
	 */
	public ArrayList<PLData> arrDeletedData = new ArrayList<PLData>();
	
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> mapSelectedItems = new HashMap<Integer, Boolean>();
	
	public PLListViewListener(AdapterPLList adapater, Context mContext) {
		this.adapter = adapater;
	}
	
	public void setListViewListener(SuperListView lv) {
		this.lv = lv;
	}
	
	
	public void setAdapter(AdapterPLList adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onDismiss(SuperListView listView, int position, Object removedObj) {
		arrDeletedData.add((PLData) removedObj);
		shiftSelectedItems(position, -1, false);
		return false;
	}

	@Override
	public boolean onUndo(SuperListView listView, int position, Object removedObj) {
		arrDeletedData.remove((PLData) removedObj);
		shiftSelectedItems(position, 1, ((PLData) removedObj).isSelected());
		return false;
	}

	/**
	 * Keeps the selected positions on their rows when the row at position is removed (step -1) or
	 * put back (step 1), and shows the menu for the new count.
	 */
	private void shiftSelectedItems(int position, int step, boolean isSelected) {
		// Example: with {1,3,5} selected, dismissing row 3 gives {1,4}, because 1 is below the
		// position, 3 is dropped and 5 moves down; undoing row 3 as selected keeps 1, moves 4 to 5
		// and re-adds 3, giving {1,3,5} again.
		HashMap<Integer, Boolean> mapShifted = new HashMap<Integer, Boolean>();
		for (Integer pos : mapSelectedItems.keySet()) {
			// A key equal to position is dropped only on removal; on undo, every key at or above
			// position moves up by one.
			if (pos != position || step > 0)
				mapShifted.put(pos < position ? pos : pos + step, true);
		}
		if (isSelected)
			mapShifted.put(position, true);
		mapSelectedItems.clear();
		mapSelectedItems.putAll(mapShifted);
		// Passes a null view, unlike the click handlers, which pass the tapped row's view.
		onItemSelectedOrDeselected(position, null, mapSelectedItems.size(), false);
	}

	@Override
	public boolean onDragDrop(SuperListView listView, int positionSrc, int positionDes) {
		return false;
	}

	@Override
	public DragSortController buildDragDropBuildController(
			DragSortController controller) {
		// Rows can be flung off the list to delete them but cannot be reordered; dragging starts
		// on touch down.
		controller.setRemoveEnabled(true);
		controller.setSortEnabled(false);
		controller.setDragInitMode(DragSortController.ON_DOWN);
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		return controller;
	}

	@Override
	public boolean isDragAndDropEnabled() {
		return true;
	}

	@Override
	public boolean isSwipeToDeleteEnabled() {
		return true;
	}

	@Override
	public String getSwipeDismissDeleteMessage() {
		// Reads the context from lv, so setListViewListener must have been called before the list
		// asks for this message.
		return lv.getContext().getResources().getString(R.string.pl_item_deleted_msg);
	}

	
	@Override
	public Adapter getAdapter() {
		return adapter;
	}
	
	
	/* list view listener implemented, to select some items from list */
	/* start code to select items from list */
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
		PLData data = adapter.getItem(pos);
		// With no selection, a tap opens the row for editing and passes isFolder as both folder
		// flags; once any row is selected, a tap toggles that row instead.
		if (mapSelectedItems.size() == 0) {
			openEditActivity(data.getId(), data.isFolder(),data.isFolder());
		}
		else {
			adapter.setSelectedItem(pos, isItemSelected(pos));
		}
		
		// Runs after both branches, so the count is reported even when the tap only opened the
		// editor.
		onItemSelectedOrDeselected(pos, view, mapSelectedItems.size(), false);
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int pos, long id) {
		adapter.setSelectedItem(pos, isItemSelected(pos));
		onItemSelectedOrDeselected(pos, view, mapSelectedItems.size(), false);
		return true;
	}

	/** used to add or remove item from selected items list 
	 * @param pos
	 */
	private boolean isItemSelected (int pos) {
		// Toggles the position in the map and returns the new state, which callers pass straight
		// to the adapter.
		boolean isSelected = true;
		if (mapSelectedItems.containsKey(pos) && mapSelectedItems.get(pos)) {
			// remove this item from list
			isSelected = false;
			mapSelectedItems.remove(pos);
		}
		else {
			// add item to select list
			mapSelectedItems.put(pos, true);
		}
		
		return isSelected;
	}
	
	public abstract void openEditActivity(String id, boolean isFolder, boolean isFolderSelect);
	public abstract void onItemSelectedOrDeselected (int pos, View v, int totalSelectedItems, boolean isScrolled);
	
	public void deselectAllItems() {
		// Clears both the map and the adapter's marks; no selection callback is fired here.
		mapSelectedItems.clear();
		adapter.deselectAll();
	}
	
	public boolean isAnyItemSelected() {
		return mapSelectedItems.size() > 0;
	}
	
	public HashMap<Integer, Boolean> getSelectedItems() {
		// Returns the live map rather than a copy, so changes made by a caller change the tracked
		// selection.
		return this.mapSelectedItems;
	}
	
	public void setSelectItem(int pos) {
		// Toggles the row as a long press does, but without firing onItemSelectedOrDeselected.
		adapter.setSelectedItem(pos, isItemSelected(pos));
	}
}
