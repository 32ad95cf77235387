/*
 * Checks the home map: the car and phone markers, the car's info window and its link to the
 * details screen, the satellite toggle, the panorama pane, and live tracking. Two helpers work in
 * the map view's own pixel space, one projecting coordinates to decide visibility and one sending
 * taps. Tests edit the server's car data before or during a flow to steer the app. They move the
 * car outside panorama coverage or remove it so its position is refused.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.modules.map.CarDetailsActivity;
import org.junit.Test;

public class HomeMapTest extends AppTest {

    /**
     * Sends DOWN and then UP 50 ms later at one point, with a shared down time, so the view sees a
     * single tap.
     */
    private static void tap(View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * True when the projected point lies within 0 inclusive and width or height exclusive on each
     * axis.
     */
    private static boolean onScreen(MapView map, LatLng at) {
        Point p = map.toScreenLocation(at);
        return p.x >= 0 && p.x < map.getWidth() && p.y >= 0 && p.y < map.getHeight();
    }

    @Test
    public void opensOnTheCarAndThePhoneShowsItsInfoWindowDetailsAndPanorama() {
        phoneAt(22.5300, 114.0400);
        MainActivity home = logIn();
        View root = home.getWindow().getDecorView();
        MapView map = mapView(root, R.id.map);
        // Overlays carrying a position are markers; exactly two are awaited, one each for the car
        // and the phone.
        waitFor("the car's and the phone's markers", () -> overlays(map).stream().filter(o -> o.position != null).count() == 2);
        Overlay car = overlays(map).stream().filter(o -> o.position != null).findFirst().get();
        // the seeded fix, converted from GPS to the map's coordinates
        assertEquals(22.5431, car.position.latitude, 0.01);
        // Inequality with the raw value proves that a conversion moved the point, while the 0.01
        // tolerance keeps it near.
        assertTrue(car.position.latitude != 22.5431);
        LatLng carAt = new LatLng(car.position.latitude, car.position.longitude);
        // If the phone's location is null, the car's point is used for both checks; the zoom must
        // also exceed 10.
        waitFor("both in view", () -> onScreen(map, carAt) && onScreen(map, GlobalData.getLatLng() == null ? carAt
                : new LatLng(GlobalData.getLatLng().latitude, GlobalData.getLatLng().longitude)) && map.getZoom() > 10);

        Point p = map.toScreenLocation(carAt);
        // The tap lands 10 pixels above the projected position rather than on it.
        tap(map, p.x, p.y - 10);
        waitFor("the info window", () -> root.findViewById(R.id.window_ll) != null);
        View window = root.findViewById(R.id.window_ll);
        // The window must span the car's x and end at or above the car's y, but by less than 100
        // pixels.
        waitFor("the window above the car", () -> {
            Point c = map.toScreenLocation(carAt);
            return window.getWidth() > 0 && window.getX() < c.x && c.x < window.getX() + window.getWidth()
                    && window.getY() + window.getHeight() <= c.y && window.getY() + window.getHeight() > c.y - 100;
        });
        assertEquals("粤B12345", text(window, R.id.name));
        assertTrue(text(window, R.id.info).contains("在线"));
        assertTrue(text(window, R.id.address).contains("北纬"));

        window.performClick();
        CarDetailsActivity details = next(home, CarDetailsActivity.class);
        assertEquals(CAR, text(details.getWindow().getDecorView(), R.id.imei));
        window.findViewById(R.id.close).performClick();
        // Closing removes the window from the hierarchy, so lookup returns null rather than a
        // hidden view.
        assertEquals(null, root.findViewById(R.id.window_ll));

        click(home, R.id.changeMapType);
        assertEquals(MapView.MAP_TYPE_SATELLITE, map.getMapType());

        // the car stands where street views are taken: its panorama opened with the map, and 全景 hides it
        View panorama = ((android.view.ViewGroup) root.findViewById(R.id.map_and_panorama)).getChildAt(1);
        // The panorama is the second child of map_and_panorama.
        assertEquals(View.VISIBLE, panorama.getVisibility());
        click(home, R.id.changeMapOrPanorama);
        assertEquals(View.GONE, panorama.getVisibility());
        click(home, R.id.changeMapOrPanorama);
        assertEquals(View.VISIBLE, panorama.getVisibility());
        // the car drives abroad: the next fix closes the panorama, and 全景 finds none
        server.cars.get(CAR).addProperty("lat", 1.2903);
        server.cars.get(CAR).addProperty("lng", 103.8519);
        // Toggling off and on again has the app act on the car's moved position, after which the
        // panorama closes by itself.
        click(home, R.id.changeMapOrPanorama);
        click(home, R.id.changeMapOrPanorama);
        waitFor("the panorama closed", () -> panorama.getVisibility() == View.GONE);
        // Another click finds no panorama, so only a toast appears and the pane stays gone.
        click(home, R.id.changeMapOrPanorama);
        assertEquals("该位置暂无全景图", toast());
        assertEquals(View.GONE, panorama.getVisibility());
    }

    @Test
    public void traceDrawsTheLineAndFollowsTheCarUntilStopped() {
        MainActivity home = logIn();
        View root = home.getWindow().getDecorView();
        MapView map = mapView(root, R.id.map);
        waitFor("the car's marker", () -> overlays(map).stream().anyMatch(o -> o.position != null));
        // Records the server's fix count so that a later growth proves polling went on during the
        // trace.
        int fixes = server.tracks.get(CAR).size();
        click(home, R.id.trace_btn);
        assertEquals("停止追踪", text(root, R.id.trace_btn));
        // An overlay with two or more points is the drawn trace line.
        waitFor("the trace", () -> overlays(map).stream().anyMatch(o -> o.points != null && o.points.size() > 1));
        waitFor("the car moving on", () -> text(root, R.id.hint).contains("速度"));
        assertTrue(server.tracks.get(CAR).size() > fixes);

        click(home, R.id.trace_btn);
        assertEquals("追踪", text(root, R.id.trace_btn));
        // Stopping also hides the speed hint.
        assertEquals(View.GONE, root.findViewById(R.id.hint).getVisibility());
    }

    @Test
    public void aTraceEndsWhenTheCarsPositionIsRefused() {
        MainActivity home = logIn();
        View root = home.getWindow().getDecorView();
        MapView map = mapView(root, R.id.map);
        waitFor("the car's marker", () -> overlays(map).stream().anyMatch(o -> o.position != null));
        // With the car gone from the server, its position request is refused and the trace must
        // stop by itself.
        server.cars.remove(CAR);
        click(home, R.id.trace_btn);
        waitFor("the trace ended", () -> text(root, R.id.trace_btn).equals("追踪"));
    }
}
