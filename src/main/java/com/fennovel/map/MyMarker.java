/*
 * Wraps a Baidu Overlay as a marker. Icon, position and rotation changes are pushed to the overlay
 * with update(), and the last position set through this class is kept in mMyLatLng.
 */
package com.fennovel.map;

import android.os.Bundle;

import com.baidu.mapapi.map.Overlay;

/** 地图上的点标记 */
public class MyMarker {
	public MyLatLng mMyLatLng;
	final Overlay mMarker;

	MyMarker(Overlay marker, MyLatLng position) {
		mMarker = marker;
		mMyLatLng = position;
		// An overlay without extras gets a Bundle holding "marker" = -1, so getExtraInfo is
		// non-null unless setExtraInfo later stores null.
		if (marker.extraInfo == null) {
			marker.extraInfo = new Bundle();
			marker.extraInfo.putInt("marker", -1);
		}
	}

	public void setIcon(MyBitmapDescriptor icon) {
		mMarker.icon = icon.mBitmapDescriptor;
		mMarker.update();
	}

	public void setPosition(MyLatLng position) {
		mMyLatLng = position;
		mMarker.position = Map.toBaidu(position);
		mMarker.update();
	}

	/** 车头方向，正北顺时针的角度 */
	public void setRotation(int angle) {
		// Converts a clockwise-from-north angle into the overlay's rotate value. For example, 90
		// gives 270, and 0 gives 360 % 360 = 0.
		mMarker.rotate = (360 - angle) % 360;
		mMarker.update();
	}

	public void setExtraInfo(Bundle extra) {
		// Only the bundle is replaced; update() is not called.
		mMarker.extraInfo = extra;
	}

	public Bundle getExtraInfo() {
		return mMarker.extraInfo;
	}

	/** 百度地图的信息窗由Map.showWindowInfo显示 */
	public void showInfoWindow() {
	}
}
