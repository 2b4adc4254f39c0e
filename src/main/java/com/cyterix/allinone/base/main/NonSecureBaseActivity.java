/*
 * Base activity that turns session checks off before the parent onCreate, so no login prompt
 * appears on resume unless checks are forced.
 */
package com.cyterix.allinone.base.main;

import android.os.Bundle;

public class NonSecureBaseActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setDoCheckForSession(false);
		super.onCreate(savedInstanceState);
	}
}
