/*
 * Builds the key/value parameter lists for each server operation and sends them through
 * HttpRequest, with the requests grouped into nested classes by area. The private post/get
 * overloads add the shared base parameters before handing off. These are the version and, when one
 * is stored in GlobalData, the token. The "method" key names the server operation. Some calls also
 * pass an action path such as "/reg" or a full address. File uploads first make a compressed copy
 * on a background thread and delete that copy once a result arrives. Results reach the caller
 * through the handler it supplies.
 */
package com.fennovel.app.protocol;

import android.content.Context;

import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.HttpRequest;
import com.fennovel.app.common.NetUtil;
import com.fennovel.app.common.TwoValues;
import com.fennovel.app.entitys.AccountInfo;
import com.fennovel.app.entitys.AlarmMsg;
import com.fennovel.app.entitys.AlarmMsgInfo;
import com.fennovel.app.entitys.AlarmSettingStatusEntity;
import com.fennovel.app.entitys.FenceAlert;
import com.fennovel.app.entitys.FirmwareDownloadModel;
import com.fennovel.app.entitys.FlowInfoModel;
import com.fennovel.app.entitys.MsgType;
import com.fennovel.app.entitys.PackageModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RequestApi {
	/**
	 * Runnable that prepares one upload and also serves as the upload's own response handler. It
	 * can then delete its temporary file before relaying each result to the caller's mHandler.
	 */
	static class AsyncUploadFile extends JsonHttpResponseHandler implements Runnable {
		/**
		 * These public fields are set by uploadFile before the thread starts. Thread.start makes
		 * the writes visible to run().
		 */
		public Context mCtx;
		public String mFilePath;
		public JsonHttpResponseHandler mHandler;

		/**
		 * Path of the file actually sent. It is written in run() and read by the callbacks to
		 * decide whether there is a temporary copy to remove.
		 */
		private String mSavePath = "";

		@Override
		public void run() {
			File f = new File(mFilePath);
			// The temporary copy sits next to the source with a "crop_" prefix:
			// /sdcard/a/photo.png becomes /sdcard/a/crop_photo.png.
			mSavePath = f.getParent() + "/crop_" + f.getName();
			// When compressImageToJpg returns false, the original path is uploaded instead.
			// mSavePath then equals mFilePath, and deleteTempFile leaves the file alone.
			if (!Functions.compressImageToJpg(mFilePath, mSavePath)) {
				mSavePath = mFilePath;
			}
			// Passes this object as the handler, so the overridden callbacks below run before
			// anything reaches the caller.
			HttpRequest.httpPostFile(mCtx, mSavePath, this);
		}

		// 只删除压缩生成的临时文件，不删除原文件
		private void deleteTempFile() {
			// The paths are equal only when compression was skipped. In that case the user's
			// original file must survive.
			if (!mSavePath.equals(mFilePath))
				new File(mSavePath).delete();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// Cleanup runs before forwarding, so the temporary copy is removed even if the
			// caller's handler throws.
			deleteTempFile();

			// mHandler may be null. The upload then only triggers cleanup and its result is
			// dropped.
			if (mHandler != null)
				mHandler.onSuccess(statusCode, headers, response);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// Failure form used when the response body is plain text. It cleans up the same way as
			// the JSON failure form below, so either failure path removes the copy.
			deleteTempFile();

			if (mHandler != null)
				mHandler.onFailure(statusCode, headers, responseString, throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// Failure form carrying a JSON error body. It needs the same cleanup as the other
			// failure path.
			deleteTempFile();

			if (mHandler != null)
				mHandler.onFailure(statusCode, headers, throwable, errorResponse);

		}
	}

	/* 上传文件 */
	public static void uploadFile(Context ctx, String filepath, JsonHttpResponseHandler handler) {
		// Returns at once. Compression and the post happen on the new thread, so the caller's
		// thread is never blocked by image work.
		AsyncUploadFile async = new AsyncUploadFile();
		async.mCtx = ctx;
		async.mFilePath = filepath;
		async.mHandler = handler;

		// Each upload gets its own plain thread. Nothing pools or limits concurrent uploads.
		Thread th = new Thread(async);
		th.start();
	}

	/* 下载文件 */
	public static void downloadFile(Context ctx, String url, BinaryHttpResponseHandler handler) {
		// Delegates straight to HttpRequest with a binary handler. No version or token parameters
		// are added here.
		HttpRequest.httpDownloadFile(ctx, url, handler);
	}

	/**
	 * Default-host POST. The caller's list is mutated by having the base parameters appended, then
	 * passed on.
	 */
	private static void post(Context context, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler) {
		appendBaseParams(params);
		HttpRequest.httpPost(context, params, handler);
	}

	/**
	 * Same as the default POST, but with an action path, e.g. "/reg" for the account requests in
	 * User.
	 */
	private static void post(Context context, List<TwoValues<String, String>> params,
			JsonHttpResponseHandler handler, String action) {
		appendBaseParams(params);
		HttpRequest.httpPost(context, params, handler,action);
	}

	/**
	 * Default-host GET that appends the base parameters first.
	 */
	private static void get(Context context, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler) {
		appendBaseParams(params);
		HttpRequest.httpGet(context, params, handler);
	}

	/**
	 * Unlike the other overloads, this GET adds no base parameters. Every caller in User calls
	 * appendBaseParams itself before using it.
	 */
	private static void get(Context context, String action, List<TwoValues<String, String>> params,
							JsonHttpResponseHandler handler) {
		HttpRequest.httpGet(context, action, params, handler);
	}

	/**
	 * apiHost is a complete address rather than a path. Mall.getFlowQuery and
	 * setting.getNewFunction use it to reach other endpoints.
	 */
	private static void post(Context context, String apiHost, List<TwoValues<String, String>> params,
			JsonHttpResponseHandler handler) {
		appendBaseParams(params);
		HttpRequest.httpPost(context, apiHost, params, handler);
	}

	/**
	 * Appends rather than replaces, so the base keys land after whatever the caller has added so
	 * far.
	 */
	private static void appendBaseParams(List<TwoValues<String, String>> params) {
		// 加入版本号
		appendParams(params, "ver", 1);

		// The token is included only when GlobalData holds a non-empty one. Requests made before
		// login therefore carry just "ver".
		String token = GlobalData.getToken();
		if (!Functions.isEmpty(token)) {
			appendParams(params, "token", token);
		}
	}

	/**
	 * Overloads convert each value to a String by concatenation. The int 1 becomes "1" and the
	 * double 22.5 becomes "22.5".
	 */
	private static void appendParams(List<TwoValues<String, String>> params, String key, String value) {
		params.add(new TwoValues<>(key, value));
	}

	private static void appendParams(List<TwoValues<String, String>> params, String key, int value) {
		params.add(new TwoValues<>(key, value + ""));
	}

	/**
	 * Floats print in Float.toString form: 0.5f becomes "0.5".
	 */
	private static void appendParams(List<TwoValues<String, String>> params, String key, float value) {
		params.add(new TwoValues<>(key, value + ""));
	}

	private static void appendParams(List<TwoValues<String, String>> params, String key, double value) {
		params.add(new TwoValues<>(key, value + ""));
	}

	/**
	 * Key whose value names the server operation, e.g. "getCarList". Most requests set it, but the
	 * Mall flow query and getNewFunction do not.
	 */
	public static final String PARAMS_KEY_METHOD = "method";

	/**
	 * Account requests. Most go to the "/reg" action rather than the default path.
	 */
	public static class User {
		// 登录
		public static void login(Context ctx, String account, String pwd, ObjectHttpResponseHandler<?> handler) {
			// The "/reg" action is passed to the posting overload below, and that overload also
			// adds the version and token.
			String fun = "/reg";
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendParams(params, "account", account);
			appendParams(params, "password", pwd);
			appendParams(params, PARAMS_KEY_METHOD, "login2");
			appendParams(params, "language", Functions.getLanguage(ctx));
			// appendType is always sent as the string "1" here and in the verification-code
			// requests.
			appendParams(params, "appType", "1");
			// Whatever getTimeZone returns is turned into its string form by the empty-string
			// concatenation.
			appendParams(params, "timeZones", Functions.getTimeZone() + "");
			post(ctx, params, handler, fun);
		}

		// 注册，获取验证码
		public static void getRegisterVerify(Context ctx, String phone, ObjectHttpResponseHandler<?> handler) {
			String fun = "/reg";
			List<TwoValues<String, String>> params = new ArrayList<>();
			// This request goes through the GET overload that skips base parameters, so they are
			// appended explicitly here.
			appendBaseParams(params);
			// Both the operation name and the key carrying the phone number come from string
			// resources. Changing those resources changes the request.
			params.add(new TwoValues<>(PARAMS_KEY_METHOD,
					MainApplication.getInstance().getString(R.string.register_valid)));
			params.add(new TwoValues<>(MainApplication.getInstance().getString(R.string.register_categery), phone));
			params.add(new TwoValues<>("appType", "1"));
			get(ctx, fun, params, handler);
		}

		// 获取邮箱验证码
		public static void sendEmailOrPhoneVaidCode(Context ctx, String email, ObjectHttpResponseHandler<?> handler) {
			String fun = "/reg";
			List<TwoValues<String, String>> params = new ArrayList<>();
			// Same pattern as getRegisterVerify: base parameters are added by hand and both the
			// method value and the key come from resources.
			appendBaseParams(params);
			params.add(new TwoValues<>(PARAMS_KEY_METHOD,
					MainApplication.getInstance().getString(R.string.sendEmailOrPhoneVaidCode)));
			params.add(new TwoValues<>(MainApplication.getInstance().getString(R.string.register_categery), email));
			params.add(new TwoValues<>("appType", "1"));
			get(ctx, fun, params, handler);
		}

		/* 获取一键定位 */
		public static void getLocation(Context ctx, String userId, String imei, ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			// No action path is given, so this goes to the default endpoint. The post overload
			// adds the base parameters.
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "getLocation"));
			params.add(new TwoValues<>("userId", userId));
			params.add(new TwoValues<>("imei", imei));
			post(ctx, params, handler);
		}

		// 校验验证码是否有效
		public static void checkVerifyCode(Context ctx, String phone, String validCode,
				ObjectHttpResponseHandler<PackageModel> handler) {
			String fun = "/reg";
			List<TwoValues<String, String>> params = new ArrayList<>();
			// This is another GET with an action, so the base parameters must be added here or
			// they would be absent.
			appendBaseParams(params);
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "registerReview"));
			params.add(new TwoValues<>("phone", phone));
			params.add(new TwoValues<>("validCode", validCode));
			get(ctx, fun, params, handler);
		}

		// 设置密码
		public static void setPassword(Context ctx, String phone, String password,
				ObjectHttpResponseHandler<PackageModel> handler) {
			String fun = "/reg";
			List<TwoValues<String, String>> params = new ArrayList<>();
			// No appendBaseParams call appears here. The action-taking post overload adds the
			// version and token anyway.
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "registerPhone"));
			params.add(new TwoValues<>("phone", phone));
			params.add(new TwoValues<>("password", password));
			post(ctx, params, handler, fun);
		}

		// 重置密码
		public static void resetPassWord(Context ctx, String phone, String password, String validCode,
				ObjectHttpResponseHandler<PackageModel> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			String fun = "/reg";
			// Like setPassword, this relies on post to append the base parameters.
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "resetPassword"));
			params.add(new TwoValues<>("phone", phone));
			params.add(new TwoValues<>("password", password));
			params.add(new TwoValues<>("validCode", validCode));
			post(ctx, params, handler, fun);
		}

		// 重置邮箱密码
		public static void resetPassWord2(Context ctx, String email, String password, String validCode,
				ObjectHttpResponseHandler<PackageModel> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			String fun = "/reg";
			// Email variant of the reset. It sends an "email" key where resetPassWord sends
			// "phone".
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "resetPassword2"));
			params.add(new TwoValues<>("email", email));
			params.add(new TwoValues<>("password", password));
			params.add(new TwoValues<>("validCode", validCode));
			post(ctx, params, handler, fun);
		}

		// 更新个人信息
		public static void setUserInfo(Context ctx, String name, String address, String email,
				ObjectHttpResponseHandler<PackageModel> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			// Sent to the default endpoint. Its only identifying values are whatever the base
			// parameters carry.
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "editUser"));
			params.add(new TwoValues<>("name", name));
			params.add(new TwoValues<>("address", address));
			params.add(new TwoValues<>("email", email));
			post(ctx, params, handler);
		}

		// 修改手机号码时获取绑定邮箱
		public static void checkEmail(Context ctx, String account,
				ObjectHttpResponseHandler<PackageModel<AccountInfo>> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			String fun = "/reg";
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "getEmailByPhone"));
			// The argument called account is sent under the key "phone".
			params.add(new TwoValues<>("phone", account));
			post(ctx, params, handler, fun);
		}

		// 登录后，重置旧密码
		public static void resetOldPwd(Context ctx, String oldPwd, String newPwd,
				ObjectHttpResponseHandler<PackageModel> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			String fun = "/reg";
			// No user id or phone is included. Only the two passwords and the base parameters are
			// sent.
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "resetOldPassword"));
			params.add(new TwoValues<>("oldPwd", oldPwd));
			params.add(new TwoValues<>("newPwd", newPwd));
			post(ctx, params, handler, fun);
		}
	}

	/**
	 * Requests about the user's devices and vehicles, all posted to the default endpoint.
	 */
	public static class Device {
		// 获取车辆列表
		public static void getCarList(Context ctx, String userId, ObjectHttpResponseHandler<?> handler) {

			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			appendParams(params, PARAMS_KEY_METHOD, "getCarList");
			appendParams(params, "userId", userId);
			post(ctx, params, handler);
		}

		// 解绑
		public static void unbindDevice(Context ctx, String imei, ObjectHttpResponseHandler<?> handler) {

			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			// Only the imei identifies what to unbind. No user id is sent.
			appendParams(params, PARAMS_KEY_METHOD, "unbindDevice");
			appendParams(params, "imei", imei);
			post(ctx, params, handler);
		}

		// 添加设备--校验设备
		public static void validateDevice(Context ctx, String userId, String imei,
				ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "validateDevice"));
			params.add(new TwoValues<>("userId", userId));
			params.add(new TwoValues<>("imei", imei));
			post(ctx, params, handler);
		}

		// 添加设备
		public static void addDeviceToUser(Context ctx, String userId, String carModels, String plateNum, String imei,
				ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "addDeviceToUser"));
			params.add(new TwoValues<>("userId", userId));
			params.add(new TwoValues<>("carModels", carModels));
			params.add(new TwoValues<>("plateNum", plateNum));
			params.add(new TwoValues<>("imei", imei));
			post(ctx, params, handler);
		}

		// 编辑设备
		public static void editCarInfo(Context ctx, String userId, String carModels, String plateNum, String imei,
				String deviceName, ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "setCarEdit"));
			params.add(new TwoValues<>("userId", userId));
			// Optional fields set to null are left out of the request entirely. An empty string is
			// still sent. For example, passing null, "A123", imei, null sends plateNum but neither
			// carModels nor deviceName.
			if (carModels != null)
				params.add(new TwoValues<>("carModels", carModels));
			if (plateNum != null)
				params.add(new TwoValues<>("plateNum", plateNum));
			// imei is added unconditionally, unlike the three optional fields.
			params.add(new TwoValues<>("imei", imei));
			if (deviceName != null)
				params.add(new TwoValues<>("deviceName", deviceName));
			post(ctx, params, handler);
		}

		/* 设备轨迹回放数据，分页查询 */
		public static void segmentPage(Context ctx, String imei, String pageNo, String pageSize,
				ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "segmentPage"));
			params.add(new TwoValues<>("imei", imei));
			// Paging values are passed through as the caller's strings. Nothing here checks that
			// they are numeric.
			params.add(new TwoValues<>("pageNo", pageNo));
			params.add(new TwoValues<>("pageSize", pageSize));
			post(ctx, params, handler);
		}

		/* 设备轨迹回放数据，通过时间查询 */
		public static void segmentByTime(Context ctx, String imei, String startTime, String endTime,
				ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "segmentByTime"));
			params.add(new TwoValues<>("imei", imei));
			// Time bounds are sent exactly as given. Their format is left to the caller and the
			// server.
			params.add(new TwoValues<>("startTime", startTime));
			params.add(new TwoValues<>("endTime", endTime));
			post(ctx, params, handler);
		}

		/* 设备历史轨迹，通过时间查询 */
		public static void trackByTime(Context ctx, String imei, String startTime, String endTime,
				ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "trackByTime"));
			params.add(new TwoValues<>("imei", imei));
			// Same parameter shape as segmentByTime; only the operation name differs.
			params.add(new TwoValues<>("startTime", startTime));
			params.add(new TwoValues<>("endTime", endTime));
			post(ctx, params, handler);
		}

		// 获取电子围栏数据
		public static void getGeoZoneInfo(Context ctx, String userId, String imei, ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "getGeozoneInfo"));
			params.add(new TwoValues<>("userId", userId));
			params.add(new TwoValues<>("imei", imei));
			post(ctx, params, handler);
		}

		// 保存电子围栏数据
		public static void saveGeoZone(Context ctx, String userId, String imei, String maptype, String radius,
				String geom, String type, ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "geozoneSave"));
			params.add(new TwoValues<>("userId", userId));
			params.add(new TwoValues<>("imei", imei));
			// The argument maptype is sent under the camel-case key "mapType".
			params.add(new TwoValues<>("mapType", maptype));
			params.add(new TwoValues<>("radius", radius));
			params.add(new TwoValues<>("geom", geom));
			params.add(new TwoValues<>("type", type));
			post(ctx, params, handler);
		}

		// 获取固件升级文件列表
		public static void getFirwareList(Context ctx, String imei,
				ObjectHttpResponseHandler<PackageModel<List<FirmwareDownloadModel>>> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "getDeviceInfoVersion"));
			// A single imei string is sent under the plural key "imeis".
			params.add(new TwoValues<>("imeis", imei));
			post(ctx, params, handler);
		}

		/* 通知设备开始导航指令 */
		public static void sendNavigation(Context ctx, String imei, String userId, float lng, float lat,
				ObjectHttpResponseHandler<?> handler) {

			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			appendParams(params, PARAMS_KEY_METHOD, "sendNavigation");
			appendParams(params, "imei", imei);
			appendParams(params, "userId", userId);
			// The coordinates arrive as floats, so they keep only about seven significant digits
			// before being turned into text.
			appendParams(params, "lng", lng + "");
			appendParams(params, "lat", lat + "");
			post(ctx, params, handler);
		}

	}

	/**
	 * Remote camera commands, their results, stored media files and channel control for a device.
	 */
	public static class Remote {
		/* 远程拍照，远程录像 指令 */
		public static void sendCommand(Context ctx, String imei, String userId, int camera, int shootType,
				String shootTime, ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			appendParams(params, PARAMS_KEY_METHOD, "sendCommand");
			appendParams(params, "userId", userId);
			appendParams(params, "imei", imei);
			// Camera index and shoot type are ints converted to text, e.g. 2 becomes "2".
			appendParams(params, "camera", camera + "");
			appendParams(params, "shootType", shootType + "");
			// shootTime is forwarded untouched.
			appendParams(params, "shootTime", shootTime);
			post(ctx, params, handler);
		}

		/* 远程拍照，远程录像 结果 */
		public static void getResult(Context ctx, String imei, String id, ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			appendParams(params, PARAMS_KEY_METHOD, "getResult");
			appendParams(params, "imei", imei);
			appendParams(params, "id", id);
			post(ctx, params, handler);
		}

		/* 获取拍照和录像文件列表 */
		public static void getFileList(Context ctx, String imei, String userId, int shootType, int pageNo, int pageSize,
				ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			appendParams(params, PARAMS_KEY_METHOD, "getFileList");
			appendParams(params, "imei", imei);
			appendParams(params, "userId", userId);
			appendParams(params, "shootType", shootType + "");
			// The three paging and type ints are each converted by concatenation before posting.
			appendParams(params, "pageNo", pageNo + "");
			appendParams(params, "pageSize", pageSize + "");
			post(ctx, params, handler);
		}

		/* 删除文件 */
		public static void deleteFiles(Context ctx, String userId, String imei, String ids, String shootType,
				String camera, ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			appendParams(params, "userId", userId);
			appendParams(params, PARAMS_KEY_METHOD, "deleteFiles");
			// An empty ids string leaves the "ids" key out. Calling length() also means ids must
			// not be null.
			if (ids.length() > 0)
				appendParams(params, "ids", ids);
			appendParams(params, "imei", imei);
			appendParams(params, "shootType", shootType);
			appendParams(params, "camera", camera);
			post(ctx, params, handler);
		}

		/* 双通道设备：控制车际通讯 */
		public static void sendCarPass(Context ctx, String imei, String commd, ObjectHttpResponseHandler<?> handler) {

			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			appendParams(params, PARAMS_KEY_METHOD, "commandChannel");
			appendParams(params, "imei", imei);
			// The command string is forwarded as given under the key "commd".
			appendParams(params, "commd", commd);
			post(ctx, params, handler);
		}
	}

	/**
	 * Data-plan requests. The flow query goes to a separate mall address, while the SIM binding
	 * uses the default endpoint.
	 */
	public static class Mall {
		// 流量查询
		public static void getFlowQuery(Context ctx, String sim,
				ObjectHttpResponseHandler<PackageModel<List<FlowInfoModel>>> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			params.add(new TwoValues<>("simNo", sim));
			// Posts to Constant.JIMI_MALL_URL plus the operation path. The path picks the
			// operation, so no "method" key is set.
			post(ctx, Constant.JIMI_MALL_URL + "queryImeiFlow2", params, handler);
		}

		// 绑定设备和SIM
		public static void bundleDeviceSim(Context ctx, String imei, String sim,
				ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			// The sim number is sent under the key "sim" here, but under "simNo" in getFlowQuery.
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "setImeiSime"));
			params.add(new TwoValues<>("imei", imei));
			params.add(new TwoValues<>("sim", sim));
			post(ctx, params, handler);
		}
	}

	/**
	 * Alert type and alert message queries.
	 */
	public static class Message {
		/**
		 * 获取消息类型
		 */
		public static void getAlarmType(Context ctx, String userId, String imei,
											ObjectHttpResponseHandler<PackageModel<List<MsgType>>> handler) {
			List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
			appendBaseParams(params);
			params.add(new TwoValues<String, String>(PARAMS_KEY_METHOD, "getOneLevelType"));
			params.add(new TwoValues<String, String>("userId", userId));
			params.add(new TwoValues<String, String>("imei", imei));
			// With no network the request is never built into a call. The handler is told at once,
			// on the caller's thread, with status -1, null headers, the localized no-network text
			// and an empty RuntimeException. That means handler must not be null.
			if (NetUtil.getNetworkState(ctx) == Functions.NETWORN_NONE) {
				handler.onFailure(-1, null, ctx.getString(R.string.check_no_network), new RuntimeException(""));
			} else {
				try {
					AsyncHttpClient mClient = new AsyncHttpClient();
					PersistentCookieStore cookieStore = new PersistentCookieStore(ctx);
					mClient.setCookieStore(cookieStore);
					// The actual request goes through the default-host post like every other call.
					post(ctx, params, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		/* 获取消息列表/根据设备编号查询具体消息详情 */
		public static void getMsgList(Context ctx,String type, String userId, String imei,String pageNo,String pageSize,
									  ObjectHttpResponseHandler<PackageModel<AlarmMsg<AlarmMsgInfo>>> handler) {
			List<TwoValues<String, String>> params = new ArrayList<TwoValues<String, String>>();
			appendBaseParams(params);
			appendParams(params, PARAMS_KEY_METHOD, "getAlertInfo");
			appendParams(params, "userId", userId);
			appendParams(params, "imei", imei);
			// Paging and type values are plain strings supplied by the caller.
			appendParams(params, "pageNo", pageNo);
			appendParams(params, "pageSize", pageSize);
			appendParams(params, "type", type);
			post(ctx, params, handler);
		}

	}


	/**
	 * Geofence and alarm or video settings, plus the new-version lookup.
	 */
	public static class setting {
		/* 设置电子围栏是否启用 */
		public static void enabledGeozone(Context ctx, String imei, int enabledStatus,
				ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			appendParams(params, PARAMS_KEY_METHOD, "enabledGeozone");
			appendParams(params, "imei", imei);
			// The int status is sent as text, e.g. 1 becomes "1".
			appendParams(params, "enable", enabledStatus + "");
			post(ctx, params, handler);
		}

		/* 获取电子围栏报警状态 */
		public static void getGeozoneAlarmStatus(Context ctx, String imei, ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			appendParams(params, PARAMS_KEY_METHOD, "getGeozoneAlarmStatus");
			appendParams(params, "imei", imei);
			post(ctx, params, handler);
		}

		/* 设置报警和设置录像 */
		public static void enabledAlarmOrVideo(Context ctx, String imei, String alarmType, String enable,
				ObjectHttpResponseHandler<PackageModel<Integer>> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			// Same operation name as enabledAlarmOrVideo2. This form sends "enable" and expects an
			// Integer payload.
			appendParams(params, PARAMS_KEY_METHOD, "enabledAlarmOrVideo");
			appendParams(params, "imei", imei);
			appendParams(params, "alarmType", alarmType);
			appendParams(params, "enable", enable);
			post(ctx, params, handler);
		}

		/* 按围栏类型设置报警和录像 */
		public static void enabledAlarmOrVideo2(Context ctx, String imei, String alarmType, String geozoneType,
				ObjectHttpResponseHandler<PackageModel<AlarmSettingStatusEntity>> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			// Reuses the "enabledAlarmOrVideo" operation but sends "geozoneType" in place of
			// "enable". It expects an AlarmSettingStatusEntity in reply.
			appendParams(params, PARAMS_KEY_METHOD, "enabledAlarmOrVideo");
			appendParams(params, "imei", imei);
			appendParams(params, "alarmType", alarmType);
			appendParams(params, "geozoneType", geozoneType);
			post(ctx, params, handler);
		}

		/* 获取车辆报警和录像是否启用 */
		public static void getAlarmAndVideoStatus(Context ctx, String imei,
				ObjectHttpResponseHandler<PackageModel<AlarmSettingStatusEntity>> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			appendParams(params, PARAMS_KEY_METHOD, "getAlarmAndVideoStatus");
			appendParams(params, "imei", imei);
			post(ctx, params, handler);
		}

		/* 电子围栏报警列表信息 */
		public static void getFenceAlarmList(Context ctx, String imei,
				ObjectHttpResponseHandler<PackageModel<List<FenceAlert>>> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			// Only imei is sent. Unlike the track queries, no page number or size is included.
			appendParams(params, PARAMS_KEY_METHOD, "queryPageGeozoneInfos");
			appendParams(params, "imei", imei);
			post(ctx, params, handler);
		}

		// 新建围栏
		public static void createNewFence(Context ctx, String geom, String type, String geoname, String description,
				String imei, String mapType, String radius, ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			// New fences use the same "editGeozone" operation as editFence. The only difference in
			// the request is that no "id" key is sent.
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "editGeozone"));
			params.add(new TwoValues<>("geom", geom));
			params.add(new TwoValues<>("type", type));
			params.add(new TwoValues<>("geoname", geoname));
			params.add(new TwoValues<>("description", description));
			params.add(new TwoValues<>("imei", imei));
			params.add(new TwoValues<>("mapType", mapType));
			params.add(new TwoValues<>("radius", radius));
			post(ctx, params, handler);
		}

		// 修改围栏
		public static void editFence(Context ctx, String geom, String type, String geoname, String description,
				String imei, String mapType, String radius, String id, ObjectHttpResponseHandler<?> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "editGeozone"));
			params.add(new TwoValues<>("geom", geom));
			params.add(new TwoValues<>("type", type));
			params.add(new TwoValues<>("geoname", geoname));
			params.add(new TwoValues<>("description", description));
			params.add(new TwoValues<>("imei", imei));
			params.add(new TwoValues<>("mapType", mapType));
			params.add(new TwoValues<>("radius", radius));
			// The "id" key is the one thing separating an edit from the create request above.
			params.add(new TwoValues<>("id", id));
			post(ctx, params, handler);
		}

		// 删除围栏
		public static void deleteGeozone(Context ctx, String geoId,
				ObjectHttpResponseHandler<PackageModel<String>> handler) {
			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			params.add(new TwoValues<>(PARAMS_KEY_METHOD, "deleteGeozone"));
			// The fence is identified by its id alone. No imei is sent.
			params.add(new TwoValues<>("id", geoId));
			post(ctx, params, handler);
		}

		/* 获取新功能 */
		public static void getNewFunction(Context ctx, int versionCode, String appName,
				ObjectHttpResponseHandler<PackageModel<List<FlowInfoModel>>> handler) {

			List<TwoValues<String, String>> params = new ArrayList<>();
			appendBaseParams(params);
			// Identifies the platform as "android" alongside the version code and app name.
			appendParams(params, "plat", "android");
			appendParams(params, "versionCode", versionCode + "");
			appendParams(params, "appName", appName);
			// Posts to a fixed absolute address instead of the default host. The base parameters
			// are still appended first.
			post(ctx, "http://download.example/getVersion", params, handler);
		}
	}
}
