/*
 * A dialog showing sort options in a grid, an ascending radio button and Cancel/OK buttons.
 * Tapping a cell highlights it and remembers that view. OK reads the position tag the adapter put
 * on the view, looks up that SortItemData and sends its id and the ascending state to the
 * SortListener before dismissing. Cancel, or OK with no cell picked, only dismisses.
 */
package com.cyterix.allinone.base.sortby;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;

import com.cyterix.allinone.base.customviews.BaseDialog;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.utils.TypeCastUtils;
import com.cyterix.allinonebase.R;

import java.util.ArrayList;

public class SortByDialog extends BaseDialog {

	/**
	 * onCreate assigns these ids to the buttons, replacing their layout ids so the shared click
	 * listener can switch on them.
	 */
	private static final int ID_BTN_CANCEL = 0;
	private static final int ID_BTN_OK = 1;

	/**
	 * Null until the first tap; it holds the grid cell whose tag is the chosen position.
	 */
	private View prevSelectedView = null;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case ID_BTN_CANCEL:
					hideDialog();
					break;

				case ID_BTN_OK:
					if (prevSelectedView == null) {
						hideDialog();
						
					} else {
						// The tag is the adapter position, so a tap on the third cell gives index
						// 2 and arrSortData.get(2).
						int viewIndex = TypeCastUtils.objToInt(prevSelectedView.getTag());
						listener.onItemSelected(arrSortData.get(viewIndex).getId(), ((RadioButton) findViewById(R.id.sortRadioAscending)).isChecked());
						hideDialog();
					}
					break;

				default:
					break;
			}
		}
	};

	private class AdapterSortBy extends ArrayAdapter<SortItemData> {

		private LayoutInflater inflator;

		public AdapterSortBy(Context mContext, int resource, ArrayList<SortItemData> arrSortData) {
			super(mContext, resource, arrSortData);
			inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// The item layout's root must be an MTextView, because the cast below assumes it.
				convertView = inflator.inflate(R.layout.sort_by_item_view, null);
			}

			// Reads the dialog's list directly, which is the same list given to super in onCreate,
			// so the positions match.
			final SortItemData data = arrSortData.get(position);
			final MTextView btn = (MTextView) convertView;
			btn.setText(data.getLabel());
			btn.setCompoundDrawablesWithIntrinsicBounds(null, data.getIcon(), null, null);
			// The position tag is what OK later uses to find the chosen item.
			convertView.setTag(position);
			return convertView;
		}
	}

	private GridView gvSortBy;

	private SortListener listener;
	private ArrayList<SortItemData> arrSortData;
	private Context mContext;

	public SortByDialog(Context context, ArrayList<SortItemData> arrSortData, SortListener listener) {
		super(context);
		this.mContext = context;
		this.listener = listener;
		this.arrSortData = arrSortData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A transparent window background lets the layout's own background show without the
		// default dialog frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		setContentView(R.layout.sort_by);
		gvSortBy = (GridView) findViewById(R.id.gvSortBy);
		gvSortBy.setAdapter(new AdapterSortBy(
		    mContext, R.layout.sort_by_item_view, arrSortData));
		gvSortBy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setSelected(view);
			}
		});

		Button btnCancel = (Button) findViewById(R.id.sortBtnCancel);
		Button btnOK = (Button) findViewById(R.id.sortBtnOk);
		btnCancel.setId(ID_BTN_CANCEL);
		btnOK.setId(ID_BTN_OK);
		btnCancel.setOnClickListener(onClickListener);
		btnOK.setOnClickListener(onClickListener);

	}

	/**
	 * Tapping the already selected cell does nothing; a new cell is highlighted before the old one
	 * is cleared.
	 */
	private void setSelected(View view) {
		if (prevSelectedView == null || prevSelectedView != view) {
			view.setSelected(true);
			if (prevSelectedView != null) {
				prevSelectedView.setSelected(false);
			}
			prevSelectedView = view;
		}
	}

	private void hideDialog() {
		dismiss();
	}

	/**
	 * These hooks turn off the app background color and content animation, so no view is returned
	 * for either.
	 */
	@Override
	public boolean shouldSetAppBGColor() {
		return false;
	}

	@Override
	public View getBackgroundView() {
		return null;
	}

	@Override
	public boolean shouldAnimateContentView() {
		return false;
	}

	@Override
	public View getAnimateContentView() {
		return null;
	}
}
