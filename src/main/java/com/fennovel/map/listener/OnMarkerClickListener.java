/*
 * Marker click callback that returns a boolean to its caller.
 */
package com.fennovel.map.listener;

import com.fennovel.map.MyMarker;

public interface OnMarkerClickListener {
	boolean onMarkerClick(MyMarker marker);
}
