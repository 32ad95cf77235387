/*
 * Panorama load callbacks: start, JSON text on success, or error text.
 */
package com.fennovel.map.listener;

public interface OnPanoramaReadyCallback {
	void onLoadPanoramaBegin();

	void onLoadPanoramaEnd(String json);

	void onLoadPanoramaError(String error);
}
