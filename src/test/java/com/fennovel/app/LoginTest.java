/*
 * Covers a login whose auto-login flag lets a second start skip the login screen. It also checks
 * that an empty or wrong password keeps the user on the login screen with no user set.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.user.LoginActivity;
import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void logsInAndTheNextStartLogsInByItself() {
        MainActivity home = logIn();
        assertEquals(CAR, GlobalData.getCar().imei);
        assertEquals("张三", text(home.getWindow().getDecorView(), R.id.tv_name));
        assertTrue(SharedPre.getInstance(home).getAutoLogin());

        // Clears the in-memory user, car list and car, so the second start must log in again from
        // saved settings instead of reusing state.
        GlobalData.setUser(null);
        GlobalData.setAllList(null);
        GlobalData.setNUllCar();
        MainActivity again = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor("the car list", () -> GlobalData.getCar() != null);
        // No activity started means the login screen was skipped.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("1001", GlobalData.getUser().id);
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordStaysOnTheLoginScreen() {
        LoginActivity login = loginScreen();
        type(login, R.id.enter_account, ACCOUNT);
        // An empty password is refused on the phone with a toast, before any request.
        type(login, R.id.personal_phone, "");
        click(login, R.id.button_login);
        assertEquals("密码不能为空", toast());

        type(login, R.id.personal_phone, "wrong-password");
        click(login, R.id.button_login);
        // A wrong password needs the server's reply, so the test waits for the toast.
        waitFor("the reply", () -> "账号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(GlobalData.getUser());
    }
}
