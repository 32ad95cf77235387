/*
 * Camera and display helpers for the app's Map wrapper: fitting a set of points, toggling normal
 * and satellite types, centring an info window above a marker, jumping to the current location,
 * stepping the zoom until a radius fits, converting metres to pixels and naming compass
 * directions. setLatLngBounds and zoom schedule follow-up work with a Handler, so they need a
 * thread with a Looper. zoom relies on metersToEquatorPixels and on GlobalData.screenWidth.
 */
package com.fennovel.app.common;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.map.Map;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLatLngBounds;
import com.fennovel.map.MyProjection;

import java.util.List;

public class MapUtil {

	/**
	 * Tracks the extreme latitudes and longitudes. Northeast pairs the largest of each and
	 * southwest the smallest, so points (1,5) and (3,2) give (3,5) and (1,2). An empty list
	 * returns without moving. mySetMapStatus runs one second after the animation starts.
	 */
	public static void setLatLngBounds(final List<MyLatLng> points, final Map pMap) {
		MyLatLng latMax = null, latMin = null, lngMax = null, lngMin = null;
		for (int i = 0; i < points.size(); i++) {
			MyLatLng vMyLatLng = points.get(i);
			if (latMax == null) {
				latMax = vMyLatLng;
				latMin = vMyLatLng;
				lngMax = vMyLatLng;
				lngMin = vMyLatLng;
			} else {
				if (vMyLatLng.latitude > latMax.latitude) {
					latMax = vMyLatLng;
				}
				if (vMyLatLng.latitude < latMin.latitude) {
					latMin = vMyLatLng;
				}
				if (vMyLatLng.longitude > lngMax.longitude) {
					lngMax = vMyLatLng;
				}
				if (vMyLatLng.longitude < lngMin.longitude) {
					lngMin = vMyLatLng;
				}

			}
		}
		if (latMax == null) {
			return;
		}
		MyLatLng northeast = new MyLatLng(latMax.latitude, lngMax.longitude);
		MyLatLng southwest = new MyLatLng(latMin.latitude, lngMin.longitude);
		MyLatLngBounds vLatLngBounds = new MyLatLngBounds(northeast, southwest);
		MyCameraUpdate vMyCameraUpdate = new MyCameraUpdate();
		pMap.animateCamera(vMyCameraUpdate.newLatLngBounds(vLatLngBounds));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pMap.mySetMapStatus();
			}
		}, 1000);
	}


	// Map type 2 is satellite, 1 is normal
	public static void changeMapType(final Map pMap, View pTypeView) {
		// Any type other than 2 becomes satellite; the background shows the icon for the next
		// switch.
		if (pMap.getMapType() == 2) {
			pMap.setMapType(1);
			pTypeView.setBackgroundResource(R.drawable.maptype_nomorl_to_satellite);
		} else {
			pMap.setMapType(2);
			pTypeView.setBackgroundResource(R.drawable.maptype_satellite_to_nomorl);
		}
	}


	/**
	 * Measures the window unconstrained to get its natural height. The camera centre is then
	 * placed above the marker point by half of window plus marker height, so a 200 px window and a
	 * 40 px marker put the centre 120 px above the point.
	 */
	public static void moveMapWindowCenter(Map pMap, MyLatLng pLatLng, View vWindowView, int pMarkerHeight) {
		final int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		vWindowView.measure(width, height);
		int vWindowHeight = vWindowView.getMeasuredHeight();
		Point vLatLngPoint = pMap.getProjection().toScreenLocation(pLatLng);
		Point vCenterPoint = new Point(vLatLngPoint.x, vLatLngPoint.y - (vWindowHeight + pMarkerHeight) / 2);
		MyLatLng vCenterLatLng = pMap.getProjection().fromScreenLocation(vCenterPoint);
		pMap.animateCamera(new MyCameraUpdate().newLatLng(vCenterLatLng), 1000);
	}


	/**
	 * Zooms to level 4 when no location is known; otherwise centres on the location at zoom 12.
	 */
	public static void location(Map pMap) {
		if (GlobalData.getLatLng() == null) {
			MyCameraUpdate vMyCameraUpdate = new MyCameraUpdate().zoomTo(4);
			pMap.animateCamera(vMyCameraUpdate);
		} else {
			MyCameraUpdate vMyCameraUpdate = new MyCameraUpdate().newLatLngZoom(GlobalData.getLatLng(), 12);
			pMap.animateCamera(vMyCameraUpdate);
		}
	}


	/**
	 * Steps one zoom level at a time until pRadius lies between screenWidth/8 and screenWidth/2
	 * (135 to 540 px on a 1080 px screen). After each step it waits 200 ms, then rechecks using
	 * the pixel radius of pMeters recomputed at the new zoom. Inside that band nothing is
	 * scheduled and the loop ends.
	 */
	public static void zoom(final MyLatLng pLatLng, final float pRadius, final Map pMap, final float pMeters) {
		Handler vHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				removeMessages(0);
				zoom(pLatLng, MapUtil.metersToEquatorPixels(pMap, pLatLng, pMeters), pMap, pMeters);
			}
		};
		if (pRadius > GlobalData.screenWidth / 2) {
			pMap.moveCamera(new MyCameraUpdate().zoomOut());
			vHandler.sendEmptyMessageDelayed(0, 200);
		} else if (pRadius < GlobalData.screenWidth / 8) {
			pMap.moveCamera(new MyCameraUpdate().zoomIn());
			vHandler.sendEmptyMessageDelayed(0, 200);
		}
	}


	/**
	 * Measures the metres spanned by 0.5 degrees of longitude at this latitude to get degrees per
	 * metre, then shifts the point east by pMeters in degrees and returns the screen x distance.
	 * At the equator 0.5 degrees is about 55.6 km, so 1000 m is about 0.009 degrees.
	 */
	public static int metersToEquatorPixels(final Map pMap, final MyLatLng pLatLng, final float pMeters) {
		Location baseLoc = new Location("");
		baseLoc.setLatitude(pLatLng.latitude);
		baseLoc.setLongitude(pLatLng.longitude);

		Location destLoc = new Location("");
		destLoc.setLatitude(pLatLng.latitude);
		destLoc.setLongitude(pLatLng.longitude + 0.5);

		double distance = baseLoc.distanceTo(destLoc);
		double degreesPerMeter = 0.5 / distance;
		double lonDistance = pMeters * degreesPerMeter;

		MyProjection prj = pMap.getProjection();
		Point basePt = prj.toScreenLocation(pLatLng);
		Point destPt = prj.toScreenLocation(new MyLatLng(pLatLng.latitude, pLatLng.longitude + lonDistance));
		return Math.abs(destPt.x - basePt.x);
	}


	/**
	 * Points lying exactly on the width or height edge still count as on screen.
	 */
	public static boolean isOutScreen(Point pPoint, View pMapView) {
		return pPoint.x < 0 || pPoint.y < 0 || pPoint.x > pMapView.getWidth() || pPoint.y > pMapView.getHeight();
	}


	/**
	 * Values in (10, 350] map to the seven non-north sectors, so 45 gives east_north and 185 gives
	 * south. Everything else, including negatives and values above 350, gives north.
	 */
	public static String getDirection(int degrees) {
		return degrees > 10 && degrees <= 350 ? (degrees > 10 && degrees <= 80 ? MainApplication.getInstance().getString(R.string.east_north) :
				(degrees > 80 && degrees <= 100 ? MainApplication.getInstance().getString(R.string.east) :
						(degrees > 100 && degrees <= 170 ? MainApplication.getInstance().getString(R.string.east_south) :
								(degrees > 170 && degrees <= 190 ? MainApplication.getInstance().getString(R.string.south) :
										(degrees > 190 && degrees <= 260 ? MainApplication.getInstance().getString(R.string.west_south) :
												(degrees > 260 && degrees <= 280 ? MainApplication.getInstance().getString(R.string.west) :
														(degrees > 280 && degrees <= 350 ? MainApplication.getInstance().getString(R.string.west_north) : ""))))))) :
				MainApplication.getInstance().getString(R.string.north);
	}
}
