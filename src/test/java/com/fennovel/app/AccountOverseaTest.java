/*
 * Oversea-build account tests driven through AppTest's screen helpers, checked against the test
 * server's user record "1001". One recovers a forgotten password through an extra account-entry
 * screen that leads to the account's e-mail. The other changes the password by supplying the old
 * one, and also checks the locally saved copy.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;

import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.user.AccountInfoActivity;
import com.fennovel.app.modules.user.EnterAccountActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.modules.user.UpdatePwdActivity;
import com.fennovel.app.modules.user.VerificationCodeGetActivity;
import org.junit.Test;

/** The oversea build: forgotten password through the account's e-mail, password change with the old one. */
public class AccountOverseaTest extends AppTest {

    @Test
    public void recoversAForgottenPasswordThroughTheAccountsEmail() {
        // Fails at once if the build's map type is not "google", since this flow belongs to the
        // oversea build.
        assertEquals("google", Constant.MAP_TYPE);
        LoginActivity login = loginScreen();
        click(login, R.id.button_forget_password);
        EnterAccountActivity enter = next(login, EnterAccountActivity.class);
        type(enter, R.id.edit_input_account, ACCOUNT);
        click(enter, R.id.btn_next);
        // The next screen starts asynchronously, so the test polls for it before taking it.
        waitFor("the e-mail", () -> shadowNextStarted(enter));
        VerificationCodeGetActivity verify = next(enter, VerificationCodeGetActivity.class);
        // The e-mail the test server holds for ACCOUNT. The verification screen must show it
        // pre-filled instead of the typed account.
        String email = "zhangsan@mail.example";
        assertEquals(email, text(verify.getWindow().getDecorView(), R.id.edit_input_account));
        setPassword(verify(verify, email), "777888");
        assertEquals("777888", server.users.get("1001").get("password").getAsString());
    }

    @Test
    public void changesThePasswordWithTheOldOne() {
        MainActivity home = logIn();
        click(home, R.id.head_image);
        AccountInfoActivity account = next(home, AccountInfoActivity.class);
        click(account, R.id.tv_account_update_password);
        UpdatePwdActivity update = next(account, UpdatePwdActivity.class);
        // The old password is required here, whereas AccountTest changes the password through a
        // verification code.
        type(update, R.id.edit_old_password, PASSWORD);
        type(update, R.id.edit_register_password, "999000");
        // The confirmation field gets the same new password as the field above it.
        type(update, R.id.edit_identifying_code, "999000");
        click(update, R.id.btn_next);
        // The screen finishing is the signal that the change was accepted.
        waitFor("the change", () -> update.isFinishing());
        assertEquals("999000", server.users.get("1001").get("password").getAsString());
        assertEquals("999000", SharedPre.getInstance(update).getUserPswd());
    }
}
