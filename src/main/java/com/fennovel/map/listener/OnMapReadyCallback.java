/*
 * Callback invoked when the map is ready for use.
 */
package com.fennovel.map.listener;

public interface OnMapReadyCallback {
	void onMapReady();
}
