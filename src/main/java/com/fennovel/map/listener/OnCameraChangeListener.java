/*
 * Callback receiving the MyCameraPosition whenever the map camera changes.
 */
package com.fennovel.map.listener;

import com.fennovel.map.MyCameraPosition;

public interface OnCameraChangeListener {
	void onCameraChange(MyCameraPosition position);
}
