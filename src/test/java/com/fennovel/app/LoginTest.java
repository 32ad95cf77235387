package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennovel.app.common.SharedPre;
import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void logsInAndOpensTheHomeMapWithTheCar() {
        MainActivity home = logIn();
        assertEquals(CAR, GlobalData.getCar().imei);
        assertEquals("张三", text(home.getWindow().getDecorView(), R.id.tv_name));
        assertTrue(SharedPre.getInstance(home).getAutoLogin());
    }
}
