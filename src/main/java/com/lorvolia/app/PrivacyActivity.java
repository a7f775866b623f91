/*
 * Gates the app on the privacy agreement: a stored agreement forwards straight to MainActivity;
 * otherwise the screen waits for PrivacyClickListener kind 0 (agree) or 1 (disagree).
 */
package com.lorvolia.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 启动页：首次打开时展示用户协议与隐私政策，同意后进入主界面。
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 已同意过则直接进入主界面
        if (getSharedPreferences("app_prefs", MODE_PRIVATE).getBoolean("privacy_agreed", false)) {
            startActivity(new Intent(this, MainActivity.class));
            // finish keeps Back from the main screen from returning here.
            finish();
            return;
        }
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.btn_agree).setOnClickListener(new PrivacyClickListener(this, 0));
        findViewById(R.id.btn_disagree).setOnClickListener(new PrivacyClickListener(this, 1));
    }
}
