/*
 * Builds view animations of two kinds: 500 ms slide and scale animations that are returned for the
 * caller to start, and 200 ms horizontal ObjectAnimator moves that start at once. The slide
 * offsets are fractions of the view's own size. The horizontal moves compute translationX from the
 * gap between a view's x and a container view's x.
 */
package com.caldelio.littlebabysitter.utils;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    private static final String TAG = "AnimationUtil";

    /**
     * 从控件所在位置移动到控件的底部
     */
    public static TranslateAnimation moveToViewBottom() {
        // Y goes from 0 to 1.0 of the view's own height, so a 100 px tall view ends 100 px lower;
        // the animation is not started here.
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    /**
     * 以控件左上角为中心从无放大到原始大小
     */
    public static ScaleAnimation moveToViewLocationFormLeftAndTop() {
        // The pivot is (0, 0) relative to the view itself, so the view grows out from its top-left
        // corner.
        ScaleAnimation mShowAction = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        return mShowAction;
    }

    /**
     * 从控件的底部移动到控件所在位置
     */
    public static TranslateAnimation moveToViewLocationFormBottom() {
        // Reverse of moveToViewBottom: the view starts one own height lower and ends at its place.
        TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        return mShowAction;
    }

    /**
     * translationX starts at smallSmokeImage's x minus the container's x and ends at the target's
     * x minus the container's x. Example: with small x 40, container x 10 and right image x 200,
     * the move runs from 30 to 187, since the right-hand target is also reduced by 3.
     */
    public static void curtainMove(View smallSmokeImage, View smokeLeftImage, View smokeRightImage,
                                   View slideAddSmokeListView, boolean isLeftSmokeCurtain) {

        // 窗帘移动
        if (isLeftSmokeCurtain) {
            // 移动到右侧控件位置
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(smallSmokeImage, "translationX", smallSmokeImage.getX() - slideAddSmokeListView.getX(),
                    smokeRightImage.getX() - slideAddSmokeListView.getX() - 3);
            objectAnimator.setDuration(200);
            objectAnimator.start();
        } else {
            // 移动到左侧控件位置
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(smallSmokeImage, "translationX", smallSmokeImage.getX() - slideAddSmokeListView.getX(),
                    smokeLeftImage.getX() - slideAddSmokeListView.getX());
            objectAnimator.setDuration(200);
            objectAnimator.start();
        }
    }


    /**
     * 计算两个控件间xy轴的距离，绝对值
     */
    private static int[] calculateWidgetsDistance(View view1, View view2) {
        // Uses screen coordinates, so views in different parents can be compared; points (100, 50)
        // and (30, 80) give [70, 30].
        int[] view1Location = new int[2];
        int[] view2Location = new int[2];
        int[] distance = new int[2];
        view1.getLocationOnScreen(view1Location);
        view2.getLocationOnScreen(view2Location);
        distance[0] = Math.abs(view1Location[0] - view2Location[0]);
        distance[1] = Math.abs(view1Location[1] - view2Location[1]);
        return distance;
    }

    /**
     * 插座间接线移动
     */

    public static void socketLineMove(View socketLine, View smokeLeftImage, View slideAddSmokeListView) {


        // Same offset rule as curtainMove, moving socketLine toward smokeLeftImage's x relative to
        // the container.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(socketLine, "translationX",
                socketLine.getX() - slideAddSmokeListView.getX(), smokeLeftImage.getX() - slideAddSmokeListView.getX());
        objectAnimator.setDuration(200);
        objectAnimator.start();


    }



}
