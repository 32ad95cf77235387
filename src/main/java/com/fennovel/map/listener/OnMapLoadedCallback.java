/*
 * Callback invoked when the map has finished loading.
 */
package com.fennovel.map.listener;

public interface OnMapLoadedCallback {
	void onMapLoaded();
}
