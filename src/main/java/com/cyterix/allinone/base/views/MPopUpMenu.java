/*
 * Builds and shows an anchored drop-down list of icon-and-label entries with the platform
 * ListPopupWindow, and reports the index of the tapped row to a PopUpMenuListener. Entries come
 * either as PopUpMenuData objects or as parallel icon and label arrays, which init turns into data
 * objects. The window and adapter are created on the first show and reused after that, and the
 * adapter gets the current list each time. isShowingPopUp tracks whether the menu is open, so
 * anchor clicks and showPopUp calls toggle it, and the dismiss callback resets it.
 */
package com.cyterix.allinone.base.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyterix.allinone.base.utils.HardWareUtils;
import com.cyterix.allinonebase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListPopupWindow needs API 11; the public showPopUp shows the menu only on versions above
 * GINGERBREAD_MR1.
 */
@SuppressLint("NewApi")
public class MPopUpMenu {

	private View anchorView;
	private boolean showPopUpOnAnchorClick;
	/**
	 * Parallel arrays where index i of each forms one entry; init reads arrIcons at every label
	 * index, so arrIcons must be at least as long as arrLabels.
	 */
	private int[] arrIcons;
	private String[] arrLabels;

	private PopUpMenuListener mListener;

	private Context mContext;

	private ListPopupWindow popupWindow = null;

	/**
	 * True from the moment the private showPopUp opens the window until hidePopUp or the dismiss
	 * callback clears it.
	 */
	private boolean isShowingPopUp = false;

	/**
	 * Starts as an empty list. The PopUpMenuData constructor replaces it with the caller's list by
	 * reference, the array constructors append to it in init, and each public showPopUp with a
	 * list replaces it again.
	 */
	private ArrayList<PopUpMenuData> arrPopUpMenuData = new ArrayList<PopUpMenuData>();

	private PopUpMenuAdapter popupAdapter = null;

	private PopUpDismissListenerListener popUpMenuDismissListener;

	private Drawable divderDrawable;

	private int divderHeight;

	/**
	 * The caller's list becomes the entries directly; arrIcons stays null, so init adds nothing to
	 * it.
	 */
	public MPopUpMenu(Context context, View anchor, ArrayList<PopUpMenuData> arrPopUpData, boolean showPopUpOnAnchorClick,
			PopUpMenuListener listener) {
		this.mContext = context;
		this.anchorView = anchor;
		this.arrPopUpMenuData = arrPopUpData;
		this.showPopUpOnAnchorClick = showPopUpOnAnchorClick;
		this.mListener = listener;

		init();
	}

	public MPopUpMenu(Context context, View anchor, int[] arrIcons, String[] arrLabels, boolean showPopUpOnAnchorClick,
			PopUpMenuListener listener) {
		this.mContext = context;
		this.anchorView = anchor;
		this.arrIcons = arrIcons;
		this.arrLabels = arrLabels;
		this.showPopUpOnAnchorClick = showPopUpOnAnchorClick;
		this.mListener = listener;

		init();
	}

	/**
	 * Resolves the string resource IDs to text once, before delegating to the String[]
	 * constructor.
	 */
	public MPopUpMenu(Context context, View anchor, int[] arrIcons, int[] arrLabels, boolean showPopUpOnAnchorClick,
			PopUpMenuListener listener) {

		this(context, anchor, arrIcons, getArrStrings(arrLabels, context), showPopUpOnAnchorClick, listener);

	}

	/**
	 * Maps each resource ID to its string in the same order; an empty array gives an empty array.
	 */
	private static String[] getArrStrings(int[] arrLabelsInt, Context context) {
		String[] arrStringLabels = new String[arrLabelsInt.length];

		Resources mRes = context.getResources();

		for (int i = 0; i < arrLabelsInt.length; i++)
			arrStringLabels[i] = mRes.getString(arrLabelsInt[i]);

		return arrStringLabels;

	}

	private void init() {
		// When enabled, this replaces any click listener already set on the anchor.
		if (showPopUpOnAnchorClick)
			anchorView.setOnClickListener(onAnchorClick);

		divderDrawable = mContext.getResources().getDrawable(R.drawable.pop_up_list_divider);
		// The divider's intrinsic height is used as the list's divider height when the list is
		// styled after each show.
		divderHeight = divderDrawable.getIntrinsicHeight();

		if (arrIcons != null) {
			for (int i = 0; i < arrLabels.length; i++)
				arrPopUpMenuData.add(new PopUpMenuData(arrLabels[i], arrIcons[i]));
		}
	}

	public void showPopUp(View mAnchorView, PopUpDismissListenerListener popUpMenuDismissListener) {
		showPopUp(mAnchorView, popUpMenuDismissListener, arrPopUpMenuData);
	}

