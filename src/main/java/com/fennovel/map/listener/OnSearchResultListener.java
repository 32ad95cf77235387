/*
 * Callback receiving the list of LocationResult entries from a search.
 */
package com.fennovel.map.listener;

import com.fennovel.map.LocationResult;

import java.util.List;

public interface OnSearchResultListener {
	void onSearchResult(List<LocationResult> results);
}
