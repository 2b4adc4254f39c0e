/*
 * Base activity for the app. onCreate sets up the shared display config, AM/PM strings and main
 * database helper, and the class wraps resource lookups, SQL calls, toasts and one progress
 * dialog. onPause and onResume track visibility and a shared pause time. When session checks are
 * on and an app password is enabled (or checks are forced), onResume logs out and opens
 * authentication if the login screen isn't showing and the pause lasted over a second or the user
 * isn't logged in. Navigation methods mark the coming pause as the app's own. Subclasses pick the
 * check mode before calling super.onCreate.
 */
package com.cyterix.allinone.base.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cyterix.allinone.base.config.DisplayConfig;
import com.cyterix.allinone.base.custom.list.SuperListView;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.login.ActivityLogin;
import com.cyterix.allinone.base.login.LoginHandler;
import com.cyterix.allinone.base.utils.DisplayUtils;
import com.cyterix.allinone.base.utils.Logging;

@SuppressWarnings("all")
public class BaseActivity extends FragmentActivity {
	public final static String ACTIVITY_STARTED_FROM_NOTIFICATION = "com.cyterix.activity.from.notification";
	
	/**
	 * Static, so every activity shares it; each onCreate reassigns it to the same singleton.
	 */
	public static GlobalBase globalBase;
	public SqlHelper sqlHelper;
	/**
	 * Static flags shared by all subclasses: the last activity to pause or resume sets them.
	 */
	public static boolean IS_APP_IN_FRONT = false;
	/**
	 * Wall-clock milliseconds of the latest pause of any subclass, compared by the next onResume.
	 */
	public static long prevPauseTime = 0;
	
