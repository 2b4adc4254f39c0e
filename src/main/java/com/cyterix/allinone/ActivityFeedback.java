/*
 * Builds a fixed list of four feedback entries, each with a title, subtitle, icon and background
 * colour. One row is inflated per entry into a LinearLayout, and a tapped row is routed to an
 * action chosen by its title resource. init must run before bindViews, because bindViews reads the
 * list and container that init fills. Each row's view id is set to its list index, so the shared
 * click listener maps the tapped view back to its entry. The first entry opens the store listing;
 * the other three open a mail intent with different text.
 */
package com.cyterix.allinone;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyterix.allinone.base.config.AppAndHardWareInfo;
import com.cyterix.allinone.base.core.Navigator;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.main.SecureBaseActivity;
import com.cyterix.allinonemain.R;

import java.util.ArrayList;

public class ActivityFeedback extends SecureBaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up views by id.
		setContentView(R.layout.activity_feedback);
		init();
		bindViews();
	}
	
	private LinearLayout feedbackContainer;
	/**
	 * Filled in display order by init, so index i here matches the id given to row i in bindViews.
	 */
	private ArrayList<FeedbackItemData> arrFeedbackData = null;
	
	private void init() {
		feedbackContainer = (LinearLayout) findViewById(R.id.feedbackContainer);
		arrFeedbackData = new ArrayList<ActivityFeedback.FeedbackItemData>();
		FeedbackItemData  dataPerfect = new FeedbackItemData(
				R.string.feedback_perfect_title, 
				R.string.feedback_perfect_sub_title, 
				R.drawable.feedback_its_perfect,
				getColors(R.color.feedback_perfect_bg));
		
		FeedbackItemData  dataWrong = new FeedbackItemData(
				R.string.feedback_wrong_title, 
				R.string.feedback_wrong_sub_title, 
				R.drawable.feedback_report_problem,
				getColors(R.color.feedback_wrong_bg));
		
		FeedbackItemData  dataIdea = new FeedbackItemData(
				R.string.feedback_idea_title, 
				R.string.feedback_idea_sub_title, 
				R.drawable.feedback_idea,
				getColors(R.color.feedback_idea_bg));
		
		FeedbackItemData  dataContact = new FeedbackItemData(
				R.string.feedback_contact_title, 
				R.string.feedback_contact_sub_title, 
				R.drawable.feedback_e_mail,
				getColors(R.color.feedback_contact_bg));
		
		// The order of these adds sets both the on-screen order and the index each row's id points
		// back to.
		arrFeedbackData.add(dataPerfect);
		arrFeedbackData.add(dataWrong);
		arrFeedbackData.add(dataIdea);
		arrFeedbackData.add(dataContact);
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void bindViews() {
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutRes = R.layout.feedback_item_view;
		
		for (int i = 0; i < arrFeedbackData.size(); i++) {
			FeedbackItemData  data	= arrFeedbackData.get(i);
			View itemView = inflator.inflate(layoutRes, null);
			
			// The row is inflated with a null root and so has no layout params; addView gives it
			// default LinearLayout params. The weight is set only after adding, and giving every
			// row weight 1 splits the container's space equally among the four rows.
			feedbackContainer.addView(itemView);
			MTextView tvTitle 		= (MTextView) itemView.findViewById(R.id.tvFeedbackTitle);
			MTextView tvSubtitle	= (MTextView) itemView.findViewById(R.id.tvFeedbackSubTitle);
			ImageView ivIcon 		= (ImageView) itemView.findViewById(R.id.ivFeedbackIcon);
			
			tvTitle.setText(data.titleResID);
			tvSubtitle.setText(data.subTitleResID);
			ivIcon.setImageResource(data.drawableID);
			itemView.setBackgroundColor(data.bgColor);
			
			((LinearLayout.LayoutParams) itemView.getLayoutParams()).weight = 1;
			
			// The id becomes 0..3, the index into arrFeedbackData that onItemClick reads back.
			itemView.setId(i);
			itemView.setOnClickListener(onItemClick);
		}
	}
	
	private View.OnClickListener onItemClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int pos = v.getId();
			FeedbackItemData  itemData = arrFeedbackData.get(pos);
			
			// Branches compare title resource ids rather than positions, so reordering the list
			// does not change which action a row triggers.
			if (itemData.titleResID == R.string.feedback_perfect_title) {
				showToast(R.string.feedback_message_rate_us);
				Navigator.launchMarket(mContext, AppAndHardWareInfo.getInstance(mContext).getPackageName());
			}
			else if (itemData.titleResID == R.string.feedback_wrong_title) {
				Navigator.launchMailIntent(
						mContext, 
						getStringVal(R.string.feedback_title_report_a_problem), 
						getStringVal(R.string.feedback_subject_report_problem), 
						AppAndHardWareInfo.getInstance(mContext).getDeviceInfo(),
						getStringVal(R.string.contact_me_email));
			}else if (itemData.titleResID == R.string.feedback_idea_title) {
				// The idea and contact branches pass empty strings where the problem report passes
				// the device info text.
				Navigator.launchMailIntent(
						mContext, 
						getStringVal(R.string.feedback_idea_title), 
						getStringVal(R.string.feedback_idea_sub_title), 
						"", 
						getStringVal(R.string.contact_me_email));
			}
			else if (itemData.titleResID == R.string.feedback_contact_title) {
				Navigator.launchMailIntent(
						mContext, 
						getStringVal(R.string.feedback_contact_title),"","",
						getStringVal(R.string.contact_me_email));
			}
		}
	};
	
	/**
	 * Returns a resolved colour value, not a resource id, which is why bgColor can go straight to
	 * setBackgroundColor.
	 */
	private int getColors(int resID) {
		return getResources().getColor(resID);
	}
	
	/**
	 * Three resource ids plus one already-resolved colour; bindViews passes the ids to setText and
	 * setImageResource.
	 */
	class FeedbackItemData{
		public int titleResID;
		public int subTitleResID;
		public int drawableID;
		public int bgColor;
		
		public FeedbackItemData(int titleResID, int subTitleResID, int drawableID, int bgColor){
			this.titleResID 	= titleResID;
			this.subTitleResID 	= subTitleResID;
			this.drawableID		= drawableID;
			this.bgColor		= bgColor;
		}
	}
	
}
