/*
 * Shows the server's description of what is new in the installed app version. onCreate reads the
 * version code and package name from the PackageManager, and must do so before
 * getNewFunctionAtVersion, which sends both to the server. A code-0 reply carries HTML with
 * escaped entities; the handler caps image width, unescapes the text and loads it straight into
 * the WebView. Any other code shows the server's message instead. onDestroy clears session
 * cookies, the cache and the history before the activity goes away.
 */
package com.fennovel.app.modules.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 新功能
 */
@ContentView(R.layout.set_new_function)
public class NewFunctionActivity extends BaseActivity {

    @ViewInject(R.id.help_web)
    WebView mWebView;
    private int mVersionCode;
    private String mPackageName;       //包名
    private String mHtml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppVersion();
        getNewFunctionAtVersion();
    }

    /**
     * 获取版本信息
     */
    private void getAppVersion() {
        PackageManager manager = MainApplication.getInstance().getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(MainApplication.getInstance().getPackageName(), 0);
            // If the package lookup throws, both fields keep their defaults (0 and null), and the
            // request is still sent with those values.
            mVersionCode = info.versionCode;
            mPackageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取新功能说明
     */
    private void getNewFunctionAtVersion() {
        showProgressDialog(R.string.loading_data);
        RequestApi.setting.getNewFunction(this, mVersionCode, mPackageName, mNewFunctionHandler);
    }

    ObjectHttpResponseHandler mNewFunctionHandler =
            new ObjectHttpResponseHandler<PackageModel<String>>() {
                @Override
                public void onSuccess(PackageModel<String> packageModel) {
                    closeProgressDialog();
                    if (packageModel.code == 0) {
                        mHtml = packageModel.data;
                        //设置webview自适应屏幕
                        WebSettings wSettings = mWebView.getSettings();
                        // Narrow columns reflow the text to the screen width, and no-cache mode
                        // stops the page from being served from an earlier load.
                        wSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                        wSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        // The injected style caps every image at 345px wide, so wider pictures are
                        // scaled down to that width.
                        mHtml = "<head><style>img{max-width:345px !important;}</style></head>" + mHtml;
                        // The entities are decoded in this order, so "&amp;lt;" becomes "&lt;"
                        // here and then "<" two lines below.
                        mHtml = mHtml.replaceAll("&amp;", "&");
                        // replaceAll takes a regex, but none of these patterns contains a regex
                        // metacharacter, so each one matches literally.
                        mHtml = mHtml.replaceAll("&quot;", "\"");
                        mHtml = mHtml.replaceAll("&lt;", "<");
                        mHtml = mHtml.replaceAll("&gt;", ">");
                        // With a null base URL the content loads as about:blank, so relative links
                        // and images in the HTML do not resolve against any server.
                        mWebView.loadDataWithBaseURL(null, mHtml, "text/html", "utf-8", null);
                    } else {
                        showToast(packageModel.msg);
                    }
                }

                @Override
                public void onFailure(int statusCode, String rsp, Throwable throwable) {
                    closeProgressDialog();
                }
            };

    private void loadWebView(String htmlPath) {
        // Enables JavaScript before loading the given URL into the same WebView.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        mWebView.loadUrl(htmlPath);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(R.string.version_update_content);
        getNavigation().setShowBackButton(true);
    }

    @Override
    public void onDestroy() {
        // The WebView is cleared before super.onDestroy, while the view still exists.
        clearWebViewCache();
        super.onDestroy();
    }

    //清理缓存
    public void clearWebViewCache() {
        // createInstance must come before getInstance, which otherwise throws. The sync manager is
        // then started and the session cookies are removed.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        mWebView.clearCache(true); //清除网页访问留下的缓存
        mWebView.clearHistory();//清除当前webview访问的历史记录
    }
}
