/*
 * Hosts the app's three tabs, swapping a fresh fragment into fragment_content for each, and adds a
 * privacy-consent dialog and an update check on top. On create it relaxes StrictMode so the
 * synchronous update request can run on the main thread, builds the tab bar, and picks the first
 * fragment from the "restart" extra. Screens started through the static
 * intentActivityResultLauncher that return RESULT_OK with data set RESTART. The next onResume then
 * starts a new MainActivity with restart=true, which opens on the Bazi library tab, and finishes
 * this one. Otherwise onResume shows the privacy dialog until consent is stored in the "my"
 * preferences.
 */
package com.example.mingyisidaobaziapp;

import BaziLib.Libs;

import Fragment.BaziBaseFragment;
import Fragment.MyFragment;
import Fragment.QiPanFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.kongzue.tabbar.Tab;
import com.kongzue.tabbar.TabBarView;
import com.kongzue.tabbar.interfaces.OnTabChangeListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
public class MainActivity extends FragmentActivity {
    //加载遮罩
    private AlertDialog dialog;

    //preference实例存储
    private SharedPreferences preferences;

    //MY值修改器
    private SharedPreferences.Editor MY_EDITOR;

    //页面切换变量listener
    public static ActivityResultLauncher<Intent> intentActivityResultLauncher;

    //页面是否重启，onResume函数
    private Boolean RESTART = false;

