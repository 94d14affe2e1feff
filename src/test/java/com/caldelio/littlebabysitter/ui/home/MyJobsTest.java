/*
 * Exercises the My tab of the home screen and the user information screen. It covers logging out
 * by hand and after a sign-in elsewhere, setting the head picture from the gallery or the camera
 * through the crop screen, the notification prompt, and showing the stored phone. The head-picture
 * tests chain three helpers: photo opens the picture dialog and returns the intent Home started,
 * crop runs the started crop activity and feeds its result back to Home, and assertHead checks
 * both the shown bitmap and the one fetched back from the backend. Native graphics mode gives the
 * generated bitmaps real pixels to sample.
 */
package com.caldelio.littlebabysitter.ui.home;

import static com.caldelio.littlebabysitter.Jobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.ui.login.LoginActivity;
import com.caldelio.littlebabysitter.ui.my.UserInformationActivity;
import com.caldelio.littlebabysitter.utils.JwtUtils;
import com.mob.pushsdk.MobPush;
import com.yalantis.ucrop.UCropActivity;

import galbetia.matrix.app.Matrix;
import galbetia.matrix.util.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Log out, profile picture, notification prompt, and UserInformationActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyJobsTest {

    @After
    public void stopHome() {
        // Stops the home screen's polling after each test so it cannot leak into the next one.
        stopPolling();
    }

    /** Signs in and opens the My tab. */
    private static HomeActivity myTab() {
        HomeActivity home = signedIn();
        // Child 2 of the tab bar is the My tab, where the head picture and log-out items live.
        click(((ViewGroup) home.findViewById(R.id.home_tab_contain_ll)).getChildAt(2));
        return home;
    }

    /** Taps the head picture, then the PhotoDialog item; returns what the app started. */
    private static Intent photo(HomeActivity home, int item) {
        click(home, R.id.f_my_user_head_riv);
        click(ShadowDialog.getLatestDialog().findViewById(item));
        // Depending on permissions, the dialog item either requests them or starts the picker or
        // camera. The caller tells which from the action of the returned intent.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens the crop stand-in the app started, taps each label while it shows, and hands its answer back to Home. */
    private static void crop(HomeActivity home, String... labels) {
        Intent asked = shadowOf(home).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), asked.getComponent().getClassName());
        UCropActivity cropper = open(UCropActivity.class, asked);
        for (String label : labels) {
            // A tap can finish the cropper, so later labels are skipped once it is finishing.
            // Called with no labels, crop simply hands back whatever result the cropper already
            // set, as in the missing-file case.
            if (!cropper.isFinishing()) {
                click(find(cropper.getWindow().getDecorView(), label));
            }
        }
        // Robolectric does not route results between activities, so the cropper's code and intent
        // are given to Home explicitly.
        shadowOf(home).receiveResult(asked, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** An 800 x 500 picture, red on the left half and blue on the right, as a JPEG. */
    private static void picture(OutputStream out) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The red rectangle covers x 0 to 400 of the 800-wide blue bitmap, which makes the left
        // half red.
        new Canvas(bitmap).drawRect(0, 0, 400, 500, red);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The stream is closed here, so callers can pass a fresh stream inline.
        out.close();
    }

    /** The head picture that the backend holds for the signed-in user (null: none). */
    private static Bitmap uploaded() throws IOException {
        // Uses the app's current token. Any status other than 200 counts as no picture, which the
        // cancel test relies on.
        Request request = new Request.Builder().url("https://api.smarthome.example/home-api/user/head/img")
                .addHeader("Authorization", MyApplication.token).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code() == 200 ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
        }
    }

    /** The picture is width x height, red in its first half and blue in its second (top and bottom when tall). */
    private static void assertRedThenBlue(Bitmap picture, int width, int height) {
        assertEquals(width + "x" + height, picture.getWidth() + "x" + picture.getHeight());
        // tall chooses how the picture is split. For 360 x 576 the samples are (180,144) and
        // (180,432), top and bottom. For 360 x 225 they are (90,112) and (270,112), left and
        // right.
        boolean tall = height > width;
        int red = picture.getPixel(tall ? width / 2 : width / 4, tall ? height / 4 : height / 2);
        int blue = picture.getPixel(tall ? width / 2 : width * 3 / 4, tall ? height * 3 / 4 : height / 2);
        // The thresholds of 200 and 60 leave room for JPEG and scaling drift, and the pixel in hex
        // becomes the failure message.
        assertTrue(Integer.toHexString(red), Color.red(red) > 200 && Color.blue(red) < 60);
        assertTrue(Integer.toHexString(blue), Color.blue(blue) > 200 && Color.red(blue) < 60);
    }

    /** Waits for the head picture of that size on the My tab; checks it and the backend's. */
    private static void assertHead(ImageView head, int width, int height) throws IOException {
        // Waiting on the width tells the new bitmap apart from any earlier drawable. The height is
        // then checked by assertRedThenBlue.
        waitFor("the new head picture", () -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == width);
        assertRedThenBlue(((BitmapDrawable) head.getDrawable()).getBitmap(), width, height);
        assertRedThenBlue(uploaded(), width, height);
    }

    private static View find(View view, String text) {
        // Depth-first search for the first TextView whose text equals the label. contentEquals
        // compares the CharSequence directly, so styled text needs no conversion. The search
        // returns null when nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void logOutFromTheMyTab() {
        HomeActivity home = myTab();
        click(home, R.id.f_my_log_out_tv);
        assertEquals("确定退出登录", dialogText(R.id.dialog_title));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel));
        // Cancelling closes the dialog, so dialogText becomes null, and the session stays logged
        // in.
        assertNull(dialogText(R.id.dialog_title));
        assertTrue(Matrix.accountManager().isLogin());

        click(home, R.id.f_my_log_out_tv);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_be_sure));
        // Confirming finishes Home, ends the session, clears the push alias and leads to the login
        // screen.
        assertTrue(home.isFinishing());
        assertFalse(Matrix.accountManager().isLogin());
        assertNull(MobPush.getAlias());
        assertTrue(follow(home) instanceof LoginActivity);
    }

    @Test
    public void aSecondSignInElsewhereLogsOut() {
        HomeActivity home = signedIn();
        // Posts a JWT carrying the current uid to the account endpoint. The app must then finish
        // Home, end the session and show 您的账号已在别处登录 on the next screen.
        String jwt = JwtUtils.createJWT(Collections.singletonMap("uid", MyApplication.userIdStr), "YOUR_JWT_SECRET");
        backend(null, "POST", "https://api.sample-vendor.example/vendor-api/account", Collections.singletonMap("jwtUid", jwt));
        back(null, home, false);
        waitFor("log out", home::isFinishing);
        assertFalse(Matrix.accountManager().isLogin());
        follow(home);
        assertEquals("您的账号已在别处登录", dialogText(R.id.dialog_error_reminder_tv));
    }

    @Test
    public void pickCropUploadAndShowTheHeadPicture() throws Exception {
        HomeActivity home = myTab();
        ImageView head = home.findViewById(R.id.f_my_user_head_riv);
        // Storage is not yet granted, so the gallery item first requests permission. Granting it
        // with request code 1 makes Home start the ACTION_GET_CONTENT picker.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, photo(home, R.id.pop_window_select_from_photos).getAction());
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File file = new File(home.getCacheDir(), "photo.jpg");
        // The picked file is the wide 800 x 500 picture in the cache dir, answered as a file Uri.
        picture(new FileOutputStream(file));
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Rotating once turns the wide picture tall, so the head comes out 360 x 576 with red on
        // top. Without rotation, the camera test gets 360 x 225 with the same 1.6 ratio as 800 x
        // 500.
        crop(home, "旋转", "确定");
        assertHead(head, 360, 576);
    }

    @Test
    public void takeCropUploadAndShowTheHeadPicture() throws Exception {
        HomeActivity home = myTab();
        // Both permissions are granted up front, so the camera item starts the capture directly
        // without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent camera = photo(home, R.id.pop_window_take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app supplies its own output Uri. The test writes the picture there and answers
        // RESULT_OK with no data, as a camera does.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(home.getContentResolver().openOutputStream(output));
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        crop(home, "确定");
        assertHead(home.findViewById(R.id.f_my_user_head_riv), 360, 225);
    }

    @Test
    public void headPictureCancelCropErrorAndRefusedCamera() throws Exception {
        HomeActivity home = myTab();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent picker = photo(home, R.id.pop_window_select_from_photos);
        shadowOf(home).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // A cancelled pick must start nothing further.
        assertNull(shadowOf(home).getNextStartedActivity());

        picker = photo(home, R.id.pop_window_select_from_photos);
        File file = new File(home.getCacheDir(), "photo.jpg");
        picture(new FileOutputStream(file));
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        crop(home, "取消");
        // Idling the main looper lets any pending work run before the backend is asked whether a
        // picture was uploaded after the crop was cancelled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(uploaded());

        picker = photo(home, R.id.pop_window_select_from_photos);
        File gone = new File(home.getCacheDir(), "gone.jpg");
        // The Uri names a file that was never written. The crop screen finishes with an error on
        // its own, so crop gets no labels, and the toast must name the missing file.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        crop(home);
        assertTrue(toast(), toast().contains(gone.getName()));

        // With storage now denied, the camera item requests both permissions. Denying both under
        // request code 2 must give the toast pointing to settings.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, photo(home, R.id.pop_window_take_photo).getAction());
        home.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请在设置中手动开启相机和存储权限", toast());
    }

    @Test
    public void notificationPromptOnTheFirstHomeVisitOnly() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are off, so the first Home shows the prompt. Confirming opens this
        // package's application details settings.
        shadowOf(notifications).setNotificationsEnabled(false);
        HomeActivity home = signedIn();
        assertEquals("请开启通知权限", dialogText(R.id.dialog_title));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_be_sure));
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());

        // A second Home in the same run must not prompt again.
        open(HomeActivity.class, null);
        assertNull(dialogText(R.id.dialog_title));
    }

    @Test
    public void userInformationShowsTheStoredPhone() {
        // The screen reads the phone from preferences, so storing it there is enough, and no
        // sign-in is done.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "phone", "13900001111");
        UserInformationActivity info = open(UserInformationActivity.class, null);
        assertEquals("用户信息", text(info, R.id.title_bar_title_tv));
        assertEquals("13900001111", text(info, R.id.user_information_account_tv));
        click(info, R.id.title_bar_left_fl);
        assertTrue(info.isFinishing());
    }
}
