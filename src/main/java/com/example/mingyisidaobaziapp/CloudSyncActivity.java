/*
 * Compares the bazi records in the local SQLite table bazi_info with the records the server
 * returns for the UID stored in the "my" preferences, shows both counts, and picks a sync
 * direction. init fetches the cloud list as '|'-separated JSON strings, counts local rows, and
 * computes a sync type from 1 to 4. The sync button passes that type, the cloud array and the open
 * cursor to CloudDataSync. Type 1 inserts cloud records missing locally, types 2 and 3 upload rows
 * whose isOnline column is "false", and any other type only reports that sync is complete. Network
 * calls run on a worker thread while the calling thread waits on a CountDownLatch, so they behave
 * synchronously for the UI thread that calls them.
 */
package com.example.mingyisidaobaziapp;

import BaziLib.Libs;
import BaziLib.MyDatabaseHelper;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudSyncActivity extends AppCompatActivity {

    private Context mContext;
    private SharedPreferences preferences;
    /**
     * Replaced on every init call; the previous helper is closed first so repeated reloads do not
     * pile up open connections.
     */
    private MyDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Loading dialog built once in onCreate; each CloudDataSync branch dismisses it, and the
     * button handler also dismisses it when sync throws.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sync);

        mContext = CloudSyncActivity.this;
        //设置点击后退按钮事件
        TextView menu_back = (TextView)findViewById(R.id.menu_back);
        menu_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // 加载dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        // Not cancelable, so the user cannot dismiss it while the blocking sync work is still
        // running.
        builder.setCancelable(false);
        builder.setView(R.layout.layout_loading_dialog);
        dialog = builder.create();

        init();
    }

    /**
     * Called from onCreate and again after a sync, it re-reads both counts and registers a new
     * button listener that captures the fresh cloud array, cursor and sync type.
     */
    private void init(){

        // 重新载入前关闭上一次打开的数据库
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = new MyDatabaseHelper(this,"bazi_info.db",null,MyDatabaseHelper.VERSION);
        database = dbHelper.getWritableDatabase();
        preferences = getSharedPreferences("my",Context.MODE_PRIVATE);

        // 获取控件
        TextView cloud_number = (TextView)findViewById(R.id.cloud_number);
        final TextView local_number = (TextView)findViewById(R.id.local_number);
        TextView cloud_hint = (TextView)findViewById(R.id.cloud_hint);

        // 恢复原状
        local_number.setTextColor(getResources().getColor(R.color.black));
        cloud_number.setTextColor(getResources().getColor(R.color.black));
        local_number.setTypeface(null, Typeface.NORMAL);
        cloud_number.setTypeface(null, Typeface.NORMAL);
        final Button button_sync = (Button)findViewById(R.id.button_sync);

        // ---- 获取云端数据 ----
        String[] cloud_data_array = new String[0];
        try {
            // Blocks this (UI) thread until the HTTP reply arrives; on any caught exception the
            // array stays empty.
            cloud_data_array = CloudSyncActivity.getOnlineData(preferences.getString("UID","")).split("\\|");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // ---- 获取数据数量 ----
        String cloud_number_string = String.valueOf(cloud_data_array.length);
        int cloud_number_int = cloud_data_array.length;
        // 检测是否为空（取不到云端数据时数组也为空）
        if(cloud_data_array.length == 0 || cloud_data_array[0].equals("")){
            cloud_number_string = "0";
            cloud_number_int = 0;
        }

        // ---- 获取数据数量 ----
        final Cursor cursor = database.rawQuery("select * from bazi_info", null);
        int local_number_int = cursor.getCount();

        // ---- 显示数量 ----
        cloud_number.setText("云端记录: " + cloud_number_string + "/100 条");
        local_number.setText("本地记录: " + local_number_int + " 条");

        // ---- 判断数量是否一致 ----
        final String[] finalCloud_data_array = cloud_data_array;
        final int finalSync_type;
        // Sync types: 1 cloud has more records (download), 2 local has more (upload), 3 equal
        // counts but ids differ (upload), 4 already in sync.
        if(cloud_number_int > local_number_int){
            cloud_hint.setText("系统检测到存在尚未同步到本地的云端数据，建议您立即同步。");
            local_number.setTextColor(getResources().getColor(R.color.fire));
            local_number.setTypeface(null, Typeface.BOLD);
            finalSync_type = 1;
        }else if(cloud_number_int < local_number_int){
            cloud_hint.setText("系统检测到存在尚未同步到云端的本地数据，建议您立即同步。");
            cloud_number.setTextColor(getResources().getColor(R.color.fire));
            cloud_number.setTypeface(null, Typeface.BOLD);
            finalSync_type = 2;
        }else{
            // 判断数据是否相同
            int sync_type = -1;
            try {
                // 当数量相同时，检测数据是否相同
                if(checkLocalAndCloudNumber(finalCloud_data_array,cursor)){
                    cloud_hint.setText("系统检测到存在尚未同步到云端的本地数据，建议您立即同步。");
                    cloud_number.setTextColor(getResources().getColor(R.color.fire));
                    cloud_number.setTypeface(null, Typeface.BOLD);
                    local_number.setTextColor(getResources().getColor(R.color.fire));
                    local_number.setTypeface(null, Typeface.BOLD);
                    sync_type = 3;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 数据全部相同
            if(sync_type == -1){
                cloud_hint.setText("已完成云端同步，感谢您对明易思道的支持。");
                cloud_hint.setTextColor(getResources().getColor(R.color.water));
                sync_type = 4;
            }
            finalSync_type = sync_type;
        }

        button_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检测网络是否正常
                if(Libs.isNetworkWorks(mContext)){
                    try {
                        CloudDataSync(finalCloud_data_array,cursor,finalSync_type);
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        Toast.makeText(CloudSyncActivity.this, "同步失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mContext,"当前网络异常，请链接互联网后重试",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    // 检测本地和云端数据是否相同
    private boolean checkLocalAndCloudNumber(String[] dataArray,Cursor cursor) throws JSONException {
        boolean result = false;
        int equal_count = 0;

        ArrayList<String> ids = new ArrayList<>();
        if (cursor.moveToFirst()){
            do{
                ids.add(cursor.getString(cursor.getColumnIndex("id")));
            }while(cursor.moveToNext());
        }

        for (int i=0;i<dataArray.length;i++){
            JSONObject jsonObject = new JSONObject(dataArray[i]);
            for(int j=0;j<ids.size();j++){
                if(jsonObject.getString("id").equals(ids.get(j))){
                    equal_count += 1;
                }
            }
        }

        // 判断数量是否相等
        if(equal_count != dataArray.length){
            result = true;
        }

        return result;
    }

    /**
     * Shows the loading dialog, then branches on the type chosen in init; types 1 and 2/3 end with
     * init reloading the screen, except when the cloud quota is reached.
     */
    private void CloudDataSync(String[] dataArray, Cursor cursor,int type) throws JSONException, IOException {
        // 开启dialog
        dialog.show();

        // 获取本地数据
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        if (cursor.moveToFirst()){
            do{
                names.add(cursor.getString(cursor.getColumnIndex("name")));
                ids.add(cursor.getString(cursor.getColumnIndex("id")));
            }while(cursor.moveToNext());
        }

        // 定位到云端
        if(type==2 || type==3 ){
            // 检测是否超过云端限额
            if(Init.getCloudNumber(CloudSyncActivity.this)<Init.MAX_CLOUD_NUMBER){
                // 上传本地的新增记录到云端
                String send_string = "";
                if (cursor.moveToFirst()){
                    do{
                        // 检测状态是否未同步
                        String isOnline = cursor.getString(cursor.getColumnIndex("isOnline"));
                        if(isOnline.equals("false")){
                            String name = cursor.getString(cursor.getColumnIndex("name"));
                            String birth_date = cursor.getString(cursor.getColumnIndex("birth_date"));
                            String birth_time = cursor.getString(cursor.getColumnIndex("birth_time"));
                            String sex = cursor.getString(cursor.getColumnIndex("sex"));
                            String id = cursor.getString(cursor.getColumnIndex("id"));
                            String place_province = cursor.getString(cursor.getColumnIndex("place_province"));
                            String place_city = cursor.getString(cursor.getColumnIndex("place_city"));
                            String beizhu_info = cursor.getString(cursor.getColumnIndex("beizhu_info"));
                            // A null note is sent as an empty string.
                            if (beizhu_info == null) {
                                beizhu_info = "";
                            }

                            send_string+= Libs.getRecordJson(id,name,birth_date,birth_time,sex,place_province,place_city,beizhu_info);
                        }
                    }while(cursor.moveToNext());
                }

                // The raw response body is compared below; only the exact text "true" counts as
                // success.
                String result_string = SendNotOnlineData(send_string,preferences.getString("UID",""));

                dialog.dismiss();
                if(result_string.equals("true")){
                    // 上传成功后才修改状态
                    database.execSQL("update bazi_info set isOnline=? where isOnline=?",new String[]{"true","false"});
                    Toast.makeText(CloudSyncActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(CloudSyncActivity.this, "同步失败，请重试", Toast.LENGTH_SHORT).show();
                }

                // Reloads counts and the listener whether the upload succeeded or failed.
                init();
            }else{
                dialog.dismiss();
                Toast.makeText(CloudSyncActivity.this, "超过云端限额，无法同步，敬请期待后续版本", Toast.LENGTH_LONG).show();
            }

        }else if(type==1){

            // 上传新增的云端记录到本地
            for (int i=0;i<dataArray.length;i++){
                JSONObject jsonObject = new JSONObject(dataArray[i]);
                boolean isNew = true;
                for(int j=0;j<ids.size();j++) {
                    if (jsonObject.getString("id").equals(ids.get(j))) {
                        for (int k = 0; k < names.size(); k++) {
                            if (jsonObject.getString("name").equals(names.get(k))) {
                                isNew = false;
                                break;
                            }
                        }
                    }
                }

                // 是新增记录
                if(isNew) {
                    ContentValues values = new ContentValues();
                    values.put("id", jsonObject.getString("id"));
                    values.put("name", jsonObject.getString("name"));
                    values.put("birth_date", jsonObject.getString("birth_date"));
                    values.put("birth_time", jsonObject.getString("birth_time"));
                    values.put("sex", jsonObject.getString("sex"));
                    values.put("place_province",jsonObject.getString("place_province"));
                    values.put("place_city",jsonObject.getString("place_city"));
                    values.put("beizhu_info", jsonObject.getString("beizhu_info"));
                    // Marked as online because it came from the cloud, so a later type 2 upload
                    // skips it.
                    values.put("isOnline", "true");
                    database.insert("bazi_info", null, values);
                    values.clear();
                }

            }

            dialog.dismiss();
            Toast.makeText(CloudSyncActivity.this,"同步成功",Toast.LENGTH_SHORT).show();
            init();
        }else{
            dialog.dismiss();
            Toast.makeText(CloudSyncActivity.this, "已完成云端同步", Toast.LENGTH_SHORT).show();
        }

    }

    // 发送未同步的数据
    public static String SendNotOnlineData(final String str, final String uid) throws IOException, JSONException {
        // One-element arrays let the anonymous Runnable hand its result and error back to the
        // waiting thread.
        final String[] result = new String[1];
        final IOException[] error = new IOException[1];

        // 请求线程阻塞，子线程返回结果
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                RequestBody formBody = FormBody.create(MediaType.parse("application/json"),"");
                // 数据需编码后再放入查询参数
                Request request = new Request.Builder()
                        .url(AppData.URL_HEAD+"ApkServlet?methodName=ApkSaveNotOnlineData&apptype=bazi&uid="+uid+"&str="+Uri.encode(str))
                        .post(formBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    result[0] = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    error[0] = e;
                } finally {
                    // 返回结果（失败时也放行等待的线程）
                    latch.countDown();
                }
            }
        }).start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (error[0] != null) {
            throw error[0];
        }

        return result[0];
    }

    // 获取在线数据
    public static String getOnlineData(final String uid) throws IOException, JSONException, InterruptedException {
        final String[] result = new String[1];
        final IOException[] error = new IOException[1];

        // 请求线程阻塞，子线程返回结果
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                RequestBody formBody = FormBody.create(MediaType.parse("application/json"),"");
                Request request = new Request.Builder()
                        .url(AppData.URL_HEAD+"ApkServlet?methodName=ApkGetOnlineData&apptype=bazi&uid="+uid)
                        .post(formBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    result[0] = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    error[0] = e;
                } finally {
                    // 返回结果（失败时也放行等待的线程）
                    latch.countDown();
                }
            }
        }).start();
        latch.await();
        if (error[0] != null) {
            throw error[0];
        }

        return result[0];
    }


    //    复制单条信息
    private boolean copyStr(String str) {
        try {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", str));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

}
