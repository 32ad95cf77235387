/*
 * Turns the async HTTP client's JSON callbacks into two typed callbacks: subclasses fix BEAN and
 * get either a parsed model or a failure code with a localized message. Success bodies are logged,
 * then parsed by Gson into the type read at runtime from the subclass's generic superclass. A code
 * of 405 in an object body sends the user to login and ends the process. The failure overrides
 * show a toast before calling the abstract onFailure, and parse errors are fed back into them with
 * the pseudo codes below.
 */
package com.fennovel.app.protocol;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.user.LoginActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public abstract class ObjectHttpResponseHandler <BEAN> extends JsonHttpResponseHandler {
	
	/**
	 * Pseudo status codes passed into the four-argument onFailure when parsing fails; 101 selects
	 * the data-error text there, while 102 falls through to the generic send-failure text.
	 */
	public static final int JSON_ERROR_CODE = 101;
	public static final int EXCEPTION_CODE = 102;
	
	public ObjectHttpResponseHandler() {
		super();
	}
    
	/**
	 * Receives the parsed body; for the Gson paths BEAN must be PackageModel or a subclass, and
	 * String is only special-cased by the JSONObject handler.
	 */
	public abstract void onSuccess(BEAN model);

	/**
	 * Receives the localized message picked by the overriding onFailure methods, with the HTTP
	 * status or a pseudo code.
	 */
	public abstract void onFailure(int failureCode, String failureMsg, Throwable e);

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		// BEAN is read from the direct superclass, so the handler must directly extend this class
		// with a concrete type argument; otherwise the ParameterizedType cast below throws outside
		// the try block.
		Type type = getClass().getGenericSuperclass();// 得到泛型父类
		// 一个泛型类可能有多个泛型形参，所以返回值是一个类型数组
		Type[] trueType = ((ParameterizedType) type).getActualTypeArguments();
		if(response != null) {
			LogUtil.log(response.toString());
		}
		try {
			// Matches only when BEAN is exactly java.lang.String, and then the raw JSON text is
			// handed over unparsed.
			if (trueType[0].toString().equals("class java.lang.String")) {
				this.onSuccess((BEAN)response.toString());
			} else {
				JSONObject jsonObject = new JSONObject(response.toString());
				int resultCode = jsonObject.optInt("code");
				if (resultCode == 405){//405服务端session已经过期
                    ToastUtil.showToast(MainApplication.getInstance(), R.string.session_overdue);
                    SharedPre.getInstance(MainApplication.getInstance()).saveAutoLogin(false);
                    Intent intent = new Intent(MainApplication.getInstance(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    MainApplication.getInstance().startActivity(intent);
                    // The process ends here, so neither abstract callback runs for this response.
                    System.exit(0);
                } else {
                    // If the parsed object is not a PackageModel the implicit cast throws
                    // ClassCastException, which the generic catch reports as EXCEPTION_CODE.
                    PackageModel baseBean = new Gson().fromJson(response.toString(), trueType[0]);
                    // msg is replaced by text looked up from code, so any msg sent by the server
                    // is dropped.
                    baseBean.msg = RetCode.getCodeMsg(MainApplication.getInstance(), baseBean.code);
                    onSuccess((BEAN) baseBean);
                }
			}
		} catch (JsonParseException e) {
			ToastUtil.showToast(MainApplication.getInstance(), R.string.data_error);
			// Goes through the four-argument onFailure, which picks the data-error text for code
			// 101 and then calls the abstract onFailure.
			onFailure(JSON_ERROR_CODE, headers, "json error", null);
			e.printStackTrace();
		} catch (Exception e) {
			
			onFailure(EXCEPTION_CODE, headers, e.getMessage(), null);
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		// Array bodies are only logged; no abstract callback is called for them.
		if(response != null) {
			LogUtil.log(response.toString());
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		super.onSuccess(statusCode, headers, responseString);
		Type type = getClass().getGenericSuperclass();// 得到泛型父类
		// 一个泛型类可能有多个泛型形参，所以返回值是一个类型数组
		Type[] trueType = ((ParameterizedType) type).getActualTypeArguments();
		LogUtil.log(responseString);
		try {
			// Unlike the JSONObject path there is no String shortcut or 405 check; the text always
			// goes through Gson.
			PackageModel baseBean = new Gson().fromJson(responseString, trueType[0]);
			baseBean.msg = RetCode.getCodeMsg(MainApplication.getInstance(), baseBean.code);
			onSuccess((BEAN) baseBean);
		} catch (JsonParseException e) {
			onFailure(JSON_ERROR_CODE, headers, "json error", null);
			e.printStackTrace();
		} catch (Exception e) {
			onFailure(EXCEPTION_CODE, headers, e.getMessage(), null);
			e.printStackTrace();
		}

	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		String emsg = "";
		// emsg is still empty here, so the log shows only the status and the body.
		LogUtil.log(emsg + statusCode + responseString);
		// -1 means no network; a 500 response, for example, lands in the last branch and gets the
		// generic send-failure text.
		if (statusCode == -1) {
			emsg = MainApplication.getInstance().getString(R.string.check_no_network);
		} else if (statusCode == JSON_ERROR_CODE) {
			emsg = MainApplication.getInstance().getString(R.string.data_error);
		} else {
			emsg = MainApplication.getInstance().getString(R.string.send_failure_and_error_code);
		}
		ToastUtil.showToast(MainApplication.getInstance(), emsg);
		onFailure(statusCode, emsg, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if(errorResponse != null) {
			LogUtil.log(errorResponse.toString());
		}
		// No status-specific text is chosen here; every array error body gets the generic message.
		String emsg = MainApplication.getInstance().getString(R.string.send_failure_and_error_code);
		LogUtil.log(emsg + statusCode);
		ToastUtil.showToast(MainApplication.getInstance(), emsg);
		onFailure(statusCode, emsg, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if(errorResponse != null) {
			LogUtil.log(errorResponse.toString());
		}
		// Same handling as the array case, with the object body only logged.
		String emsg = MainApplication.getInstance().getString(R.string.send_failure_and_error_code);
		LogUtil.log(emsg + statusCode);
		ToastUtil.showToast(MainApplication.getInstance(), emsg);
		onFailure(statusCode, emsg, throwable);

	}
}
