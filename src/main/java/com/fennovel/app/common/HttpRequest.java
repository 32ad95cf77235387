/*
 * Sends the app's HTTP traffic through the loopj AsyncHttpClient: GET with a hand-built query
 * string, form POST, raw-body POST, multipart upload and binary download. Every entry point first
 * calls Functions.getNetworkState. With no network it calls the handler's onFailure at once, with
 * status -1 and a "not connected to network" message, instead of sending. Apart from downloads,
 * each request gets a new client from getClient, which attaches a PersistentCookieStore, so
 * cookies set by the server are sent on later requests. Results arrive asynchronously through the
 * handler passed in.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.net.Uri;

import com.fennovel.app.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HttpRequest {
    public static final String SERVER_HOST = "http://www.tracking-server.example";
    public static final String SERVER_PORT = "";
    public static final String WEB_PROJECT = "/api";


    /**
     * Base URL for relative actions; httpGet and most httpPost overloads append the action to it.
     */
    public final static String API_HOST = Constant.API_HOST;

    public final static String API_FILE_UPLOAD = "http://resource.file-server.example/upload?type=1";

    /**
     * Timeout in milliseconds (20 s), set on the GET and POST clients; upload and download keep
     * the library default.
     */
    public final static int TIMEOUT = 20000;

    /**
     * Holds the most recently created client; every getClient call replaces it.
     */
    private static AsyncHttpClient mClient = null;

    /**
     * Sends the params to API_HOST itself, with an empty action.
     */
    public static void httpGet(Context context, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler) {
        httpGet(context, "", params, handler);
    }

    public static void httpGet(Context context, String action, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler) {
        int netState = Functions.getNetworkState(context);
        if (netState == Functions.NETWORN_NONE) {
            handler.onFailure(-1, null, "未连接网络", new RuntimeException(""));
        } else {
            try {
                AsyncHttpClient client = getClient(context);
                String s;
                if (action.startsWith("http://")) {
                    s = action;
                } else {
                    s = API_HOST + action + "?" + buildParamsToString(params);
                }

                LogUtil.log(s);
                LogUtil.log("======= get_comming ======");


                client.setTimeout(TIMEOUT);
                // the values are encoded once, by buildParamsToString
                client.setURLEncodingEnabled(false);
                client.get(context, s, handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void httpPost(Context context, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler) {
        httpPost(context, API_HOST, "", params, handler);
    }

    public static void httpPost(Context context, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler, String action) {
        httpPost(context, API_HOST, action, params, handler);
    }

    public static void httpPost(Context context, String apiHost, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler) {
        httpPost(context, apiHost, "", params, handler);
    }

    /**
     * Sends a form-encoded POST to apiHost plus action, with RequestParams doing the encoding; the
     * logged URL with params is only for debugging.
     */
    public static void httpPost(Context context, String apiHost, String action, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler) {
        int netState = Functions.getNetworkState(context);
        if (netState == Functions.NETWORN_NONE) {
            handler.onFailure(-1, null, "未连接网络", new RuntimeException(""));
        } else {
            try {
                AsyncHttpClient client = getClient(context);
                String url = apiHost + action;
                RequestParams requestParams = buildParams(params);

                LogUtil.log(url + "?" + requestParams.toString());

                client.setTimeout(TIMEOUT);
                client.post(context, url, requestParams, handler);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void httpPost(Context context, String params, JsonHttpResponseHandler handler) {
        httpPost(context, "", params, handler);
    }

    /**
     * Sends the params string as a UTF-8 raw body, labelled application/octet-stream, to API_HOST
     * plus action.
     */
    public static void httpPost(Context context, String action, String params, JsonHttpResponseHandler handler) {
        int netState = Functions.getNetworkState(context);
        if (netState == Functions.NETWORN_NONE) {
            handler.onFailure(-1, null, "未连接网络", new RuntimeException(""));
        } else {
            try {
                AsyncHttpClient client = getClient(context);
                String url = API_HOST + action;
                client.setTimeout(TIMEOUT);
                HttpEntity s = new StringEntity(params, "utf-8");
                client.post(context, url, s, "application/octet-stream", handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uploads the file as multipart field "file" to the fixed upload URL. A missing file makes
     * RequestParams.put throw FileNotFoundException, which is passed to onFailure.
     */
    public static void httpPostFile(Context ctx, String filePath, JsonHttpResponseHandler handler) {
        int netState = Functions.getNetworkState(ctx);
        if (netState == Functions.NETWORN_NONE) {
            handler.onFailure(-1, null, "未连接网络", new RuntimeException(""));
        } else {
            try {
                AsyncHttpClient client = getClient(ctx);
                RequestParams params = new RequestParams();
                params.put("file", new File(filePath));
                client.post(API_FILE_UPLOAD, params, handler);
            } catch (Exception e) {
                e.printStackTrace();
                handler.onFailure(-1, null, e, (JSONObject) null);
            }
        }
    }


    /**
     * Uses a bare client with no cookie store and no custom timeout; the offline message is passed
     * as bytes in the platform charset.
     */
    public static void httpDownloadFile(Context ctx, String url, BinaryHttpResponseHandler handler) {
        int netState = Functions.getNetworkState(ctx);
        if (netState == Functions.NETWORN_NONE) {
            handler.onFailure(-1, null, "未连接网络".getBytes(), new RuntimeException(""));
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url, handler);
        }
    }

    /**
     * Opens the persisted cookies through the application context, the same storage that
     * getClient's stores read.
     */
    public static PersistentCookieStore getCookie(Context context) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context.getApplicationContext());
        return cookieStore;
    }

    /**
     * Clearing removes the stored cookies, so later requests go out without any previously set
     * cookies.
     */
    public static void removeCookie(Context context) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context.getApplicationContext());
        cookieStore.clear();
    }

    private static RequestParams buildParams(List<TwoValues<String, String>> params) {
        RequestParams rp = new RequestParams();
        for (TwoValues<String, String> p : params) {
            rp.put(p.mFirst, p.mSecond);
        }
        return rp;
    }

    /**
     * Keys are appended as they are, values go through Uri.encode, and pairs are joined with "&".
     * For example, [("q","a b"),("n","1")] gives "q=a%20b&n=1"; an empty list gives "", so the URL
     * ends in "?".
     */
    private static String buildParamsToString(List<TwoValues<String, String>> params) {
        StringBuffer buf = new StringBuffer();
        String limit = "";
        for (TwoValues<String, String> p : params) {
            buf.append(limit);
            buf.append(p.mFirst).append("=").append(Uri.encode(p.mSecond));
            limit = "&";
        }
        return buf.toString();
    }

    /**
     * Creates a new client on each call, with a cookie store built on the given context.
     */
    private static AsyncHttpClient getClient(Context ctx) {
        mClient = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(ctx);
        mClient.setCookieStore(cookieStore);
        return mClient;
    }

    /**
     * Copies the varargs into a mutable list, keeping call order.
     */
    public static List<TwoValues<String, String>> createrParams(TwoValues<String, String>... params) {
        List<TwoValues<String, String>> list = new ArrayList<>();
        for (TwoValues<String, String> param : params) {
            list.add(param);
        }
        return list;
    }
}
