package com.cyterix.allinone.pl.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.views.MPopUpMenu;
import com.cyterix.allinone.pl.R;
import com.cyterix.allinone.pl.helper.ThumbNailFactory;

import java.util.ArrayList;

/**
 * List adapter for the entries and folders of one group. PLListViewListener registers no item
 * listeners on the list, so the adapter takes the list's item taps and long presses and reports
 * them for the row. Rows are not clickable themselves, so a touch reaches the list and its swipe
 * controller. The row menu offers edit, delete and move for that row.
 */
public abstract class AdapterPLList extends ArrayAdapter<PLData> {

	private static final int[] arrPopUpIcons = new int[] { R.drawable.pop_up_edit, R.drawable.pop_up_delete, R.drawable.pop_up_move_to, R.drawable.pop_up_close };
	private static final int[] arrPopUpString = new int[] { R.string.string_edit, R.string.delete, R.string.string_move_to, R.string.cancel };

	private LayoutInflater inflator;
	private MPopUpMenu popUpMenu = null;
	/**
	 * Position of the row whose menu is open; the menu callbacks act on this row.
	 */
	private int showingPopUpPos = -1;

	/**
	 * The rows shown: a copy of the caller's list taken at each notifyDataSetChanged. The caller
	 * refills its list on a background thread, and the list view must not see the count change
	 * before it is told.
	 */
	private ArrayList<PLData> arrShown;
	private ArrayList<PLData> arrData;

	/**
	 * The list is the one the swipe removal and undo of SuperListView change, so rows are always
	 * read through getItem.
	 */
	public AdapterPLList(Context context, int resource, ArrayList<PLData> objects) {
		// The list is also handed to ArrayAdapter, but counts and rows come from arrShown.
		super(context, resource, objects);
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.arrData = objects;
		// The copy is shallow: both lists hold the same PLData objects, so a flag set on a shown
		// row also changes the caller's item.
		this.arrShown = new ArrayList<PLData>(objects);
	}

	@Override
	public int getCount() {
		return arrShown.size();
	}

	@Override
	public PLData getItem(int position) {
		return arrShown.get(position);
	}

	@Override
	public void notifyDataSetChanged() {
		// The snapshot is retaken before the list view is told, so getCount and getItem agree with
		// what it redraws.
		arrShown = new ArrayList<PLData>(arrData);
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PLData data = getItem(position);
		Holder holder;
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.pl_list_item_view, parent, false);
			holder = new Holder(convertView);
			// Row and buttons all carry the holder, which knows the position last bound to it.
			convertView.setTag(holder);
			holder.btnMenu.setTag(holder);
			holder.btnShowPassword.setTag(holder);
			((AdapterView<?>) parent).setOnItemClickListener(onRowClick);
			((AdapterView<?>) parent).setOnItemLongClickListener(onRowLongClick);
			holder.btnMenu.setOnClickListener(onMenuClick);
			holder.btnShowPassword.setOnClickListener(onShowPasswordClick);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Rewritten on every bind, since a recycled row's holder still has the old position.
		holder.position = position;

		holder.tvTitle.setText(data.getTitle());
		// Color.parseColor throws IllegalArgumentException on a malformed colour, so icon colours
		// must be strings like those in PLConst.ARR_COLORS.
		holder.ivThumbNail.setBackgroundColor(Color.parseColor(data.getIconBGColor()));
		holder.ivThumbNail.setImageDrawable(ThumbNailFactory.getImageDrawable(getContext(), data.getImagePath()));

		String password = data.getPassword();
		if (data.isFolder()) {
			holder.tvSubTitle.setVisibility(View.VISIBLE);
			holder.tvSubTitle.setText(R.string.pl_list_item_folder);
			holder.btnShowPassword.setVisibility(View.GONE);
		} else if (password == null || password.equals("")) {
			holder.tvSubTitle.setVisibility(View.GONE);
			holder.btnShowPassword.setVisibility(View.GONE);
		} else {
			// The password is hidden behind stars until the eye button is pressed.
			holder.tvSubTitle.setVisibility(View.VISIBLE);
			holder.tvSubTitle.setText(data.isPasswordShowing() ? password : getContext().getString(R.string.pl_detail_password_stars));
			holder.btnShowPassword.setVisibility(View.VISIBLE);
			holder.btnShowPassword.setImageResource(data.isPasswordShowing() ? R.drawable.pl_detail_hide_password : R.drawable.pl_detail_show_password);
		}

		// The selection mark follows the item's flag. setSelectedItem and deselectAll change it
		// and refresh.
		holder.selectedView.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public void setSelectedItem(int pos, boolean isSelected) {
		// pos indexes the shown snapshot, not the caller's list.
		getItem(pos).setIsSelected(isSelected);
		notifyDataSetChanged();
	}

	public void deselectAll() {
		for (int i = 0; i < getCount(); i++)
			getItem(i).setIsSelected(false);

		notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener onRowClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onListViewItemClick(position);
		}
	};

	private AdapterView.OnItemLongClickListener onRowLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			onListViewItemLongClick(position);
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};

	private View.OnClickListener onMenuClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A row that has never been shown has no holder, so every button tap has a bound
			// position.
			showPopUpMenu(v, ((Holder) v.getTag()).position);
		}
	};

	private View.OnClickListener onShowPasswordClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PLData data = getItem(((Holder) v.getTag()).position);
			data.setPasswordShowing(!data.isPasswordShowing());
			// The flag lives on the PLData, so the choice stays across row recycling and later
			// refreshes.
			notifyDataSetChanged();
		}
	};

	private MPopUpMenu.PopUpMenuListener popUpMenuListener = new MPopUpMenu.PopUpMenuListener() {

		@Override
		public void onItemClick(int pos) {
			// Indices follow arrPopUpIcons and arrPopUpString; index 3 is cancel and does nothing.
			if (pos == 0)
				onEditClicked(showingPopUpPos);
			else if (pos == 1)
				onDeleteClicked(showingPopUpPos);
			else if (pos == 2)
				onMoveToClicked(showingPopUpPos);
		}
	};

	private void showPopUpMenu(View view, int pos) {
		// Built once, anchored to the first button tapped; later calls pass the current button.
		if (popUpMenu == null)
			popUpMenu = new MPopUpMenu(getContext(), view, arrPopUpIcons, arrPopUpString, false, popUpMenuListener);

		// The menu callbacks act on this position, which is updated before showing.
		showingPopUpPos = pos;
		popUpMenu.showPopUp(view, null);
	}

	public abstract void onListViewItemClick(int position);
	public abstract void onListViewItemLongClick(int position);
	public abstract void onEditClicked(int position);
	public abstract void onDeleteClicked(int position);
	public abstract void onMoveToClicked(int position);

	private class Holder {
		private int position;
		private ImageView ivThumbNail;
		private MTextView tvTitle, tvSubTitle;
		private ImageButton btnShowPassword, btnMenu;
		private View selectedView;

		public Holder(View convertView) {
			this.ivThumbNail = (ImageView) convertView.findViewById(R.id.ivPLListThumbNail);
			this.tvTitle = (MTextView) convertView.findViewById(R.id.tvPLListTitle);
			this.tvSubTitle = (MTextView) convertView.findViewById(R.id.tvPLListSubTitle);
			this.btnShowPassword = (ImageButton) convertView.findViewById(R.id.btnPLListShowPassword);
			this.btnMenu = (ImageButton) convertView.findViewById(R.id.btnPLListMenu);
			this.selectedView = convertView.findViewById(R.id.plListItemSelected);
		}
	}
}
