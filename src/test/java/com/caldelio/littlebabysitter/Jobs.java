package com.caldelio.littlebabysitter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.ui.home.HomeActivity;
import com.caldelio.littlebabysitter.ui.login.LoginActivity;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;

import galbetia.matrix.app.Matrix;
import galbetia.matrix.local.MatrixLocal;
import galbetia.matrix.model.User;
import galbetia.matrix.service.LoopbackServer.Outcome;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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
    private static final Map<Activity, ActivityController<?>> SCREENS = new WeakHashMap<>();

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
        SCREENS.put(controller.get(), controller);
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

    /**
     * Back on a screen (opened with open or follow) after the one it started has finished, as the system
     * does: the finished screen's result when it was started for one, then the screen resumes. With
     * from null, the user left the screen (another app) and came back.
     */
    public static void back(Activity from, Activity to, boolean forResult) {
        ActivityController<?> controller = SCREENS.get(to);
        controller.pause();
        if (forResult) {
            shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        }
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stops what a Home left running (MyApplication's 3 s device poll and its LAN find) and waits
     * until the find's UDP port is free again, so the next test can listen on it; for an @After.
     */
    public static void stopPolling() {
        MyApplication.getInstance().stopTimer();
        MatrixLocal.localDeviceManager().stopFind();
        waitFor("the LAN port", () -> {
            try (DatagramSocket socket = new DatagramSocket(8689)) {
                return true;
            } catch (SocketException e) {
                return false;
            }
        });
    }

    /** Taps what shows the text under root: the text's view or its nearest parent that takes clicks. */
    public static void tap(View root, String label) {
        View view = withText(root, label);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        click(view);
    }

    /** The first shown view under root whose text is label, or null. */
    public static TextView withText(View root, String label) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A call to the backend stand-in with that token (null: none); returns its data, and fails when refused. */
    public static JsonElement backend(String token, String method, String url, Object body) {
        Request.Builder request = new Request.Builder().url(url)
                .method(method, body == null ? null
                        : RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(body)));
        if (token != null) {
            request.addHeader("Authorization", token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (answer.get("code").getAsInt() != 0) {
                throw new AssertionError(url + ": " + answer);
            }
            return answer.get("data");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
