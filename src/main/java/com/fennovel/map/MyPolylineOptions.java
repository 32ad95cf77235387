/*
 * Chainable settings for a new polyline. Width defaults to 5 and color to opaque blue (ARGB
 * 0xFF0000FF).
 */
package com.fennovel.map;

import java.util.ArrayList;
import java.util.List;

public class MyPolylineOptions {
	int width = 5;
	int color = 0xFF0000FF;
	final List<MyLatLng> points = new ArrayList<MyLatLng>();

	public MyPolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public MyPolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public MyPolylineOptions addAll(List<MyLatLng> points) {
		// Appends rather than replaces, so repeated calls accumulate points in order.
		this.points.addAll(points);
		return this;
	}
}
