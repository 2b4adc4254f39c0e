package com.cyterix.allinone.pl.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.utils.TypeCastUtils;
import com.cyterix.allinone.pl.R;
import com.cyterix.allinone.pl.views.FieldTypeView;

import java.util.ArrayList;

/**
 * Lists a folder's default fields, each with its type and a delete button. The caller owns the
 * list: it removes the field itself and then calls removeRow.
 */
public abstract class AdapterPLFolderDetails extends ArrayAdapter<DefaultFieldData> {

	private LayoutInflater inflator;

	public AdapterPLFolderDetails(Context context, ArrayList<DefaultFieldData> objects, ListView lv) {
		// The given list is held by ArrayAdapter itself, so changes the caller makes to it show on
		// the next notifyDataSetChanged.
		super(context, R.layout.pl_folder_field_item_view, objects);
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DefaultFieldData data = getItem(position);
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.pl_folder_field_item_view, parent, false);
			// The listener is set only when a row is made; the position reaches it through the tag
			// below.
			convertView.findViewById(R.id.btnPLFolderFieldDelete).setOnClickListener(onDeleteClick);
		}
		FieldTypeView fieldTypeView = (FieldTypeView) convertView.findViewById(R.id.plFolderFieldType);
		// An unknown stored type shows as TEXT, because Field_Type.getType falls back to it.
		fieldTypeView.setFieldType(Field_Type.getType(data.getFieldTypeInt()));
		((MTextView) convertView.findViewById(R.id.tvPLFolderFieldLabel)).setText(data.getFieldText());
		// Rewritten on every bind, because a recycled row still carries its previous position.
		convertView.findViewById(R.id.btnPLFolderFieldDelete).setTag(position);
		return convertView;
	}

	/**
	 * Called after the caller has taken the field out of the list; this only refreshes the rows.
	 */
	public void removeRow(int position) {
		notifyDataSetChanged();
	}

	private View.OnClickListener onDeleteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The position is the one tagged at the last bind, so it matches the row on screen.
			onDeleteClicked(TypeCastUtils.objToInt(v.getTag()));
		}
	};

	public abstract void onDeleteClicked(int position);
}
