/*
 * Collects a name and a picture for a new scene, then hands them to SceneInformationActivity.
 * Typing a trimmed, non-empty name selects the create button, and the selected state is what lets
 * a tap on create go ahead. Tapping the image opens SceneImageActivity, and the choice comes back
 * through onActivityResult with request code 1. Tapping create posts the name to the server to
 * check whether it is already taken. If it is free, an AddScene carrying the name and image is
 * passed on, with key-derived energy fields added when mFlag is 1. mSceneName, mSceneImage, mFlag
 * and mKeyId are read by that request callback.
 */
package com.caldelio.littlebabysitter.ui.scene;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.base.BaseActivity;
import com.caldelio.littlebabysitter.been.AddScene;
import com.caldelio.littlebabysitter.been.Scene;
import com.caldelio.littlebabysitter.utils.CommonUtil;
import com.caldelio.littlebabysitter.utils.GSTask;
import com.caldelio.littlebabysitter.utils.ToastUtil;
import com.caldelio.littlebabysitter.widget.EditTextWithClear;
import com.caldelio.littlebabysitter.widget.ShowDialog;
import com.caldelio.littlebabysitter.widget.TitleBar;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加情景时输入情景名称、选择图片
 */

public class SceneNameAndImageActivity extends BaseActivity {

    /** 为 1 时使用传入的键码添加情景 */
    private int mFlag;

    /** 情景名称输入框 */
    private EditText mSceneName_et;
    /** 情景名称 */
    private String mSceneName;

    /** 选中的情景图片 */
    private String mSceneImage = "sceneImage_12";
    /**
     * Shows the current mSceneImage as its background; tapping it opens the picture picker.
     */
    private ImageView mImage_iv;

    private TitleBar mTitle_tb;
    /** 创建按钮 */
    private TextView mCreate_tv;

    /**
     * Created on the first showShowDialog call and then reused for both the spinner and the text
     * prompts.
     */
    private ShowDialog showDialog;

    /** 传入的键码 */
    private String mKeyId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_name_and_image;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#fafafa"));

        mCreate_tv = findViewById(R.id.scene_name_and_image_create_tv);

        mTitle_tb = findViewById(R.id.scene_name_and_image_title_tb);
        mTitle_tb.getTitle().setText("添加情景");
        mTitle_tb.getLeftImageView().setImageResource(R.mipmap.back);


        EditTextWithClear editTextWithClear = findViewById(R.id.scene_name_and_image_scene_name_edit_etwc);
        editTextWithClear.setHint("请输入情景名称");
        // Only the inner EditText is kept, because both the text watcher and the name check read
        // through it.
        mSceneName_et = editTextWithClear.getEditText();

