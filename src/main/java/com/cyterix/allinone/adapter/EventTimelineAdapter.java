/*
 * Binds a list of EventItemData to a timeline with two row kinds: heading rows drawn by an
 * EventCalenderView, and content rows showing title, text, time, a completed view and a state
 * indicator icon. getView picks the kind from isTitle. It inflates a view and tags it with a
 * holder only when no recycled view is given, and applies the left paddings only to such fresh
 * views. It then rebinds the data on every call. The constructor works out those paddings once
 * from MainActivity.eventLineLeftMargin and the indicator drawable's width. Row taps go to the
 * abstract onEventItemClick, which a subclass must supply.
 */
package com.cyterix.allinone.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.cyterix.allinone.MainActivity;
import com.cyterix.allinone.base.config.DisplayConfig;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.views.EventCalenderView;
import com.cyterix.allinone.views.EventCompletedDateView;
import com.cyterix.allinone.views.EventStyleResourceInfo;
import com.cyterix.allinonemain.R;

import java.util.ArrayList;

public abstract class EventTimelineAdapter extends ArrayAdapter<EventItemData> {
	private ArrayList<EventItemData> arrData;
	private LayoutInflater inflator;
	private Context mContext;
	private Resources res;
	/**
	 * Four density-independent pixels converted to pixels, e.g. density 2.0 gives 8. It is
	 * subtracted from the container padding and from the title's drawable padding.
	 */
	private int calShadowSize;

	private static int layout_title = R.layout.event_item_title_view;
	private static int layout_content = R.layout.event_item_content_view;

	private EventStyleResourceInfo resourceInfo;

	private static final int ITEM_TYPE_TITLE = 0;
	private static final int ITEM_TYPE_CONTENT = 1;
	private static final int ROW_TYPE_COUNT = 2;

	private int itemContentTitleLeftMargin, itemContentTextLeftMargin;

	/**
	 * Swaps the list that getCount, getItemViewType and getView read. ArrayAdapter still holds the
	 * list passed to the super constructor, so its own getItem keeps reading that one.
	 */
	public void notifyDataSetChanged(ArrayList<EventItemData> data) {
		arrData = data;
		super.notifyDataSetChanged();
	}

	public abstract void onEventItemClick(int position, EventItemData item);

	public EventTimelineAdapter(Context context, int resource,
			ArrayList<EventItemData> objects) {
		super(context, resource, objects);
		mContext = context;
		arrData = objects;
		inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resourceInfo = EventStyleResourceInfo.getInstance(mContext);
		res = context.getResources();
		calShadowSize = (int) (4 * DisplayConfig.getInstance(mContext)
				.getDisplayDensity());
		// With eventLineLeftMargin 40 and an indicator 20 wide, the title padding is 40 - 10 = 30,
		// which puts the icon's centre at 40. The text padding is then 30 * 2 + 20 = 80, as far
		// past the icon as the icon is from the edge.
		int indicatorWidth = getDrawable(R.drawable.home_event_indicator_done)
				.getIntrinsicWidth();
		itemContentTitleLeftMargin = MainActivity.eventLineLeftMargin
				- (indicatorWidth / 2);
		itemContentTextLeftMargin = itemContentTitleLeftMargin * 2
				+ indicatorWidth;
	}

	private String getString(int resID) {
		return res.getString(resID);
	}

	private Drawable getDrawable(int resID) {
		return res.getDrawable(resID);
	}

	@Override
	public int getViewTypeCount() {
		return ROW_TYPE_COUNT;
	}

	@Override
	public int getCount() {
		return arrData.size();
	}

