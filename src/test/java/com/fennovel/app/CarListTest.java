package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.device.AddOrEditCar;
import com.fennovel.app.modules.device.CarListActivity;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CarListTest extends AppTest {

    private CarListActivity carList(MainActivity home) {
        click(home, R.id.nav_right_btn);
        CarListActivity list = next(home, CarListActivity.class);
        // The "all" label reading two is the sign that both cars have loaded; rows tapped before
        // this would not exist yet.
        waitFor("the cars", () -> text(list.getWindow().getDecorView(), R.id.all).equals("全部(2)"));
        return list;
    }

    /** the row of the list (after its two headers) showing this car */
    private static void tapCar(CarListActivity list, int index) {
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.common_listview)).getRefreshableView();
        // The item position is index + 2, so car 0 is at position 2 and car 1 at position 3; the
        // same number also serves as the row id.
        rows.performItemClick(rows.getAdapter().getView(index + 2, null, rows), index + 2, index + 2);
    }

    @Test
    public void makesACarCurrentEditsAndUnbindsIt() {
        MainActivity home = logIn();
        CarListActivity list = carList(home);
        View root = list.getWindow().getDecorView();
        // One car counts as online and the other as offline, matching the server's starting
        // records.
        assertEquals("在线(1)", text(root, R.id.online));
        assertEquals("离线(1)", text(root, R.id.offline));

        // The second car is held as expired by the server, so tapping it must start no activity at
        // all.
        tapCar(list, 1);
        assertNull("an expired car opens no menu", shadowOf(list).peekNextStartedActivity());

        tapCar(list, 0);
        chooseMenu(list, "编辑车辆");
        AddOrEditCar edit = next(list, AddOrEditCar.class);
        type(edit, R.id.name, "公司车");
        click(edit, R.id.done_btn);
        waitFor("the edit", edit::isFinishing);
        // Only the name was typed, yet the plate still matches the server's value, so the edit
        // form must send the untouched fields back unchanged.
        assertEquals("公司车", server.cars.get(CAR).get("deviceName").getAsString());
        assertEquals("粤B12345", server.cars.get(CAR).get("plateNum").getAsString());

        // The edit screen's result goes back to the list before the next tap, as Android would
        // deliver it on return.
        returnTo(list, edit);
        tapCar(list, 0);
        chooseMenu(list, "解除绑定");
        // Unbinding asks for confirmation in a dialog, and only its ok button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor("the unbinding", () -> text(root, R.id.all).equals("全部(1)"));
        // Unbinding clears the car's owner on the server rather than deleting the car record.
        assertTrue(server.cars.get(CAR).get("owner").isJsonNull());
    }

    @Test
    public void unbindingTheLastCarStopsTheRefresh() {
        // A JSON null owner on the second car before login leaves the account with one car, so
        // this list starts at a count of one.
        server.cars.get("868120000000002").add("owner", com.google.gson.JsonNull.INSTANCE);
        MainActivity home = logIn();
        click(home, R.id.nav_right_btn);
        CarListActivity list = next(home, CarListActivity.class);
        View root = list.getWindow().getDecorView();
        waitFor("the car", () -> text(root, R.id.all).equals("全部(1)"));
        tapCar(list, 0);
        chooseMenu(list, "解除绑定");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor("the empty list", () -> shows(root, "暂无车辆"));
        // Once the last car is gone, the list must show its empty hint with no visible refresh
        // hint left running.
        assertFalse(hintShows(root, "正在刷新…"));
    }

    /**
     * Unlike shows, a TextView matches only when it is visible and its text is exactly equal;
     * every child is visited with |= rather than stopping at the first hit, and a view that is
     * neither kind returns false.
     */
    private static boolean hintShows(View v, String text) {
        if (v instanceof TextView) {
            return v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().equals(text);
        }
        boolean found = false;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found |= hintShows(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    @Test
    public void theCarMadeCurrentIsPickedAgainAtTheNextStart() {
        // A far-future expiry makes the second car usable, so its row opens the menu that the
        // first test saw withheld.
        server.cars.get("868120000000002").addProperty("expiry", "2099-01-01");
        MainActivity home = logIn();
        CarListActivity list = carList(home);
        tapCar(list, 1);
        chooseMenu(list, "设为当前车辆");
        // The list hands result code 100 back to its caller once the car is made current.
        assertEquals(100, shadowOf(list).getResultCode());
        assertEquals("868120000000002", GlobalData.getCar().imei);
        assertEquals("868120000000002", SharedPre.getInstance(list).getDefCarIMEI());

        // Only GlobalData is cleared and SharedPre is left alone, like a restart that keeps saved
        // preferences; the new MainActivity must then pick the car by its stored IMEI.
        GlobalData.setUser(null);
        GlobalData.setAllList(null);
        GlobalData.setNUllCar();
        start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor("the car list", () -> GlobalData.getCar() != null);
        assertEquals("868120000000002", GlobalData.getCar().imei);
    }
}
