package com.fennovel.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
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

    @Before
    public void startServer() throws Exception {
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
        server.stop();
    }

    /** lets the main looper run until the condition holds, as the user would wait for a reply */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** opens the activity that "from" started, as Android would */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return start(expected, intent);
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

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** the user logs in through the login screen and arrives at the home screen */
    protected MainActivity logIn() {
        MainActivity launcher = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        com.fennovel.app.modules.user.LoginActivity login = next(launcher, com.fennovel.app.modules.user.LoginActivity.class);
        type(login, R.id.enter_account, ACCOUNT);
        type(login, R.id.personal_phone, PASSWORD);
        click(login, R.id.button_login);
        waitFor("login", () -> login.isFinishing());
        MainActivity home = next(login, MainActivity.class);
        waitFor("car list", () -> GlobalData.getCar() != null);
        return home;
    }
}
