package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import com.fennovel.app.modules.map.SetFenceAlertMapActivity;
import com.fennovel.app.modules.map.SetFenceListMapActivity;
import com.fennovel.app.modules.setting.FenceListActivity;
import com.fennovel.app.modules.setting.FenceSettingActivity;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FenceTest extends AppTest {

    @Test
    public void switchesTheGeofenceAlarmAndSavesTheFence() {
        MainActivity home = logIn();
        menu(home, "电子围栏");
        FenceSettingActivity fence = next(home, FenceSettingActivity.class);
        CheckBox alarm = (CheckBox) fence.findViewById(R.id.set_open_fend);
        // The server starts with the alarm on; waiting until the box is checked means the click
        // turns the loaded state off instead of racing the load.
        waitFor("the alarm's state", alarm::isChecked);
        alarm.performClick();
        // Switching the alarm off is sent to the server right away as geozoneAlarm 0, with no save
        // button involved.
        waitFor("the alarm off", () -> server.switches.get(CAR).get("geozoneAlarm").getAsInt() == 0);

        click(fence, R.id.set_fence_alert);
        SetFenceAlertMapActivity map = next(fence, SetFenceAlertMapActivity.class);
        SeekBar radius = (SeekBar) map.findViewById(R.id.fend_sb);
        // The stored radius of 500 shows up as progress 300.
        waitFor("the stored fence", () -> radius.getProgress() == 500 - 200);
        click(map, R.id.plus);
        // Each plus or minus press moves the radius by 10: 500 to 510, then two minus presses take
        // it to 490, which is progress 290.
        assertEquals(510 - 200, radius.getProgress());
        click(map, R.id.minus);
        click(map, R.id.minus);
        assertEquals(490 - 200, radius.getProgress());
        // Progress 600 stands for a radius of 800, and the server stores it as the string "800".
        radius.setProgress(800 - 200);
        click(map, R.id.nav_right_btn);
        waitFor("the fence saved", () -> server.geozones.get(CAR).get("radius").getAsString().equals("800"));

        click(fence, R.id.set_fence_alert);
        SetFenceAlertMapActivity again = next(fence, SetFenceAlertMapActivity.class);
        SeekBar radius2 = (SeekBar) again.findViewById(R.id.fend_sb);
        // Reopening the screen loads the saved 800 back from the server as progress 600.
        waitFor("the saved fence", () -> radius2.getProgress() == 800 - 200);
    }

    private static ListView rows(FenceListActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.common_listview)).getRefreshableView();
    }

    @Test
    public void addsEditsAndDeletesNamedFences() {
        MainActivity home = logIn();
        menu(home, "设置");
        click(home, R.id.fence_setting_layout);
        FenceListActivity list = next(home, FenceListActivity.class);
        // 1 + 2 means the server starts with one named fence.
        waitFor("the fences", () -> rows(list).getAdapter().getCount() == 1 + 2);

        click(list, R.id.nav_right_btn);
        SetFenceListMapActivity add = next(list, SetFenceListMapActivity.class);
        click(add, R.id.location_search);
        type(add, R.id.search_et, "学校");
        click(add, R.id.search_btn);
        ListView results = ((PullToRefreshListView) add.findViewById(R.id.list)).getRefreshableView();
        waitFor("the places", () -> results.getAdapter() != null && results.getAdapter().getCount() > 2);
        // Position 1 is the first place the search returned.
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);

        click(add, R.id.nav_right_btn);
        // Saving before a name is set is refused with a toast, and nothing reaches the server.
        assertEquals("请先设置围栏名称", toast());
        click(add, R.id.fence_name);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.message)).setText("这个名字一共有十二个字啊");
        name.findViewById(R.id.positiveButton).performClick();
        assertEquals("围栏名称不能超过12个字", toast());
        // The over-long name is refused with a toast, and the dialog stays open until a name it
        // accepts is entered.
        assertTrue(name.isShowing());
        ((EditText) name.findViewById(R.id.message)).setText("学校");
        name.findViewById(R.id.positiveButton).performClick();
        click(add, R.id.nav_right_btn);
        waitFor("the new fence", add::isFinishing);
        // The new fence is added after the existing one in the server's list, at index 1.
        assertEquals("学校", server.fences.get(1).get("geoname").getAsString());
        returnTo(list, add);
        waitFor("the list again", () -> rows(list).getAdapter().getCount() == 2 + 2);

        // Row 1 is the server's fence at index 0, as the checks after the edit show.
        rows(list).performItemClick(rows(list).getAdapter().getView(1, null, rows(list)), 1, 1);
        chooseMenu(list, "修改围栏");
        SetFenceListMapActivity edit = next(list, SetFenceListMapActivity.class);
        SeekBar radius = (SeekBar) edit.findViewById(R.id.fend_sb);
        waitFor("the fence's radius", () -> radius.getProgress() > 0);
        View map = mapView(edit.getWindow().getDecorView(), R.id.map);
        // The edit waits for the stored radius and the car's marker to load, so later loading
        // cannot undo the changes made below.
        waitFor("the car's marker", () -> overlays(map).stream().anyMatch(o -> o.position != null));
        // a user's pause of two seconds, in which the map's zoom steps settle
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        click(edit, R.id.fence_name);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.message)).setText("公司南门");
        rename.findViewById(R.id.positiveButton).performClick();
        click(edit, R.id.plus);
        click(edit, R.id.nav_right_btn);
        waitFor("the edit", edit::isFinishing);
        // One plus press leaves the saved radius at 350, and the new name is stored alongside it.
        assertEquals("350", server.fences.get(0).get("radius").getAsString());
        assertEquals("公司南门", server.fences.get(0).get("geoname").getAsString());
        // only the name and radius changed: the fence stays where it was, not at the car
        assertEquals(22.5412, server.fences.get(0).get("lat").getAsDouble(), 1e-4);
        assertEquals(114.0561, server.fences.get(0).get("lng").getAsDouble(), 1e-4);

        returnTo(list, edit);
        rows(list).performItemClick(rows(list).getAdapter().getView(1, null, rows(list)), 1, 1);
        chooseMenu(list, "删除围栏");
        // Deleting asks for confirmation in a dialog, and the server's list shrinks to the one
        // fence left.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor("the deletion", () -> server.fences.size() == 1);
    }
}
