/*
 * Shows a bundled HTML help page in a scroll-detecting WebView beneath a banner of three icons,
 * and fades and shifts the banner as the page scrolls. init builds the banner first, which sets
 * bannerHeight; onCreate then converts that height to dp and passes it to the page as
 * content_top_margin. The scroll listener turns the scroll offset into the banner's alpha, the
 * header label's alpha and a parallax shift. The index button calls the page's scrollToTop
 * JavaScript function, which needs JavaScript enabled by setWebSettings.
 */
package com.cyterix.allinone;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterix.allinone.base.main.SecureBaseActivity;
import com.cyterix.allinone.base.utils.AnimationUtils;
import com.cyterix.allinone.base.utils.DisplayUtils;
import com.cyterix.allinone.views.WebViewScrollDetector;
import com.cyterix.allinonemain.R;

public class ActivityHelp extends SecureBaseActivity {

	private static final String TAG = "helpactivity";

	private WebViewScrollDetector wvHelp;
	private RelativeLayout bannerContent;
	private int bannerHeight;
	private View btnHelpIndex;
	private TextView tvDummyHeaderBarLabel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// init must run before the URL is built, because setBannerDrawable sets bannerHeight;
		// until then it is 0.
		init();
		setWebSettings();
		float marginTop = DisplayUtils.convertPixelToDP(mContext, bannerHeight);
		wvHelp.loadUrl("file:///android_asset/help/help.html?content_top_margin=" + marginTop);
		wvHelp.setBackgroundColor(Color.TRANSPARENT);
		// The header label starts fully transparent, and the scroll listener raises its alpha as
		// the page scrolls.
		AnimationUtils.setAlpha(tvDummyHeaderBarLabel, 0f);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebSettings() {
		// JavaScript must be on for the javascript:scrollToTop() URL used by the index button to
		// run.
		wvHelp.getSettings().setJavaScriptEnabled(true);
		wvHelp.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				 return super.onJsAlert(view, url, message, result);
			}
		});
	}

	private void setBannerDrawable() {
		Drawable drNote 		= getDrawableImg(R.drawable.home_icon_main_notes);
		Drawable drChecklist 	= getDrawableImg(R.drawable.home_icon_main_checklist);
		Drawable drPW 			= getDrawableImg(R.drawable.home_icon_main_pw_lock);
		
		// Stacks the three icons in one LayerDrawable and uses insets to place them side by side.
		// With a 48px-wide icon, the left layer has a right inset of 96, the middle has 48 on each
		// side and the right has a left inset of 96, giving a 144px-wide drawable. This assumes
		// all three icons are as wide as drNote.
		Drawable[] arrLayers 		= {drNote, drChecklist, drPW};
	    LayerDrawable layer 		= new LayerDrawable(arrLayers);
	    int iconWidth				= drNote.getIntrinsicWidth();
	    int twoWidth				= iconWidth * 2;
	    
	    layer.setLayerInset( 0, 0, 0, twoWidth, 0);				//left
	    layer.setLayerInset( 1, iconWidth, 0, iconWidth, 0);	//middle
	    layer.setLayerInset( 2, twoWidth, 0, 0, 0 );			//right

		ImageView ivBannerImg 	= (ImageView) findViewById(R.id.ivBannerImage); 
		ivBannerImg.setImageDrawable(layer);
		// The banner height is the icon height plus padding above and below. For example, a 48px
		// icon with 8px padding gives 64px.
		bannerHeight = (int) (drNote.getIntrinsicHeight() + 2 * getDimentionVal(R.dimen.help_banner_ver_padding));
	}

	private void init() {
		setBannerDrawable();
		wvHelp 					= (WebViewScrollDetector) findViewById(R.id.helpWebview);
		bannerContent 			= (RelativeLayout) findViewById(R.id.bannerContent);
		btnHelpIndex			= findViewById(R.id.tvHelpIndex);
		tvDummyHeaderBarLabel 	= (TextView) findViewById(R.id.tvDummyHeaderBarLabel);
		findViewById(R.id.helpBack).setOnClickListener(onClick);
		wvHelp.setOnBottomReachedListener(webScrollListener, 10);
		btnHelpIndex.setOnClickListener(onClick);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id 	= v.getId();
			if (id == R.id.tvHelpIndex) {
				scrollToTop();
			} else if (id == R.id.helpBack) {
				finish();
			}
		}
	};

	private WebViewScrollDetector.WebViewScrollListener webScrollListener = new WebViewScrollDetector.WebViewScrollListener() {
		
		@Override
		public void onBottomReached(int top) {
			// The ratio is the scroll offset over bannerHeight. With bannerHeight 64 and top 32,
			// the ratio is 0.5, giving a header alpha of 0.25, a banner alpha of 0.5 and an upward
			// shift of 9.6px. The header alpha reaches its 0.8 cap at a ratio of 1.6. Banner alpha
			// is capped only from above.
			float scrollRatio 		= top==0 ? 0 : ((float) top) / bannerHeight;
			float headerBarAlpha	= scrollRatio * 0.5f;
			headerBarAlpha 			= headerBarAlpha > 0.8f ? 0.8f : headerBarAlpha;
			AnimationUtils.setAlpha(tvDummyHeaderBarLabel, headerBarAlpha);
			
			float alpha = 1 - scrollRatio;
			alpha = alpha > 1 ? 1 : alpha;
			AnimationUtils.setAlpha(bannerContent, alpha);
			translateY(top);
		}
	};
	
	private void scrollToTop() {
		wvHelp.loadUrl("javascript:scrollToTop();");
	}
	
	private void translateY(int top) {
		// The banner moves at 0.3 of the scroll speed, giving a parallax effect against the page
		// content.
		float newtop	= top * 0.3f;
		AnimationUtils.translateY(bannerContent, -newtop);
	}
}
