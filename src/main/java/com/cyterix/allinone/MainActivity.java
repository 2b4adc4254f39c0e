/*
 * Runs the home screen: an event timeline, an animated search panel and a receiver for backup
 * messages. The timeline is reloaded from EventsDBController on a background thread at each resume
 * and then bound on the UI thread. Typing in the search field filters results shown in a staggered
 * grid. Clicks on timeline rows or search results open notes or checklists through Navigator.
 * Backup code posts local broadcasts through sendBackUpNotificationMessage. These either start a
 * user-recoverable Drive intent or reload the timeline after an import. The GDriveSyncManager
 * created for that intent is reused in onActivityResult to continue the sync.
 */
package com.cyterix.allinone;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.cyterix.allinone.adapter.EventItemData;
import com.cyterix.allinone.adapter.EventTimelineAdapter;
import com.cyterix.allinone.adapter.SearchResultData;
import com.cyterix.allinone.adapter.SearchResultsAdapter;
import com.cyterix.allinone.base.core.Navigator;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.utils.AnimListener;
import com.cyterix.allinone.base.utils.HardWareUtils;
import com.cyterix.allinone.base.utils.Interpolators;
import com.cyterix.allinone.base.utils.MainThread;
import com.cyterix.allinone.controller.EventsDBController;
import com.cyterix.allinone.views.EventStyleResourceInfo;
import com.cyterix.allinonemain.R;

import java.util.ArrayList;

