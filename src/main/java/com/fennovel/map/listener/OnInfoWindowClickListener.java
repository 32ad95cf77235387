/*
 * Callback receiving the MyMarker whose info window was clicked.
 */
package com.fennovel.map.listener;

import com.fennovel.map.MyMarker;

public interface OnInfoWindowClickListener {
	void onInfoWindowClick(MyMarker marker);
}
