/*
 * Shows a dialog of twelve theme swatches in four sets of three and reports the one the user taps.
 * A static table, filled once when the class loads, pairs each swatch view id in the layout with a
 * theme. onCreate inflates the layout, tints the selected-theme marker and walks that table to set
 * up every swatch. Each swatch's view id is then swapped for its theme's ID, so onClick can turn
 * the tapped view back into a theme, optionally save it as the app theme, tell the listener and
 * dismiss.
 */
package com.cyterix.allinone.base.theme;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinone.base.config.AppTheme.THEME_CONFIG;
import com.cyterix.allinonebase.R;

import java.util.ArrayList;

public class ThemeDialog extends Dialog implements View.OnClickListener{

	private static final String TAG = "themedialog";
	private Context mContext;
	/**
	 * Shared by all dialog instances and only read after the static block fills it; the outer
	 * order is left, top, right, bottom, and the inner index becomes each item's animation
	 * position.
	 */
	private static ArrayList<ArrayList<ThemeItemData>> arrThemeItemDatas = new ArrayList<ArrayList<ThemeItemData>>();
	private ThemeListener themeLisetener;
	/**
	 * When true, a tap also stores the choice through AppTheme.setSelectedTheme; otherwise only
	 * the listener hears of it.
	 */
	private boolean isAppTheme = false;
	private AppTheme.THEME_CONFIG selectedTheme;
	private ImageView ivThemeSelected;
	
	static{
		setThemes();
	} 
	/**
	 * this dialog is for choosing theme either for application or section
	 * @param context
	 * @param themeLisetener
	 * @param isAppTheme
	 * @param selectedTheme
	 */
	public ThemeDialog(Context context,ThemeListener themeLisetener,boolean isAppTheme,AppTheme.THEME_CONFIG selectedTheme) {
		super(context);
		this.themeLisetener=themeLisetener;
		mContext=context;
		this.isAppTheme=isAppTheme;
		this.selectedTheme=selectedTheme;
	}

	public ThemeDialog(Context context,ThemeListener themeLisetener) {
		// Defaults to app-theme mode, with the currently stored app theme shown as selected.
		this(context,themeLisetener,true,AppTheme.getAppTheme(context));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_dialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		ivThemeSelected=(ImageView)findViewById(R.id.ivThemeSelected);
		ivThemeSelected.setColorFilter(selectedTheme.getColorWithOpacity());
		
		//hide the default dialog title
        View title = findViewById(android.R.id.title);
        if (title != null) {
            title.setVisibility(View.GONE);
        }
        
		updateUI();
	}
	
	private void updateUI() {
		for(ArrayList<ThemeItemData> arrSet:arrThemeItemDatas)
		for(int i=0;i<arrSet.size();i++){
			ThemeItemData itemData=arrSet.get(i);			
			// Views are looked up by their layout id before that id is replaced below, so this has
			// to run on the freshly inflated layout.
			ThemeItem item = ((ThemeItem)findViewById(itemData.layout));
			// i is the position within its set (0 to 2), which ThemeItem uses to stagger the
			// entrance animation.
			item.updateTheme(itemData.themeConfig,i);
			// Replacing the id lets onClick recover the theme from v.getId() alone.
			item.setId(itemData.themeConfig.getID());
			item.setOnClickListener(this);
		}
		
	}

	@Override
	public void onClick(View v) {
		
		THEME_CONFIG theme=THEME_CONFIG.getTheme(v.getId());
		
		if(isAppTheme)
			AppTheme.setSelectedTheme(mContext, theme);
		
		themeLisetener.onThemeSelected(theme);
		cancelDialog();
	}
	 
	private void cancelDialog() {
			dismiss();
	}
	
	private static void setThemes() {
		ArrayList<ThemeItemData> arrLeft=new ArrayList<ThemeItemData>();
		arrLeft.add(new ThemeItemData(R.id.thL1, THEME_CONFIG.REGINA));
		arrLeft.add(new ThemeItemData(R.id.thL2, THEME_CONFIG.GRENSHI));
		arrLeft.add(new ThemeItemData(R.id.thL3, THEME_CONFIG.BLISHA));
		
		ArrayList<ThemeItemData> arrTop=new ArrayList<ThemeItemData>();
		arrTop.add(new ThemeItemData(R.id.thT1, THEME_CONFIG.GOLSH));
		arrTop.add(new ThemeItemData(R.id.thT2, THEME_CONFIG.MEGGI));
		arrTop.add(new ThemeItemData(R.id.thT3, THEME_CONFIG.VIODA));

		ArrayList<ThemeItemData> arrRight=new ArrayList<ThemeItemData>();
		arrRight.add(new ThemeItemData(R.id.thR1, THEME_CONFIG.PINSHY));
		arrRight.add(new ThemeItemData(R.id.thR2, THEME_CONFIG.LIMALS));
		arrRight.add(new ThemeItemData(R.id.thR3, THEME_CONFIG.YELDII));

		ArrayList<ThemeItemData> arrBottom=new ArrayList<ThemeItemData>();
		arrBottom.add(new ThemeItemData(R.id.thB1, THEME_CONFIG.WHISHY));
		arrBottom.add(new ThemeItemData(R.id.thB2, THEME_CONFIG.BROPHA));
		arrBottom.add(new ThemeItemData(R.id.thB3, THEME_CONFIG.CYANDI));
		
		arrThemeItemDatas.add(arrLeft);
		arrThemeItemDatas.add(arrTop);
		arrThemeItemDatas.add(arrRight);
		arrThemeItemDatas.add(arrBottom);
	}
	
	
	
}
