/*
 * Activity that takes all its behaviour from SecureBaseActivity.
 */
package com.cyterix.allinone.cl.views;

import com.cyterix.allinone.base.main.SecureBaseActivity;

public class ActivityCLAddNew extends SecureBaseActivity {

}
