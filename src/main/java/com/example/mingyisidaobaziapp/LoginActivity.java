/*
 * Signs the user in with a phone number and an SMS code, talking to the ApkServlet endpoint under
 * AppData.URL_HEAD. The get-code button checks the network and a non-empty number, calls SendSMS,
 * and on the exact reply "Success" runs a 60-second countdown that keeps the button disabled. The
 * login button checks network, number and code, then calls Login. A non-empty reply is taken as
 * the UID, stored with the number in the "my" preferences, and passed to getVipString to fetch and
 * store the membership type and expiry before the screen closes. All three helpers send a blocking
 * POST with an empty body and their parameters in the query string, so each click waits on the UI
 * thread for the server.
 */
package com.example.mingyisidaobaziapp;

import BaziLib.Libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //MY值修改器
        SharedPreferences.Editor MY_EDITOR = getSharedPreferences("my",
                Context.MODE_PRIVATE).edit();

        TextView back = (TextView) findViewById(R.id.menu_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button getSMSButton = (Button) findViewById(R.id.getSMSButton);
        EditText number = (EditText) findViewById(R.id.number);
        EditText code = (EditText) findViewById(R.id.code);
        // This only changes the keyboard shown; both click handlers below check just that the
        // field is non-empty, never the number's format.
        number.setInputType(InputType.TYPE_CLASS_PHONE);

        getSMSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Libs.isNetworkWorks(LoginActivity.this)) {
                    try {
                        if (number.getText() != null && !number.getText().toString().equals("")) {
                            // SendSMS returns the raw response body, and only the exact text
                            // "Success" counts as sent; any other reply, including an empty one,
                            // falls through to the failure toast.
                            String result = SendSMS(number.getText().toString());

                            if (result.equals("Success")) {
                                //弹出计时器
                                Timer timer = new Timer();
                                // A delay of 0 and a period of 1000 ms make the first tick run at
                                // once, so the button shows 59秒 right away. The 60th tick brings
                                // second to 0, restores the label and cancels the timer. Each
                                // successful send creates its own Timer and task, starting again
                                // from 60.
                                timer.schedule(new TimerTask() {
                                    int second = 60;

                                    @Override
                                    public void run() {
                                        // Timer ticks run on the timer's background thread, and
                                        // views may only be changed on the UI thread, so each tick
                                        // posts its update there.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The second field belongs to this task and is only
                                                // read and written inside the posted runnable, so
                                                // all changes to it happen on the UI thread.
                                                --second;
                                                getSMSButton.setText(second + "秒");
                                                getSMSButton.setEnabled(false);
                                                if (second <= 0) {
                                                    getSMSButton.setEnabled(true);
                                                    getSMSButton.setText("获取验证码");
                                                    timer.cancel();
                                                    second = 60;
                                                }
                                            }
                                        });
                                    }
                                }, 0, 1000);
                            } else {
                                Toast.makeText(LoginActivity.this, "验证码获取失败，请稍后再试", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, "请输入手机号后再获取验证码", Toast.LENGTH_SHORT).show();
                        }

                    } catch (IOException e) {
                        // A failed request is logged and shown; JSON failures are only logged.
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, "验证码获取失败，请稍后再试", Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "当前网络异常，请链接互联网后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button button_login = (Button) findViewById(R.id.button_login);
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Libs.isNetworkWorks(LoginActivity.this)) {
                    if (number.getText() != null && !number.getText().toString().equals("")) {
                        if (code.getText() != null && !code.getText().toString().equals("")) {

                            try {
                                // Any non-empty response body is treated as the user's UID; only
                                // an empty body, or an IOException from the request, leads to the
                                // failure toast.
                                String result = Login(number.getText().toString(), code.getText().toString());
                                if (result != null && !result.equals("")) {
                                    //登录成功，保存本地数据，结束登录界面
                                    //将tel和uid保存，取得会员数据
                                    Libs.updateMyValue(MY_EDITOR, "tel", number.getText().toString());
                                    // The stored key is spelled "UID" in capitals, while the phone
                                    // number goes under "tel"; code reading these values must use
                                    // the same spelling.
                                    Libs.updateMyValue(MY_EDITOR, "UID", result);
                                    String vip = getVipString(result);
                                    if (vip != null && !vip.equals("")) {
                                        // The VIP reply must be a JSON object holding both
                                        // vip_type and expire_date. If either key is missing or
                                        // the text is not JSON, the JSONException is only logged
                                        // below. In that case finish() is skipped and the screen
                                        // stays open, although tel and UID have already been
                                        // saved.
                                        JSONObject json_vip = new JSONObject(vip);
                                        Libs.updateMyValue(MY_EDITOR, "vip_type", json_vip.getString("vip_type"));
                                        Libs.updateMyValue(MY_EDITOR, "vip_expire_date", json_vip.getString("expire_date"));
                                    }
                                    finish();
                                } else {
                                    Toast.makeText(LoginActivity.this, "登录失败，请稍后重新登录", Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(LoginActivity.this, "登录失败，请稍后重新登录", Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, "请输入手机号后再获取验证码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "当前网络异常，请链接互联网后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Encodes the number as UTF-8 into the query string and posts an empty body labelled
     * application/json. Returns whatever text the server sends back.
     */
    private String SendSMS(String tel) throws IOException, JSONException {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"),
                "");// 添加请求信息
        Request request = new Request.Builder().url
                (AppData.URL_HEAD + "ApkServlet?methodName=sendSMS&apptype=bazi&tel=" + URLEncoder.encode(tel, "UTF-8"))
                .post(requestBody).build();
        return okHttpClient.newCall(request).execute().body().string();
    }

    private String Login(String tel, String code) throws IOException, JSONException {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"),
                "");// 添加请求信息
        // Besides the number and code, the login request reports the device's Build.MODEL and
        // Build.ID, each URL-encoded.
        Request request = new Request.Builder().url
                (AppData.URL_HEAD + "ApkServlet?methodName=ApkLogin&apptype=bazi&tel=" + URLEncoder.encode(tel, "UTF-8")
                        + "&code=" + URLEncoder.encode(code, "UTF-8")
                        + "&model=" + URLEncoder.encode(Build.MODEL, "UTF-8")
                        + "&id=" + URLEncoder.encode(Build.ID, "UTF-8"))
                .post(requestBody)
                .build();
        return okHttpClient.newCall(request).execute().body().string();
    }

    /**
     * Fetches membership data for the UID returned by Login. The caller parses the returned text
     * as a JSON object only when it is non-empty.
     */
    private String getVipString(String uid) throws IOException, JSONException {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"),
                "");// 添加请求信息
        Request request = new Request.Builder().url
                (AppData.URL_HEAD + "ApkServlet?methodName=ApkGetVip&apptype=bazi&uid=" + URLEncoder.encode(uid, "UTF-8")
                ).post(requestBody).build();
        return okHttpClient.newCall(request).execute().body().string();
    }
}
