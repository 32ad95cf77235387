/*
 * Wraps a Baidu overlay drawn as a line. setPoints converts the points and redraws, and remove
 * takes the overlay off the map.
 */
package com.fennovel.map;

import com.baidu.mapapi.map.Overlay;

import java.util.List;

public class MyPolyline {
	final Overlay mLine;

	MyPolyline(Overlay line) {
		mLine = line;
	}

	public void setPoints(List<MyLatLng> points) {
		mLine.points = Map.toBaidu(points);
		mLine.update();
	}

	public void remove() {
		mLine.remove();
	}
}