	/**
	 * If the menu is open, the call only closes it and returns, so repeated calls toggle the menu.
	 * Otherwise the anchor, dismiss listener and list are replaced first. On API 10 and below
	 * nothing is shown, but those fields are still updated.
	 */
	public void showPopUp(View mAnchorView, PopUpDismissListenerListener popUpMenuDismissListener,
			ArrayList<PopUpMenuData> arrPopUpMenuData) {
		if (isShowingPopUp) {
			hidePopUp();
			return;
		}

		this.anchorView = mAnchorView;
		this.popUpMenuDismissListener = popUpMenuDismissListener;
		this.arrPopUpMenuData = arrPopUpMenuData;

		if (HardWareUtils.isCurrentOSGreaterThan(Build.VERSION_CODES.GINGERBREAD_MR1))
			showPopUp();
	}

	/**
	 * The first call builds the window and adapter, and later calls reuse them with the current
	 * list. It sets isShowingPopUp before showing, so a second call closes the menu instead.
	 */
	private void showPopUp() {
		isShowingPopUp = true;

		if (popupWindow == null) {
			popupWindow = new ListPopupWindow(mContext);
			popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.pop_up_list_bg));
			popupWindow.setModal(true);

			// The -1 resource is never used, because getView inflates pop_up_menu_item_view
			// itself.
			popupAdapter = new PopUpMenuAdapter(mContext, -1, arrPopUpMenuData);
			popupWindow.setAdapter(popupAdapter);
			popupWindow.setOnItemClickListener(onItemClick);
			popupWindow.setWidth(mContext.getResources().getDimensionPixelSize(R.dimen.pop_up_window_width));
			popupWindow.setOnDismissListener(onPopUpDismiss);
		} else {
			popupAdapter.notifyDatasetChanged(arrPopUpMenuData);
		}

		// The anchor is set on every show, because the public showPopUp can pass a different one
		// each time.
		popupWindow.setAnchorView(anchorView);
		popupWindow.show();

		// getListView returns null until show() has run, so the list styling must come after
		// show().
		popupWindow.getListView().setDividerHeight(divderHeight);
		popupWindow.getListView().setDivider(divderDrawable);
		popupWindow.getListView().setVerticalScrollBarEnabled(false);
		popupWindow.getListView().setVerticalFadingEdgeEnabled(false);
		popupWindow.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);

	}

	/**
	 * Only reached while isShowingPopUp is true, which is set only after the window is created.
	 * dismiss also triggers onPopUpDismiss.
	 */
	private void hidePopUp() {
		popupWindow.dismiss();
		isShowingPopUp = false;
	}

	/**
	 * Runs on every close, including hidePopUp and item taps, so the caller's dismiss listener
	 * hears about each one.
	 */
	private PopupWindow.OnDismissListener onPopUpDismiss = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			if (popUpMenuDismissListener != null)
				popUpMenuDismissListener.onDismiss();

			isShowingPopUp = false;
		}
	};

	/**
	 * Draws each entry's label and icon. It keeps its own list reference, so notifyDatasetChanged
	 * can swap in new data without building a new adapter.
	 */
	private class PopUpMenuAdapter extends ArrayAdapter<PopUpMenuData> {

		private LayoutInflater inflator;

		private List<PopUpMenuData> arrData;

		private Resources res;

		public PopUpMenuAdapter(Context context, int resource, List<PopUpMenuData> objects) {
			super(context, resource, objects);

			this.arrData = objects;

			this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.res = context.getResources();
		}

		/**
		 * Swaps the list and redraws. getCount and getView read arrData, not the list given to the
		 * base class.
		 */
		public void notifyDatasetChanged(List<PopUpMenuData> objects) {
			this.arrData = objects;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return arrData.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses recycled rows; both the label and the icon are set on every bind, so a reused
			// row never shows old content.
			if (convertView == null)
				convertView = inflator.inflate(R.layout.pop_up_menu_item_view, parent, false);

			PopUpMenuData mData = arrData.get(position);

			TextView tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);

			tvLabel.setText(mData.label);
			// drawableIcon is a drawable resource ID, looked up again on each bind.
			ivIcon.setImageDrawable(res.getDrawable(mData.drawableIcon));

			return convertView;
		}

	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The menu is closed before the row index is passed to the listener.
			hidePopUp();

			if (mListener != null)
				mListener.onItemClick(position);

		}
	};

	private View.OnClickListener onAnchorClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Uses the anchor, dismiss listener and list from the constructor or from the last
			// public showPopUp call.
			if (isShowingPopUp)
				hidePopUp();
			else
				showPopUp();
		}
	};

	public interface PopUpMenuListener {
		public void onItemClick(int position);
	}

	public interface PopUpDismissListenerListener {
		public void onDismiss();
	}

}
