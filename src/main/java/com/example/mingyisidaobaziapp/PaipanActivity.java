/*
 * Hosts four chart pages in a ViewPager under a TabLayout, wrapped by an ad panel and custom back
 * handling. onCreate first asks the server how many ad images exist, picks one at random and
 * fetches it asynchronously. The OkHttp callback hands the bytes to the main-thread handler, which
 * decodes them into ad_img. The saved "xiangxipan" setting, read by initSetting before the pages
 * are built, decides whether the second page opens first. Leaving by the title back button or the
 * back key goes through showADWithProbability, which either swaps the pages for the ad panel or
 * finishes, with odds that fall as the app-wide count of shown ads rises.
 */
package com.example.mingyisidaobaziapp;

import Adapter.QuickFragmentPageAdapter;

import Fragment.PaipanJianyiFragment;
import Fragment.PaipanJiepanFragment;
import Fragment.PaipanXiangxiFragment;
import Fragment.SaveBeizhuFragment;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PaipanActivity extends AppCompatActivity {

    private ImageView ad_img;
    private LinearLayout ad_layout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout paipan_title;
    /**
     * Set from the "setting" preferences by initSetting; when true, the second tab is selected
     * once the pager is wired up.
     */
    private Boolean XIANGXIPAN=false;

    private static final int NETWORK_ERROR=2;
    /**
     * Message code checked in dealMessage; a message carrying it holds the downloaded image bytes
     * in obj.
     */
    private static final int GET_IMAGE_BYTE=1;
    /**
     * Created while the activity's fields are initialised on the main thread, so messages sent
     * from OkHttp's background callback are handled on a thread that may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dealMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paipan);

        ad_img=(ImageView)findViewById(R.id.ad_img);
        ad_layout=(LinearLayout)findViewById(R.id.ad_layout);
        tabLayout=(TabLayout) findViewById(R.id.tab_layout);
        viewPager=(ViewPager)findViewById(R.id.mViewPager);
        paipan_title=(LinearLayout)findViewById(R.id.paipan_title);
        //联网下载广告
        try {
            // An IOException from the count request or its body, or a count that is not a number,
            // is only logged. The tabs are still built, with no ad loaded.
            DownloadAD();
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }

        ImageView back=(ImageView)findViewById(R.id.ad_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ad_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the ad panel opens a released WeChat mini program page through the
                // WeChat SDK, registered with the app id from AppData.
                IWXAPI wxapi = WXAPIFactory.createWXAPI(PaipanActivity.this, AppData.APPID);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                // 小程序id（原始ID）
                req.userName="YOUR_MINIPROGRAM_ID";
                // 小程序内部页面的 path
                req.path = "pages/list/index";
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                wxapi.sendReq(req);
            }
        });
        //自定义
        initSetting();
        tabLayout.addTab(tabLayout.newTab().setText("简易排盘"));
        tabLayout.addTab(tabLayout.newTab().setText("详细排盘"));
        tabLayout.addTab(tabLayout.newTab().setText("命理解盘"));
        tabLayout.addTab(tabLayout.newTab().setText("备注信息"));
        //分割线
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        // Child 0 of a TabLayout is the strip holding the tab views; SHOW_DIVIDER_MIDDLE draws the
        // drawable only between tabs, not at the ends.
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.tablayout_divider_vertical));

        TextView back_btn=(TextView)findViewById(R.id.menu_back);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back button does not finish directly; the ad roll chooses between
                // showing the ad panel and finishing.
                showADWithProbability();
            }
        });
        // Page order must match the four titles given to the adapter and the tab order, since
        // index 1 is selected as the second page below.
        List list = new ArrayList<>(4);

        list.add(new PaipanJianyiFragment());
        list.add(new PaipanXiangxiFragment());
        list.add(new PaipanJiepanFragment());
        list.add(new SaveBeizhuFragment());

        FragmentManager manager = getSupportFragmentManager();
        QuickFragmentPageAdapter adapter = new QuickFragmentPageAdapter<>(manager, list, new String[]{"简易排盘", "详细排盘", "命理解盘","备注信息"});
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        //默认显示排盘
        if(XIANGXIPAN){
            // Index 1 is PaipanXiangxiFragment, the second entry in the page list.
            tabLayout.getTabAt(1).select();
        }


    }
    private void initSetting(){
        SharedPreferences preferences=getSharedPreferences("setting",MODE_PRIVATE);
        //如果内部有参数
        if(preferences.getBoolean("xiangxipan",false)){
            XIANGXIPAN=true;
        }
    }

    /**
     * Runs on the main thread through handler; any message code other than GET_IMAGE_BYTE is
     * ignored.
     */
    private void dealMessage(Message message){
        if(message.what==GET_IMAGE_BYTE){//读取文件成功
            byte[] jpgData=(byte[]) message.obj;
            // decodeByteArray returns null for bytes that are not a decodable image, which leaves
            // the ImageView without a picture.
            Bitmap bmp= BitmapFactory.decodeByteArray(jpgData,0,jpgData.length);
            ad_img.setImageBitmap(bmp);
        }
    }

    /**
     * Makes two requests: a blocking call for the ad count, then an enqueued call for one image,
     * so only the image fetch leaves the calling thread.
     */
    private void DownloadAD() throws IOException {
        OkHttpClient okHttpClient = new OkHttpClient();
        //获取全部广告数
        Request request = new Request.Builder().url(AppData.URL_HEAD + "ApkServlet?methodName=getTotalADNumber").build();  //创建对应的请求体
        Response response = okHttpClient.newCall(request).execute();
        final int total= Integer.parseInt(response.body().string());
        // Math.random() is in [0,1), so number falls in 1..total; with total 5, a draw of 0.73
        // gives (int)(1+3.65)=4 and fetches ad4.jpg. A total of 0 always gives 1.
        int number =(int) (1+Math.random()*total);
        Request request1 = new Request.Builder()
                .get()
                .url(AppData.URL_HEAD + "pic/img/ad"+number+".jpg")
                .build();
        Call call = okHttpClient.newCall(request1);
        call.enqueue(new Callback() {    //调用okHttpClient创建连接对象，enqueue进行回调
            @Override
            public void onFailure(Call call, IOException e) {    //如果失败就调用该方法
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException{
                if (response.isSuccessful()) {
                    Message m=new Message();
                    m.what=GET_IMAGE_BYTE;
                    // bytes() reads the whole image body into memory before it is passed across
                    // threads.
                    m.obj=response.body().bytes();
                    handler.sendMessage(m);
                }
                // Closing releases the connection whether or not the image was handed on.
                response.close();
            }
        });
    }

    /**
     * Hides the title, tabs and pages and shows the ad panel in their place;
     * beginDelayedTransition on the content root makes these visibility changes fade rather than
     * jump.
     */
    private void setAdVisible(){
        // 通知Activity由什么方式来切换场景。
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(android.R.id.content),new Fade());
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        paipan_title.setVisibility(View.GONE);
        ad_layout.setVisibility(View.VISIBLE);
    }

    private void showADWithProbability(){
        // (int)(1+random*1000) gives an integer in 1..1000, so p<=800 is an 80% chance.
        int p=(int) (1+Math.random()*1000);
        // AD_SHOW_TIMES is app-wide state counting shown ads: the first roll succeeds 80% of the
        // time, the second 50%, the third 30%, and from the fourth on the activity always
        // finishes. For example, with the count at 1, p=420 shows the ad and raises the count to
        // 2, while p=650 finishes. The count rises only when the ad is shown.
        switch (MyApplication.AD_SHOW_TIMES){
            case 0:
                if(p<=800){
                    setAdVisible();
                    MyApplication.AD_SHOW_TIMES++;
                }
                else{
                    finish();
                }
                break;
            case 1:
                if(p<=500){
                    setAdVisible();
                    MyApplication.AD_SHOW_TIMES++;
                }
                else{
                    finish();
                }
                break;
            case 2:
                if(p<=300){
                    setAdVisible();
                    MyApplication.AD_SHOW_TIMES++;
                }
                else{
                    finish();
                }
                break;
            default:finish();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //判断当前是否点击了“返回”按键 是=拦截
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After the ad roll the task is moved to the background; passing false means this only
            // happens when this activity is the task's root.
            showADWithProbability();
            moveTaskToBack(false);//使该activity始终处于后台
            // Returning true consumes the key, so the default back handling, including
            // onBackPressed, is not reached from here.
            return true;//拦截事件传递,从而屏蔽back键。
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
