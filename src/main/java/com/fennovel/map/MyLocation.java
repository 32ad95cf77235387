package com.fennovel.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.GeoSearch;
import com.fennovel.map.listener.OnLocationListener;

/** 手机定位：每次onLocation()回调一次，无定位时为(0,0)和空地址 */
public class MyLocation {
	private final Context mContext;
	private final OnLocationListener mListener;

	public MyLocation(Context context, OnLocationListener listener) {
		mContext = context.getApplicationContext();
		mListener = listener;
	}

	public void onLocation() {
		final Location fix = lastFix();
		if (fix == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mListener.onLocationResult(new MyLatLng(0, 0), "");
				}
			});
			return;
		}
		final MyLatLng latLng = new MyLatLng(fix.getLatitude(), fix.getLongitude());
		final MyLatLng mapLatLng = latLng.gpsConversion(latLng);
		GeoSearch.reverseGeoCode(Map.toBaidu(mapLatLng), new GeoSearch.OnAddressListener() {
			@Override
			public void onAddress(String address) {
				mListener.onLocationResult(mapLatLng, address);
			}
		});
	}

	private Location lastFix() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (RuntimeException e) {
				// 没有定位权限或没有该定位源
			}
		}
		return best;
	}
}
