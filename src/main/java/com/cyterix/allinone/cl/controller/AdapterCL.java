/*
 * Binds a list of CLData rows to recycled list item views. Each row shows its title, struck
 * through when checked, an optional reminder line, a priority colour bar, a selection highlight
 * and, for folders, an arrow with a completed/total count. Tapping a row's check view toggles
 * completion for non-folder rows, strikes the title through and writes the change through the
 * database controller. Tapping the menu button opens one shared popup, and its edit, delete and
 * move choices reach the abstract callbacks with the row position saved when the popup opened.
 * Rows are read from the adapter's own list field, which notifyDataSetChanged(ArrayList) can swap.
 */
package com.cyterix.allinone.cl.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterix.allinone.base.custom.list.SuperListView;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.utils.TypeCastUtils;
import com.cyterix.allinone.base.views.MPopUpMenu;
import com.cyterix.allinone.cl.R;
import com.cyterix.allinone.cl.views.CLTitleTextView;
import com.cyterix.allinone.cl.views.CheckView;
import com.cyterix.allinone.widget.calender.DateTimeSelectedData;

import java.util.ArrayList;

public abstract class AdapterCL extends ArrayAdapter<CLData>{
	
	/**
	 * Tag value stored on each menu button so the shared click listener can tell which kind of
	 * button fired; it is the only case that listener handles.
	 */
	private static final int BTN_TYPE_MENU = 4;
	
	/**
	 * String resource IDs are used as keys for setTag(int, Object), which requires keys that are
	 * resource IDs.
	 */
	private static final int TAG_TYPE_ID = R.string.cl_id_item_type;
	private static final int TAG_TYPE_POS = R.string.cl_id_item_pos;
	private static final int TAG_TYPE_VIEW = R.string.cl_id_item_parent_view;
	
	private Context mContext;
	/**
	 * Always set to the item layout in the constructor, so the textViewResourceId argument only
	 * reaches the superclass.
	 */
	private int resouceID;
	private ArrayList<CLData> arrCLData;
	private LayoutInflater inflator;
	private CLDBController dbController;
	/**
	 * Stays -1 until the first inflated row measures its button container, then is shared by every
	 * row as the title's right margin.
	 */
	private int btnContainerWidth = -1;
	
	private MPopUpMenu popUpMenu = null;
	private SuperListView lv;
	/**
	 * Parallel arrays, and a popup index maps to onItemClick's pos: 0 edit, 1 delete, 2 move, 3
	 * cancel, which matches no branch and so does nothing.
	 */
	private static final int[] arrPopUpIcons = new int[] { R.drawable.pop_up_edit, R.drawable.pop_up_delete, R.drawable.pop_up_move_to,R.drawable.pop_up_close };
	private static final int[] arrPopUpString = new int[] {R.string.string_edit, R.string.string_delete,R.string.string_move_to,R.string.cancel};
	/**
	 * The popup listener only receives the menu index, so the row whose menu opened the popup is
	 * remembered here and read when an item is chosen.
	 */
	private int showingPopUpPos = -1;
	
