/*
 * Settings screen with two entries: one opens AboutActivity and the other opens the usage guide.
 */
package com.dalritro.ierp.me.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.me.guide.UseGuideActivity;

/**
 * 设置：关于我们（版本检查与更新）和使用指南。
 */
public class SettingActivity extends BaseChildActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitleRes(R.string.me_setting_text);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_use_guide).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both rows share this listener, and the view id decides which screen opens. Other ids are
        // ignored.
        if (v.getId() == R.id.setting_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (v.getId() == R.id.setting_use_guide) {
            startActivity(new Intent(this, UseGuideActivity.class));
        }
    }
}