    /**
     * Returns the non-cancelable loading dialog built in onCreate, or null if onCreate has not run
     * yet; callers show and dismiss it themselves.
     */
    public AlertDialog getDialog() {
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //MY值修改器
        MY_EDITOR = getSharedPreferences("my",
                Context.MODE_PRIVATE).edit();
        //MY值获取器
        preferences = getSharedPreferences("my",
                Context.MODE_PRIVATE);

        //设置结果返回监听器
        intentActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    // Runs when an activity started through the static launcher returns.
                    // Registration happens in onCreate because the AndroidX result API requires it
                    // before the activity is started. Since the field is static, each new
                    // MainActivity overwrites it, so callers get the launcher of the newest
                    // instance.
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        //处理返回结果的逻辑代码
                        if (result.getData() != null) {
                            // Both a non-null data Intent and RESULT_OK are needed. A RESULT_OK
                            // reply without data leaves RESTART false and the screen is not
                            // rebuilt.
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                //重新启动页面
                                RESTART = true;
                            }
                        }
                    }
                });


        //遮罩(无需关闭方法，会在activity销毁的时候同时销毁）
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        // With cancel disabled, the back key and outside taps cannot dismiss the loading mask;
        // only code holding it through getDialog can.
        builder.setCancelable(false);
        builder.setView(R.layout.layout_loading_dialog);
        dialog = builder.create();

        //允许在主线程中进行网络请求
        if (android.os.Build.VERSION.SDK_INT > 9) {
            // permitAll turns off every StrictMode thread check on the main thread, which lets
            // update_init's blocking OkHttp call run there without a policy violation.
            StrictMode.ThreadPolicy policy
                    = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        //------------主函数初始化---------------
        TabBarView tabBarView = findViewById(R.id.tabbar);
        // The order of adds fixes the tab indexes: 0 for 排盘, 1 for 八字库, 2 for 我的. Both the change
        // listener and setNormalFocusIndex(1) rely on this order.
        List<Tab> tabList = new ArrayList<>();
        //排盘
        tabList.add(
                new Tab(
                        MainActivity.this,
                        "排盘",
                        R.drawable.qipan
                ));
        //八字库
        tabList.add(
                new Tab(
                        MainActivity.this,
                        "八字库",
                        R.drawable.baziku
                ));
        //我的
        tabList.add(
                new Tab(
                        MainActivity.this,
                        "我的",
                        R.drawable.my
                ));

        tabBarView.setTab(tabList);

        Intent intent = getIntent();
        // Any non-null restart extra shows BaziBaseFragment, but only the value "true" moves the
        // tab highlight to index 1. Another value would show the library fragment while tab 0
        // stays highlighted.
        if (intent.getStringExtra("restart") != null) {
            //获取activity结束之后带回来的值信息
            if (intent.getStringExtra("restart").equals("true")) {
                //选中八字库标签
                tabBarView.setNormalFocusIndex(1);
            }
            replaceFragment(new BaziBaseFragment());
        } else {
            replaceFragment(new QiPanFragment());
        }

        tabBarView.setOnTabChangeListener(new OnTabChangeListener() {
            @Override
            public boolean onTabChanged(View v, int index) {
                if (index == 0) {
                    // Each switch builds a new fragment instance, so state in the previous tab's
                    // fragment is not kept when the user comes back to it.
                    replaceFragment(new QiPanFragment());
                } else if (index == 1) {
                    replaceFragment(new BaziBaseFragment());
                } else if (index == 2) {
                    replaceFragment(new MyFragment());
                }
                return false;
            }
        });

        ImageView SETTING = findViewById(R.id.main_setting);
        SETTING.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings is opened with plain startActivity rather than the result launcher, so
                // returning from it never sets RESTART.
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        //检测版本更新
        try {
            // The update check runs synchronously during onCreate. IO and JSON failures are only
            // logged, so the screen still opens when the server is unreachable or replies in an
            // unexpected format.
            update_init();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //页面重新加载
        if (RESTART) {
            // Rebuilds the screen by starting a fresh instance with restart=true and finishing
            // this one. The new instance starts with RESTART false and the library tab selected.
            // The return skips the privacy check here, since the new instance runs it in its own
            // onResume.
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.putExtra("restart", "true");
            startActivity(intent);
            finish();
            return;
        }

        // Checked on every resume. Choosing 隐私协议 closes the dialog and opens PrivacyActivity;
        // coming back resumes this activity and shows the dialog again until 同意 is pressed.
        privacy_window();
    }

    //替换当前显示的fragment
    public void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();//用于实现对fragment的添加，移除，更新
        // replace removes whatever fragment is in the container. The transaction is not added to
        // the back stack, so the back key leaves the activity instead of returning to the previous
        // tab.
        transaction.replace(R.id.fragment_content, fragment);//使用这个方法需要传两个参数，一个是当前页面包裹fragment的容器(framelayout）,前面创建的一个fragment实例。
        transaction.commit();

    }

    //隐私协议弹窗
    public void privacy_window() {
        // A missing "privacy" key reads as "false", so the dialog appears on first run; only the
        // 同意 button stores "true".
        if (preferences.getString("privacy", "false").equals("false")) {
            //设置弹窗
            new AlertDialog.Builder(this)
                    .setTitle("隐私政策")
                    .setMessage("请您务必审慎阅读、充分理解《隐私政策》各条款，包括但不限于：为了向您提供内容分享等服务，我们需要收集您的设备信息、操作日志等个人信息。您可以在“我的”中查看个人信息并联系我们管理您的授权。\n您可阅读《隐私政策》了解详细信息。若您同意，请点击“同意”开始我们的服务。")
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(false)
                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //设置初始参数
                            Libs.updateMyValue(MY_EDITOR, "privacy", "true");
                        }
                    })
                    .setNeutralButton("隐私协议", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //跳转隐私页
                            Intent intent = new Intent(MainActivity.this, PrivacyActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ends the whole process at once rather than just finishing this
                            // activity.
                            System.exit(0);
                        }
                    })
                    .create().show();
        }
    }

    //版本更新
    public void update_init() throws IOException, JSONException {
        if (Libs.isNetworkWorks(this)) {
            // If the package lookup below fails, code stays -1, so any version code from the
            // server of 0 or more triggers the update prompt.
            long code = -1;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
                // From API level Q on, the long version code is read; older levels use the
                // deprecated int versionCode field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    code = pInfo.getLongVersionCode();
                } else {
                    code = pInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = FormBody.create(MediaType.parse("application/json"),
                    "");// 添加请求信息
            Request request = new Request.Builder().url
                    (AppData.URL_HEAD + "ApkServlet?methodName=getInfoMingyibazi").post(requestBody).build();
            //同步发送请求
            String res = okHttpClient.newCall(request).execute().body().string();

            JSONObject getInfo;
            String ApkDownload;

            // The reply must be a JSON array. Element 0 describes the release build and element 1
            // the beta build; a reply with only one element makes the beta branch throw
            // JSONException.
            JSONArray jsonArray = new JSONArray(res);

            // The process name defaults to the application id, so a build installed under the beta
            // id reads the beta entry and the beta download page.
            if (getApplicationInfo().processName.equals("com.example.mingyisidaobaziappbeta")) {
                //beta版本
                getInfo = jsonArray.getJSONObject(1);
                ApkDownload = "https://www.bazi-service.example/Apk/ApkDownloadBeta.jsp";
            } else {
                getInfo = jsonArray.getJSONObject(0);
                ApkDownload = "https://www.bazi-service.example/Apk/ApkDownload.jsp";
            }

            // The server's int is compared with the installed long code. For example, server 12
            // against installed 11 shows the dialog, while 11 against 11 shows nothing.
            int checkCode = getInfo.getInt("apk_mingyisidaobazi_version_code");
            String checkInfo = getInfo.getString(
                    "apk_update_info").replace("{n}", "\n");
            if (checkCode > code) {
                //弹出更新窗口
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("有新版本啦！")
                        .setMessage(checkInfo)
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the download page in a browser through an ACTION_VIEW
                                // intent. The 取消 button below only closes the dialog, and the
                                // prompt returns on the next launch.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                Uri content_url = Uri.parse(ApkDownload);
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();

            }
        }
    }
}