	public AdapterCL(Context context, int textViewResourceId, ArrayList<CLData> objects, SuperListView lv,CLDBController dbController) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		this.resouceID = R.layout.cl_item_view;
		this.arrCLData = objects;
		this.inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lv = lv;
		this.dbController = dbController;
	}

	/**
	 * The check view's plain tag holds the row position and its keyed tag holds the row's title
	 * view; both are rewritten in every getView call.
	 */
	private CheckView.CheckListener checkListener = new CheckView.CheckListener() {
		
		@Override
		public void onCheckChanged(CheckView checkView, CheckStatus selected) {
			int pos = TypeCastUtils.objToInt(checkView.getTag());
			CLData clData = arrCLData.get(pos);
			// Folders are skipped here, and getView also disables clicks on their check views.
			if (!clData.isFolder()) {
				boolean isSelected = selected == CheckStatus.CHECKED;
				CLTitleTextView tvTitle = (CLTitleTextView) checkView.getTag(TAG_TYPE_VIEW);
				tvTitle.strikeThru(isSelected);
				// A leaf row counts as one completed item when checked and zero otherwise.
				clData.setCompletedItems(isSelected?1:0);
				dbController.updateCheck(clData.getId(), isSelected,clData.getGroupID());
			}
		}
	};
	private View.OnClickListener onClick = new View.OnClickListener()  {

		@Override
		public void onClick(View view) {
			int btnType = TypeCastUtils.objToInt(view.getTag(TAG_TYPE_ID));
			switch (btnType) {
				case BTN_TYPE_MENU:
					showPopUpMenu(view, TypeCastUtils.objToInt(view.getTag(TAG_TYPE_POS)));
					break;
			}
		}

	};
	private MPopUpMenu.PopUpMenuListener popUpMenuListener = new MPopUpMenu.PopUpMenuListener()  {
		
		@Override
		public void onItemClick(int pos) {
			if (pos == 0) 
				onEditClicked(showingPopUpPos);
			else if (pos == 1)
				onDeleteClicked(showingPopUpPos);
			else if (pos == 2)
				onMoveToClicked(showingPopUpPos);
			
		}
	};

	/**
	 * The selection flag lives on the data rather than the view, so the highlight follows the row
	 * onto whichever recycled view displays it.
	 */
	public void setSelectedItem(int pos, boolean isSelected) {
		arrCLData.get(pos).setSelected(isSelected);
		notifyDataSetChanged();
	}
	
	public void deselectAll() {
		for (CLData data : arrCLData)
			data.setSelected(false);
		
		notifyDataSetChanged();
	}
	/**
	 * Replaces the backing list for getView, getCount and the selection helpers; the list held by
	 * the superclass is left unchanged.
	 */
	public void notifyDataSetChanged(ArrayList<CLData> arrCLData) {
		this.arrCLData = arrCLData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrCLData.size();
	}
	

	private void displayReminderText(String reminderTime,MTextView tvCLReminder,boolean isReminded) {
		// Null, empty and the literal text "null" all mean no reminder; INVISIBLE keeps the line's
		// layout space, unlike GONE.
		if (reminderTime == null || reminderTime.equals("") || reminderTime.equalsIgnoreCase("null")) {
			tvCLReminder.setVisibility(View.INVISIBLE);
		} else {
			DateTimeSelectedData dateTime = DBSchema.convertedDbInsertedToData(reminderTime);
			tvCLReminder.setVisibility(View.VISIBLE);
			if (dateTime != null) 
				tvCLReminder.setText(" " + dateTime.getDisplayableDateTime() + " ");
			
			tvCLReminder.strikeThru(isReminded);
			tvCLReminder.setCompoundDrawablesWithIntrinsicBounds(isReminded ? R.drawable.alarm_in_display_completed : R.drawable.alarm_in_display_not_completed, 0,0,0);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CLData data = arrCLData.get(position);
		Holder holder;
		// Views and holders are created only for new rows; recycled views bring back their cached
		// holder.
		if (convertView == null) {
			convertView = inflator.inflate(resouceID, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
			// The width is needed before layout, so the container is measured directly with
			// unspecified specs.
			if (btnContainerWidth == -1) {
				LinearLayout llBtnContainer = (LinearLayout) convertView.findViewById(R.id.llBtnContainer);
				llBtnContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				btnContainerWidth = llBtnContainer.getMeasuredWidth();
			}
			
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		((RelativeLayout.LayoutParams) holder.tvCLListTitle.getLayoutParams()).rightMargin = btnContainerWidth;
		holder.tvCLListTitle.setText(data.getTitle(), data.getCheckStatus() == CheckStatus.CHECKED);
		String reminderTime = data.getReminder();
		displayReminderText(reminderTime, holder.tvCLReminder, data.isReminded());
		holder.checkView.showStatus(data.getCheckStatus(), false);
		// Tags are set again on every bind because a recycled view may have shown a different
		// position before.
		holder.checkView.setTag(position);
		holder.checkView.enableClick(data.isFolder() ? false : true);
		holder.checkView.setListener(checkListener);
		holder.clItemPrioriy.setBackgroundColor(data.getPriority().getColor());
		if (data.isFolder()) {
			holder.ivCLItemArrow.setVisibility(View.VISIBLE);
			holder.tvCLTotalItems.setVisibility(View.VISIBLE);
			String s ;
			// With 2 of 5 completed the count reads "2/5"; with none completed it reads "  5".
			if (data.getCompletedItems() > 0)
				s = data.getCompletedItems() + "/" + data.getTotalItems();
			else 
				s = "  " + data.getTotalItems();
			holder.tvCLTotalItems.setText(s);
		} else {
			holder.ivCLItemArrow.setVisibility(View.INVISIBLE);
			holder.tvCLTotalItems.setVisibility(View.INVISIBLE);	
		}
		
		if (data.isSelected()) 
			holder.selectedView.setVisibility(View.VISIBLE);
		else
			holder.selectedView.setVisibility(View.GONE);
		
		// The menu button carries its type, position and row view so the single shared onClick
		// listener needs no per-row state.
		holder.btnMenu.setTag(TAG_TYPE_ID, BTN_TYPE_MENU);
		holder.btnMenu.setTag(TAG_TYPE_POS, position);
		holder.btnMenu.setTag(TAG_TYPE_VIEW, convertView);
		holder.checkView.setTag(TAG_TYPE_VIEW, holder.tvCLListTitle);
		holder.btnMenu.setOnClickListener(onClick);
		return convertView;
	}
	
	/**
	 * The popup is built once and reused; each call stores the new position and shows the popup at
	 * the tapped button.
	 */
	private void showPopUpMenu(View view, int pos) {
		if (popUpMenu == null) 
			popUpMenu = new MPopUpMenu(mContext, view, arrPopUpIcons, arrPopUpString, false, popUpMenuListener);

		showingPopUpPos = pos;
		popUpMenu.showPopUp(view, null);
	}
	
	public abstract void onEditClicked(int position);
	public abstract void onDeleteClicked(int position);
	public abstract void onMoveToClicked(int position);
	
	/**
	 * Caches the row's child views so getView looks them up only once per inflated view.
	 */
	private class Holder {
		private TextView tvCLTotalItems;
		public CLTitleTextView tvCLListTitle;
		public MTextView tvCLReminder;
		public ImageView ivCLItemArrow;
		public CheckView checkView;
		public RelativeLayout rlDisplayView;
		public View clItemPrioriy,selectedView;
		private ImageButton btnMenu;
		
		public Holder(View convertView) {
			this.checkView = (CheckView) convertView.findViewById(R.id.plItemCheckView);
			this.tvCLListTitle = (CLTitleTextView) convertView.findViewById(R.id.tvCLListTitle);
			this.tvCLReminder = (MTextView) convertView.findViewById(R.id.tvCLReminder);
			this.tvCLTotalItems = (TextView) convertView.findViewById(R.id.tvCLTotalItems);
			this.ivCLItemArrow = (ImageView) convertView.findViewById(R.id.ivCLItemArrow);
			this.rlDisplayView = (RelativeLayout) convertView.findViewById(R.id.rlDisplayView);
			this.btnMenu = (ImageButton) convertView.findViewById(R.id.clItemMenu);
			this.clItemPrioriy = convertView.findViewById(R.id.clItemPrioriy);
			this.selectedView = convertView.findViewById(R.id.clItemSelected);
		}
	}
}
