/*
 * Shows an event's completed-date text in a single text view, coloured by whether the event is
 * completed or still new. The colours come from the shared EventStyleResourceInfo, which is loaded
 * only outside the layout editor.
 */
package com.cyterix.allinone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.cyterix.allinone.adapter.EventItemData;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinonemain.R;

public class EventCompletedDateView extends RelativeLayout
{
	private static final String TAG = EventCompletedDateView.class.getName();
	private Context mContext;

	public MTextView tvText;

	private EventStyleResourceInfo resourceInfo;

	public EventCompletedDateView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.event_completed_date_view, this);

		init();
	}

	private void init()
	{
		tvText = (MTextView) findViewById(R.id.tvText);

		if (!isInEditMode())
		{
			resourceInfo = EventStyleResourceInfo.getInstance(mContext);
		}
	}

	public void displayCompletedString(EventItemData itemData)
	{
		// Favourites and items with no completed string get blank text. In that case the text
		// colour is left as it was.
		if (itemData.isFavourite() || itemData.getCompletedString() == null)
			tvText.setText("");
		else
		{
			tvText.setText(itemData.getCompletedString());
			if (itemData.isCompleted())
				tvText.setTextColor(resourceInfo.getCompletedTextColorCompleted());
			else
				tvText.setTextColor(resourceInfo.getCompletedTextColorNew());
		}
	}
}
