/*
 * Stores login, device and per-account settings as strings and booleans in one private
 * SharedPreferences file. getInstance must run before any instance method, because it opens the
 * static preferences handle from the first context it receives. Every later call reuses that
 * handle and the single instance. Each save commits synchronously.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPre {

	public static SharedPre mSharedPre;

	/**
	 * Static and opened once, so every caller of getInstance shares this handle.
	 */
	private static SharedPreferences share = null;

	public static final String SHARED_FILE = "police_shared_file";

	private SharedPre() {
	}

	public static SharedPre getInstance(Context con) {

		// Only the first context is used, and later contexts passed here are ignored.
		if (share == null)
			share = con.getSharedPreferences(SHARED_FILE,
					Context.MODE_PRIVATE);

		if (mSharedPre == null)
			mSharedPre = new SharedPre();

		return mSharedPre;
	}
	public void putString(String key, String value) {
		// commit writes to storage on the calling thread before it returns.
		share.edit().putString(key, value).commit();
	}
	public String getString(String key, String defaultString) {
		return share.getString(key, defaultString);
	}

	/** 服务器用户名 **/
	public static final String USER_ACCOUNT = "account";

	public void saveAccount(String account) {

		share.edit().putString(USER_ACCOUNT, account).commit();
	}

	public String getAccount() {

		return share.getString(USER_ACCOUNT, "");
	}

	/** 验证码 **/
	public static final String GET_VERIFY_CODE = "code";

	public void saveVerifyCode(String code) {

		share.edit().putString(GET_VERIFY_CODE, code).commit();
	}

	public String getVerifyCode() {

		return share.getString(GET_VERIFY_CODE, "");
	}

	/** 服务器密码 **/
	public static final String USER_PSWD = "password";

	public void saveUserPswd(String pswd) {

		share.edit().putString(USER_PSWD, pswd).commit();
	}

	public String getUserPswd() {

		return share.getString(USER_PSWD, "");
	}

	/** 服务器用户名 **/
	public static final String SP_USER_ACCOUNT = "user_account";

	public String getUserAccount() {

		return share.getString(SP_USER_ACCOUNT, "");
	}

	/** 自动登陆 **/
	public static final String AUTOLOGIN = "autologin";

	public void saveAutoLogin(boolean bautologin) {

		share.edit().putBoolean(AUTOLOGIN, bautologin).commit();
	}

	public boolean getAutoLogin() {

		// Defaults to false, so auto login stays off until it is saved once.
		return share.getBoolean(AUTOLOGIN, false);
	}

	/** 是否第一次安装app **/
	public static final String JUST_INSTALL = "justinstall";

	public void saveJustInstall(boolean justInstall) {

		share.edit().putBoolean(JUST_INSTALL, justInstall).commit();
	}

	public boolean getJustInstall() {

		// Defaults to true, so a fresh install reads as just installed until false is saved.
		return share.getBoolean(JUST_INSTALL, true);
	}
	/** 默认车辆
	 * 车机
	 **/
	public static final String DEVICE_DEFCARIMEI = "imei";

	public void saveDefCarIMEI(String IMEI) {

		share.edit().putString(DEVICE_DEFCARIMEI, IMEI).commit();
	}

	public String getDefCarIMEI() {

		return share.getString(DEVICE_DEFCARIMEI, "");
	}

	/** sim卡号 **/
	public static final String DEVICE_DEFCARSIM = "sim";

	public void saveDefSIM(String sim) {

		share.edit().putString(DEVICE_DEFCARSIM, sim).commit();
	}

	public String getDefSIM() {

		return share.getString(DEVICE_DEFCARSIM, "");
	}
	/**
	 * 选择默认车辆
	 * @param account
	 * @param imei
	 */
	public void setCurUserDefCar(String account, String imei) {
		// The account name itself is the key, so per-account car entries share one key space with
		// the fixed keys above.
		share.edit().putString(account, imei).commit();
	}

	/**
	 * 获取默认车辆
	 * @param account
	 * @return
	 */
	public String getCurUserDefCar(String account) {
		return share.getString(account, "");
	}
}
