/*
 * Builds an Init with this Application at process start, before any activity is created.
 */
package com.example.mingyisidaobaziapp;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class MyApplication extends Application {
    //微信API
    private IWXAPI api;

    //广告显示次数
    public static int AD_SHOW_TIMES = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        new Init(this);
    }
}
