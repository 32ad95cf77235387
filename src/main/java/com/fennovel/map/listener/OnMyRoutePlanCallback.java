/*
 * Marker interface that adds no methods to OnRoutePlanCallback, so it can be passed wherever that
 * callback is expected.
 */
package com.fennovel.map.listener;

public interface OnMyRoutePlanCallback extends OnRoutePlanCallback {
}
