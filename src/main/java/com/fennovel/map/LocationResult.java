/*
 * One found place: name, address, point and a distance text, printed as name, address and
 * coordinates.
 */
package com.fennovel.map;

/** 搜索到的地点 */
public class LocationResult {
	public MyLatLng latLng;
	public String address = "";
	public String keywords = "";
	public String distance = "";

	@Override
	public String toString() {
		return keywords + " " + address + (latLng == null ? "" : " (" + latLng.latitude + "," + latLng.longitude + ")");
	}
}
