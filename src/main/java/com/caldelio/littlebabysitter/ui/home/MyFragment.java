/*
 * Account tab: shows the stored phone number and the server's head image, lets the user replace
 * the head image, and logs out after a confirmation. In dealPhoto, PhotoUtil delivers a chosen
 * bitmap to saveUserHeadToService, which uploads it, shows it at once and then re-fetches the
 * server copy. The confirmation dialog's buttons use this fragment as their listener, so their
 * clicks arrive in onClick with the page's own views. Activity and permission results reach
 * PhotoUtil through dealActivityResult and dealPermissionsResult, which use the photoUtil that
 * dealPhoto created.
 */
package com.caldelio.littlebabysitter.ui.home;

import galbetia.matrix.app.Matrix;
import galbetia.matrix.util.PreferencesUtils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseFragment;
import com.caldelio.littlebabysitter.ui.login.LoginActivity;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.PhotoUtil;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.MyItem;
import com.caldelio.littlebabysitter.widget.PhotoDialog;
import com.caldelio.littlebabysitter.widget.RoundImageView;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.google.gson.JsonObject;
import com.mob.pushsdk.MobPush;

/**
 * 涉及账号问题：账号、头像，登出
 */

public class MyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Logout confirmation dialog, kept so either of its buttons can dismiss it.
     */
    private Dialog       dialog;

    private TextView  mAccount_tv;
    private RoundImageView mUserHead_riv;
    private PhotoUtil        photoUtil;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initViews() {
        mAccount_tv = root.findViewById(R.id.f_my_account_tv);
        mUserHead_riv = root.findViewById(R.id.f_my_user_head_riv);
        //创建MyItem
        MyItem mi1 = root.findViewById(R.id.f_my_mi1);
        MyItem mi2 = root.findViewById(R.id.f_my_mi2);
        MyItem mi3 = root.findViewById(R.id.f_my_mi3);

        mi1.setMyItem(1);
        mi2.setMyItem(2);
        mi3.setMyItem(3);

    }

    @Override
    protected void initEvents() {

        root.findViewById(R.id.f_my_log_out_tv).setOnClickListener(this);
        mUserHead_riv.setOnClickListener(this);
    }

    @Override
    protected void initDates() {
        // The account text comes from local preferences and the head image from the server.
        setUserInformation();
        getUserHeadImage();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void getUserHeadImage() {
        if (getContext() == null) {
            return;
        }
        String url = "https://api.smarthome.example/home-api/user/head/img";

        // The callback may arrive off the main thread, so the image is set on the UI thread; a
        // fragment detached meanwhile has no activity and shows nothing.
        new GSTask().getHttpRequestImage(getContext(), url, new GSTask.IHttpImageCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUserHead_riv.setImageBitmap(bitmap);
                    }
                });

            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * A null bitmap, or a fragment detached from its activity, leaves the current head image
     * unchanged.
     */
    private void setUserHeadRunOnUi(final Bitmap bitmap) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    mUserHead_riv.setImageBitmap(bitmap);
                }
            }
        });

    }

    private void setUserInformation() {
        // Shows whatever is stored under the "phone" preference key.
        String account = PreferencesUtils.getString(getContext(), "phone");
        mAccount_tv.setText(account);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.f_my_user_head_riv:
                if (getContext() == null) {
                    return;
                }
                // PhotoDialog receives this fragment as its listener.
                new PhotoDialog(getContext(), R.style.BackgroundDialogStyle, this).show();

                break;

            // The dialog_cancel and dialog_be_sure buttons belong to the confirmation dialog built
            // in showDialog.
            case R.id.dialog_cancel:
                dialogDismiss();
                break;

            case R.id.f_my_log_out_tv:

                showDialog();
                break;

            case R.id.dialog_be_sure:
                dialogDismiss();
                logOut();

                break;
            default:
                break;
        }
    }

    private void showDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_be_sure, null);

        TextView textTitle = view.findViewById(R.id.dialog_title);
        TextView cancel = view.findViewById(R.id.dialog_cancel);
        TextView iKnown = view.findViewById(R.id.dialog_be_sure);

        textTitle.setText("确定退出登录");
        cancel.setText("返回");
        iKnown.setText("确定");
        cancel.setOnClickListener(this);
        iKnown.setOnClickListener(this);

        dialog = new Dialog(getContext(), R.style.BackgroundDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // Gravity is set once the dialog is shown, so the confirmation sits at the bottom of the
        // screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    private void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * 登出
     */
    private void logOut() {
        //登出
        Matrix.accountManager().logout();
        // After the account logout, the push alias is deleted, the login screen opens and the host
        // activity finishes, so back does not return here.
        MobPush.deleteAlias();
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
        dialogDismiss();
        getActivity().finish();
    }


    public void dealPhoto(int type) {
        if (getActivity() == null) {
            return;
        }
        // A new PhotoUtil is made for each request, and its callback uploads the chosen bitmap.
        photoUtil = new PhotoUtil(getActivity(), new PhotoUtil.IPhotoCallback() {
            @Override
            public void photoSuccess(Bitmap bitmap) {
                saveUserHeadToService(bitmap);
            }
        });

        photoUtil.dealPhoto(type);
    }

    private void saveUserHeadToService(final Bitmap bitmap) {
        if (getContext() == null) {
            return;
        }
        // Shows the loading dialog with type 2 and no text until the upload answers.
        showShowDialog(2, null);
        String url = "https://api.smarthome.example/home-api/user/head/img";
        new GSTask().postHttpRequestImageFile(getContext(), url, bitmap, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();
                // The uploaded bitmap is shown at once, then the server copy is fetched and set in
                // its place.
                setUserHeadRunOnUi(bitmap);
                getUserHeadImage();
            }

            @Override
            public void onFailure(String msg) {
                dismissShowDialog();
                ToastUtil.e("--------上传头像文件失败----" + msg);
                if (getActivity() == null) {
                    return;
                }
                // The toast is posted to the UI thread, and is skipped if the fragment has no
                // activity.
                getActivity().runOnUiThread(() -> ToastUtil.showToast(getContext(), "修改失败"));
            }
        });
    }

    /**
     * A single loading dialog is created lazily and reused across uploads.
     */
    private ShowDialog showDialog;

    /**
     * 显示加载圈
     * @param type    类型
     * @param content 显示错误提示内容
     */
    private void showShowDialog(int type, String content) {
        if (getContext() == null) {
            return;
        }
        if (showDialog == null) {
            showDialog = new ShowDialog(getContext(), R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(type, content);
        showDialog.show();
    }

    /**
     * 隐藏 加载圈
     */
    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }

    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        // photoUtil is assigned only in dealPhoto, so these forwards need dealPhoto to have run
        // first.
        photoUtil.dealActivityResult(requestCode, resultCode, data);
    }

    public void dealPermissionsResult(int requestCode, String[] permissions,
    int[] grantResults) {
        photoUtil.dealPermissionsResult(requestCode, permissions, grantResults);
    }

}
