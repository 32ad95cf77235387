/*
 * Exercises the trip history, trip playback and find-the-car screens against the test server and
 * the stub MapView. Besides toasts and dialogs, it checks the drawn overlays: those with points
 * are lines and those with a position are markers. pick drives the date dialog's wheels by
 * clicking their child views.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import com.baidu.mapapi.map.MapView;
import com.fennovel.app.modules.map.FindCarMapActivity;
import com.fennovel.app.modules.map.PlaybackMapActivity;
import com.fennovel.app.modules.map.TrackHistoryActivity;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrackTest extends AppTest {

    /**
     * Takes the wheel's first child as the item container and clicks the child at 1 + index, so
     * index 0 clicks the second child.
     */
    private static void pick(Dialog d, int wheel, int index) {
        ViewGroup items = (ViewGroup) ((ViewGroup) d.findViewById(wheel)).getChildAt(0);
        items.getChildAt(1 + index).performClick();
    }

    @Test
    public void listsTheTripsPicksADayAndPlaysATripBack() {
        MainActivity home = logIn();
        click(home, R.id.track_btn);
        TrackHistoryActivity history = next(home, TrackHistoryActivity.class);
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.common_listview)).getRefreshableView();
        waitFor("the trips", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + 2);

        click(history, R.id.nav_right_btn);
        Dialog date = ShadowDialog.getLatestDialog();
        // The year index counts from ten years before the current year, so 2026 is picked whatever
        // year the test runs. Month index 10 and day index 29 give November 30, which matches the
        // trip time asserted below.
        pick(date, R.id.wv_wheeldate_year, 2026 - (Calendar.getInstance().get(Calendar.YEAR) - 10));
        pick(date, R.id.wv_wheeldate_month, 10);
        pick(date, R.id.wv_wheeldate_day, 29);
        date.findViewById(R.id.tv_wheel_yes).performClick();
        // The chosen day has two trips, counted with the same extra 2 rows as the full list.
        waitFor("the day's trips", () -> list.getAdapter().getCount() == 2 + 2);
        View trip = list.getAdapter().getView(1, null, list);
        assertTrue(text(trip, R.id.start_text_time).contains("2026-11-30 18:00"));

        list.performItemClick(trip, 1, 1);
        PlaybackMapActivity playback = next(history, PlaybackMapActivity.class);
        CheckBox play = (CheckBox) playback.findViewById(R.id.play);
        // The play box becomes enabled once the track has loaded; the map must then hold a line of
        // more than one point.
        waitFor("the track", () -> play.isEnabled());
        MapView map = mapView(playback.getWindow().getDecorView(), R.id.map);
        assertTrue(overlays(map).stream().anyMatch(o -> o.points != null && o.points.size() > 1));
        // the fastest of the three speeds
        click(playback, R.id.play_speed);
        click(playback, R.id.play_speed);
        play.setChecked(true);
        // Comparing against the date dialog keeps the wait from matching that earlier dialog. The
        // end dialog says "轨迹播放完毕" (track playback finished).
        waitFor("the end of the trip", () -> ShadowDialog.getLatestDialog() != date && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "轨迹播放完毕"));
    }

    @Test
    public void findTheCarPlansTheRouteFromThePhone() {
        MainActivity home = logIn();
        waitFor("the car's position", () -> home.findViewById(R.id.findcar).getVisibility() == View.VISIBLE);
        click(home, R.id.findcar);
        FindCarMapActivity early = next(home, FindCarMapActivity.class);
        // With no phone position yet, the screen toasts "定位失败" (location failed).
        waitFor("no phone fix yet", () -> "定位失败".equals(toast()));
        click(early, R.id.nav_back_btn);
        // the phone's first fix comes after that screen closed: it reaches no screen
        phoneAt(22.5300, 114.0400);
        returnTo(home, early);

        click(home, R.id.findcar);
        FindCarMapActivity find = next(home, FindCarMapActivity.class);
        MapView map = mapView(find.getWindow().getDecorView(), R.id.map);
        waitFor("the route", () -> overlays(map).stream().anyMatch(o -> o.points != null));
        // Besides the route line, exactly two overlays carry a marker position.
        assertEquals(2, overlays(map).stream().filter(o -> o.position != null).count());
    }

    @Test
    public void findTheCarClosesItsWaitWhenThePositionIsRefused() {
        MainActivity home = logIn();
        waitFor("the car's position", () -> home.findViewById(R.id.findcar).getVisibility() == View.VISIBLE);
        // Removing CAR from the server makes the position request fail with "设备不存在" (device does
        // not exist). The toast reset stops an older toast from matching, and the wait dialog must
        // be closed afterwards.
        server.cars.remove(CAR);
        ShadowToast.reset();
        click(home, R.id.findcar);
        next(home, FindCarMapActivity.class);
        waitFor("the refusal", () -> "设备不存在".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