public class MainActivity extends HomeMenuBaseActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	private ArrayList<EventItemData> arrEventData = new ArrayList<EventItemData>();
	private EventTimelineAdapter eventAdapter = null;
	private ArrayList<SearchResultData> arrResults = new ArrayList<SearchResultData>();
	private SearchResultsAdapter searchAdapter = null;

	private EventsDBController eventDbController;
	private TextView tvEventsEmptyView, eventToday;
	private MTextView tvHomeTitleView;
	private EditText tvSearchField;
	private ImageButton homeSearchBtn;
	private StaggeredGridView lvHomeSearchResults;
	private static final int ANIM_DUR = 300;
	private Parcelable eventScrllState;
	/**
	 * This is static, so it is written on every setUpEvent and read without an instance.
	 */
	public static int eventLineLeftMargin;
	private int todayItemPosition;
	private int favItemPosition;
	private View searchResultContent;

	private GDriveSyncManager gDriveSyncManager;
	private boolean isSearchFieldsVisible = false;

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every change passes the whole current text of the field to the adapter, not just the
			// changed range.
			searchAdapter.search(tvSearchField.getText().toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private BroadcastReceiver userRecoverableActionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Intent errorIntent = intent.getParcelableExtra("errorIntent");
			int actionType = intent.getIntExtra("actionType", BackUpActivity.ACTION_TYPE_EXPORT);
			String msgType = intent.getStringExtra("msgType");
			// The manager is created on the first broadcast, using that broadcast's action type.
			// Later broadcasts reuse it whatever action type they carry.
			if (gDriveSyncManager == null) {
				gDriveSyncManager = new GDriveSyncManager(MainActivity.this,
						actionType);
			}

			if (msgType.equals(BackUpService.BROADCAST_MSG_USER_RECOVERABLE)) {
				gDriveSyncManager.startUserReceoverableIntent(errorIntent);
			} else if (msgType.equals(BackUpService.BROADCAST_MSG_IMPORT_COMPLETE)) {
				// The reload happens only while the activity is visible. Otherwise the next
				// onResume reloads anyway.
				if (isCurrentActivityVisible) {
					bindEventData();
				}
			}

		}
	};

	@Override
	protected void toggleSlideMenu() {
		super.toggleSlideMenu();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because the base class looks up its views during
		// its own onCreate.
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		init();
		initMenus();
		setUpEvent();
	}

	private void init() {

		tvEventsEmptyView = (TextView) findViewById(R.id.tvEventsEmptyView);
		findViewById(R.id.ivNavMenuIcon).setOnClickListener(onClick);
		eventToday = (TextView) findViewById(R.id.eventToday);

		findViewById(R.id.eventFavourite).setOnClickListener(onClick);
		eventToday.setOnClickListener(onClick);

		tvHomeTitleView = (MTextView) findViewById(R.id.tvHomeTitleView);
		tvSearchField = (EditText) findViewById(R.id.tvHomeSearch);
		searchResultContent = findViewById(R.id.searchResultContent);
		tvSearchField.addTextChangedListener(textWatcher);
		// The action string must match the one used in sendBackUpNotificationMessage. The receiver
		// is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				userRecoverableActionReceiver,
				new IntentFilter("com.cyterix.allinone.user.recoverable.receiver"));
	}

	/**
	 * Static, so a service can notify the home screen with only a Context. The receiver reads
	 * errorIntent, actionType and msgType from these same extra keys.
	 */
	public static void sendBackUpNotificationMessage(Context context,
			Intent errorIntent, int actionType, String msgType) {
		Intent intent = new Intent("com.cyterix.allinone.user.recoverable.receiver");
		intent.putExtra("errorIntent", errorIntent);
		intent.putExtra("actionType", actionType);
		intent.putExtra("msgType", msgType);

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@SuppressLint("NewApi")
	private void initMenus() {

		homeSearchBtn = (ImageButton) findViewById(R.id.homeSearchBtn);
		lvHomeSearchResults = (StaggeredGridView) findViewById(R.id.lvHomeSearchResults);
		homeSearchBtn.setOnClickListener(onClick);

		searchAdapter = new SearchResultsAdapter(mContext, -1, arrResults);
		lvHomeSearchResults.setAdapter(searchAdapter);
		
		lvHomeSearchResults.setOnItemClickListener(onSearchResultsClick);
	}

	@SuppressLint("NewApi")
	private void setUpEvent() {
		eventDbController = new EventsDBController(mContext);

		View eventLine = findViewById(R.id.eventLine);
		int eventLineWidth = getDrawableImg(R.drawable.home_event_line)
				.getIntrinsicWidth();
		int calWidth = mResouce.getDimensionPixelSize(R.dimen.home_event_cal_width);
		int mrgLeft = mResouce.getDimensionPixelSize(R.dimen.activity_margin);

		
		eventLineLeftMargin= ((calWidth - eventLineWidth) / 2)
				+ (eventLineWidth / 2);
		int eventMargin= eventLineLeftMargin + mrgLeft;
		// On OS versions the helper reports as newer than Jelly Bean, a start margin is set.
		// Otherwise the plain left margin is set.
		if (HardWareUtils.isCurrentOSGreaterThan(Build.VERSION_CODES.JELLY_BEAN)) {
			((RelativeLayout.LayoutParams) eventLine.getLayoutParams())
					.setMarginStart(eventMargin);

		} else {
			((RelativeLayout.LayoutParams) eventLine.getLayoutParams()).leftMargin = eventMargin;
		}

		// The empty-state text is shifted right by the same margin, so it lines up past the
		// vertical event line.
		tvEventsEmptyView.setPadding(
				tvEventsEmptyView.getPaddingLeft() + eventMargin,
				tvEventsEmptyView.getPaddingTop(),
				tvEventsEmptyView.getPaddingRight(),
				tvEventsEmptyView.getPaddingBottom());

	}

	private void bindEventData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				arrEventData.clear();
				// The query returns a new list, which replaces the field. The existing adapter
				// learns of it only through notifyDataSetChanged(arrEventData) in
				// setEventsAdapter.
				arrEventData = eventDbController.getEventsTimeLineData();
				// Visibility, positions and the adapter are views-related, so they are posted back
				// to the UI thread after the database read.
				MainThread.runOnUIThread(new Runnable() {

					@Override
					public void run() {
						tvEventsEmptyView
								.setVisibility(arrEventData.size() == 0 ? View.VISIBLE
										: View.GONE);
						todayItemPosition = eventDbController
								.getTodayItemPosition();
						favItemPosition = eventDbController
								.getFavItemPosition();
						setEventsAdapter();
					}
				});

			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindEventData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Scroll state is saved only once an adapter exists. setEventsAdapter restores it on the
		// next rebind.
		if (eventAdapter != null)
			eventScrllState = lvEventsTimeLine.onSaveInstanceState();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();

			if (viewId == R.id.ivNavMenuIcon) {
				toggleSlideMenu();

			} else if (viewId == R.id.eventToday) {
				gotoToday();
			}

			else if (viewId == R.id.eventFavourite) {
				gotoFavourite();

			}

			else if (viewId == R.id.homeSearchBtn) {
				// The search button toggles the panel, always with animation.
				showSearchView(!isSearchFieldsVisible, true);
			}
		}
	};

	private AdapterView.OnItemClickListener onSearchResultsClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SearchResultData data = arrResults.get(position);

			openComponenet(data);

		}
	};

	private void openComponenet(SearchResultData searchData) {
		int componentType = searchData.getItemType();
		
		if (componentType == SearchResultData.TYPE_CHECKLIST) {
			Navigator.OpenCheckList(mContext, searchData.getGroupID(),
					searchData.getItemID(),null);		

		} else if (componentType == SearchResultData.TYPE_NOTES) {

			Navigator.OpenNotes(mContext, searchData.getGroupID(),
					searchData.getItemID());			
		}

	}

	private void gotoToday() {
		// The position is checked against the list size, so a stale index after a reload cannot be
		// selected.
		if (todayItemPosition < arrEventData.size())
			lvEventsTimeLine.setSelection(todayItemPosition);
	}

	private void gotoFavourite() {
		// A favourite position of -1 is treated as no target and ignored.
		if (favItemPosition != -1 && favItemPosition < arrEventData.size())
			lvEventsTimeLine.setSelection(favItemPosition);
	}

	private void showSearchView(boolean doShowSearchView, boolean withAnim) {

		isSearchFieldsVisible = doShowSearchView;

		// An animated close keeps the views shown until its end event hides them, so the fade is drawn
		int vis = doShowSearchView || withAnim ? View.VISIBLE : View.GONE;
		tvSearchField.setVisibility(vis);
		searchResultContent.setVisibility(vis);

		if (doShowSearchView) {
			tvHomeTitleView.setVisibility(View.GONE);
			homeSearchBtn
					.setImageDrawable(getDrawableImg(R.drawable.home_nav_search_close));

		} else {
			tvHomeTitleView.setVisibility(View.VISIBLE);
			homeSearchBtn
					.setImageDrawable(getDrawableImg(R.drawable.home_nav_search_icon));

			// Without animation the keyboard is hidden here. The animated path hides it in
			// animateSearchVisiblity instead.
			if (!withAnim)
				HardWareUtils.hideKeyBoard(tvSearchField);
		}

		if (withAnim)
			animateSearchVisiblity(doShowSearchView);

	}

	private void animateSearchVisiblity(boolean doShowSearchView) {

		// Opening scales and fades from 0 to 1; closing runs from 1 to 0.
		float scaleFrom = doShowSearchView ? 0 : 1;
		float scaleTo = doShowSearchView ? 1 : 0;

		// The results area only fades.
		AlphaAnimation alphaLabel = new AlphaAnimation(doShowSearchView ? 0 : 1, doShowSearchView ? 1 : 0);
		alphaLabel.setDuration(ANIM_DUR);
		searchResultContent.startAnimation(alphaLabel);

		AlphaAnimation alphaEdit = new AlphaAnimation(scaleFrom, scaleTo);

		// The field scales vertically about a pivot at the parent's right edge and mid-height, so
		// it appears to grow from its centre line.
		ScaleAnimation scaleEditText = new ScaleAnimation(1, 1,
				scaleFrom, scaleTo, Animation.RELATIVE_TO_PARENT, 1,
				Animation.RELATIVE_TO_PARENT, 0.5f);
		// Passing true shares one interpolator, so the decelerate curve set below drives both the
		// scale and the fade.
		AnimationSet setEditText = new AnimationSet(true);
		setEditText.addAnimation(scaleEditText);
		setEditText.addAnimation(alphaEdit);
		setEditText.setDuration(ANIM_DUR);
		setEditText.setInterpolator(Interpolators
				.getInterpolator(Interpolators.TYPE_DECELERATE_INTERPOLATOR));
		tvSearchField.startAnimation(setEditText);

		if (doShowSearchView)
			HardWareUtils.showKeyboard(tvSearchField);
		else
			HardWareUtils.hideKeyBoard(tvSearchField);

		// The listener receives doShowSearchView at construction and gets it back as value on the
		// end event. This tells it whether this run was a close.
		setEditText.setAnimationListener(new AnimListener(doShowSearchView) {

			@Override
			public void onAnimEvent(int eventType, Object value) {

				if (eventType == AnimListener.ANIM_ON_END) {
					boolean isShowingSearchView = (Boolean) value;

					// After a close finishes, the views are hidden and the text is cleared 200 ms
					// later. Clearing fires the text watcher, which runs a search on an empty
					// string.
					if (!isShowingSearchView) {
						tvSearchField.setVisibility(View.GONE);
						searchResultContent.setVisibility(View.GONE);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								tvSearchField.setText("");
							}
						}, 200);
					}
				}

			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes an open search panel first. Only after that does it fall through to the base
		// behaviour of closing the pane or leaving.
		if (isSearchFieldsVisible) {
			showSearchView(false, true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		switch (keyCode) {
		// The menu key toggles the sliding pane and consumes the event. All other keys go to the
		// default handling.
		case KeyEvent.KEYCODE_MENU:
			toggleSlideMenu();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void setEventsAdapter() {

		// The first bind creates the adapter with a click hook. Later binds push the new list into
		// it and restore the saved scroll position.
		if (eventAdapter == null) {
			eventAdapter = new EventTimelineAdapter(mContext, -1, arrEventData) {

				@Override
				public void onEventItemClick(int position, EventItemData itemData) {
					processEventClick(itemData);
				}
			};
			lvEventsTimeLine.setAdapter(eventAdapter);

		} else {

			eventAdapter.notifyDataSetChanged(arrEventData);
			if (eventScrllState != null) {
				lvEventsTimeLine.onRestoreInstanceState(eventScrllState);
			}
		}

		// The today label is refreshed on every bind, so it stays correct across a date change
		// between resumes.
		eventToday.setText(eventDbController.getTodayDate());
	}

	private void processEventClick(EventItemData itemData) {
		
		// Section titles and "no event" placeholder rows ignore clicks. Every other row opens as a
		// note if isNote, and otherwise as a checklist with its title.
		if (itemData.isTitle() || itemData.isNoEventContent()) {
			// DO nothing
		}

		else {
			String id = itemData.getID();
			String groupId = itemData.getGroupdId();
			if (itemData.isNote())
				Navigator.OpenNotes(mContext, groupId, id);
			else {// its checklist
				Navigator.OpenCheckList(mContext, groupId, id, itemData.getTitle());

			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Sync resumes only when the Drive access request succeeded and a manager already exists
		// from an earlier broadcast.
		if (requestCode == GDriveSyncManager.REQUEST_ACCESS_CODE
				&& resultCode == RESULT_OK && gDriveSyncManager != null) {
			gDriveSyncManager.syncData();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Static style resources are released, and the backup receiver is unregistered to match
		// the registration in init.
		EventStyleResourceInfo.destroy();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				userRecoverableActionReceiver);
	}

}
