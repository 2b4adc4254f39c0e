/*
 * Builds a sliding side menu with two parts: a ListView of preference rows backed by
 * PreferenceAdapter, and a LinearLayout of action rows that are inflated by hand. The constructor
 * inflates the layout and finds the views. It then fills the preference list before attaching its
 * adapter, and builds the action rows before rendering them. Row clicks either change state
 * through LoginHandler and redraw, or forward to the HomeSlideMenuListener, which must be set
 * before those clicks arrive. refreshAdapter re-reads LoginHandler state into the kept items and
 * redraws both parts.
 */
package com.cyterix.allinone.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterix.allinone.ActivityFeedback;
import com.cyterix.allinone.adapter.HomeSettingsItemData;
import com.cyterix.allinone.adapter.PreferenceAdapter;
import com.cyterix.allinone.adapter.PreferenceItemData;
import com.cyterix.allinone.base.config.PreferenceStorage;
import com.cyterix.allinone.base.core.Navigator;
import com.cyterix.allinone.base.login.LoginHandler;
import com.cyterix.allinone.base.utils.DisplayUtils;
import com.cyterix.allinonemain.R;

import java.util.ArrayList;

public class HomeSlidingMenu extends RelativeLayout {

	private static final String TAG = HomeSlidingMenu.class.getName();

	/** list containing all preferences for settings tab */
	private ArrayList<PreferenceItemData> arrMenuSettingsList = new ArrayList<PreferenceItemData>();
	/**
	 * Action rows in on-screen order, dividers included; built once by bindMainMenuList and
	 * re-rendered from this list by displayMainMenuList.
	 */
	private ArrayList<HomeSettingsItemData> arrMainSettingList = new ArrayList<HomeSettingsItemData>();

	private Context mContext;
	private Resources mRes;

	private ListView lvHomeSettings;
	private LinearLayout homeMainMenuContainer;
	/**
	 * Created on the first setSettingsAdapter call and reused afterwards.
	 */
	private PreferenceAdapter prefAdapter;

	/**
	 * Kept as fields so refreshAdapter can update their selected state and add the
	 * security-question row once an account exists.
	 */
	private PreferenceItemData setPassword;
	private PreferenceItemData setSecurityQuestion;

	/**
	 * Matched against HomeSettingsItemData.getId() in onMainMenuClickListener; divider rows use
	 * -1, so they match none of these ids.
	 */
	public static final int ID_SETTINGS_THEME = 233;
	public static final int ID_SETTINGS_LOCK = 234;
	public static final int ID_SETTINGS_CONTACT = 236;
	public static final int ID_SETTINGS_LIKE = 241;

	// backup
	public static final int ID_SETTINGS_EXPORT = 242;
	public static final int ID_SETTINGS_IMPORT = 243;

	public static final int ID_SETTINGS_SHORTCUT = 245;

	public HomeSlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mRes = getResources();

		// Inflating into this view attaches the menu layout as children, which init's findViewById
		// calls rely on.
		LayoutInflater.from(context).inflate(R.layout.sliding_menu_view, this);
		init();

