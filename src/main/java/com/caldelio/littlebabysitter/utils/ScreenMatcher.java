/*
 * Rescales the application's DisplayMetrics so that layouts sized in dp for a 375 by 667 design
 * fit the real screen. fix stores the system's original density values only on its first call and
 * registers a callback that keeps the stored font scaling up to date. It then writes new density,
 * scaledDensity and densityDpi values into the shared metrics object that the app's resources use.
 */
package com.caldelio.littlebabysitter.utils;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenMatcher {
    private static final float width = 375;
    private static final float height = 667;
    private static float mFixDensity;
    private static float mFixScaledDensity;
    private static int mFixDensityDpi;
    private static float mSrcDensity;
    private static float mSrcScaledDensity;
    private static int mSrcDensityDpi;
    public static void fix(final Application application) {
        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        // A zero mSrcDensity means this is the first call, so the originals are captured and the
        // callback is registered only once. Later calls reuse these stored values instead of
        // reading metrics that fix has already overwritten.
        if(mSrcDensity==0){
            mSrcDensity = displayMetrics.density;
            mSrcScaledDensity = displayMetrics.scaledDensity;
            mSrcDensityDpi = displayMetrics.densityDpi;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration configuration) {
                    if(configuration!=null && configuration.fontScale>0){
                        // This only refreshes the stored value; the new font scale takes effect
                        // the next time fix runs.
                        mSrcScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }
                @Override
                public void onLowMemory() {

                }
            });
        }
        // Uses the tighter of the two axes so the design fits both ways. Example: 1080×1920 gives
        // 1920/667≈2.879 and 1080/375=2.88, so the density is 2.879 and densityDpi becomes
        // (int)(2.879×160)=460.
        mFixDensity = Math.min(displayMetrics.heightPixels/height,displayMetrics.widthPixels/width);
        // Keeps the user's font scale ratio, scaledDensity over density, on top of the new
        // density.
        mFixScaledDensity = mSrcScaledDensity/mSrcDensity*mFixDensity;
        mFixDensityDpi = (int)(mFixDensity*160);

        displayMetrics.density = mFixDensity;
        displayMetrics.scaledDensity = mFixScaledDensity;
        displayMetrics.densityDpi = mFixDensityDpi;
    }
}
