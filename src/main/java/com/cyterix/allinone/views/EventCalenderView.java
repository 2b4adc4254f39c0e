/*
 * Draws an event as a calendar-page tile: year, month and date cells, a bottom bevel strip and a
 * title line, coloured by whether the event is a favourite, completed or upcoming. The constructor
 * inflates the layout into this view, and init caches the child views and the shared
 * EventStyleResourceInfo colours. displayDate then fills and colours them from an EventItemData,
 * and it can be called again to rebind the same view to another item.
 */
package com.cyterix.allinone.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyterix.allinone.adapter.EventItemData;
import com.cyterix.allinone.base.config.DisplayConfig;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinonemain.R;

public class EventCalenderView extends RelativeLayout
{
	private static final String TAG = EventCalenderView.class.getName();
	private Context mContext;

	private MTextView tvCalEventYear, tvCalEventMonth, tvCalEventDate;
	private View calEventBottomBevel;
	public MTextView tvTitle;

	private Drawable drawableToday;

	private EventStyleResourceInfo resourceInfo;

	public EventCalenderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.event_calender_view, this);

		init();
	}

	private void init()
	{
		tvCalEventYear = (MTextView) findViewById(R.id.tvCalEventYear);
		tvCalEventMonth = (MTextView) findViewById(R.id.tvCalEventMonth);
		tvCalEventDate = (MTextView) findViewById(R.id.tvCalEventDate);
		tvTitle = (MTextView) findViewById(R.id.tvEventTitleText);
		calEventBottomBevel = findViewById(R.id.calEventBottomBevel);

		drawableToday = getResources().getDrawable(R.drawable.home_event_indicator_today);

		// The display config and the style singleton are skipped in the layout editor. There
		// resourceInfo stays null, so displayDate must only run on a device.
		if (!isInEditMode())
		{
			// The shadow radius and both offsets are 2 dp converted to pixels; for example,
			// density 1.5 gives 3 px each.
			float dateShadowD = 2 * DisplayConfig.getInstance(mContext).getDisplayDensity();

			int shadowColor = Color.parseColor("#88000000");

			tvCalEventDate.setShadowLayer(dateShadowD, dateShadowD, dateShadowD, shadowColor);

			resourceInfo = EventStyleResourceInfo.getInstance(mContext);
		}

	}

	public void displayDate(EventItemData itemData)
	{
		// A null year hides the year cell entirely rather than leaving an empty gap.
		if (itemData.getYear() == null)
			tvCalEventYear.setVisibility(View.GONE);
		else
		{
			tvCalEventYear.setVisibility(View.VISIBLE);
			tvCalEventYear.setText(itemData.getYear());
		}

		// A favourite shows no date or month. Its title carries the fixed favourite label in
		// favourite colours, with no indicator icon.
		if (itemData.isFavourite())
		{
			tvCalEventDate.setText("");
			tvCalEventMonth.setText("");
			tvCalEventMonth.setBackgroundColor(resourceInfo.getMonthBGFav());
			tvCalEventDate.setBackgroundColor(resourceInfo.getDateBGFav());
			calEventBottomBevel.setBackgroundColor(resourceInfo.getBottomBevelFav());

			tvTitle.setTextColor(resourceInfo.getTitleFavTextColor());
			tvTitle.setBackgroundColor(resourceInfo.getTitleFavBGColor());
			tvTitle.setText(getResources().getString(R.string.home_events_favourite));
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		else
		{
			tvCalEventDate.setText(itemData.getDate());
			tvCalEventMonth.setText(itemData.getMonthName());
			tvCalEventMonth.setBackgroundColor(resourceInfo.getMonthBGNormal());

			// Non-favourite rows share the normal title background. Only the text, date cell and
			// bevel colours differ between completed and upcoming events.
			tvTitle.setBackgroundColor(resourceInfo.getTitleNormalBGColor());
			if (itemData.isCompleted())
			{
				tvTitle.setTextColor(resourceInfo.getTitleCompletedTextColor());
				tvCalEventDate.setBackgroundColor(resourceInfo.getDateBGCompleted());
				calEventBottomBevel.setBackgroundColor(resourceInfo.getBottomBevelCompleted());
			}
			else
			{
				tvTitle.setTextColor(resourceInfo.getTitleUpcomingTextColor());
				tvCalEventDate.setBackgroundColor(resourceInfo.getDateBGUpcoming());
				calEventBottomBevel.setBackgroundColor(resourceInfo.getBottomBevelUpcoming());
			}

			// The today indicator goes at the left of the title only for today's events. Other
			// rows pass null, which clears any icon left from an earlier bind.
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(itemData.isToday() && !itemData.isFavourite() ? drawableToday : null, null, null,
					null);
			tvTitle.setText(itemData.getDayName());
		}
	}

}
