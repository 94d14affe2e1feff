/*
 * Checks a cold start under Robolectric. The runtime's application must be MyApplication's
 * instance, the Matrix account manager must already exist, and MobSDK must hold that same
 * application as its context. Opening LoginActivity must then show the privacy-terms dialog with
 * its confirm button.
 */
package com.caldelio.littlebabysitter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.ui.login.LoginActivity;
import com.mob.MobSDK;

import galbetia.matrix.app.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndLoginAsksForThePrivacyTermsFirst() {
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
        assertNotNull(Matrix.accountManager());
        assertSame(MyApplication.getInstance(), MobSDK.getContext());

        // setup() runs create, start and resume, and visible() attaches the window, so a dialog
        // shown in those callbacks is the latest one.
        Robolectric.buildActivity(LoginActivity.class).setup().visible();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertNotNull(privacy.findViewById(R.id.dialog_user_privacy_be_sure));
    }
}
