/*
 * Turns two arbitrary corner points into a rectangle: northeast gets the larger latitude and
 * longitude, southwest the smaller.
 */
package com.fennovel.map;

/** 包含两个点的矩形范围 */
public class MyLatLngBounds {
	final MyLatLng northeast;
	final MyLatLng southwest;

	public MyLatLngBounds(MyLatLng p1, MyLatLng p2) {
		northeast = new MyLatLng(Math.max(p1.latitude, p2.latitude), Math.max(p1.longitude, p2.longitude));
		southwest = new MyLatLng(Math.min(p1.latitude, p2.latitude), Math.min(p1.longitude, p2.longitude));
	}
}
