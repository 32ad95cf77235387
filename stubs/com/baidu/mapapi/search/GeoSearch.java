// Stand-in for the Baidu map SDK's geo services (not rebuilt): reverse geocoding, keyword suggestions, nearby
// places and driving routes, answered on the main thread from what each request gives, without any server.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Unlike Baidu's geocoder, reverseGeoCode answers with the coordinates written out as text, never
 * a street address.
 */
public class GeoSearch {
    public static class Place {
        public final String name;
        public final String address;
        public final LatLng location;

        Place(String name, String address, LatLng location) {
            this.name = name;
            this.address = address;
            this.location = location;
        }
    }

    public interface OnAddressListener {
        void onAddress(String address);
    }

    public interface OnPlacesListener {
        void onPlaces(List<Place> places);
    }

    public interface OnRouteListener {
        /** null when no route can be planned */
        void onRoute(List<LatLng> points);
    }

    private static final Handler main = new Handler(Looper.getMainLooper());

    public static String describe(LatLng p) {
        return String.format(Locale.CHINA, "北纬%.5f，东经%.5f附近", p.latitude, p.longitude);
    }

    public static void reverseGeoCode(final LatLng p, final OnAddressListener l) {
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onAddress(describe(p));
            }
        });
    }

    /** places named after the keyword, spread north-east of the centre */
    public static void suggest(String keyword, LatLng centre, OnPlacesListener l) {
        List<Place> places = new ArrayList<Place>();
        String k = keyword == null ? "" : keyword.trim();
        for (int i = 1; k.length() > 0 && i <= 5; i++) {
            LatLng p = new LatLng(centre.latitude + 0.01 * i, centre.longitude + 0.01 * i);
            places.add(new Place(k + i, describe(p), p));
        }
        answer(places, l);
    }

    /** places around the centre */
    public static void nearby(LatLng centre, OnPlacesListener l) {
        List<Place> places = new ArrayList<Place>();
        for (int i = 1; i <= 8; i++) {
            double a = Math.PI * i / 4;
            LatLng p = new LatLng(centre.latitude + 0.003 * Math.sin(a), centre.longitude + 0.003 * Math.cos(a));
            places.add(new Place("附近地点" + i, describe(p), p));
        }
        answer(places, l);
    }

    private static void answer(final List<Place> places, final OnPlacesListener l) {
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onPlaces(places);
            }
        });
    }

    /**
     * The route is only the two end points, a straight line; Baidu's route planning returns the
     * points along the roads.
     */
    public static void drivingRoute(final LatLng from, final LatLng to, final OnRouteListener l) {
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean ok = from != null && to != null && (from.latitude != to.latitude || from.longitude != to.longitude);
                l.onRoute(ok ? Arrays.asList(from, to) : null);
            }
        });
    }
}
