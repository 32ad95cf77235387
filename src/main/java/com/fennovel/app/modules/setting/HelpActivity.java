/*
 * Shows the bundled help page in a WebView with JavaScript enabled. It picks help.html from assets
 * when AppUtil.isZh reports a Chinese locale and help_en.html otherwise.
 */
package com.fennovel.app.modules.setting;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fennovel.app.R;
import com.fennovel.app.common.AppUtil;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.setting_help)
public class HelpActivity extends BaseActivity {

	@ViewInject(R.id.help_web)
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadWebView();
	}

	private void loadWebView(){
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		String vHelpDir = "file:///android_asset/help.html";
		// Any locale that AppUtil.isZh does not report as Chinese falls back to the English page.
		if(!AppUtil.isZh(this)){
			vHelpDir = "file:///android_asset/help_en.html";
		}
        mWebView.loadUrl(vHelpDir);
    }
	
	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(R.string.help);
		getNavigation().setShowBackButton(true);
	}

}