        mImage_iv = findViewById(R.id.scene_name_and_image_image_iv);
    }

    @Override
    protected void initEvents() {
        // All three views send clicks to this activity's onClick, which picks the action by view
        // id.
        mTitle_tb.getLeftContain().setOnClickListener(this);
        mCreate_tv.setOnClickListener(this);
        mImage_iv.setOnClickListener(this);

        mSceneName_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: "  ab " is trimmed to "ab", which selects the button and stores the
                // name. "   " trims to empty, so the button is deselected and mSceneName becomes
                // null.
                String s = mSceneName_et.getText().toString().trim();
                if (s.length() >= 1) {
                    mSceneName = s;
                    // The selected state serves as the enabled flag that onClick checks before
                    // checking the name.
                    mCreate_tv.setSelected(true);
                } else {
                    mCreate_tv.setSelected(false);
                    mSceneName = null;
                }
            }
        });
    }

    @Override
    protected void initDates() {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent; only the value 1 reads keyId and later adds
        // energy fields.
        mFlag = intent.getIntExtra("flag",0);
        if (mFlag == 1) {
            mKeyId = intent.getStringExtra("keyId");
        }

        // Shows the default image "sceneImage_12" until the picker returns another one.
        mImage_iv.setBackgroundResource(CommonUtil.getImageResource(mSceneImage));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_fl:
                finish();
                break;
            case R.id.scene_name_and_image_create_tv:
                // Because of this guard, a create tap sends a request only while a non-empty name
                // is stored.
                if (mCreate_tv.isSelected()) {
                    checkSceneNameIsExist();
                }
                break;
            case R.id.scene_name_and_image_image_iv:
                Intent intent = new Intent(this,SceneImageActivity.class);
                intent.putExtra("flag",1);
                intent.putExtra("sceneImageName",mSceneImage);
                // Request code 1 is matched in onActivityResult, which reads "sceneImageName"
                // back.
                startActivityForResult(intent,1);
                break;
            default:
                break;
        }
    }

    private void checkSceneNameIsExist() {
        //调用后台 http 接口检查情景名字是否重复
        showShowDialog(2, null);
        Map<String, String> param = new HashMap<>();
        param.put("sceneName", mSceneName);
        GSTask gsTask = new GSTask();
        String url = "https://api.babysitter-cloud.example/app-api/scene/validateSceneName";
        String params = new Gson().toJson(param);
        gsTask.postHttpRequest(this, url, params, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();
                // The "data" field is read as a boolean, where true means the name is already
                // taken.
                boolean isExist = jsonObject.get("data").getAsBoolean();
                ToastUtil.e("----检查情景名字是否存在---  " + isExist);
                if (isExist) {
                    showDialogRunInUi("该情景名称已存在");
                } else {
                    AddScene addScene = new AddScene();
                    addScene.setImgId(mSceneImage);
                    addScene.setSceneName(mSceneName);

                    Intent it_start = new Intent(SceneNameAndImageActivity.this, SceneInformationActivity.class);
                    if (mFlag == 1) {
                        // Example: keyId "AB1234" gives substring(2) = "1234", so energyCode
                        // becomes "001234".
                        addScene.setEnergyCode("00" + mKeyId.substring(2));
                        addScene.setEnergyKeyCode(mKeyId);
                        addScene.setEnergyType("00");
                        addScene.setEnergySubType("14");
                        it_start.putExtra("flag",1);
                    } else {
                        it_start.putExtra("flag",2);
                    }
                    it_start.putExtra("addScene", addScene);
                    // Request code 2: when that screen returns result code 1, onActivityResult
                    // finishes this screen too.
                    startActivityForResult(it_start, 2);
                }
            }

            @Override
            public void onFailure(String error) {
                dismissShowDialog();
                showDialogRunInUi("添加失败");
            }
        });
    }

    private void addScene() {
        showShowDialog(2, null);
        Map<String, String> param = new HashMap<>();
        param.put("imgId", mSceneImage);
        param.put("sceneName", mSceneName);
        if (mFlag == 1) {
            param.put("energyKeyCode",mKeyId);
            param.put("energyCode","00"+mKeyId.substring(2));
            param.put("energyType","00");
            param.put("energySubType","14");
        }
        GSTask gsTask = new GSTask();
        String url = "https://api.babysitter-cloud.example/app-api/scene";
        String params = new Gson().toJson(param);
        gsTask.postHttpRequest(this, url, params, new GSTask.IHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                dismissShowDialog();
                String sceneId = jsonObject.get("data").getAsJsonObject().get("id").getAsString();
                Scene scene = new Scene();
                scene.setId(sceneId);
                scene.setSceneName(mSceneName);
                scene.setImgId(mSceneImage);
                Intent it = new Intent(SceneNameAndImageActivity.this, SceneInformationActivity.class);
                it.putExtra("scene", scene);
                startActivity(it);
                finish();
            }

            @Override
            public void onFailure(String error) {
                dismissShowDialog();
                showDialogRunInUi("添加失败");
            }
        });
    }


    /**
     * Wraps the text prompt in runOnUiThread so the HTTP callbacks can call it.
     */
    private void showDialogRunInUi(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShowDialog(1, content);
            }
        });
    }

    /**
     * 显示状态框
     *
     * @param type    //类型：1显示文字提示，2显示圆形加载进度条
     * @param content //提示显示的文字
     */
    private void showShowDialog(int type, String content) {
        // The dialog is built once; later calls only change its type and text and show it again.
        if (showDialog == null) {
            showDialog = new ShowDialog(this, R.style.NoBackgroundDialogStyle);
        }
        showDialog.setShowDialog(type, content);
        showDialog.show();
    }

    private void dismissShowDialog() {
        if (showDialog != null) {
            showDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is applied. Any other result leaves the current image as it is, and
        // data is read only in this case.
        if (requestCode == 1 && resultCode == 1) {
            mSceneImage = data.getStringExtra("sceneImageName");
            mImage_iv.setBackgroundResource(CommonUtil.getImageResource(mSceneImage));
        } else if (requestCode == 2 && resultCode == 1) {
            //添加、编辑智能情景成功
            finish();
        }
    }
}
