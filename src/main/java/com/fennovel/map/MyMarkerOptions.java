/*
 * Chainable holder for a marker's position and icon. Each setter returns this, and each field
 * stays null until set.
 */
package com.fennovel.map;

public class MyMarkerOptions {
	MyLatLng position;
	MyBitmapDescriptor icon;

	public MyMarkerOptions position(MyLatLng position) {
		this.position = position;
		return this;
	}

	public MyMarkerOptions icon(MyBitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
