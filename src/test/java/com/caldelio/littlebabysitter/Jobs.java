package com.caldelio.littlebabysitter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.caldelio.littlebabysitter.ui.home.HomeActivity;
import com.caldelio.littlebabysitter.ui.login.LoginActivity;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;

import galbetia.matrix.app.Matrix;
import galbetia.matrix.model.User;
import galbetia.matrix.service.LoopbackServer.Outcome;

import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.Cloud;
import stubs.server.StandInServer;

/**
 * What the jobs' tests share: the stand-ins started, screens opened and clicked as a user does, and
 * waiting for the app's background work (OkHttp and SDK threads that post back to the main thread).
 */
public final class Jobs {

    private Jobs() {
    }

    public static final String PASSWORD = "secret1";
    private static final Random PHONES = new Random();

    public static void startStandIns() {
        StandInServer.start();
    }

    /** A new account in the cloud stand-in, registered with the verify code that the cloud logged; returns its phone. */
    public static String newAccount() {
        startStandIns();
        String phone = String.format("139%08d", PHONES.nextInt(100000000));
        try {
            Outcome<Void> sent = new Outcome<>();
            Matrix.accountManager().requireVerifyCode(phone, 2, sent);
            sent.get();
            Outcome<User> user = new Outcome<>();
            Matrix.accountManager().register(phone, null, PASSWORD, Cloud.verifyCode(phone), "小明", user);
            user.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return phone;
    }

    /** Signs a new account in from the app's start, as a user does: privacy terms, phone, password; returns Home. */
    public static HomeActivity signedIn() {
        String phone = newAccount();
        LoginActivity login = open(LoginActivity.class, null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_user_privacy_be_sure));
        type(login, R.id.login_phone_etwc, phone);
        type(login, R.id.login_psw_etwc, PASSWORD);
        click(login, R.id.login_login_tv);
        waitFor("login", login::isFinishing);
        return (HomeActivity) follow(login);
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Opens the screen that the activity started last, as the system would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail(from.getClass().getSimpleName() + " started no screen");
        }
        try {
            return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    public static void click(View view) {
        if (view == null) {
            fail("no such view");
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a text field, or into the field of an EditTextWithClear. */
    public static void type(Activity screen, int id, String text) {
        View view = screen.findViewById(id);
        TextView field = view instanceof EditTextWithClear ? ((EditTextWithClear) view).getEditText() : (TextView) view;
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of a view in the dialog shown last, or null when none shows. */
    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView view = dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Back on a screen that started another for a result: the result it finished with, then onResume. */
    public static void returnTo(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        resume(to);
    }

    /** Back on a screen after the one it started finished: its onResume runs, as the system does. */
    public static void resume(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
