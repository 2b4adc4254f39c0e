/*
 * List view that adds drag-to-reorder and swipe-to-delete with a timed undo popup, all driven by a
 * listener passed to init. Each drop or removal asks the listener first; when it returns false,
 * the view changes the ArrayAdapter itself. A removal keeps the removed item and shows an undo
 * popup at the bottom for three seconds. Tapping undo reinserts the item at its old position
 * unless the listener does that itself. One static field tracks the current popup across all
 * instances, so showing a new popup dismisses the previous one.
 */
package com.cyterix.allinone.base.custom.list;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyterix.allinone.base.config.PreferenceStorage;
import com.cyterix.allinonebase.R;

public class SuperListView extends DragSortListView implements DragSortListView.DropListener,
        DragSortListView.RemoveListener {

    private static final int UNDO_SHOW_DURATION = 3000;
    /**
     * The last removed item, held for undo; each new removal replaces it.
     */
    private Object removedObj = null;
    private static PopupWindow prevPopUp = null;
    private ISuperListListener mListener;
    private Handler popUpHandler = null;

    public SuperListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before the list is used, because drop and remove read mListener without a
     * null check. Swipe removal is on only when both the listener and the stored preference enable
     * it.
     */
    public void init(ISuperListListener listener) {
        mListener = listener;
        DragSortController mController = listener.buildDragDropBuildController(new DragSortController(this));
        mController.setRemoveEnabled(listener.isSwipeToDeleteEnabled() && PreferenceStorage.getInstance(getContext())
                .isOn(PreferenceStorage.PreferenceType.SWIPE_TO_DELETE));
        setFloatViewManager(mController);
        setOnTouchListener(mController);
        setDropListener(this);
        setRemoveListener(this);
        setDragEnabled(listener.isDragAndDropEnabled());
    }

    public void enableDrag(boolean enableDrag) {
        setDragEnabled(enableDrag);
    }

    public View getViewAt(int position) {
        // Converts the first visible row to an adapter position without headers; e.g. first
        // visible 5 with 1 header gives 4, so position 6 maps to child 2. Rows that are off screen
        // return null.
        int firstPosition = getFirstVisiblePosition() - getHeaderViewsCount(); // This is the same as child #0
        int wantedChild = position - firstPosition;
        if (wantedChild < 0 || wantedChild >= getChildCount()) {
            return null;
        }
        return getChildAt(wantedChild);
    }

    @Override
    public void drop(int from, int to) {
        // False means the listener did not move the item, so it is moved here; e.g. moving from 1
        // to 3 in [A,B,C,D] gives [A,C,D] after the remove and then [A,C,D,B]. The adapter must be
        // an ArrayAdapter or the cast fails.
        if (!mListener.onDragDrop(this, from, to)) {
            ArrayAdapter<Object> adapter = ((ArrayAdapter<Object>) mListener.getAdapter());
            Object removedObj = adapter.getItem(from);
            adapter.remove(removedObj);
            adapter.insert(removedObj, to);
        }
    }

    @Override
    public void remove(int which) {
        @SuppressWarnings("unchecked")
        ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) mListener.getAdapter();
        Object deletedObj = adapter.getItem(which);
        removedObj = deletedObj;
        // The popup is shown before the listener runs, so undo is offered even when the listener
        // handles the removal itself.
        showUndoBtn(which);
        if (!mListener.onDismiss(this, which, deletedObj)) {
            adapter.remove(deletedObj);
        }
    }

    private void showUndoBtn(final int position) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.swipe_list_undo_popup, null);
        if (prevPopUp != null)
            hidePopUp(prevPopUp);
        final PopupWindow mUndoPopup = new PopupWindow(v);
        prevPopUp = mUndoPopup;
        Button mUndoButton = (Button) v.findViewById(R.id.undo);
        final float mDensity = getResources().getDisplayMetrics().density;
        mUndoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the popup and cancels its timed hide before the item is restored.
                // Returning false leaves the touch unconsumed.
                hidePopUp(mUndoPopup);
                removeCallBacks();
                if (!mListener.onUndo(SuperListView.this, position, removedObj)) {
                    if(removedObj != null) {
                        ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) mListener.getAdapter();
                        // Reinserts the item at the position it was swiped from.
                        adapter.insert(removedObj, position);
                    }
                }
                return false;
            }
        });

        final TextView mUndoText = (TextView) v.findViewById(R.id.text);
        mUndoText.setText(mListener.getSwipeDismissDeleteMessage());

        mUndoPopup.setAnimationStyle(R.style.fade_animation);
        // The screen width in dp picks the popup width; e.g. 1080 px at density 3 is 360 dp, which
        // falls in the under-500 band and gives 330 dp, or 990 px.
        int xdensity = (int) (getContext().getResources().getDisplayMetrics().widthPixels / mDensity);
        if (xdensity < 300) {
            mUndoPopup.setWidth((int) (280 * mDensity));
        } else if (xdensity < 350) {
            mUndoPopup.setWidth((int) (300 * mDensity));
        } else if (xdensity < 500) {
            mUndoPopup.setWidth((int) (330 * mDensity));
        } else {
            mUndoPopup.setWidth((int) (450 * mDensity));
        }
        mUndoPopup.setHeight((int) (56 * mDensity));
        // Anchored at the bottom centre, 15 dp above the bottom edge.
        mUndoPopup.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (15 * mDensity));

        // Cancels any pending hide from an earlier popup, which would otherwise dismiss this one
        // early.
        removeCallBacks();
        popUpHandler = new Handler();
        popUpHandler.postDelayed(runnableTask, UNDO_SHOW_DURATION);
    }

    private void removeCallBacks() {
        if (popUpHandler != null) {
            popUpHandler.removeCallbacks(runnableTask);
            popUpHandler = null;
        }
    }

    /**
     * Hides whichever popup is current when it runs.
     */
    private Runnable runnableTask = new Runnable() {
        @Override
        public void run() {
            hidePopUp(prevPopUp);
        }
    };

    /**
     * Dismisses the current undo popup from outside this class; it does nothing when no popup is
     * showing.
     */
    public static void hidePrevPopUp() {
        hidePopUp(prevPopUp);
    }

    private static void hidePopUp(PopupWindow popUp) {
        if (popUp != null && popUp.isShowing()) {
            popUp.dismiss();
        }
    }
}
