/*
 * Callback receiving the address string produced by an address lookup.
 */
package com.fennovel.map.listener;

public interface OnGetAddressCallback {
	void onGetAddress(String address);
}
