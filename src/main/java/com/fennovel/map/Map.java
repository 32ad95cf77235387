/*
 * Wraps the SDK MapView behind My* types, converting between MyLatLng and the SDK LatLng. getMap
 * has to run first: it creates the view in the container, and many methods do nothing or return
 * defaults while mView is null. Camera and layout changes both re-place the info window, a plain
 * child of the container moved by translation. Searches and routes go to GeoSearch and answer
 * through callbacks, as LocationResult lists or as overlays drawn on the map.
 */
package com.fennovel.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.panorama.PanoramaView;
import com.baidu.mapapi.search.GeoSearch;
import com.fennovel.app.GlobalData;
import com.fennovel.map.listener.OnCameraChangeListener;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnInfoWindowClickListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.fennovel.map.listener.OnRoutePlanCallback;
import com.fennovel.map.listener.OnSearchResultListener;

import java.util.ArrayList;
import java.util.List;

/** 地图（百度地图）：覆盖物、视角、地图类型、信息窗、手机位置、搜索与路线 */
public class Map {
	/**
	 * Main-looper handler; ready and loaded callbacks are posted through it, so they run after the
	 * current call returns.
	 */
	private static final Handler sMain = new Handler(Looper.getMainLooper());
	/** 是否在myLocation()时显示手机位置 */
	private static boolean sShowPhone = true;

	public View mMapView;
	private MapView mView;
	private ViewGroup mContainer;
	private View mInfoWindow;
	private MyMarker mPhoneMarker;
	private boolean mLoaded;
	private OnMapReadyCallback mReadyCallback;
	private OnMapLoadedCallback mLoadedCallback;
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private OnPanoramaReadyCallback mPanoramaCallback;
	private PanoramaView mPanoramaView;
	private OnCameraChangeListener mCameraListener;
	/**
	 * Point and pixel offset of the shown info window, kept so placeInfoWindow can re-place it
	 * after each camera or layout change.
	 */
	private MyLatLng mInfoPos;
	private int mInfoYOffset;

	public static void init(Context appCtx) {
	}

	static LatLng toBaidu(MyLatLng p) {
		return new LatLng(p.latitude, p.longitude);
	}

	/**
	 * One LatLng per point, in order.
	 */
	static List<LatLng> toBaidu(List<MyLatLng> points) {
		List<LatLng> list = new ArrayList<LatLng>();
		for (MyLatLng p : points) {
			list.add(toBaidu(p));
		}
		return list;
	}

	static MyLatLng fromBaidu(LatLng p) {
		return new MyLatLng(p.latitude, p.longitude);
	}

	/** 逆地理编码，在主线程回调 */
	public static void getAddress(Context ctx, MyLatLng latLng, final OnGetAddressCallback callback) {
		GeoSearch.reverseGeoCode(toBaidu(latLng), new GeoSearch.OnAddressListener() {
			@Override
			public void onAddress(String address) {
				callback.onGetAddress(address);
			}
		});
	}

