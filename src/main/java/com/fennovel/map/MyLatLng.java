/*
 * Holds a mutable, Serializable latitude/longitude pair with an optional address and a track
 * index. It also converts device GPS coordinates into the configured map's coordinates.
 * setTrackIndex returns the same instance, so it can be chained after construction.
 */
package com.fennovel.map;

import com.fennovel.app.Constant;
import com.fennovel.app.common.PositionUtil;
import com.fennovel.app.entitys.Gps;

import java.io.Serializable;

/** 经纬度，地图坐标（百度为BD-09） */
public class MyLatLng implements Serializable {
	public double latitude;
	public double longitude;
	public String address;
	private int mTrackIndex;

	public MyLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** 设备GPS坐标(WGS-84)转为地图坐标 */
	public MyLatLng gpsConversion(MyLatLng src) {
		// Uses Constant.MAP_TYPE to pick the conversion: "baidu" selects gps84_To_Bd09, and any
		// other value, including null, selects gps84_To_Gcj02. It reads only src, not this.
		Gps gps = "baidu".equals(Constant.MAP_TYPE) ? PositionUtil.gps84_To_Bd09(src.latitude, src.longitude)
				: PositionUtil.gps84_To_Gcj02(src.latitude, src.longitude);
		// The result is a new object, so it carries neither src's address nor its track index.
		return new MyLatLng(gps.getWgLat(), gps.getWgLon());
	}

	public MyLatLng setTrackIndex(int index) {
		mTrackIndex = index;
		return this;
	}

	public int getTrackIndex() {
		return mTrackIndex;
	}
}
