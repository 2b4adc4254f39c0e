/*
 * Callback handed the theme a user taps in ThemeDialog.
 */
package com.cyterix.allinone.base.theme;

import com.cyterix.allinone.base.config.AppTheme.THEME_CONFIG;

public interface ThemeListener {
	void onThemeSelected(THEME_CONFIG theme);
}
