/*
 * Pairs the view id of one swatch in the dialog layout with the theme it shows.
 */
package com.cyterix.allinone.base.theme;

import com.cyterix.allinone.base.config.AppTheme.THEME_CONFIG;

class ThemeItemData{
	public ThemeItemData(final int resID, THEME_CONFIG themeConfig) {
		layout=resID;
		this.themeConfig=themeConfig;
	}
	public int layout;
	public THEME_CONFIG themeConfig;
};
