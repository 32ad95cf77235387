/*
 * Converts between map coordinates and screen pixels by delegating to a Baidu MapView. Each call
 * converts MyLatLng to or from Baidu's point type.
 */
package com.fennovel.map;

import android.graphics.Point;

import com.baidu.mapapi.map.MapView;

/** 经纬度与屏幕坐标的转换；地图未创建时mProjection为null */
public class MyProjection {
	public MapView mProjection;

	MyProjection(MapView view) {
		mProjection = view;
	}

	public Point toScreenLocation(MyLatLng latLng) {
		return mProjection.toScreenLocation(Map.toBaidu(latLng));
	}

	public MyLatLng fromScreenLocation(Point point) {
		return Map.fromBaidu(mProjection.fromScreenLocation(point));
	}
}
