/*
 * Shows a gateway's current and newest firmware versions and can start an upgrade. initDates reads
 * the device, and getHostId fetches an id for its physical id over HTTP. Only on success does it
 * store hostLogicId and call checkHostVersion through the Matrix OTA manager. The check fills both
 * version labels and shows the update button, keeping targetVersion, only when an upgrade exists.
 * Tapping it sends confirmUpgrade with that id and version. Both Matrix calls are wrapped in
 * RxJava Singles that run on a new thread and report on the main thread.
 */
package com.caldelio.littlebabysitter.ui.device;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.app.Matrix;
import galbetia.matrix.model.UpgradeRequest;
import galbetia.matrix.model.VersionQuery;
import galbetia.matrix.model.VersionResponse;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.Device;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class HostVersionActivity extends BaseActivity {

    private TitleBar mTitle_tb;
    private TextView mCurrentVersion_tv;
    private TextView mNewestVersion_tv;
    private View mUpdate_tv;
    /**
     * Stays 0 until the id lookup succeeds; the version check and the upgrade both send it.
     */
    private long hostLogicId;
    /**
     * Set only when a check reports an upgrade; confirmUpgrade sends it as the version to install.
     */
    private String targetVersion;

    private Device mDevice;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_host_version;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mTitle_tb = findViewById(R.id.host_version_title_tb);
        mTitle_tb.getTitle().setText("网关信息");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);

        mCurrentVersion_tv = findViewById(R.id.host_version_current_version_text_tv);
        mNewestVersion_tv = findViewById(R.id.host_version_newest_version_text_tv);

        mUpdate_tv = findViewById(R.id.host_version_update_tv);

    }



    @Override
    protected void initEvents() {
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mUpdate_tv.setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        mDevice = intent.getParcelableExtra("device");
        getHostId();
    }


    /**
     * The version check starts only from the success path, so it always runs with the looked-up
     * id.
     */
    private void getHostId() {

        GSTask gsTask = new GSTask();
        gsTask.getHttpRequest(this, "https://api.vendor.example/gsdq-api/machine/ab/id/" + mDevice.getPhysicalId(), new GSTask.IHttpCallback() {
            @Override
            public void onFailure(String content) {

            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                // Reads the id from the response's "data" object, so {"data":{"id":42}} gives 42.
                hostLogicId = jsonObject.get("data").getAsJsonObject().get("id").getAsLong();
                checkHostVersion();
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.host_version_update_tv:
                confirmUpgrade();
                break;
            default:
                break;


        }

    }

    private void checkHostVersion() {
        // The query is built with "2001" and 1, and gets the looked-up device id before it is
        // sent.
        VersionQuery versionRequest = new VersionQuery("2001", 1);
        versionRequest.setDeviceId(hostLogicId);

        Single.create((SingleOnSubscribe<VersionResponse>) e -> Matrix.otaManager().checkVersion(versionRequest, new MatrixCallback<VersionResponse>() {
            @Override
            public void success(VersionResponse versionResponse) {
                e.onSuccess(versionResponse);
            }

            @Override
            public void error(MatrixError matrixError) {
                e.onError(matrixError);
            }
        }))
                .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                .subscribe(versionResponse->{

                    ToastUtil.e("---检查版本信息--有无新版本 -  "+versionResponse.hasUpgrade());
                    ToastUtil.e("---检查版本信息--currentVersion -  "+versionResponse.currentVersion);
                    ToastUtil.e("---检查版本信息--targetVersion -  "+versionResponse.targetVersion);

                    boolean hasUpgrade = versionResponse.hasUpgrade();
                    mCurrentVersion_tv.setText(versionResponse.currentVersion);
                    // If the target is null or empty, the newest label repeats the current
                    // version, so current "1.0" with target "" shows "1.0" twice.
                    if(versionResponse.targetVersion!=null &&!versionResponse.targetVersion.equals("") ){
                        mNewestVersion_tv.setText(versionResponse.targetVersion);
                    }else {
                        mNewestVersion_tv.setText(versionResponse.currentVersion);
                    }


                    // The button is visible only while an upgrade is available, so confirmUpgrade
                    // is only reachable after a check has set targetVersion.
                    if(hasUpgrade){
                        targetVersion=versionResponse.targetVersion;
                        mUpdate_tv.setVisibility(View.VISIBLE);
                    }else{
                        mUpdate_tv.setVisibility(View.GONE);
                    }
                },throwable -> {
                    ToastUtil.showToast(HostVersionActivity.this,"获取版本信息失败");
                });
    }

    private void confirmUpgrade() {
        // Sends the id and target version from the last successful check, with "2001" and 1 as the
        // remaining arguments.
        UpgradeRequest upgradeRequest = new UpgradeRequest("2001", hostLogicId,targetVersion,1);
        Single.create((SingleOnSubscribe<String>) e -> Matrix.otaManager().confirmUpgrade(upgradeRequest, new MatrixCallback<Void>() {
            @Override
            public void success(Void aVoid) {
                // The Void callback emits a placeholder string because an RxJava 2 Single cannot
                // emit null.
                e.onSuccess("ok");
            }

            @Override
            public void error(MatrixError matrixError) {
                e.onError(matrixError);
            }
        }))
                .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s ->{
                    ToastUtil.e("---更新版本成功-   ");
                    // Success here only means the upgrade request was accepted, so the user is
                    // told it is in progress.
                    ToastUtil.showToast(HostVersionActivity.this,"正在更新中");

                },throwable -> {
                    ToastUtil.e("---更新版本失败-  "+throwable.getMessage());
                    ToastUtil.showToast(HostVersionActivity.this,"更新失败");
                });

    }
}
