package com.caldelio.littlebabysitter.utils;

import galbetia.matrix.util.PreferencesUtils;

import android.content.Context;
import android.os.Build;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.application.MyApplication;

/**
 * 通用工具: static helpers shared by the screens.
 */
public class CommonUtil {

    /** Scene images by number: "sceneImage_N" names scene_image_N. */
    private static final int[] SCENE_IMAGES = {
            R.mipmap.scene_image_1, R.mipmap.scene_image_2, R.mipmap.scene_image_3,
            R.mipmap.scene_image_4, R.mipmap.scene_image_5, R.mipmap.scene_image_6,
            R.mipmap.scene_image_7, R.mipmap.scene_image_8, R.mipmap.scene_image_9,
            R.mipmap.scene_image_10, R.mipmap.scene_image_11, R.mipmap.scene_image_12};

    private static final String SCENE_IMAGE_PREFIX = "sceneImage_";

    public static Context getContext() {
        return MyApplication.getInstance();
    }

    /**
     * Android 6.0 or later: dangerous permissions must be asked for at run time.
     */
    public static boolean isMNC() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Android 7.0 or later: files are handed to other apps through a FileProvider.
     */
    public static boolean isNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * 情景图片名称 to its image. A missing or unknown name gives the default sceneImage_12.
     */
    public static int getImageResource(String imgId) {
        if (imgId != null && imgId.startsWith(SCENE_IMAGE_PREFIX)) {
            try {
                int number = Integer.parseInt(imgId.substring(SCENE_IMAGE_PREFIX.length()));
                if (number >= 1 && number <= SCENE_IMAGES.length) {
                    return SCENE_IMAGES[number - 1];
                }
            } catch (NumberFormatException e) {
                // not a scene image number: the default below
            }
        }
        return SCENE_IMAGES[SCENE_IMAGES.length - 1];
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取用于http 请求的 token: the one LoginActivity stored under the user id. It is read at once,
     * because the caller sends it on its next line. After a restart of the process the user id is
     * read back first.
     */
    public static void getToken(Context context) {
        if (MyApplication.userIdStr == null) {
            MyApplication.userId = PreferencesUtils.getLong(context, "userId");
            MyApplication.userIdStr = String.valueOf(MyApplication.userId);
        }
        MyApplication.token = PreferencesUtils.getString(context, MyApplication.userIdStr, null);
    }
}