	@Override
	public int getItemViewType(int position) {
		EventItemData data = arrData.get(position);
		return data.isTitle() ? ITEM_TYPE_TITLE : ITEM_TYPE_CONTENT;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventItemData data = arrData.get(position);
		int itemType = getItemViewType(position);
		// Padding survives view recycling, so it is set below only on freshly inflated views.
		boolean isConvertViewNull = false;
		if (convertView == null) {
			isConvertViewNull = true;
			int layoutRes = -1;
			if (itemType == ITEM_TYPE_TITLE) {
				layoutRes = layout_title;
			} else if (itemType == ITEM_TYPE_CONTENT) {
				layoutRes = layout_content;
			}

			convertView = inflator.inflate(layoutRes, null);

			if (itemType == ITEM_TYPE_CONTENT) {
				// The holder lives in the view's plain tag, while the item goes into a keyed tag
				// later, so neither overwrites the other.
				convertView.setTag(new HolderContent(convertView));
			} else if (itemType == ITEM_TYPE_TITLE) {
				convertView.setTag(new HolderTitle(convertView));
			}
		}

		if (itemType == ITEM_TYPE_CONTENT) {
			HolderContent holder = (HolderContent) convertView.getTag();

			if (isConvertViewNull) {
				holder.tvTitle.setPadding(itemContentTitleLeftMargin, 0, 0,
						0);

				// With the numbers above and a shadow size of 8 pixels, the content starts at 80 -
				// 8 = 72.
				holder.eventContentContainer.setPadding(
						itemContentTextLeftMargin - calShadowSize, 0, 0, 0);

				holder.tvTitle
						.setCompoundDrawablePadding(itemContentTitleLeftMargin
								- calShadowSize);
			}

			holder.tvTitle.setText(data.getTitle());
			holder.tvText.setText(data.getText());

			// Null or empty text collapses the text view with GONE so it takes no space.
			if (data.getText() != null && !data.getText().equals("")) {
				holder.tvText.setVisibility(View.VISIBLE);
			} else {
				holder.tvText.setVisibility(View.GONE);
			}
			int indicatorDdrawable;
			// Favourite rows hide the time and the completed view and ignore isCompleted. For
			// other rows, completed wins over no-event, and upcoming is the fallback icon.
			if (data.isFavourite()) {
				indicatorDdrawable = R.drawable.home_event_indicator_fav;
				holder.completedView.setVisibility(View.GONE);
				holder.tvEventItemTime.setVisibility(View.GONE);
				holder.tvTitle.underLine(false);
			} else {
				holder.completedView.setVisibility(View.VISIBLE);
				holder.tvEventItemTime.setVisibility(View.VISIBLE);
				if (data.isCompleted()) {
					indicatorDdrawable = R.drawable.home_event_indicator_done;
				} else {
					if (data.isNoEventContent()) {
						indicatorDdrawable = R.drawable.home_event_indicator_no_event;
					} else {
						indicatorDdrawable = R.drawable.home_event_indicator_upcoming;
					}
				}
				holder.tvEventItemTime.setText(data.getTimeString());
				// Called before the no-event check, which can hide the completed view again and
				// replace the title set above with contentText.
				holder.completedView.displayCompletedString(data);
				if (data.isNoEventContent()) {
					holder.tvTitle.setText(data.getContentText());
					holder.completedView.setVisibility(View.GONE);
					holder.tvTitle.underLine(true);
				} else {
					holder.tvTitle.underLine(false);
				}
			}

			convertView.setOnClickListener(onEventContentClick);
			// Keyed with the layout id so the click listener can fetch the item that this recycled
			// view currently shows.
			convertView.setTag(R.layout.event_item_content_view, data);

			holder.tvTitle
					.setCompoundDrawablesWithIntrinsicBounds(
							indicatorDdrawable, 0, 0, 0);

		} else if (itemType == ITEM_TYPE_TITLE) {
			HolderTitle holder = (HolderTitle) convertView.getTag();
			holder.calView.displayDate(data);
		}

		return convertView;
	}

	private View.OnClickListener onEventContentClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The position is never looked up, so subclasses always receive -1 and must identify
			// the row by the item.
			int pos = -1;
			EventItemData itemData = (EventItemData) v
					.getTag(R.layout.event_item_content_view);
			onEventItemClick(pos, itemData);
		}
	};

	private class HolderTitle {
		public EventCalenderView calView;

		public HolderTitle(View convertView) {
			calView = (EventCalenderView) convertView
					.findViewById(R.id.eventCalenderView);
		}
	}

	private class HolderContent {
		public MTextView tvTitle, tvText, tvEventItemTime;
		public LinearLayout eventContentContainer;
		public EventCompletedDateView completedView;

		public HolderContent(View convertView) {
			tvTitle = (MTextView) convertView
					.findViewById(R.id.tvEventItemTitle);
			tvText = (MTextView) convertView
					.findViewById(R.id.tvEventItemContent);

			tvEventItemTime = (MTextView) convertView
					.findViewById(R.id.tvEventItemTime);

			completedView = (EventCompletedDateView) convertView
					.findViewById(R.id.completedView);

			eventContentContainer = (LinearLayout) convertView
					.findViewById(R.id.eventContentContainer);
		}
	}
}
