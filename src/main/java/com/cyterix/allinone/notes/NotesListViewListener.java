/*
 * Handles taps, long taps, swipe-to-dismiss and drag-and-drop for the notes list and the staggered
 * grid, and keeps a selection map keyed by adapter position. Once any item is selected, taps
 * toggle selection instead of opening the note, and list dragging stays off until the selection is
 * empty again. Swiped-away notes collect in arrDeletedNotes, and undo takes them back out.
 * Subclasses decide how to react to the selected count, to opening a note and to a reorder.
 * setListViewListener must run before any click or deselectAllItems, because enableOrDisableDrag
 * uses the stored list view.
 */
package com.cyterix.allinone.notes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.etsy.android.grid.StaggeredGridView;
import com.cyterix.allinone.base.custom.list.DragSortController;
import com.cyterix.allinone.base.custom.list.ISuperListListener;
import com.cyterix.allinone.base.custom.list.SuperListView;
import com.jalrovia.adapter.AdapterNotes;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class NotesListViewListener implements ISuperListListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private int dragStartMode = DragSortController.ON_DOWN;
	private boolean removeEnabled = true;
	private int removeMode = DragSortController.FLING_REMOVE;
	private boolean sortEnabled = true;

	/**
	 * Set by every drag-drop; nothing in this class sets it back to false.
	 */
	public boolean isReoredered = false;

	/**
	 * Only selected positions have an entry (always true), because deselecting removes the key
	 * instead of storing false, so size() is the selected count.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> mapSelectedItems = new HashMap<Integer, Boolean>();

	/**
	 * Grows with each swipe dismiss and shrinks on undo; removal matches by equals on the removed
	 * object.
	 */
	public ArrayList<NoteData> arrDeletedNotes = new ArrayList<NoteData>();

	private AdapterNotes adapterNotes;

	private SuperListView lv;

	public NotesListViewListener(AdapterNotes adapterNotes, Context mContext) {
		this.adapterNotes = adapterNotes;
	}

	public void setListViewListener(SuperListView lv, StaggeredGridView gv) {
		this.lv = lv;
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);

		gv.setOnItemClickListener(this);
		gv.setOnItemLongClickListener(this);
	}

	public void setAdapter(AdapterNotes adapterNotes) {
		this.adapterNotes = adapterNotes;
	}

	public abstract void onItemSelectedOrDeselected(int selectedCount);

	public abstract void openNotePad(NoteData noteData);

	public abstract void onDragged(int from, int to);

	@Override
	public boolean onUndo(SuperListView listView, int position, Object removedObj) {
		arrDeletedNotes.remove(removedObj);
		return false;
	}

	@Override
	public boolean onDragDrop(SuperListView listView, int from, int to) {
		isReoredered = true;
		onDragged(from, to);
		return false;
	}

	@Override
	public boolean onDismiss(SuperListView listView, int position, Object removedObj) {
		arrDeletedNotes.add((NoteData) removedObj);
		return false;
	}

	@Override
	public boolean isSwipeToDeleteEnabled() {
		return true;
	}

	@Override
	public boolean isDragAndDropEnabled() {
		return true;
	}

	@Override
	public Adapter getAdapter() {
		return adapterNotes;
	}

	@Override
	public DragSortController buildDragDropBuildController(
			DragSortController controller) {
		// The drag handle is the view with id R.id.icon; removal is by fling and a drag starts on
		// touch-down, as set by the field defaults.
		controller.setDragHandleId(R.id.icon);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
		// In selection mode a tap toggles: with position 3 selected, tapping 5 makes the count 2,
		// and tapping 3 again leaves 1.
		if (mapSelectedItems.size() > 0) {
			adapterNotes.setSelectedItem(pos, isItemSelected(pos));
		} else {
			openNotePad(adapterNotes.getItem(pos));
		}
		// On the open-note path the map is empty, so 0 is reported.
		onItemSelectedOrDeselected(mapSelectedItems.size());
		enableOrDisableDrag();
	}

	/**
	 * Toggles pos in the map and returns its new state, which the adapter is told to show.
	 */
	private boolean isItemSelected(int pos) {
		boolean isSelected = false;
		if (mapSelectedItems.containsKey(pos)
				&& mapSelectedItems.get(pos) == true) {
			mapSelectedItems.remove(pos);
		} else {
			isSelected = true;
			mapSelectedItems.put(pos, true);
		}
		return isSelected;
	}

	private void enableOrDisableDrag() {
		// Drag is enabled only while nothing is selected.
		lv.enableDrag(mapSelectedItems.size() <= 0);
	}

	public void deselectAllItems() {
		mapSelectedItems.clear();
		adapterNotes.deselectAll();
		enableOrDisableDrag();
	}

	public boolean isAnyItemSelected() {
		return mapSelectedItems.size() > 0;
	}

	/**
	 * Returns the map itself, so changes by the caller alter this listener's selection.
	 */
	public HashMap<Integer, Boolean> getSelectedItems() {
		return mapSelectedItems;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos,
			long id) {
		// A long tap always toggles, which is how selection mode starts; returning true consumes
		// the long click.
		adapterNotes.setSelectedItem(pos, isItemSelected(pos));
		onItemSelectedOrDeselected(mapSelectedItems.size());
		enableOrDisableDrag();
		return true;
	}

	@Override
	public String getSwipeDismissDeleteMessage() {
		return lv.getContext().getResources().getString(R.string.deleted);
	}

}
