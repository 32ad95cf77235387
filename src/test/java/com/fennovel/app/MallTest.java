/*
 * Covers the data-package screen and the mall web page. The first test binds a SIM through the add
 * and input screens, checks that the server stored it, and reopens the screen to confirm the
 * packages return without the bind screen. The second calls the page's script bridge directly to
 * scan a code and to pay, then checks the order-centre reload and that the back key goes back in
 * page history.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.fennovel.app.modules.device.DeviceOrSIMAdd;
import com.fennovel.app.modules.device.InputActivity;
import com.fennovel.app.wxapi.WXPayEntryActivity;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonNull;
import com.ning.app.zxing.MipcaActivityCapture;
import org.junit.Test;

public class MallTest extends AppTest {

    /**
     * Returns the inner list of the pull-to-refresh list on the home screen.
     */
    private static ListView packages(MainActivity home) {
        return ((PullToRefreshListView) home.findViewById(R.id.common_listview)).getRefreshableView();
    }

    /**
     * Each entry goes through the input screen, and returnTo hands its result back to the add
     * screen, which validates it.
     */
    private static void enterSim(DeviceOrSIMAdd add, String sim) {
        click(add, R.id.device_input_imei);
        InputActivity input = next(add, InputActivity.class);
        type(input, R.id.edit_input_imei, sim);
        click(input, R.id.btn_next);
        returnTo(add, input);
    }

    @Test
    public void bindsASimAndShowsItsDataPackagesOnce() {
        String sim = "89860012345678901234";
        // A JSON null SIM makes the car count as unbound, so the menu opens the bind screen.
        server.cars.get(CAR).add("sim", JsonNull.INSTANCE);
        MainActivity home = logIn();
        menu(home, "流量查询");
        DeviceOrSIMAdd add = next(home, DeviceOrSIMAdd.class);
        // Twenty-one digits, one over the limit in the toast.
        enterSim(add, sim + "5");
        assertEquals("SIM卡号不能超过20位", toast());
        enterSim(add, sim);
        waitFor("the SIM bound", add::isFinishing);
        assertEquals(sim, server.cars.get(CAR).get("sim").getAsString());
        returnTo(home, add);
        waitFor("the packages", () -> packages(home).getAdapter().getCount() == 1 + 2);
        assertTrue(text(home.getWindow().getDecorView(), R.id.sim_no).contains(sim));

        menu(home, "首页");
        menu(home, "流量查询");
        // Waits 1.5 s of wall time, then requires the same three rows and no new bind screen.
        long until = System.currentTimeMillis() + 1500;
        waitFor("the packages shown again", () -> System.currentTimeMillis() > until);
        assertEquals(1 + 2, packages(home).getAdapter().getCount());
        assertFalse("the bind screen again", shadowNextStarted(home));
        assertTrue(text(home.getWindow().getDecorView(), R.id.sim_no).contains(sim));
    }

    @Test
    public void theMallPageScansForItAndItsPaymentReturnsUnpaid() throws Exception {
        MainActivity home = logIn();
        menu(home, "商城");
        WebView web = (WebView) home.findViewById(R.id.id_web);
        assertEquals(Constant.JIMI_MALL_URL + "index", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("userinfo").length() > 0);

        Object jimi = shadowOf(web).getJavascriptInterface("JimiApi");
        // The shadow returns the bridge as Object, so its methods are called by reflection, by
        // name, as the page's script would call them.
        jimi.getClass().getMethod("openQrCode", String.class).invoke(jimi, "onScan");
        MipcaActivityCapture scanner = next(home, MipcaActivityCapture.class);
        AddDeviceTest.cameraSees(scanner, "COUPON-2026");
        waitFor("the code read", scanner::isFinishing);
        returnTo(home, scanner);
        // The scanned text returns to the page as a javascript: URL calling the callback name that
        // was passed in.
        assertEquals("javascript:onScan(\"COUPON-2026\");", shadowOf(web).getLastLoadedUrl());

        jimi.getClass().getMethod("wechatpay", String.class).invoke(jimi,
                "{\"partnerid\":\"1\",\"prepayid\":\"p1\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
        WXPayEntryActivity answer = next(home, WXPayEntryActivity.class);
        // The payment answer screen finishes at once; pausing and resuming home then loads the
        // order centre with status -2 and leaves the response code empty.
        assertTrue(answer.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        waitFor("the order centre", () -> shadowOf(web).getLastLoadedUrl().endsWith("orderCenter?status=-2"));
        assertEquals("", GlobalData.mRespCode);

        // With canGoBack true, the back key must go back in page history instead of leaving the
        // screen.
        shadowOf(web).setCanGoBack(true);
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals("the back key goes back in the page's history", 1, shadowOf(web).getGoBackInvocations());
    }
}
