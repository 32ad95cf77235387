/*
 * Keeps the signed-in user, the car list, the selected car and a position in static fields shared
 * by the whole process. Only the selected car's IMEI outlives the process, because setCar(Car)
 * writes it through SharedPre. The car list must be set before setCar(String) so the lookup has
 * something to search.
 */
package com.fennovel.app;

import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Car;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.map.MyLatLng;

import java.util.List;

/** 全局数据 */
public class GlobalData {
	public static int screenWidth;
	/** 微信支付结果 */
	public static String mRespCode = "";
	public static boolean has_support_fir_port;
	public static boolean has_support_rtsp_port;

	private static UserInfo mUser;
	private static List<Car> mAllList;
	private static Car mCar;
	private static MyLatLng mLatLng;

	public static UserInfo getUser() {
		return mUser;
	}

	public static void setUser(UserInfo user) {
		mUser = user;
	}

	public static List<Car> getAllList() {
		return mAllList;
	}

	public static void setAllList(List<Car> list) {
		mAllList = list;
	}

	public static Car getCar() {
		return mCar;
	}

	/** 选中IMEI对应的车辆，列表中没有时选第一辆 */
	public static void setCar(String imei) {
		// E.g. with list [A, B], B's IMEI selects B and an unknown IMEI selects A; with a null or
		// empty list the car becomes null and nothing is saved.
		Car car = getCarforIMEI(imei);
		if (car == null && mAllList != null && !mAllList.isEmpty()) {
			car = mAllList.get(0);
		}
		setCar(car);
	}

	public static void setCar(Car car) {
		mCar = car;
		if (car != null) {
			setDefCar(car.imei);
		}
	}

	/**
	 * Clears the selection only; the saved default IMEI stays.
	 */
	public static void setNUllCar() {
		mCar = null;
	}

	public static Car getCarforIMEI(String imei) {
		if (mAllList != null && imei != null) {
			for (Car c : mAllList) {
				if (imei.equals(c.imei)) {
					return c;
				}
			}
		}
		return null;
	}

	public static String getDefCarIMEI() {
		return mCar == null ? null : mCar.imei;
	}

	/** 记住默认车辆，下次启动时选中 */
	public static void setDefCar(String imei) {
		SharedPre.getInstance(MainApplication.getInstance()).saveDefCarIMEI(imei);
	}

	public static MyLatLng getLatLng() {
		return mLatLng;
	}

	public static void setLatLng(MyLatLng latLng) {
		mLatLng = latLng;
	}

	/** nothing gives the app a token: requests go without one */
	public static String getToken() {
		return null;
	}
}
