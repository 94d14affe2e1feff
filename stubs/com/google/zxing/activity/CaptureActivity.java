// Stand-in for the QR scanner screen (com.google.zxing.activity.CaptureActivity) that the app's
// scan buttons open; no registry here serves it. There is no camera here, so the screen takes the
// code as typed text and answers result code 1 with the string extra "result". The int extra "way"
// (1 host, 3 switch, 4 scene switch) picks the prompt. Back leaves RESULT_CANCELED.
package com.google.zxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class CaptureActivity extends AppCompatActivity {

    private EditText mCode_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView prompt = new TextView(this);
        prompt.setText(getPrompt(getIntent().getIntExtra("way", 0)));
        layout.addView(prompt);

        mCode_et = new EditText(this);
        mCode_et.setSingleLine(true);
        layout.addView(mCode_et);

        Button sure = new Button(this);
        sure.setText("确定");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCode();
            }
        });
        layout.addView(sure);

        setContentView(layout);
    }

    private static String getPrompt(int way) {
        switch (way) {
            case 1:
                return "请输入主机二维码上的内容";
            case 3:
                return "请输入开关二维码上的内容";
            case 4:
                return "请输入情景开关二维码上的内容";
            default:
                return "请输入二维码上的内容";
        }
    }

    private void returnCode() {
        String code = mCode_et.getText().toString().trim();
        if (code.isEmpty()) {
            mCode_et.setError("请输入二维码内容");
            return;
        }
        setResult(1, new Intent().putExtra("result", code));
        finish();
    }
}
