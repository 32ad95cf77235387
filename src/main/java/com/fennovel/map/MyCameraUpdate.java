/*
 * Camera change read by Map.moveCamera; bounds, when set, replace target and zoom, and zoomBy is
 * added afterwards.
 */
package com.fennovel.map;

/** 地图视角的变化，各方法修改并返回自身 */
public class MyCameraUpdate {
	MyLatLng target;
	/**
	 * NaN means keep the map's current zoom.
	 */
	float zoom = Float.NaN;
	float zoomBy;
	MyLatLngBounds bounds;

	public MyCameraUpdate newLatLng(MyLatLng latLng) {
		target = latLng;
		return this;
	}

	public MyCameraUpdate newLatLngZoom(MyLatLng latLng, float zoom) {
		target = latLng;
		this.zoom = zoom;
		return this;
	}

	public MyCameraUpdate newLatLngBounds(MyLatLngBounds bounds) {
		this.bounds = bounds;
		return this;
	}

	public MyCameraUpdate zoomTo(float zoom) {
		this.zoom = zoom;
		return this;
	}

	public MyCameraUpdate zoomIn() {
		zoomBy++;
		return this;
	}

	public MyCameraUpdate zoomOut() {
		zoomBy--;
		return this;
	}
}
