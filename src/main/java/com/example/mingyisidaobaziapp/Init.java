/*
 * Counts the records the server holds for the UID stored in the "my" preferences, and keeps those
 * preferences in a static field. getCloudNumber refreshes PREFERENCE_MY and skips the request when
 * Libs reports no network. Otherwise it reuses CloudSyncActivity.getOnlineData, which blocks the
 * caller, and counts the '|'-separated entries. The constructor only fills PREFERENCE_MY.
 */
package com.example.mingyisidaobaziapp;

import BaziLib.Libs;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import org.json.JSONException;

public class Init {

    /**
     * Upload limit checked before each local-to-cloud sync.
     */
    public static int MAX_CLOUD_NUMBER = 100;
    public static SharedPreferences PREFERENCE_MY;

    public Init(Context mContext){
        setPreferenceMy(mContext);
    }

    // 获取云端数量
    public static int getCloudNumber(Context context){
        PREFERENCE_MY = context.getSharedPreferences("my", Context.MODE_PRIVATE);
        int cloud_number_int = 0;
        // 检测网络是否正常，非正常时不访问的网络
        if(Libs.isNetworkWorks(context)){
            // ---- 获取云端数据 ----
            String[] cloud_data_array = new String[0];
            try {
                cloud_data_array = CloudSyncActivity.getOnlineData(PREFERENCE_MY.getString("UID","")).split("\\|");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 检测是否为空（取不到云端数据时数组也为空）
            if(cloud_data_array.length > 0 && !cloud_data_array[0].equals("")){
                cloud_number_int = cloud_data_array.length;
            }
        }
        return cloud_number_int;
    }

    private void setPreferenceMy(Context context){
        Init.PREFERENCE_MY = context.getSharedPreferences("my", Context.MODE_PRIVATE);
    }
}
