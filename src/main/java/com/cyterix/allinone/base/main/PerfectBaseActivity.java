/*
 * Secure base activity that adds nothing; it keeps SecureBaseActivity's session checks and
 * screen-capture handling unchanged.
 */
package com.cyterix.allinone.base.main;

public class PerfectBaseActivity extends SecureBaseActivity {
}
