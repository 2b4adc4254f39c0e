/*
 * Handles selection, click, swipe-to-dismiss and drag-and-drop events for a SuperListView whose
 * rows are CLData items supplied by an AdapterCL. Selected rows are tracked in mapSelectedItems,
 * keyed by row position. While that map has any entry, a tap toggles selection instead of opening
 * the item, and dragging on the list is switched off. Dismissed rows collect in arrDeletedChecks
 * and leave it again on undo, and a drop sets isReoredered. Subclasses supply the row lookup, the
 * detail screen and the drag and selection callbacks. setListViewListener must run before any
 * method that reads lv, such as getSwipeDismissDeleteMessage or a click handler.
 */
package com.cyterix.allinone.cl.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.cyterix.allinone.base.custom.list.DragSortController;
import com.cyterix.allinone.base.custom.list.ISuperListListener;
import com.cyterix.allinone.base.custom.list.SuperListView;
import com.cyterix.allinone.cl.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class CLListViewListener implements ISuperListListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Drag-controller settings copied into the controller by buildDragDropBuildController; nothing
	 * in this class changes them after construction.
	 */
	private int dragStartMode = DragSortController.ON_DOWN;
	private boolean removeEnabled = true;
	private int removeMode = DragSortController.FLING_REMOVE;
	private boolean sortEnabled = true;

	/**
	 * Maps row position to a flag. Only true is ever stored, because deselecting removes the key,
	 * so the map's size is the selected count.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> mapSelectedItems = new HashMap<Integer, Boolean>();
	private AdapterCL adapterCL;

	/**
	 * Rows removed by swipe-dismiss: added in onDismiss and taken out again in onUndo.
	 */
	public ArrayList<CLData> arrDeletedChecks = new ArrayList<CLData>();
	public boolean isReoredered = false;

	private SuperListView lv;

	public CLListViewListener(AdapterCL adapterCL, Context mContext) {
		this.adapterCL = adapterCL;
	}

	/**
	 * Registers this object for item clicks and long clicks and keeps the list, so later calls can
	 * toggle dragging and read resources.
	 */
	public void setListViewListener(SuperListView lv) {
		this.lv = lv;
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
	}

	public void setAdapter(AdapterCL adapterCL) {
		this.adapterCL = adapterCL;
	}

	@Override
	public String getSwipeDismissDeleteMessage() {
		return lv.getContext().getResources().getString(R.string.deleted);
	}

	@Override
	public boolean onUndo(SuperListView lv, int position, Object removedObj) {
		// Removes the same object that onDismiss added, so this list holds only rows that are
		// still dismissed.
		arrDeletedChecks.remove(removedObj);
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
	public boolean onDragDrop(SuperListView lv, int from, int to) {
		// The flag is set before the subclass callback runs, so onDragged already sees the list
		// marked as reordered.
		isReoredered = true;
		onDragged(from, to);
		return false;
	}

	/**
	 * Call Back
	 * 
	 * @param from position
	 * @param to position
	 */
	public abstract void onDragged(int from, int to);

	@Override
	public boolean onDismiss(SuperListView lv, int position, Object removedObj) {
		// removedObj is cast to CLData, so the adapter must hand out only CLData rows. A row
		// dismissed while editing leaves edit mode, so it is not restored in that state on undo.
		CLData data = (CLData) removedObj;
		arrDeletedChecks.add(data);
		if (data.isInEditMode()) {
			data.setInEditMode(false);
		}
		return false;
	}

	@Override
	public Adapter getAdapter() {
		return adapterCL;
	}

	@Override
	public DragSortController buildDragDropBuildController(
			DragSortController controller) {
		// Drags start from the view with id icon in each row.
		controller.setDragHandleId(R.id.icon);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
		// Example: with rows 2 and 5 selected, tapping row 7 selects it and reports count 3 with
		// isItemClick false. With nothing selected, tapping a non-folder row opens its detail
		// screen and reports count 0 with isItemClick true. A folder opens nothing but is still
		// reported.
		boolean isItemClick = true;
		if (mapSelectedItems.size() > 0) {
			isItemClick = false;
			setSelectItem(pos);
		} else {
			CLData cldata = getItemAt(pos);
			if (!cldata.isFolder()) {
				startDetailActivity(cldata);
			}
		}
		onItemSelectedOrDeselected(pos, v, mapSelectedItems.size(),
				isItemClick);
		enableOrDisableDrag();
	}

	public void setSelectItem(int pos) {
		adapterCL.setSelectedItem(pos, isItemSelected(pos));
	}

	/**
	 * Toggles as well as answers. A selected position is removed and false is returned; otherwise
	 * the position is stored and true is returned. Calling it twice for one position restores the
	 * original state.
	 */
	private boolean isItemSelected(int pos) {
		boolean isSelected;
		if (mapSelectedItems.containsKey(pos)
				&& mapSelectedItems.get(pos) == true) {
			isSelected = false;
			mapSelectedItems.remove(pos);
		} else {
			isSelected = true;
			mapSelectedItems.put(pos, true);
		}
		return isSelected;
	}

	private void enableOrDisableDrag() {
		// Dragging is allowed only when nothing is selected.
		lv.enableDrag(mapSelectedItems.size() > 0 ? false : true);
	}

	/**
	 * Deselect all items
	 */
	public void deselectAllItems() {
		// Clears this map and the adapter's own selection together so the two stay in step, then
		// re-enables dragging.
		mapSelectedItems.clear();
		adapterCL.deselectAll();
		enableOrDisableDrag();
	}

	public boolean isAnyItemSelected() {
		return mapSelectedItems.size() > 0 ? true : false;
	}

	/**
	 * Returns the field itself, so changes a caller makes alter the selection held here.
	 */
	public HashMap<Integer, Boolean> getSelectedItems() {
		return mapSelectedItems;
	}

	public abstract void onItemSelectedOrDeselected(int pos, View v,
			int selectedCount, boolean isItemClick);

	public abstract void startDetailActivity(CLData cldata);

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos,
			long id) {
		// A long press always toggles selection, even when nothing was selected, and that is how
		// selection starts. Returning true marks the long click as consumed, so no item click
		// follows it.
		adapterCL.setSelectedItem(pos, isItemSelected(pos));
		onItemSelectedOrDeselected(pos, v, mapSelectedItems.size(), false);
		enableOrDisableDrag();
		return true;
	}

	public abstract CLData getItemAt(int pos);

}
