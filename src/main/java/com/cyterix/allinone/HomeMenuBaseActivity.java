/*
 * Drives a home screen built around a sliding pane menu. onCreate looks up the shared views,
 * attaches a pane slide listener that animates the navigation arrow, and sets up three home item
 * tiles. Actions from HomeSlidingMenu arrive through slideMenuListener and open login screens, the
 * backup screen (started for a result) or a shortcut dialog. A subclass must set its content view
 * before calling super.onCreate, because init finds every view with findViewById and uses them at
 * once.
 */
package com.cyterix.allinone;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyterix.allinone.base.login.LoginHandler;
import com.cyterix.allinone.base.main.IntentNames;
import com.cyterix.allinone.base.main.SecureBaseActivity;
import com.cyterix.allinone.views.CreateShortcutDialog;
import com.cyterix.allinone.views.DrawerArrowDrawable;
import com.cyterix.allinone.views.HomeItemView;
import com.cyterix.allinone.views.HomeSlidingMenu;
import com.cyterix.allinonemain.R;

public abstract class HomeMenuBaseActivity extends SecureBaseActivity {
	private static final String TAG = "HomeDragBase";
	private HomeSlidingMenu menuView;
	private SlidingPaneLayout slidingMainMenu;
	private DrawerArrowDrawable arrowDrawable;
	private ImageView ivNavMenuIcon;
	protected HomeItemView itemNotes,itemCL,itemPL;
	private static final int REQ_CODE_BACKUP = 365;
	protected ListView lvEventsTimeLine;

	private HomeSlidingMenu.HomeSlideMenuListener slideMenuListener = new HomeSlidingMenu.HomeSlideMenuListener() {

		@Override
		public void launchAuthentication(boolean resetSecurity) {
			// A reset request opens the password reset screen. Any other request opens the normal
			// authentication flow.
			if(resetSecurity){
				LoginHandler.launchResetPasswordScreen(HomeMenuBaseActivity.this);
			}else{
				LoginHandler.launchAuthenticationOnNotLoggedIn(HomeMenuBaseActivity.this, true);
			}
		}

		@Override
		public void launchResetSecurityQuestion() {
			LoginHandler.launchSecurityQuestion(HomeMenuBaseActivity.this);
		}

		@Override
		public void onExportClicked() {
			// Export and import use the same backup screen and the same request code. Only the
			// action type passed in tells them apart.
			openExpoImpoDialog(BackUpActivity.ACTION_TYPE_EXPORT);
		}

		@Override
		public void onImportClicked() {
			openExpoImpoDialog(BackUpActivity.ACTION_TYPE_IMPORT);
		}
		
		@Override
		public void onCreateShortcutClicked() {
			showCreateShortcutDialog();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first, because initSlideMenu and initItems use the view fields it assigns.
		init();
		initSlideMenu();
		initItems();
	}
	
	private void init(){
		ivNavMenuIcon = (ImageView) findViewById(R.id.ivNavMenuIcon);
		slidingMainMenu = (SlidingPaneLayout) findViewById(R.id.SlidingPanel);
		lvEventsTimeLine=(ListView)findViewById(R.id.lvEventsTimeLIne);
		
		itemNotes  = (HomeItemView) findViewById(R.id.homeItemNotes);
		itemCL 	   = (HomeItemView) findViewById(R.id.homeItemCL);
		itemPL	   = (HomeItemView) findViewById(R.id.homeItemPl);
		menuView   = (HomeSlidingMenu) findViewById(R.id.homeSlideMenu);
		
		arrowDrawable = new DrawerArrowDrawable(this);
		ivNavMenuIcon.setImageDrawable(arrowDrawable);
		// The colour is semi-transparent black (alpha 0x88), drawn over the content while the pane
		// slides.
		slidingMainMenu.setSliderFadeColor(Color.parseColor("#88000000"));
				
		menuView.setSlideMenuListener(slideMenuListener);
	}
	
	private void showCreateShortcutDialog(){
		CreateShortcutDialog createShortcutDialog = new CreateShortcutDialog(mContext);
		createShortcutDialog.show();
	}
	
	private void openExpoImpoDialog(int actionType){
		Intent intent = BackUpActivity.getIntent(mContext, actionType);
		// The backup screen reports back under REQ_CODE_BACKUP.
		startActivityForResult(intent, REQ_CODE_BACKUP);
	}
	
	private void initItems(){
		itemNotes.setUp(IntentNames.NOTES,R.drawable.ic_launcher_note);		
		itemCL.setUp(IntentNames.CHECKLIST,R.drawable.ic_launcher_checklist);
		itemPL.setUp(IntentNames.PASSWORD_LOCKER,R.drawable.ic_launcher_pl);
	}
	
	private void initSlideMenu(){
		slidingMainMenu.setPanelSlideListener(onSlidingPanelMainListener);
	}
	
	/**
	 * Opens the pane when it is closed and closes it when it is open. Both the nav icon and the
	 * menu key call this.
	 */
	protected void toggleSlideMenu(){
		if(slidingMainMenu.isOpen()) slidingMainMenu.closePane();
		else slidingMainMenu.openPane();
	}
	
	private SlidingPaneLayout.PanelSlideListener onSlidingPanelMainListener = new SlidingPaneLayout.PanelSlideListener() {

		@Override public void onPanelSlide(View arg0, float value) {
			// The slide offset runs from 0 (closed) to 1 (open) and is passed straight to the
			// arrow drawable, so the icon follows the drag.
			arrowDrawable.setProgress(value);
		}
		@Override public void onPanelOpened(View arg0) {}
		@Override public void onPanelClosed(View arg0) {}
	};
	
	@Override
	public void onBackPressed() {
		// While the pane is open, back only closes it. The activity finishes only when the pane is
		// already closed.
		if(slidingMainMenu.isOpen()){
			slidingMainMenu.closePane();
		}else {
			super.onBackPressed();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The menu adapter is rebuilt on every resume, so the menu picks up changes made on other
		// screens.
		menuView.refreshAdapter();
	}
	
	
}
