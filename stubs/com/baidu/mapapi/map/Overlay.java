// Stand-in for the Baidu map SDK (a map renderer, not rebuilt): a marker (position, icon, rotation counter-clockwise)
// or a line (points, colour, width) drawn by MapView.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Overlay {
    MapView view;
    public volatile LatLng position;
    public volatile BitmapDescriptor icon;
    public volatile float rotate;
    public volatile List<LatLng> points;
    public int color;
    public int width;
    public Bundle extraInfo;

    public static Overlay marker(LatLng position, BitmapDescriptor icon) {
        Overlay o = new Overlay();
        o.position = position;
        o.icon = icon;
        return o;
    }

    public static Overlay line(List<LatLng> points, int color, int width) {
        Overlay o = new Overlay();
        o.points = new ArrayList<LatLng>(points);
        o.color = color;
        o.width = width;
        return o;
    }

    /** redraws the map this overlay is on */
    public void update() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    public void remove() {
        if (view != null) {
            view.removeOverlay(this);
        }
    }
}