	/** 在container中创建地图，返回地图控件 */
	public View getMap(Context ctx, View container, Bundle savedInstanceState) {
		mContainer = (ViewGroup) container;
		mView = new MapView(ctx);
		// Index 0 puts the map below the container's other children, including an info window
		// added later.
		mContainer.addView(mView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mMapView = mView;
		mView.setOnMapStatusChangeListener(new MapView.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChange(LatLng target, float zoom) {
				placeInfoWindow();
				if (mCameraListener != null) {
					mCameraListener.onCameraChange(new MyCameraPosition(fromBaidu(target), zoom));
				}
			}
		});
		mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				placeInfoWindow();
			}
		});
		// Loaded is marked on the next main-loop turn; a callback set before then is called here,
		// one set later by setOnMapLoadedCallback.
		sMain.post(new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
				if (mLoadedCallback != null) {
					mLoadedCallback.onMapLoaded();
				}
			}
		});
		return mView;
	}

	public void setOnMapReadyCallback(final OnMapReadyCallback callback) {
		mReadyCallback = callback;
		if (mView != null) {
			sMain.post(new Runnable() {
				@Override
				public void run() {
					// Drops the call if onDestroy or a newer setter replaced this callback before
					// the post ran; nothing is posted before getMap.
					if (mReadyCallback == callback) {
						callback.onMapReady();
					}
				}
			});
		}
	}

	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		mLoadedCallback = callback;
		if (mLoaded) {
			sMain.post(new Runnable() {
				@Override
				public void run() {
					callback.onMapLoaded();
				}
			});
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mReadyCallback = null;
		mLoadedCallback = null;
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public boolean isNull() {
		return mView == null;
	}

	public Object getMainMap() {
		return mView;
	}

	/** 1 普通地图，2 卫星图 */
	public int getMapType() {
		return mView == null ? MapView.MAP_TYPE_NORMAL : mView.getMapType();
	}

	public void setMapType(int type) {
		if (mView != null) {
			mView.setMapType(type);
		}
	}

	public void moveCamera(MyCameraUpdate update) {
		if (mView == null || update == null) {
			return;
		}
		// A NaN zoom keeps the current one, and zoomBy is added last, so zoomOut alone lowers the
		// current zoom by one.
		float zoom = Float.isNaN(update.zoom) ? mView.getZoom() : update.zoom;
		LatLng target = update.target == null ? null : toBaidu(update.target);
		if (update.bounds != null) {
			// The centre is the corners' midpoint, e.g. corners 40,117 and 39,116 give 39.5,116.5,
			// and the zoom comes from fitZoom.
			target = new LatLng((update.bounds.northeast.latitude + update.bounds.southwest.latitude) / 2,
					(update.bounds.northeast.longitude + update.bounds.southwest.longitude) / 2);
			zoom = fitZoom(update.bounds);
		}
		mView.setStatus(target, zoom + update.zoomBy);
	}

	public void animateCamera(MyCameraUpdate update) {
		moveCamera(update);
	}

	public void animateCamera(MyCameraUpdate update, int durationMs) {
		moveCamera(update);
	}

	/** 能放下范围的最大缩放级别 */
	private float fitZoom(MyLatLngBounds b) {
		int w = Math.max(mView.getWidth(), 1), h = Math.max(mView.getHeight(), 1);
		// Steps down one level at a time from MAX_ZOOM and returns the first level where the box
		// fits both ways, else MIN_ZOOM. E.g. a 0.1° longitude span at zoom 14 is
		// 256·16384·0.1/360 ≈ 1165 px, too wide for 1080, while zoom 13 gives ≈ 583.
		for (float z = MapView.MAX_ZOOM; z > MapView.MIN_ZOOM; z--) {
			double scale = 256 * Math.pow(2, z);
			double dx = (b.northeast.longitude - b.southwest.longitude) / 360 * scale;
			double dy = Math.abs(mercY(b.northeast.latitude) - mercY(b.southwest.latitude)) * scale;
			if (dx <= w && dy <= h) {
				return z;
			}
		}
		return MapView.MIN_ZOOM;
	}

	private static double mercY(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		// Mercator y as a fraction of the world height: ln((1+s)/(1-s))/(4π) equals
		// ln(tan(π/4+lat/2))/(2π).
		return Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	public float getMaxZoomLevel() {
		return MapView.MAX_ZOOM;
	}

	public float getZoom() {
		return mView == null ? 0 : mView.getZoom();
	}

	public MyLatLng getTarget() {
		return mView == null ? null : fromBaidu(mView.getTarget());
	}

	public MyProjection getProjection() {
		return new MyProjection(mView);
	}

	/** 视角包含所有点 */
	public void setCenter(List<MyLatLng> points) {
		if (points == null || points.isEmpty()) {
			return;
		}
		// Starts each edge at its opposite extreme so the first point sets them all; a single
		// point gives a zero-size box, which fits at MAX_ZOOM.
		double north = -90, south = 90, east = -180, west = 180;
		for (MyLatLng p : points) {
			north = Math.max(north, p.latitude);
			south = Math.min(south, p.latitude);
			east = Math.max(east, p.longitude);
			west = Math.min(west, p.longitude);
		}
		moveCamera(new MyCameraUpdate().newLatLngBounds(new MyLatLngBounds(new MyLatLng(north, east), new MyLatLng(south, west))));
	}

	/** 移动到p */
	public void location(MyLatLng p) {
		if (p != null) {
			moveCamera(new MyCameraUpdate().newLatLng(p));
		}
	}

	/** 适应范围后缩小一级，留出边距 */
	public void mySetMapStatus() {
		moveCamera(new MyCameraUpdate().zoomOut());
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraListener = listener;
	}

	public void clear() {
		if (mView != null) {
			mView.clear();
		}
		// Dropping the reference makes the next myLocation add a new phone marker instead of
		// moving the old one.
		mPhoneMarker = null;
		hideInfoWindow();
	}

	public MyMarker addMarker(MyMarkerOptions options) {
		// The overlay is built even without a view, but is added to the map only once getMap has
		// run.
		Overlay o = Overlay.marker(toBaidu(options.position), options.icon.mBitmapDescriptor);
		MyMarker marker = new MyMarker(o, options.position);
		if (mView != null) {
			mView.addOverlay(o);
		}
		return marker;
	}

	public MyPolyline addPolyline(MyPolylineOptions options) {
		Overlay o = Overlay.line(toBaidu(options.points), options.color, options.width);
		if (mView != null) {
			mView.addOverlay(o);
		}
		return new MyPolyline(o);
	}

	public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
		if (mView != null) {
			mView.setOnMarkerClickListener(new MapView.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Overlay marker) {
					// Each click wraps the SDK overlay in a new MyMarker, not the object addMarker
					// returned.
					return listener.onMarkerClick(new MyMarker(marker, fromBaidu(marker.position)));
				}
			});
		}
	}

	/** 在pos上方显示信息窗，yOffset为负时上移 */
	public void showWindowInfo(final MyLatLng pos, View content, int yOffset) {
		hideInfoWindow();
		if (mView == null) {
			return;
		}
		mInfoWindow = content;
		// A caller's own click listener is kept; otherwise a click reaches
		// mInfoWindowClickListener as it is at click time, with a null marker.
		if (!content.hasOnClickListeners()) {
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mInfoWindowClickListener != null) {
						mInfoWindowClickListener.onInfoWindowClick(null);
					}
				}
			});
		}
		mInfoPos = pos;
		mInfoYOffset = yOffset;
		mContainer.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		placeInfoWindow();
	}

	/** 信息窗随视角移动，始终在其位置上方 */
	private void placeInfoWindow() {
		if (mInfoWindow == null) {
			return;
		}
		// Measured without limits so its size is known before any layout pass.
		mInfoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Point p = mView.toScreenLocation(toBaidu(mInfoPos));
		// Centres the window on the point with its bottom at the point plus yOffset: a 200×80
		// window at screen point (500,900) with offset -20 gets translation (400,800).
		mInfoWindow.setTranslationX(p.x - mInfoWindow.getMeasuredWidth() / 2);
		mInfoWindow.setTranslationY(p.y + mInfoYOffset - mInfoWindow.getMeasuredHeight());
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null && mContainer != null) {
			mContainer.removeView(mInfoWindow);
		}
		mInfoWindow = null;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	/** 显示手机位置 */
	public void myLocation() {
		MyLatLng phone = GlobalData.getLatLng();
		// Also skipped when showing is turned off, no position is known, or the position is
		// exactly 0,0.
		if (mView == null || !sShowPhone || phone == null || (phone.latitude == 0 && phone.longitude == 0)) {
			return;
		}
		// The first call adds the marker; later calls only move it.
		if (mPhoneMarker == null) {
			mPhoneMarker = addMarker(new MyMarkerOptions().position(phone).icon(new MyBitmapDescriptor(R.drawable.mobile)));
		} else {
			mPhoneMarker.setPosition(phone);
		}
	}

	/** 隐藏手机位置 */
	public void hideLocation() {
		if (mPhoneMarker != null) {
			mPhoneMarker.mMarker.remove();
			mPhoneMarker = null;
		}
	}

	public void setIsShowPhone(boolean show) {
		sShowPhone = show;
	}

	private static List<LocationResult> toResults(List<GeoSearch.Place> places, MyLatLng from) {
		List<LocationResult> results = new ArrayList<LocationResult>();
		for (GeoSearch.Place place : places) {
			LocationResult r = new LocationResult();
			r.keywords = place.name;
			r.address = place.address;
			r.latLng = fromBaidu(place.location);
			if (from != null) {
				float[] d = new float[1];
				// Metres from the search centre, rounded with an m suffix, e.g. 152.6 gives 153m.
				android.location.Location.distanceBetween(from.latitude, from.longitude, r.latLng.latitude, r.latLng.longitude, d);
				r.distance = Math.round(d[0]) + "m";
			}
			results.add(r);
		}
		return results;
	}

	/** 关键字联想，以手机位置为中心 */
	public void searchSuggest(String keyword, final OnSearchResultListener listener) {
		// Centre order: phone position, then the current map target, then a fixed default point;
		// it is also the origin of each result's distance.
		final MyLatLng centre = GlobalData.getLatLng() != null ? GlobalData.getLatLng() : getTarget() != null ? getTarget() : new MyLatLng(39.915, 116.404);
		GeoSearch.suggest(keyword, toBaidu(centre), new GeoSearch.OnPlacesListener() {
			@Override
			public void onPlaces(List<GeoSearch.Place> places) {
				listener.onSearchResult(toResults(places, centre));
			}
		});
	}

	/** 周边地点 */
	public void searchPoi(final MyLatLng centre, final OnSearchResultListener listener) {
		GeoSearch.nearby(toBaidu(centre), new GeoSearch.OnPlacesListener() {
			@Override
			public void onPlaces(List<GeoSearch.Place> places) {
				listener.onSearchResult(toResults(places, centre));
			}
		});
	}

	/** 驾车路线，画出路线和起终点 */
	public void routePlan(final MyLatLng from, final MyLatLng to, final int fromIcon, final int toIcon, int mode,
			final OnRoutePlanCallback callback) {
		GeoSearch.drivingRoute(toBaidu(from), toBaidu(to), new GeoSearch.OnRouteListener() {
			@Override
			public void onRoute(final List<LatLng> points) {
				// A null point list reports failure and draws nothing; otherwise success is
				// reported before the line, both end markers and a camera fit to the route points
				// are drawn.
				if (points == null) {
					callback.onFailure();
					return;
				}
				callback.onSuccess();
				List<MyLatLng> line = new ArrayList<MyLatLng>();
				for (LatLng p : points) {
					line.add(fromBaidu(p));
				}
				addPolyline(new MyPolylineOptions().width(8).color(0xFF1E88E5).addAll(line));
				addMarker(new MyMarkerOptions().position(from).icon(new MyBitmapDescriptor(fromIcon)));
				addMarker(new MyMarkerOptions().position(to).icon(new MyBitmapDescriptor(toIcon)));
				setCenter(line);
			}
		});
	}

	/** 街景：在parent中放入全景视图，先隐藏 */
	public void getPanorama(Activity activity, LinearLayout.LayoutParams params, LinearLayout parent, Bundle savedInstanceState) {
		mPanoramaView = new PanoramaView(activity);
		// Added hidden; showPanoramaView and hidePanoramaView only toggle visibility.
		mPanoramaView.setVisibility(View.GONE);
		parent.addView(mPanoramaView, params);
	}

	public void setOnPanoramaReadyCallback(OnPanoramaReadyCallback callback) {
		mPanoramaCallback = callback;
	}

	public boolean isHavePanorama(MyLatLng latLng) {
		return PanoramaView.hasPanorama(latLng.latitude, latLng.longitude);
	}

	public void showPanorama(double lat, double lng) {
		// Without a callback nothing happens; with one, onLoadPanoramaBegin is followed by either
		// end with a small JSON of the point or an error.
		if (mPanoramaCallback == null) {
			return;
		}
		mPanoramaCallback.onLoadPanoramaBegin();
		if (PanoramaView.hasPanorama(lat, lng)) {
			mPanoramaCallback.onLoadPanoramaEnd("{\"lat\":" + lat + ",\"lng\":" + lng + "}");
		} else {
			mPanoramaCallback.onLoadPanoramaError("no panorama");
		}
	}

	public void showPanoramaView() {
		if (mPanoramaView != null) {
			mPanoramaView.setVisibility(View.VISIBLE);
		}
	}

	public void hidePanoramaView() {
		if (mPanoramaView != null) {
			mPanoramaView.setVisibility(View.GONE);
		}
	}
}
