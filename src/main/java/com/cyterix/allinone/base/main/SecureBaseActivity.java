/*
 * Base activity that turns session checks on, then blocks screen capture when an app password is
 * enabled or checks are forced, and allows it otherwise.
 */
package com.cyterix.allinone.base.main;

import android.os.Bundle;

import com.cyterix.allinone.base.login.LoginHandler;
import com.cyterix.allinone.base.utils.HardWareUtils;

public class SecureBaseActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setDoCheckForSession(true);
		super.onCreate(savedInstanceState);
		// forceCheckForSession is read here, so a subclass must set it before calling
		// super.onCreate.
		if (!LoginHandler.isAppPasswordEnabled(this) && !forceCheckForSession) {
			HardWareUtils.enableScreenshot(this);
		} else {
			HardWareUtils.disableScreenCapture(this);
		}
	}
	
}
