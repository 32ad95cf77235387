/*
 * Hosts the mall web page in a WebView and bridges it to native scanning and payment. The first
 * load sends the user's details, encrypted with Des, in a "userinfo" header. JsBind is exposed to
 * the page as "JimiApi". openQrCode starts a scanner, and its result travels through
 * onActivityResult and mHandler back into the page's named callback. wechatpay parses the page's
 * prepay JSON into a PayReq and sends it through the activity's msgApi. On every resume, a pending
 * GlobalData.mRespCode opens the order center and posts a flow-list refresh event.
 */
package com.fennovel.app.modules.mall;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.Des;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseFragment;
import com.ning.app.zxing.MipcaActivityCapture;
import com.tencent.mm.sdk.modelpay.PayReq;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeFragment extends BaseFragment {
    /**
     * The request code for the scanner activity, checked in onActivityResult.
     */
    private static final int SCANNING_REQUEST_CODE = 11;
    /**
     * The Message.what that mHandler uses for a scan result.
     */
    private static final int WHAT_REQUEST_CODE = 1;
    private Des mDes = null;
    /**
     * Name of the page's JavaScript function. It is set by openQrCode and later called with the
     * scanned text.
     */
    private String mJsQrcodeCallback;
    private WebView mWeb;
    private MainActivity mMainActivity;
    private String mQrcodeInfo;
    private PayReq req;
    /**
     * Callers set this to false before pushing the fragment. It must be set before onCreateView
     * and initNavigationBar, which read it for the drag-menu ignore list and the back button.
     */
    public boolean isRoot = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mMainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vView = inflater.inflate(R.layout.mall_jimimall_fragment, container, false);
        if (!isRoot)
            mMainActivity.mDragMenu.addIgnoredView(vView);
        return vView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog covers the first load. onPageFinished closes it.
        showProgressDialog(getResources().getString(R.string.on_loading), true);
        initView();
        initNavigationBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initNavigationBar();
        }
    }

    @Override
    public void onResume() {
        // onResume runs after onActivityCreated, so mWeb already exists when loadWebUrl checks for
        // a pending code.
        loadWebUrl();
        super.onResume();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(R.string.mall);
        if (!isRoot) {
            getNavigation().setShowBackButton(true);
            getNavigation().setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMainActivity.popFragment();
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        mWeb = (WebView) findViewById(R.id.id_web);
        setWebSettings();
        testLoadURLWithHTTPHeaders();
    }

    private void loadWebUrl() {
        // A non-empty code loads the order center with it, for example "0" gives
        // orderCenter?status=0. Clearing it stops the next resume from loading the page again. The
        // posted event makes FlowQueryFragment reload if it is visible.
        if (!GlobalData.mRespCode.equalsIgnoreCase("")) {
            mWeb.loadUrl(Constant.JIMI_MALL_URL + "orderCenter?status=" + GlobalData.mRespCode);
            GlobalData.mRespCode = "";
            EventBus.getDefault().post(new EventBusModel<Object>(EventBusModel.TYPE_REF_FLOW_LIST));
        } else {
            if (!GlobalData.mRespCode.equalsIgnoreCase("")) {
                testLoadURLWithHTTPHeaders();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setWebSettings() {
        WebSettings settings = mWeb.getSettings();
        // JavaScript must be on for the page to call the JimiApi methods.
        settings.setJavaScriptEnabled(true);

        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);

        settings.setBuiltInZoomControls(true);

        settings.setDisplayZoomControls(true);

        // LOAD_NO_CACHE fetches every page from the network instead of the local cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }


        });

        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each navigation shows the dialog again, and onPageFinished closes it.
                showProgressDialog(getResources().getString(R.string.on_loading), true);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                closeProgressDialog();
                super.onPageFinished(view, url);
            }

        });
        // The page reaches these methods as JimiApi. Only methods marked @JavascriptInterface are
        // callable on newer Android versions.
        mWeb.addJavascriptInterface(new JsBind(), "JimiApi");
    }

    /**
     * Builds a JSON object from the user's account, name, phone and id plus the app package name.
     * It encrypts that object with Des and sends the result as the "userinfo" header on the index
     * load. If anything in the try throws, the trace is printed and the page still loads, with a
     * null header value.
     */
    public void testLoadURLWithHTTPHeaders() {
        String vPwd = null;
        try {
            mDes = new Des("DES_KEY_PLACEHOLDER");
            String vAccount = GlobalData.getUser().account;
            String vName = GlobalData.getUser().name;
            String vId = GlobalData.getUser().id;
            String vPhone = GlobalData.getUser().phone;

            vPwd = mDes.encrypt("{\"account\":\"" + vAccount + "\",\"name\":\"" + vName + "\",\"phone\":\"" + vPhone + "\",\"id\":\"" + vId + "\",\"appType\":\"" + getActivity().getPackageName() + "\"}");//加密后的接口加密参数

        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("userinfo", vPwd);

        mWeb.loadUrl(Constant.JIMI_MALL_URL + "index", extraHeaders);

    }

    /**
     * Copies partnerid, prepayid, package, noncestr, timestamp and sign from the JSON into a new
     * PayReq and then sends it. A missing key throws JSONException, which is printed, and no
     * request is sent.
     */
    private void genPayReq(String prepayInfo) {
        req = new PayReq();

        byte[] buf = prepayInfo.getBytes();
        if (buf != null && buf.length > 0) {
            String content = new String(buf);
            Log.e("get server pay params:", content);
            JSONObject vJson;
            try {
                vJson = new JSONObject(content);
                req.appId = "WECHAT_APP_ID_PLACEHOLDER";
                req.partnerId = vJson.getString("partnerid");
                req.prepayId = vJson.getString("prepayid");
                req.packageValue = vJson.getString("package");
                req.nonceStr = vJson.getString("noncestr");
                req.timeStamp = vJson.getString("timestamp");
                req.sign = vJson.getString("sign");


                sendPayReq();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("PAY_GET", "返回错误");
        }
    }

    private void sendPayReq() {

        // The app id is registered on msgApi before sendReq. req must already have been built by
        // genPayReq.
        mMainActivity.msgApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        mMainActivity.msgApi.sendReq(req);
    }

    public class JsBind {
        @JavascriptInterface
        public void openQrCode(String callback) {
            Intent intent = new Intent();
            intent.setClass(mMainActivity, MipcaActivityCapture.class);
            // The scanner's result returns through onActivityResult with SCANNING_REQUEST_CODE.
            // The callback name stored next is read only then.
            startActivityForResult(intent, SCANNING_REQUEST_CODE);
            mJsQrcodeCallback = callback;
        }

        @JavascriptInterface
        public void wechatpay(String pResult) {
            log(pResult);
            // A null or empty string from the page is ignored.
            if (pResult != null && pResult.length() > 0)
                genPayReq(pResult);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for every result, whatever its request code.
        mMainActivity.mDragMenu.removeIgnoredView(getNavigation());
        switch (requestCode) {

            case SCANNING_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The scanner's "result" extra is handed to mHandler, which passes it to the
                    // page.
                    mQrcodeInfo = data.getExtras().getString("result");
                    Message vMsg = new Message();
                    vMsg.what = WHAT_REQUEST_CODE;
                    vMsg.obj = mQrcodeInfo;
                    mHandler.sendMessage(vMsg);
                }
                break;
            case 100:
                // A request code of 100 only shows the QR error toast.
                showToast(R.string.qr_code_error);
                break;
            default:
                break;
        }
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The success toast shows for any message, before what is checked.
            showToast(R.string.qr_code_success);
            switch (msg.what) {
                case WHAT_REQUEST_CODE:
                    // For a callback "onScan" and text 8612, this runs javascript:onScan("8612");.
                    String vImeiNum = msg.obj.toString();
                    // pass the scanned text as an escaped JS string literal
                    mWeb.loadUrl("javascript:" + mJsQrcodeCallback + "(" + JSONObject.quote(vImeiNum) + ");");
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Undoes the addIgnoredView made in onCreateView for a non-root view.
        mMainActivity.mDragMenu.removeIgnoredView(getView());
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cookies, cache and history are cleared before the fragment is torn down.
        clearWebViewCache();
        super.onDestroy();
    }

    /**
     * 清除WebView缓存
     */
    public void clearWebViewCache() {
        // CookieSyncManager must be created before getInstance is called. Only session cookies are
        // removed.
        CookieSyncManager.createInstance(getMainActivity());
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        mWeb.clearCache(true);
        mWeb.clearHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean vReturn = true;
        // Back first steps through the web page's history. Only when there is none does the key go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWeb.canGoBack()) {
            mWeb.goBack();
        } else {
            vReturn = super.onKeyDown(keyCode, event);
        }
        return vReturn;
    }
}
