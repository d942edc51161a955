/*
 * Only inflates activity_privacy, the privacy-agreement screen; it has no logic of its own.
 */
package com.example.mingyisidaobaziapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

//隐私协议
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
