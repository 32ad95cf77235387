/*
 * Reports connectivity from the active network only: none when no network is active or connected,
 * otherwise Wi-Fi or mobile, where every non-Wi-Fi type counts as mobile.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	/** Functions.NETWORN_NONE 无网络，NETWORN_WIFI，NETWORN_MOBILE 移动网络 */
	public static int getNetworkState(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		if (info == null || !info.isConnected()) {
			return Functions.NETWORN_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? Functions.NETWORN_WIFI : Functions.NETWORN_MOBILE;
	}

	public static boolean isNetworkAvailable(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		return info != null && info.isConnected();
	}

	private static NetworkInfo activeNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