	protected DisplayConfig displayConfig;
	protected Context mContext;
	protected Resources mResouce;
	protected boolean isCurrentActivityVisible = false;
	private ProgressDialog pdDialog;
	/**
	 * True by default; the secure and non-secure subclasses set it before super.onCreate.
	 */
	private boolean doCheckForSession = true;
	/**
	 * Makes session checks run even when no app password is enabled.
	 */
	protected boolean forceCheckForSession = false;
	/**
	 * Null means never set and reads as false through getIsPauseByUs.
	 */
	private Boolean IsPauseByUs = null;
	private boolean oneTimeSkipPause = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		displayConfig = DisplayConfig.getInstance(mContext);
		Logging.d("base", "display config :" + displayConfig);
		globalBase = GlobalBase.getInstance(mContext);
		mResouce = getResources();
		sqlHelper = SqlHelper.getInstance(mContext, SqlHelper.DB_NAME_MAIN, SqlHelper.DB_VERSION_MAIN);
	}

	public String getStringVal(int resourceID) {
		return mResouce.getString(resourceID);
	}

	public float getDimentionVal(int resourceID) {
		return mResouce.getDimension(resourceID);
	}

	public Drawable getDrawableImg(int drawableId) {
		return mResouce.getDrawable(drawableId);
	}
	
	public Cursor executeQuery(String query) {
		return sqlHelper.executeQuery(query, null);
	}
	
	public Cursor executeQuery(String query, String[] selectionArgs) {
		return sqlHelper.executeQuery(query,selectionArgs);
	}
	
	public void execSQL(String query) {
		sqlHelper.execSQL(query);
	}

	public void showToast(String msg) {
		DisplayUtils.showToast(mContext, msg);
	}

	public void showToast(int resID) {
		DisplayUtils.showToast(mContext, getStringVal(resID));
	}

	public void showToastShort(String msg) {
		DisplayUtils.showToastShort(mContext, msg);
	}

	public void showToastShort(int resID) {
		DisplayUtils.showToastShort(mContext, getStringVal(resID));
	}

	protected void showProgress(String msg, boolean isCancellable) {
		// One dialog is reused; hideProgress nulls it, so the next call builds a new one.
		if (pdDialog == null) {
			pdDialog = new ProgressDialog(mContext);
		}
		pdDialog.setCancelable(isCancellable);
		pdDialog.setMessage(msg);
		pdDialog.show();
	}

	protected void showProgress(int resourceID, boolean isCancellable) {
		showProgress(getStringVal(resourceID), isCancellable);
	}

	protected void hideProgress() {
		if (pdDialog != null) {
			pdDialog.hide();
			pdDialog.dismiss();
			pdDialog = null;
		}
	}

	protected void setDoCheckForSession(boolean doCheckSessionValidity) {
		doCheckForSession = doCheckSessionValidity;
	}
	
	protected void setShouldForceCheckForSession(boolean forceCheckForSession) {
		this.forceCheckForSession = forceCheckForSession;
	}
	
	protected void setSkipPauseOnce(boolean shouldSkip){
		oneTimeSkipPause=shouldSkip;
	}
	
	protected boolean isSkipOnce(){
		return  oneTimeSkipPause;
	}

	private boolean shouldCheckForSession() {
		return doCheckForSession || forceCheckForSession;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isCurrentActivityVisible = false;
		IS_APP_IN_FRONT = false;
		prevPauseTime = System.currentTimeMillis();
		// Either flag turns the check on, so forcing overrides a disabled check.
		if (shouldCheckForSession()) {
			if ((LoginHandler.isAppPasswordEnabled(mContext) || forceCheckForSession) && !getIsPauseByUs() && ActivityLogin.IS_ACTIVITY_VISIBLE) {
			}
			// A skip-once request keeps IsPauseByUs for this pause only, and is cleared just
			// after.
			if(!isSkipOnce()){
				SetIsPauseByUs(false);	
			}
			setSkipPauseOnce(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isCurrentActivityVisible = true;
		IS_APP_IN_FRONT = true;
		if (shouldCheckForSession()) {
			if ((LoginHandler.isAppPasswordEnabled(mContext) || forceCheckForSession) && !ActivityLogin.IS_ACTIVITY_VISIBLE) {
				SetIsPauseByUs(true);
				// Example: a pause at 10,000 ms and a resume at 10,400 ms gives 400, not over
				// 1000, so only a missing login triggers logout; a resume at 11,500 gives 1500 and
				// does.
				if (System.currentTimeMillis() - prevPauseTime > 1000 || !LoginHandler.isLoggedIn(mContext)) {
					LoginHandler.logout(mContext);
					LoginHandler.launchAuthenticationOnNotLoggedIn(this, true);
				}
			}else{
				if(!isSkipOnce()){
					SetIsPauseByUs(false);
				}
				setSkipPauseOnce(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same cleanup as hideProgress, so no dialog stays attached to a destroyed activity.
		if (pdDialog != null) {
			pdDialog.hide();
			pdDialog.dismiss();
			pdDialog = null;
		}
		SuperListView.hidePrevPopUp();
	}

	@Override
	public void finish() {
		// Leaving by finish counts as the app's own pause.
		SetIsPauseByUs(true);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login marks the pause as ours; any other result closes this activity, then
		// clears the flag that finish just set.
		if (LoginHandler.isReqCodeFromLogin(requestCode)) {
			if (resultCode == RESULT_OK) {
				SetIsPauseByUs(true);
			} else {
				finish();
				SetIsPauseByUs(false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void SetIsPauseByUs(boolean isPauseByUs) {
		IsPauseByUs = isPauseByUs;
	}

	private boolean getIsPauseByUs() {
		return IsPauseByUs == null ? false : IsPauseByUs;
	}

	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Set before launching, so the pause this navigation causes is marked as the app's own.
		SetIsPauseByUs( true);
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void startActivity(Intent intent) {
		SetIsPauseByUs( true);
        super.startActivity(intent);
	}
	
	/**
	 * When the context is a BaseActivity, the override above runs and sets the flag.
	 */
	public static void startActivity(Context mContext,Intent intent){
		mContext.startActivity(intent);
	}
	
	public static void startActivityForResult(Activity activity, Intent intent,
			int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

}
