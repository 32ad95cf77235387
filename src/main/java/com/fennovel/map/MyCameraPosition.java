/*
 * Fixed target point and zoom passed to camera change listeners.
 */
package com.fennovel.map;

public class MyCameraPosition {
	public final MyLatLng target;
	public final float zoom;

	MyCameraPosition(MyLatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
