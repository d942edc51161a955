/*
 * Settings screen. initSwitch binds each of the five switches to a boolean under its own key in
 * the "setting" preferences: it shows the stored value and writes every change straight back. The
 * back button only finishes the activity. Only the cloud-save switch defaults to on.
 */
package com.example.mingyisidaobaziapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

//设置：五个开关存入 setting
public class SettingActivity extends AppCompatActivity {

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        preferences = getSharedPreferences("setting", MODE_PRIVATE);

        TextView back = (TextView) findViewById(R.id.menu_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //默认显示详细排盘
        initSwitch(R.id.setting_button_xiangxipan, "xiangxipan", false);
        //排盘顺序：时日月年
        initSwitch(R.id.setting_button_paipanshunxu, "paipanshunxu", false);
        //子时分日
        initSwitch(R.id.setting_button_zishichuli, "zishichuli", false);
        //生肖以正月初一为界
        initSwitch(R.id.setting_button_shengxiao, "shengxiao", false);
        //自动云端储存
        initSwitch(R.id.setting_button_auto_cloud_save, "autoCloudSave", true);
    }

    //开关显示当前值，切换时写入
    private void initSwitch(int id, String key, boolean defValue) {
        SwitchCompat button = (SwitchCompat) findViewById(id);
        // The stored value is applied before the listener is attached, so this initial setChecked
        // writes nothing.
        button.setChecked(preferences.getBoolean(key, defValue));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply makes the change visible at once to readers of the same preferences, while
                // the file write completes in the background.
                preferences.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
