/*
 * Receives a position and its address; MyLocation sends (0,0) and "" without a fix.
 */
package com.fennovel.map.listener;

import com.fennovel.map.MyLatLng;

public interface OnLocationListener {
	void onLocationResult(MyLatLng latlng, String address);
}
