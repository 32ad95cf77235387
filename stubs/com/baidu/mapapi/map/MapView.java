// Stand-in for the Baidu map SDK (a map renderer, not rebuilt): a plain view that draws no tiles, only its
// lines and markers as solid shapes on a background of the map type's colour, in Web Mercator projection.
// Dragging pans the map; a tap on a marker is reported.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends View {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final float MAX_ZOOM = 19f;
    public static final float MIN_ZOOM = 3f;

    public interface OnMapStatusChangeListener {
        void onMapStatusChange(LatLng target, float zoom);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Overlay marker);
    }

    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile LatLng target = new LatLng(39.915, 116.404);
    private volatile float zoom = 12f;
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerListener;
    private float lastX, lastY, downX, downY;

    public MapView(Context context) {
        super(context);
    }

    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    public void setStatus(LatLng newTarget, float newZoom) {
        if (newTarget != null) {
            target = newTarget;
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        postInvalidate();
        if (statusListener != null) {
            statusListener.onMapStatusChange(target, zoom);
        }
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        postInvalidate();
    }

    public void addOverlay(Overlay o) {
        o.view = this;
        overlays.add(o);
        postInvalidate();
    }

    void removeOverlay(Overlay o) {
        overlays.remove(o);
        postInvalidate();
    }

    public void clear() {
        overlays.clear();
        postInvalidate();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
        statusListener = l;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerListener = l;
    }

    private static double worldX(double lng, double scale) {
        return (lng + 180) / 360 * scale;
    }

    private static double worldY(double lat, double scale) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale;
    }

    private double scale() {
        return 256 * Math.pow(2, zoom);
    }

    public Point toScreenLocation(LatLng p) {
        double s = scale();
        return new Point((int) Math.round(worldX(p.longitude, s) - worldX(target.longitude, s) + getWidth() / 2.0),
                (int) Math.round(worldY(p.latitude, s) - worldY(target.latitude, s) + getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(Point pt) {
        double s = scale();
        double x = worldX(target.longitude, s) + pt.x - getWidth() / 2.0;
        double y = worldY(target.latitude, s) + pt.y - getHeight() / 2.0;
        double lng = x / s * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / s))));
        return new LatLng(lat, lng);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF33691E : 0xFFF1EFE8);
        for (Overlay o : overlays) {
            List<LatLng> pts = o.points;
            if (pts != null) {
                paint.setColor(o.color);
                paint.setStrokeWidth(o.width);
                for (int i = 1; i < pts.size(); i++) {
                    Point a = toScreenLocation(pts.get(i - 1));
                    Point b = toScreenLocation(pts.get(i));
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            }
        }
        for (Overlay o : overlays) {
            if (o.position != null && o.icon != null) {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), o.icon.resId);
                if (bmp != null) {
                    Point p = toScreenLocation(o.position);
                    canvas.save();
                    canvas.rotate(-o.rotate, p.x, p.y);
                    canvas.drawBitmap(bmp, p.x - bmp.getWidth() / 2f, p.y - bmp.getHeight(), null);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Only one-finger drags pan in this stub. Baidu's map also zooms on pinch and double tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = e.getX();
                lastY = downY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                LatLng moved = fromScreenLocation(new Point((int) (getWidth() / 2f - (e.getX() - lastX)), (int) (getHeight() / 2f - (e.getY() - lastY))));
                lastX = e.getX();
                lastY = e.getY();
                setStatus(moved, zoom);
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(e.getX() - downX) < 10 && Math.abs(e.getY() - downY) < 10 && markerListener != null) {
                    for (Overlay o : overlays) {
                        if (o.position != null) {
                            Point p = toScreenLocation(o.position);
                            // Here a tap counts for a marker within a fixed box 40 pixels to each
                            // side and 60 above its point, whatever the icon's size, and only the
                            // first such marker in adding order is reported. Baidu tests against
                            // the marker icon's own bounds.
                            if (Math.abs(p.x - e.getX()) < 40 && e.getY() <= p.y && p.y - e.getY() < 60) {
                                markerListener.onMarkerClick(o);
                                break;
                            }
                        }
                    }
                }
                return true;
        }
        return super.onTouchEvent(e);
    }
}
