/*
 * Route planning outcome callback with separate success and failure methods.
 */
package com.fennovel.map.listener;

public interface OnRoutePlanCallback {
	void onSuccess();

	void onFailure();
}
