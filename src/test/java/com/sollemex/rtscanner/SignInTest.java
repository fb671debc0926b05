/*
 * Covers the sign-in screen and the password change reached from the main screen, against the
 * running service with main-thread connections refused. A remembered account is filled into the
 * next LoginActivity, auto-login forwards to LogoActivity without any button press, and wrong or
 * empty input is refused. A successful password change clears the saved account and sends the user
 * back to LoginActivity.
 */
package com.sollemex.rtscanner;

import static com.sollemex.rtscanner.BuyingTest.click;
import static com.sollemex.rtscanner.BuyingTest.open;
import static com.sollemex.rtscanner.BuyingTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void standIn() throws Exception {
        RunningStandIn.start();
    }

    @Before public void noNetworkOnTheMainThread() { MainThreadNetwork.refuse(); }
    @After public void networkAgain() { MainThreadNetwork.allow(); }

    /**
     * getNextStartedActivity hands each started intent out once, so a later call returns the
     * following one or null; a result reads like .LogoActivity dealer/secret.
     */
    private static String started(android.app.Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName() + " " + next.getStringExtra("loginName") + "/" + next.getStringExtra("loginPass");
    }

    @Test
    public void signsInRemembersTheAccountAndLogsInByItself() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.txt_username, "dealer");
        type(login, R.id.txt_password, "secret");
        // Ticking this box is what makes the next LoginActivity fill in the account.
        login.findViewById(R.id.chkJiZhu).performClick();
        assertEquals("登录成功", click(login, R.id.btn_login_OK));
        assertEquals(".LogoActivity dealer/secret", started(login));

        // the next start fills in the remembered account; with 自动登录 it goes straight on
        LoginActivity again = open(LoginActivity.class, new Intent());
        assertEquals("dealer/secret", BuyingTest.text(again, R.id.txt_username) + "/" + BuyingTest.text(again, R.id.txt_password));
        // A remembered account alone doesn't sign in; the button still has to be pressed.
        assertNull(started(again));
        // Once this box is ticked, a new LoginActivity forwards at once with the saved pair.
        again.findViewById(R.id.chkAutoLogin).performClick();
        assertEquals(".LogoActivity dealer/secret", started(open(LoginActivity.class, new Intent())));
    }

    @Test
    public void refusesAWrongPasswordAndEmptyFieldsAndExits() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.txt_username, "dealer");
        // Only the name is filled in at this point.
        assertEquals("请输入账号和密码！", click(login, R.id.btn_login_OK));
        type(login, R.id.txt_password, "wrong");
        assertEquals("用户名或密码错误，请重新登录", click(login, R.id.btn_login_OK));
        assertNull(started(login));
        login.findViewById(R.id.btn_login_Exit).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordChangeFromTheMainScreenClearsTheSavedLogin() throws Exception {
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Seeds the store with a remembered, auto-login account; commit writes it synchronously,
        // so the screens built next see it.
        saved.edit().putString("USER_NAME", "fleet").putString("PASSWORD", "fleet123").putBoolean("ISCHECK", true).putBoolean("AUTO_ISCHECK", true).commit();
        RtMainActivity main = open(RtMainActivity.class, new Intent().putExtra("loginName", "fleet").putExtra("loginPass", "fleet123"));
        main.findViewById(R.id.Ly_ritumain_Wentp).performClick();
        PasswordChangeActivity change = open(PasswordChangeActivity.class, shadowOf(main).getNextStartedActivity());

        assertEquals("请输入新密码！", click(change, R.id.btn_password_change_OK));
        type(change, R.id.et_newpassword_change, "fleet456");
        type(change, R.id.et_newpassword2_change, "fleet789");
        assertEquals("两次输入密码不一致！", click(change, R.id.btn_password_change_OK));
        type(change, R.id.et_newpassword2_change, "fleet456");
        click(change, R.id.btn_password_change_OK);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修改成功，请重新登录！", shadowOf(done).getMessage().toString());
        // Had the keys been removed, the ? and true defaults would show; /false/false means the
        // name was overwritten with no characters and both checks were turned off.
        assertEquals("/false/false", saved.getString("USER_NAME", "?") + "/" + saved.getBoolean("ISCHECK", true) + "/" + saved.getBoolean("AUTO_ISCHECK", true));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog button before looking for the started screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(".LoginActivity", shadowOf(change).getNextStartedActivity().getComponent().getShortClassName());

        // the old password is gone: changing it again from there is refused with the server's text
        click(change, R.id.btn_password_change_OK);
        assertEquals("原密码错误！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        change.findViewById(R.id.btn_password_change_Cancel).performClick();
        assertTrue(change.isFinishing());
    }
}