		// The settings list must be filled before setSettingsAdapter hands it to the adapter, and
		// the action list before displayMainMenuList renders it.
		bindSettingsArrayList();
		setSettingsAdapter();
		bindMainMenuList();
		displayMainMenuList();
	}

	private void init() {
		lvHomeSettings = (ListView) findViewById(R.id.lvHomeSettings);
		homeMainMenuContainer = (LinearLayout) findViewById(R.id.homeMainMenuContainer);
		lvHomeSettings.setOnItemClickListener(onItemClick);
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// pos indexes arrMenuSettingsList directly; this matches the adapter because the
			// adapter is built from the same list.
			PreferenceItemData data = arrMenuSettingsList.get(pos);
			// Single-click preferences open a flow through the listener; every other type is
			// handed to the adapter to handle in place.
			if (data.getPreferenceType().getViewType() == PreferenceStorage.PREF_VIEW_STYLE_SINGLE_CLICK) {
				// Passing true asks for a password change, unlike the lock row, which passes false
				// when no account exists.
				if (data.getPreferenceType() == PreferenceStorage.PreferenceType.CHANGE_PASSWORD) {
					mSlideMenuListener.launchAuthentication(true);
				} else if (data.getPreferenceType() == PreferenceStorage.PreferenceType.CHANGE_SECURITY_QUESTION) {
					mSlideMenuListener.launchResetSecurityQuestion();
				}
			} else {
				prefAdapter.onItemClick(view, pos);
			}
		}
	};

	private OnClickListener onMainMenuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the item set in displayMainMenuList; divider rows get no click listener,
			// so they never reach here.
			HomeSettingsItemData itemData = (HomeSettingsItemData) v.getTag();

			switch (itemData.getId()) {
				case ID_SETTINGS_LIKE: {
					openFacebook();
					break;
				}
				case ID_SETTINGS_CONTACT: {
					openFeedbackActivity();
					break;
				}
				case ID_SETTINGS_LOCK: {
					onLockClicked(itemData);
					break;
				}

				case ID_SETTINGS_EXPORT: {
					mSlideMenuListener.onExportClicked();
					break;
				}
				case ID_SETTINGS_IMPORT: {
					mSlideMenuListener.onImportClicked();
					break;
				}
				case ID_SETTINGS_SHORTCUT: {
					mSlideMenuListener.onCreateShortcutClicked();
					break;
				}
				default:
					break;
			}
		}
	};

	private HomeSettingsItemData itemLock = null;

	/**
	 * Creates the action rows; the lock row starts selected when the app password is enabled, so
	 * it shows its locked label. Dividers use id -1, icon -1 and a final true flag.
	 */
	private void bindMainMenuList() {
		itemLock = new HomeSettingsItemData(ID_SETTINGS_LOCK, getString(R.string.home_settings_item_lock),
				null, R.drawable.ic_home_slide_menu_lock,
				LoginHandler.isAppPasswordEnabled(mContext),
				getString(R.string.home_settings_item_locked), false);

		new HomeSettingsItemData(ID_SETTINGS_THEME,
				getString(R.string.home_settings_item_theme), null,
				R.drawable.ic_home_slide_menu_theme, false, null, false);

		HomeSettingsItemData itemDividerBackup = new HomeSettingsItemData(-1,
				getString(R.string.home_settings_item_divider_backup), null,
				-1, false, null, true);
		HomeSettingsItemData itemBackupExport = new HomeSettingsItemData(ID_SETTINGS_EXPORT,
				getString(R.string.home_settings_item_export), null,
				R.drawable.ic_home_slide_menu_export, false, null, false);
		HomeSettingsItemData itemBackupImport = new HomeSettingsItemData(ID_SETTINGS_IMPORT,
				getString(R.string.home_settings_item_import), null,
				R.drawable.ic_home_slide_menu_import, false, null, false);

		HomeSettingsItemData itemDividerContact = new HomeSettingsItemData(-1,
				getString(R.string.home_settings_item_divider_contact), null,
				-1, false, null, true);
		HomeSettingsItemData itemContact = new HomeSettingsItemData(ID_SETTINGS_CONTACT,
				getString(R.string.home_settings_item_contact), null,
				R.drawable.ic_home_slide_menu_help, false, null, false);
		HomeSettingsItemData itemLike = new HomeSettingsItemData(ID_SETTINGS_LIKE,
				getString(R.string.home_settings_item_connect), null,
				R.drawable.ic_home_slide_menu_fb, false, null, false);

		HomeSettingsItemData itemShortcut = new HomeSettingsItemData(ID_SETTINGS_SHORTCUT,
				getString(R.string.home_create_shortcut_label), null,
				R.drawable.ic_home_slide_menu_shortcut, false, null, false);

		// The order of these add calls is the display order.
		arrMainSettingList.add(itemLock);
		arrMainSettingList.add(itemShortcut);
		arrMainSettingList.add(itemDividerBackup);
		arrMainSettingList.add(itemBackupExport);
		arrMainSettingList.add(itemBackupImport);
		arrMainSettingList.add(itemDividerContact);
		arrMainSettingList.add(itemContact);
		arrMainSettingList.add(itemLike);

	}

	/**
	 * With an account, flips the stored password flag and mirrors it onto the row, then redraws so
	 * the title switches label. Without an account, it asks the listener to start authentication
	 * for creating a password instead.
	 */
	private void onLockClicked(HomeSettingsItemData data) {
		boolean statusToSet = false;
		if (LoginHandler.isAccountCreated(mContext)) {
			statusToSet = !LoginHandler.isAppPasswordEnabled(mContext);
			LoginHandler.setAppPasswordEnabled(mContext, statusToSet);
			data.setSelected(statusToSet);
			displayMainMenuList();
		} else {
			mSlideMenuListener.launchAuthentication(false);
		}
	}

	/**
	 * Rebuilds every action row from scratch on each call, rather than updating existing views.
	 */
	private void displayMainMenuList() {

		LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		int layoutId = R.layout.slide_menu_main_item_view;
		View convertView;

		// subtitle is indented by the icon width plus the item horizontal space
		int subTitlePadding = mRes.getDrawable(R.drawable.ic_home_slide_menu_lock).getIntrinsicWidth()
				+ mRes.getDimensionPixelSize(R.dimen.home_slide_menu_item_horizontal_space);

		TextView tvTitle, tvSubtitle;
		boolean shouldInflateView;

		int count = 0;

		// Needed because onLockClicked and refreshAdapter call this again; without it, rows would
		// be appended twice.
		homeMainMenuContainer.removeAllViews();
		for (HomeSettingsItemData itemData : arrMainSettingList) {
			convertView = null;
			shouldInflateView = true;

			if (shouldInflateView) {
				convertView = inflator.inflate(
						itemData.isDivider() ? R.layout.slide_menu_main_item_view_divider : layoutId,
						null);
			}

			// Divider rows only show their label, placed in the subtitle view of the divider
			// layout.
			if (itemData.isDivider()) {
				((TextView) convertView.findViewById(R.id.tvSlideMenuItemSubTitle))
						.setText(itemData.getLabel());
			} else {
				tvTitle = (TextView) convertView.findViewById(R.id.tvSlideMenuItemTitle);
				tvSubtitle = (TextView) convertView.findViewById(R.id.tvSlideMenuItemSubTitle);
				// For example, the lock row shows the locked label while the password is enabled
				// and the plain lock label otherwise.
				tvTitle.setText(itemData.isSelected()
						? itemData.getSelectedLabel() : itemData.getLabel());
				// getResId() becomes the left compound drawable of the title.
				tvTitle.setCompoundDrawablesWithIntrinsicBounds(itemData.getResId(), 0, 0, 0);

				// Every row built in bindMainMenuList passes a null sub-label, so their subtitles
				// are hidden.
				if (itemData.getSubLabel() == null) {
					tvSubtitle.setVisibility(View.GONE);
				} else {
					tvSubtitle.setText(itemData.getSubLabel());
					tvSubtitle.setPadding(
							subTitlePadding, tvSubtitle.getPaddingTop(),
							tvSubtitle.getPaddingRight(), tvSubtitle.getPaddingBottom());
				}

				// The click listener reads this tag back to find the item's id.
				convertView.setTag(itemData);
				convertView.setOnClickListener(onMainMenuClickListener);
			}
			if (shouldInflateView) {
				homeMainMenuContainer.addView(convertView);
			}
			count++;
		}

	}

	private void openFacebook() {
		DisplayUtils.showToast(mContext, R.string.home_like_content);
		Navigator.launchFacebookIntent(mContext);
	}

	private void openFeedbackActivity() {
		Intent i = new Intent(mContext, ActivityFeedback.class);
		mContext.startActivity(i);
	}

	/**
	 * refreshes the lock item, the settings list and the main menu
	 */
	public void refreshAdapter() {
		// itemLock is set during construction, so this guard only matters before bindMainMenuList
		// has run.
		if (itemLock != null) {
			itemLock.setSelected(LoginHandler.isAppPasswordEnabled(mContext));
			setPassword.setSelected(LoginHandler.isAccountCreated(mContext));
			setSecurityQuestion.setSelected(LoginHandler.isSecurityQuestionSet(mContext));
			// The security-question row appears once an account exists. The contains check stops
			// repeated refreshes from adding it twice.
			if (LoginHandler.isAccountCreated(mContext) && !arrMenuSettingsList.contains(setSecurityQuestion)) {
				arrMenuSettingsList.add(setSecurityQuestion);
			}

			setSettingsAdapter();
			displayMainMenuList();
		}
	}

	/**
	 * Builds the preference rows: dialog-for-notification, swipe-to-delete and password. The
	 * security-question row is added only when an account already exists. The password and
	 * security items carry alternate labels and a selected flag taken from LoginHandler.
	 */
	private void bindSettingsArrayList() {
		PreferenceItemData showContentInNotification = new PreferenceItemData(
				R.string.pref_title_show_content, R.string.pref_sub_title_show_content,
				PreferenceStorage.PreferenceType.SHOW_CONTENT_IN_NOTIFICATION);

		PreferenceItemData displayDialogForNotif = new PreferenceItemData(
				R.string.pref_title_display_dialog_for_notification,
				R.string.pref_sub_title_display_dialog, PreferenceStorage.PreferenceType.DISPLAY_DIALOG_FOR_NOTIFICATION);

		PreferenceItemData swipeToDelete = new PreferenceItemData(
				R.string.pref_title_swipe_to_delete, R.string.pref_sub_title_swipe_to_delete,
				PreferenceStorage.PreferenceType.SWIPE_TO_DELETE);

		setPassword = new PreferenceItemData(
				R.string.pref_title_password_set, R.string.pref_sub_title_password_set,
				PreferenceStorage.PreferenceType.CHANGE_PASSWORD, R.string.pref_title_password_change,
				R.string.pref_sub_title_password_change, LoginHandler.isAccountCreated(mContext));

		setSecurityQuestion = new PreferenceItemData(
				R.string.pref_title_security_question_set, R.string.empty,
				PreferenceStorage.PreferenceType.CHANGE_SECURITY_QUESTION, R.string.pref_title_security_question_change,
				R.string.empty, LoginHandler.isSecurityQuestionSet(mContext));

		arrMenuSettingsList.add(displayDialogForNotif);
		arrMenuSettingsList.add(swipeToDelete);
		arrMenuSettingsList.add(setPassword);

		if (LoginHandler.isAccountCreated(mContext)) {
			arrMenuSettingsList.add(setSecurityQuestion);
		}
	}

	/**
	 * The first call creates the adapter and attaches it to the ListView; later calls pass the
	 * same list to the adapter's notifyDataSetChanged overload.
	 */
	private void setSettingsAdapter() {
		if (prefAdapter == null) {
			prefAdapter = new PreferenceAdapter(mContext, -1, arrMenuSettingsList);
			lvHomeSettings.setAdapter(prefAdapter);
		} else {
			prefAdapter.notifyDataSetChanged(arrMenuSettingsList);
		}
	}

	private HomeSlideMenuListener mSlideMenuListener;

	public void setSlideMenuListener(HomeSlideMenuListener slideMenuListener) {
		mSlideMenuListener = slideMenuListener;
	}

	/**
	 * Callbacks for actions the menu cannot finish itself. launchAuthentication gets true from the
	 * password preference and false from the lock row when no account exists.
	 */
	public interface HomeSlideMenuListener {

		void launchAuthentication(boolean changePassword);

		void launchResetSecurityQuestion();

		void onExportClicked();

		void onImportClicked();

		void onCreateShortcutClicked();
	}

	private String getString(int resID) {
		return mRes.getString(resID);
	}
}
