/*
 * Base for PL screens that, before the parent onCreate runs, blocks screen capture and turns on
 * the forced session check.
 */
package com.cyterix.allinone.pl;

import android.os.Bundle;

import com.cyterix.allinone.base.main.BaseActivity;
import com.cyterix.allinone.base.utils.HardWareUtils;

public class ActivityPLBase extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HardWareUtils.disableScreenCapture(this);
		setShouldForceCheckForSession(true);
		super.onCreate(savedInstanceState);
	}

}
