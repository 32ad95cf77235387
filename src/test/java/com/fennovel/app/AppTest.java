package com.fennovel.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.modules.user.PasswordSettingActivity;
import com.fennovel.app.modules.user.VerificationCodeGetActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.TrackingServer;

/** Runs the app under Robolectric against the tracking-server stand-in on port 80, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String ACCOUNT = "13800138000";
    protected static final String PASSWORD = "123456";
    protected static final String CAR = "868120000000001";
    protected TrackingServer server;

    /**
     * A phone runs one process per app start; Robolectric runs every test in one. The app's singletons
     * would keep the last test's context, so each test begins with them unset, as a new process would.
     */
    private static void resetStatic(Class<?> c, String field, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void startServer() throws Exception {
        resetStatic(com.fennovel.app.common.SharedPre.class, "share", null);
        resetStatic(com.fennovel.version.update.UpdateShare.class, "share", null);
        resetStatic(com.fennovel.app.common.HttpRequest.class, "mClient", null);
        resetStatic(com.fennovel.app.modules.misc.sync.WifiUtils.class, "mInstance", null);
        resetStatic(com.fennovel.app.modules.misc.sync.FTPManager.class, "instance", null);
        resetStatic(com.fennovel.app.modules.misc.sync.AutoSyncFile.class, "mInstance", null);
        java.lang.reflect.Constructor<?> dm = com.fennovel.app.modules.misc.download.DownloadManager.class.getDeclaredConstructor();
        dm.setAccessible(true);
        resetStatic(com.fennovel.app.modules.misc.download.DownloadManager.class, "INSTANCE", dm.newInstance());
        resetStatic(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        MainActivity.flag = false;
        GlobalData.setUser(null);
        GlobalData.setAllList(null);
        GlobalData.setNUllCar();
        GlobalData.setLatLng(null);
        GlobalData.mRespCode = "";
        server = new TrackingServer(System.getProperty("fennovel.seed"), Constant.DES_KEY);
        server.start(80);
    }

    @After
    public void stopServer() {
        // the screens this test opened end with it, as they would when the app's process ends
        for (org.robolectric.android.controller.ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        opened.clear();
        server.stop();
    }

    /** lets the main looper run until the condition holds, as the user would wait for a reply */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // the app's timers run on: 50 ms of its clock for each 10 ms of waiting for the servers
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        T a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** opens the activity that "from" started, as Android would */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        started.put(expected, intent);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return start(expected, intent);
    }

    private static final java.util.Map<Class<?>, Intent> started = new java.util.HashMap<Class<?>, Intent>();

    /** the child has finished: its result goes back to the activity that started it for one */
    protected static void returnTo(Activity parent, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " is still open", child.isFinishing());
        shadowOf(parent).receiveResult(started.get(child.getClass()), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** whether the activity has started another one */
    protected static boolean shadowNextStarted(Activity a) {
        return shadowOf(a).peekNextStartedActivity() != null;
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** the overlays the map view draws: its markers and lines */
    @SuppressWarnings("unchecked")
    protected static java.util.List<com.baidu.mapapi.map.Overlay> overlays(View mapView) {
        try {
            java.lang.reflect.Field f = com.baidu.mapapi.map.MapView.class.getDeclaredField("overlays");
            f.setAccessible(true);
            return (java.util.List<com.baidu.mapapi.map.Overlay>) f.get(mapView);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** the map view the screen put into its container */
    protected static com.baidu.mapapi.map.MapView mapView(View root, int containerId) {
        return (com.baidu.mapapi.map.MapView) ((android.view.ViewGroup) root.findViewById(containerId)).getChildAt(0);
    }

    /** the phone gets a GPS fix here (WGS-84), as its location service reports it to the app's listeners */
    protected static void phoneAt(double lat, double lng) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the user opens the side menu's row with this text */
    protected static void menu(MainActivity home, String row) {
        android.widget.ListView rows = (android.widget.ListView) home.findViewById(R.id.lv_menu_list);
        for (int i = 0; i < Constant.menuNames.length; i++) {
            if (home.getString(Constant.menuNames[i]).equals(row)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu row " + row);
    }

    /** the bottom menu the activity opened: the user picks the row with this text */
    protected static void chooseMenu(Activity parent, String item) {
        com.fennovel.app.modules.misc.ui.ActivityDialogInBottom menu = next(parent, com.fennovel.app.modules.misc.ui.ActivityDialogInBottom.class);
        android.widget.ListView rows = (android.widget.ListView) menu.findViewById(R.id.lv_dialogbotoom_menu);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (item.equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                waitFor("the menu to close", menu::isFinishing);
                returnTo(parent, menu);
                return;
            }
        }
        fail("no menu row " + item);
    }

    /** whether a view under root shows this text */
    protected static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** the user pulls the list up from its end: the next page */
    protected static void pullUp(com.fennovel.app.views.pulltorefresh.PullToRefreshListView list) {
        android.widget.ListView rows = list.getRefreshableView();
        for (int i = 0; i < 20; i++) {
            rows.scrollListBy(200);
        }
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 400, 0));
        for (int y = 380; y >= 100; y -= 20) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400 - y, android.view.MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, 50, 100, 0));
    }

    /** the phone is on this network (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE) */
    protected static void network(int type) {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** a verification code for the account, got and checked on the screen, opens the password screen */
    protected PasswordSettingActivity verify(VerificationCodeGetActivity verify, String account) {
        click(verify, R.id.btn_get_code);
        waitFor("the code", () -> server.codes.containsKey(account));
        type(verify, R.id.edit_identifying_code, server.codes.get(account));
        click(verify, R.id.btn_next);
        waitFor("the check", () -> shadowNextStarted(verify));
        return next(verify, PasswordSettingActivity.class);
    }

    protected static void setPassword(PasswordSettingActivity password, String newPassword) {
        type(password, R.id.edit_register_password, newPassword);
        type(password, R.id.edit_identifying_code, newPassword);
        click(password, R.id.btn_next);
        waitFor("the new password", () -> shadowNextStarted(password));
        next(password, LoginActivity.class);
    }

    /** the app starts without a saved login: the login screen */
    protected static LoginActivity loginScreen() {
        return next(start(MainActivity.class, new Intent(Intent.ACTION_MAIN)), LoginActivity.class);
    }

    /** the user logs in through the login screen and arrives at the home screen */
    protected MainActivity logIn() {
        LoginActivity login = loginScreen();
        type(login, R.id.enter_account, ACCOUNT);
        type(login, R.id.personal_phone, PASSWORD);
        click(login, R.id.button_login);
        waitFor("login", () -> login.isFinishing());
        MainActivity home = next(login, MainActivity.class);
        waitFor("car list", () -> GlobalData.getCar() != null);
        return home;
    }
}
