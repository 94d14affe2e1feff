/*
 * Walks the login screen and the account screens it launches against the backend. It covers the
 * privacy dialog, logging in with its local and server refusals, the automatic login on a later
 * start, registration and password reset with a verify code read from Cloud, and leaving those
 * screens while a phone check is pending. start opens Login and accepts the terms. openFor and
 * answerLogsIn pair up to run a screen that Login started for a result and pass its answer back,
 * after which Login must log in and open Home.
 */
package com.caldelio.littlebabysitter.ui.login;

import static com.caldelio.littlebabysitter.Jobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.ui.home.HomeActivity;
import com.mob.pushsdk.MobPush;

import galbetia.matrix.util.PreferencesUtils;

import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.cloud.Cloud;

/** The app's start and the account jobs: privacy terms, log in (and by itself on the next start), register, reset the password. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @After
    public void stopHome() {
        stopPolling();
    }

    private static LoginActivity start() {
        LoginActivity login = open(LoginActivity.class, null);
        // Accepting is remembered, so Login opened later in the same test shows no privacy dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_user_privacy_be_sure));
        return login;
    }

    /** Opens the screen Login started for a result, as the system would. */
    private static <T extends Activity> T openFor(LoginActivity login, Class<T> screen) {
        Intent asked = shadowOf(login).getNextStartedActivity();
        assertEquals(screen.getName(), asked.getComponent().getClassName());
        return open(screen, asked);
    }

    /** Hands the screen's answer back to Login and waits until Login has logged in and opened Home. */
    private static void answerLogsIn(LoginActivity login, Activity from) {
        // Waits for the screen to finish before reading its result, then gives that result to
        // Login by hand. Login finishing is the sign that it logged in and started Home.
        waitFor("answer", from::isFinishing);
        shadowOf(login).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        waitFor("login", login::isFinishing);
        assertTrue(follow(login) instanceof HomeActivity);
    }

    @Test
    public void privacyTermsCancelClosesTheAppAndAcceptingIsKept() {
        LoginActivity first = open(LoginActivity.class, null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_user_privacy_cancel));
        assertTrue(first.isFinishing());

        // After one accept, neither this Login nor a new one shows the dialog, and the new one
        // stays open because nobody is signed in.
        start();
        assertNull(dialogText(R.id.dialog_user_privacy_be_sure));
        LoginActivity next = open(LoginActivity.class, null);
        assertNull(dialogText(R.id.dialog_user_privacy_be_sure));
        assertFalse(next.isFinishing());
    }

    @Test
    public void logInThenByItselfOnTheNextStart() {
        String phone = newAccount();
        LoginActivity login = start();
        type(login, R.id.login_phone_etwc, phone);
        click(login, R.id.login_login_tv);
        // Only the phone is typed, so the empty-password check fails locally and the dialog is
        // already there.
        assertEquals("账号密码都不能为空", dialogText(R.id.dialog_error_reminder_tv));
        // A wrong password is refused by the backend, so the refusal is awaited.
        type(login, R.id.login_psw_etwc, PASSWORD + "x");
        click(login, R.id.login_login_tv);
        waitFor("refusal", () -> "登录失败".equals(dialogText(R.id.dialog_error_reminder_tv)));
        assertFalse(login.isFinishing());

        type(login, R.id.login_psw_etwc, PASSWORD);
        click(login, R.id.login_login_tv);
        waitFor("login", login::isFinishing);
        assertTrue(follow(login) instanceof HomeActivity);
        assertNotNull(MobPush.getAlias());
        // The password must not be kept in preferences after logging in.
        assertNull(PreferencesUtils.getString(login, "password", null));
        String token = MyApplication.token;

        // Clearing the in-memory token imitates a fresh start. The next Login must finish by
        // itself, open Home and restore the very same token.
        MyApplication.token = null;
        LoginActivity nextStart = open(LoginActivity.class, null);
        assertTrue(nextStart.isFinishing());
        assertTrue(follow(nextStart) instanceof HomeActivity);
        assertEquals(token, MyApplication.token);
    }

    @Test
    public void registerWithAVerifyCodeThenLogIn() {
        startStandIns();
        // The format gives an 11-digit number starting with 138, for example 13800001234. Its
        // substring(1) has 10 digits and fails the local phone check.
        String phone = String.format("138%08d", new Random().nextInt(100000000));
        LoginActivity login = start();
        click(login, R.id.login_register_contain_ll);
        RegisterActivity register = openFor(login, RegisterActivity.class);
        type(register, R.id.register_phone_etwc, phone.substring(1));
        click(register, R.id.register_next_tv);
        assertEquals("手机号错误", dialogText(R.id.dialog_error_reminder_tv));
        type(register, R.id.register_phone_etwc, phone);
        click(register, R.id.register_next_tv);
        waitFor("page 2", () -> register.findViewById(R.id.register_page_2_ll).isShown());
        click(register, R.id.register_get_code_tv);
        // The code arrives asynchronously, so the test waits until Cloud holds one for this phone.
        waitFor("verify code", () -> Cloud.verifyCode(phone) != null);
        type(register, R.id.register_code_etwc, Cloud.verifyCode(phone));
        type(register, R.id.register_psw_etwc, "pw2");
        type(register, R.id.register_nick_name_etwc, "小红");
        click(register, R.id.register_register_tv);
        waitFor("answer", register::isFinishing);
        // Register finishes with its answer and keeps no password in preferences. Login then logs
        // in from that answer.
        assertNull(PreferencesUtils.getString(register, "password", null));
        answerLogsIn(login, register);
    }

    /** Opens the screen Login started, has it check the phone and goes back before the answer comes. */
    private static void leaveWhileChecking(LoginActivity login, Class<? extends Activity> screen, int phone,
                                           String number, int next, int back) {
        // Built by hand instead of through open so the screen can be paused, stopped and destroyed
        // right after back is tapped, while the phone check started by next may still be pending.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(screen, shadowOf(login).getNextStartedActivity()).setup().visible();
        type(controller.get(), phone, number);
        controller.get().findViewById(next).performClick();
        controller.get().findViewById(back).performClick();
        controller.pause().stop().destroy();
    }

    @Test
    public void noMessageShowsAfterLeavingRegisterOrResetWhileThePhoneIsChecked() throws InterruptedException {
        String phone = newAccount();
        LoginActivity login = start();
        click(login, R.id.login_register_contain_ll);
        leaveWhileChecking(login, RegisterActivity.class, R.id.register_phone_etwc, phone,
                R.id.register_next_tv, R.id.register_back_iv);
        click(login, R.id.login_forget_psw_tv);
        // The first three digits are replaced by 137, so the reset screen checks a number other
        // than the new account.
        leaveWhileChecking(login, ForgetPswActivity.class, R.id.forget_psw_phone_etwc, "137" + phone.substring(3),
                R.id.forget_psw_next_tv, R.id.forget_psw_back_login_tv);
        // Gives late answers about 2 seconds (40 passes of 50 ms) to arrive on the main looper. No
        // error dialog may appear on any pass.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(dialogText(R.id.dialog_error_reminder_tv));
        }
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithIt() {
        String phone = newAccount();
        LoginActivity login = start();
        click(login, R.id.login_forget_psw_tv);
        ForgetPswActivity forget = openFor(login, ForgetPswActivity.class);
        type(forget, R.id.forget_psw_phone_etwc, phone);
        click(forget, R.id.forget_psw_next_tv);
        waitFor("page 2", () -> forget.findViewById(R.id.forget_psw_page_2_ll).isShown());
        click(forget, R.id.forget_psw_get_code_tv);
        waitFor("verify code", () -> Cloud.verifyCode(phone) != null);
        type(forget, R.id.forget_psw_code_etwc, Cloud.verifyCode(phone));
        type(forget, R.id.forget_psw_new_psw_etwc, "newpw");
        // The confirmation differs from the new password, so the mismatch is refused locally at
        // once.
        type(forget, R.id.forget_psw_confirm_psw_etwc, "newpx");
        click(forget, R.id.forget_psw_update_tv);
        assertEquals("密码确认失败", dialogText(R.id.dialog_error_reminder_tv));
        type(forget, R.id.forget_psw_confirm_psw_etwc, "newpw");
        click(forget, R.id.forget_psw_update_tv);
        // Once the done page shows, its back-home button finishes the screen, and answerLogsIn
        // checks that Login logs in from the screen's answer.
        waitFor("done page", () -> forget.findViewById(R.id.forget_psw_after_reset_contain_ll).isShown());
        click(forget, R.id.forget_psw_after_back_home_tv);
        answerLogsIn(login, forget);
    }
}
