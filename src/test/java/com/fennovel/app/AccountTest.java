/*
 * Domestic-build account tests that use AppTest's screen helpers and check the test server and
 * GlobalData. They cover registering with a phone number then adding a first device, registering
 * with an e-mail containing a plus, recovering a forgotten password, and, from the account screen,
 * renaming, changing the password and logging out.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennovel.app.modules.device.AddOrEditCar;
import com.fennovel.app.modules.device.DeviceOrSIMAdd;
import com.fennovel.app.modules.device.InputActivity;
import com.fennovel.app.modules.device.RegistAddDeviceSuc;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.user.AccountInfoActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.modules.user.PasswordSettingActivity;
import com.fennovel.app.modules.user.VerificationCodeGetActivity;
import cn.jpush.android.api.JPushInterface;
import org.junit.Test;

public class AccountTest extends AppTest {

    @Test
    public void registersAndAddsTheFirstDevice() {
        LoginActivity login = loginScreen();
        click(login, R.id.button_regist_acount);
        VerificationCodeGetActivity verify = next(login, VerificationCodeGetActivity.class);
        // A phone number is used as the account here; the next test uses an e-mail.
        type(verify, R.id.edit_input_account, "13900139000");
        PasswordSettingActivity password = verify(verify, "13900139000");
        type(password, R.id.edit_register_password, "abcdef");
        // The confirmation field must match the password typed above it.
        type(password, R.id.edit_identifying_code, "abcdef");
        click(password, R.id.btn_next);
        waitFor("the account", () -> shadowNextStarted(password));
        DeviceOrSIMAdd add = next(password, DeviceOrSIMAdd.class);
        click(add, R.id.device_input_imei);
        InputActivity input = next(add, InputActivity.class);
        // This IMEI must be known to the test server and unbound. AddDeviceTest shows the unknown
        // and bound cases.
        type(input, R.id.edit_input_imei, "868120000000003");
        click(input, R.id.btn_next);
        // Input's result is handed back to the add screen, which then checks the device with the
        // server.
        returnTo(add, input);
        waitFor("the device check", () -> shadowNextStarted(add));
        AddOrEditCar car = next(add, AddOrEditCar.class);
        // The plate number typed here is later read back from the server's car record.
        type(car, R.id.No, "粤B00001");
        type(car, R.id.name, "新车");
        click(car, R.id.done_btn);
        waitFor("the device added", () -> car.isFinishing());
        returnTo(add, car);
        RegistAddDeviceSuc done = next(add, RegistAddDeviceSuc.class);
        click(done, R.id.done_btn);
        MainActivity home = next(done, MainActivity.class);
        // The car list fills asynchronously after the main screen opens, so GlobalData is polled.
        waitFor("the car list", () -> GlobalData.getCar() != null);

        assertEquals("868120000000003", GlobalData.getCar().imei);
        assertEquals("粤B00001", server.cars.get("868120000000003").get("plateNum").getAsString());
        assertEquals("13900139000", GlobalData.getUser().account);
        // The drag layout's presence shows the main screen's content was inflated.
        assertTrue(home.findViewById(R.id.drag_layout) != null);
    }


    @Test
    public void registersWithAnEmailAddressThatHoldsAPlus() {
        LoginActivity login = loginScreen();
        click(login, R.id.button_regist_acount);
        VerificationCodeGetActivity verify = next(login, VerificationCodeGetActivity.class);
        // A '+' stands for a space in form-encoded data, so this checks the account reaches the
        // server with the plus intact.
        type(verify, R.id.edit_input_account, "li+car@mail.example");
        PasswordSettingActivity password = verify(verify, "li+car@mail.example");
        type(password, R.id.edit_register_password, "abcdef");
        type(password, R.id.edit_identifying_code, "abcdef");
        click(password, R.id.btn_next);
        waitFor("the account", () -> shadowNextStarted(password));

        // The new user's id is not known here, so all server users are searched for the exact
        // account string.
        assertTrue(server.users.values().stream().anyMatch(u -> u.get("account").getAsString().equals("li+car@mail.example")));
    }

    @Test
    public void recoversAForgottenPasswordAndLogsInWithIt() {
        LoginActivity login = loginScreen();
        click(login, R.id.button_forget_password);
        // In this build, "forgot password" opens the verification screen directly, with no
        // account-entry step as in the oversea build.
        VerificationCodeGetActivity verify = next(login, VerificationCodeGetActivity.class);
        type(verify, R.id.edit_input_account, ACCOUNT);
        setPassword(verify(verify, ACCOUNT), "654321");

        assertEquals("654321", server.users.get("1001").get("password").getAsString());
    }

    @Test
    public void renamesChangesThePasswordAndLogsOut() {
        MainActivity home = logIn();
        click(home, R.id.head_image);
        AccountInfoActivity account = next(home, AccountInfoActivity.class);
        click(account, R.id.text_nickname);
        // The latest dialog is the rename dialog that the nickname click opened.
        android.app.Dialog rename = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) rename.findViewById(R.id.message)).setText("李四");
        rename.findViewById(R.id.positiveButton).performClick();
        // The dialog closing is the signal that the rename was saved.
        waitFor("the new name", () -> !rename.isShowing());
        assertEquals("李四", server.users.get("1001").get("name").getAsString());
        assertEquals("李四", text(account.getWindow().getDecorView(), R.id.text_nickname));

        click(account, R.id.tv_account_update_password);
        VerificationCodeGetActivity verify = next(account, VerificationCodeGetActivity.class);
        // The verification screen arrives pre-filled with the logged-in account.
        assertEquals(ACCOUNT, text(verify.getWindow().getDecorView(), R.id.edit_input_account));
        setPassword(verify(verify, ACCOUNT), "112233");
        assertEquals("112233", server.users.get("1001").get("password").getAsString());

        click(account, R.id.btn_account_exit);
        // Confirms the logout dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        next(account, LoginActivity.class);
        // Logout must clear auto-login and stop push delivery.
        assertFalse(SharedPre.getInstance(account).getAutoLogin());
        assertTrue(JPushInterface.isPushStopped(account));
    }
}
