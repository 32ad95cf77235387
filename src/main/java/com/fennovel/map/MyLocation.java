/*
 * Reports the phone's position once per onLocation() call, using the newest last-known fix from
 * the GPS or network provider. That fix is converted to map coordinates and reverse-geocoded into
 * an address. When no fix is cached, the listener gets (0,0) and an empty address on the main
 * thread. mFirstFix is then registered on both providers, and the first real fix produces a second
 * answer through the same answer() path. Geocoded answers are dropped once an owning Activity is
 * finishing.
 */
package com.fennovel.map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.GeoSearch;
import com.fennovel.map.listener.OnLocationListener;

/** 手机定位：每次onLocation()回调一次，无定位时为(0,0)和空地址，并继续监听，第一次定位到时再回调一次 */
public class MyLocation {
	/**
	 * Both providers are tried in this order. lastFix keeps a provider only if its fix is strictly
	 * newer, so on equal times the GPS fix wins.
	 */
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private final Context mContext;
	/** 请求定位的界面关闭后，定位结果不再回调 */
	private final Context mOwner;
	private final OnLocationListener mListener;

	public MyLocation(Context context, OnLocationListener listener) {
		// System services always come from the application context. The caller's context is kept
		// only in mOwner for the finishing check.
		mContext = context.getApplicationContext();
		mOwner = context;
		mListener = listener;
	}

	public void onLocation() {
		final Location fix = lastFix();
		if (fix == null) {
			// Posting means the empty result reaches the listener on the main thread, after
			// onLocation() has returned, whichever thread called it.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mListener.onLocationResult(new MyLatLng(0, 0), "");
				}
			});
			// Registration happens after the post, so the (0,0) answer is queued before any real
			// fix can be reported.
			listen();
			return;
		}
		answer(fix);
	}

	private void answer(Location fix) {
		final MyLatLng latLng = new MyLatLng(fix.getLatitude(), fix.getLongitude());
		// The same point is both the receiver and the argument, because gpsConversion reads only
		// its argument.
		final MyLatLng mapLatLng = latLng.gpsConversion(latLng);
		GeoSearch.reverseGeoCode(Map.toBaidu(mapLatLng), new GeoSearch.OnAddressListener() {
			@Override
			public void onAddress(String address) {
				// Owners that are not Activities always get the result; an Activity owner gets it
				// only while it is not finishing.
				if (!(mOwner instanceof Activity) || !((Activity) mOwner).isFinishing()) {
					mListener.onLocationResult(mapLatLng, address);
				}
			}
		});
	}

	/** 第一次定位到后停止监听并回调；同一个监听器再次注册时替换原注册，多次onLocation()也只回调一次 */
	private final LocationListener mFirstFix = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
			answer(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/** 监听各定位源 */
	private void listen() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// Without a LocationManager nothing is registered, so the caller only ever sees the (0,0)
		// answer.
		if (lm == null) {
			return;
		}
		for (String provider : PROVIDERS) {
			try {
				// A minimum time and distance of zero ask for the first available update.
				// Callbacks are delivered on the main looper.
				lm.requestLocationUpdates(provider, 0, 0, mFirstFix, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// 没有定位权限或没有该定位源
			}
		}
	}

	private Location lastFix() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		for (String provider : PROVIDERS) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				// Keeps the fix with the latest getTime(). For example, GPS at 1000 and network at
				// 2000 picks network.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (RuntimeException e) {
				// 没有定位权限或没有该定位源
			}
		}
		// Null when both providers have no fix or both calls threw.
		return best;
	}
}
