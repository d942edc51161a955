/*
 * Robolectric tests of features that talk to the stub server: SMS login, membership gating of the
 * interpretation page, cloud upload on save, edits and deletes mirrored to the cloud, manual cloud
 * sync, the update prompt and the exit ad. setUp points AppData.URL_HEAD at ApkServer and stores
 * consent. Tests steer the stub through its static CODES and VIP maps and through system
 * properties, which tearDown clears. Helpers log in through LoginActivity, save a chart under a
 * chosen UID, open PaipanActivity with default extras, and read the cloud copy through
 * CloudSyncActivity.getOnlineData.
 */
package com.example.mingyisidaobaziapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import BaziLib.MyDatabaseHelper;
import stubserver.ApkServer;

// 与服务端替身打交道的各项功能：登录、会员、解盘、云端记录、同步、版本更新、广告
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * Read once per test in setUp, so every helper shares the same application and "my" prefs.
     */
    private Context app;
    private SharedPreferences my;

    @Before
    public void setUp() {
        AppData.URL_HEAD = ApkServer.start();
        app = RuntimeEnvironment.getApplication();
        my = app.getSharedPreferences("my", 0);
        my.edit().putString("privacy", "true").commit();
    }

    @After
    public void tearDown() {
        // System properties outlive a test, so they are cleared here to keep the stub's defaults
        // for the next one.
        System.clearProperty("stub.versionCode");
        System.clearProperty("stub.adNumber");
    }

    @Test
    public void smsLoginStoresTelAndUid() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tab(main, 2);
        main.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A wrong code keeps LoginActivity open, shows the failure toast and leaves UID unset.
        assertFalse(login("13800000001", "x").isFinishing());
        assertEquals("登录失败，请稍后重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", my.getString("UID", ""));

        // With a null code, login() uses the code the stub recorded for this number when SMS was
        // requested.
        assertTrue(login("13800000001", null).isFinishing());
        assertEquals("13800000001", my.getString("tel", ""));
        assertFalse(my.getString("UID", "").isEmpty());
        // Resuming refreshes the profile tab from the stored login.
        controller.pause().resume();
        assertEquals("13800000001，您好！", text(main, R.id.logged_in_text));
        assertEquals("敬请期待明易会员", text(main, R.id.vip_status_text));
    }

    @Test
    public void interpretationOnlyForPaidMembers() {
        PaipanActivity chart = chart(new Intent());
        page(chart, 2);
        assertEquals(View.VISIBLE, chart.findViewById(R.id.no_vip).getVisibility());
        assertEquals(View.GONE, chart.findViewById(R.id.vip_version).getVisibility());

        // 测试代码把该用户设为付费会员后重新登录
        login("13800000002", null);
        // The UID created by the first login becomes the VIP key, and the second login then
        // fetches the membership.
        ApkServer.VIP.put(my.getString("UID", ""), "{\"vip_type\":\"年度会员\",\"expire_date\":\"2099-12-31\"}");
        login("13800000002", null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tab(main, 2);
        assertEquals("明易会员有效期至: 2099-12-31", text(main, R.id.vip_status_text));

        chart = chart(new Intent());
        page(chart, 2);
        assertEquals(View.VISIBLE, chart.findViewById(R.id.vip_version).getVisibility());
        assertEquals(View.GONE, chart.findViewById(R.id.no_vip).getVisibility());
        // 1990-01-01 12:00：己巳 丙子 丙寅 甲午，日主丙火，金 0%
        assertEquals("丙火", text(chart, R.id.mingzhu_title));
        assertTrue(text(chart, R.id.mingju_explain).contains("火最旺"));
        assertTrue(text(chart, R.id.pie_tip).contains("金 0%"));
        Canvas canvas = new Canvas();
        chart.findViewById(R.id.pie_chart).draw(canvas);
        // ShadowCanvas records each drawArc call, so this counts the pie slices drawn.
        assertEquals(4, shadowOf(canvas).getArcPaintHistoryCount());
    }

    @Test
    public void saveWhileLoggedInUploadsAndMarksOnline() throws Exception {
        Intent opened = saveChart("u_save", "李四");
        // The cloud JSON begins with the local row id, then the name.
        assertTrue(cloud("u_save").contains("{\"id\":\"" + opened.getStringExtra("id") + "\",\"name\":\"李四\""));
        Cursor cursor = db().rawQuery("select isOnline from bazi_info where id=?", new String[]{opened.getStringExtra("id")});
        cursor.moveToFirst();
        // After a successful upload, the row's isOnline column reads "true".
        assertEquals("true", cursor.getString(0));
    }

    @Test
    public void noteAndReviseChangeCloudCopy() throws Exception {
        Intent opened = saveChart("u_note", "王五");
        PaipanActivity chart = chart(opened);
        page(chart, 3);
        // 备注与姓名中的引号、反斜杠和分隔符 | 原样存到云端
        ((EditText) chart.findViewById(R.id.beizhu_info)).setText("早起\"晚睡\\|");
        chart.findViewById(R.id.save_button_beizhuinfo).performClick();
        // Only the first cloud record is parsed; the quote and backslash must come back unchanged.
        JSONObject record = new JSONObject(cloud("u_note").split("\\|")[0]);
        assertEquals("王五 早起\"晚睡\\|", record.getString("name") + " " + record.getString("beizhu_info"));

        // new Intent(opened) copies the chart's extras, and setClass retargets them to
        // ReviseActivity.
        ReviseActivity revise = Robolectric.buildActivity(ReviseActivity.class, new Intent(opened).setClass(app, ReviseActivity.class)).setup().get();
        ((EditText) revise.findViewById(R.id.name)).setText("王\"六");
        revise.findViewById(R.id.c_button_revise).performClick();
        String[] cloud = cloud("u_note").split("\\|");
        record = new JSONObject(cloud[0]);
        // A length of 1 shows the revise replaced the cloud record instead of adding one, and that
        // the | in the note did not split it.
        assertEquals("1 王\"六 早起\"晚睡\\|", cloud.length + " " + record.getString("name") + " " + record.getString("beizhu_info"));
    }

    @Test
    public void deleteWithCloudRemovesCloudCopy() throws Exception {
        saveChart("u_del", "赵六");
        assertFalse(cloud("u_del").isEmpty());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tab(main, 1);
        // Measuring and laying out makes the RecyclerView create its rows before the long press.
        RecyclerView list = layout(main.findViewById(R.id.recycle_view));
        list.getChildAt(0).performLongClick();
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Position 0 of the popup is taken as delete. The positive button then removes the cloud
        // copy too.
        menu.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // getOnlineData returns "" once no record is left for this user.
        assertEquals("", cloud("u_del"));
        assertEquals(0, db().rawQuery("select * from bazi_info", null).getCount());
    }

    @Test(timeout = 60000)
    public void cloudSyncUploadsAndDownloads() throws Exception {
        // With auto cloud save off, the following saves stay local, leaving records for sync to
        // upload.
        app.getSharedPreferences("setting", 0).edit().putBoolean("autoCloudSave", false).commit();
        // An empty UID counts as logged out, so the sync button shows a toast and starts
        // LoginActivity.
        saveChart("", "甲");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tab(main, 1);
        main.findViewById(R.id.cloud_sync_button).performClick();
        assertEquals("请先登录后再使用云端同步", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // This second save is the one under u_sync. Both local rows are still not uploaded.
        saveChart("u_sync", "乙\"");
        main.findViewById(R.id.cloud_sync_button).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // 服务端连不上：同步页照常打开，同步失败有提示，记录仍待上传
        AppData.URL_HEAD = "http://127.0.0.1:" + closedPort() + "/";
        CloudSyncActivity sync = Robolectric.buildActivity(CloudSyncActivity.class, open).setup().get();
        sync.findViewById(R.id.button_sync).performClick();
        assertEquals("同步失败，请重试", ShadowToast.getTextOfLatestToast());
        // After the failure, the latest alert dialog must not be left showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AppData.URL_HEAD = ApkServer.start();
        sync = Robolectric.buildActivity(CloudSyncActivity.class, open).setup().get();
        // The cloud starts empty for this user: 0 of 100.
        assertEquals("云端记录: 0/100 条", text(sync, R.id.cloud_number));
        sync.findViewById(R.id.button_sync).performClick();
        // Both local rows were uploaded: two records, with no field sent as null.
        assertEquals(2, cloud("u_sync").split("\\|").length);
        assertFalse(cloud("u_sync").contains("null"));
        assertEquals("乙\"", new JSONObject(cloud("u_sync").split("\\|")[1]).getString("name"));
        assertEquals("云端记录: 2/100 条", text(sync, R.id.cloud_number));

        // 只在云端的一条记录同步到本地
        CloudSyncActivity.SendNotOnlineData("{\"id\":\"99\",\"name\":\"丙\",\"birth_date\":\"2000-05-06\",\"birth_time\":\"07:08\",\"sex\":\"女\",\"place_province\":\"默\",\"place_city\":\"认\",\"beizhu_info\":\"\"}|", "u_sync");
        sync = Robolectric.setupActivity(CloudSyncActivity.class);
        sync.findViewById(R.id.button_sync).performClick();
        assertEquals("云端记录: 3/100 条", text(sync, R.id.cloud_number));
        // The two earlier rows plus the one downloaded give 3 local records.
        assertEquals("本地记录: 3 条", text(sync, R.id.local_number));
        assertEquals(1, db().rawQuery("select * from bazi_info where id=? and name=?", new String[]{"99", "丙"}).getCount());
    }

    @Test
    public void updatePromptOnlyForHigherVersionCode() {
        // The stub reports this versionCode. Only the higher value brings the prompt; the lower
        // one leaves no alert dialog.
        System.setProperty("stub.versionCode", "23");
        Robolectric.setupActivity(MainActivity.class);
        assertEquals("有新版本啦！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // reset forgets the earlier dialog, so the null check sees only the second launch.
        ShadowAlertDialog.reset();
        System.setProperty("stub.versionCode", "22");
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leavingChartShowsAdOrFinishes() throws Exception {
        // 广告数不是数字（如出错页）时照常打开排盘
        System.setProperty("stub.adNumber", "维护中");
        assertFalse(chart(new Intent()).isFinishing());
        System.clearProperty("stub.adNumber");
        // AD_SHOW_TIMES is static. At 3, leaving the chart finishes it without an ad.
        MyApplication.AD_SHOW_TIMES = 3;
        PaipanActivity chart = chart(new Intent());
        chart.findViewById(R.id.menu_back).performClick();
        assertTrue(chart.isFinishing());

        // 第一次离开有八成机会出广告，否则直接结束
        do {
            // The counter is reset in every pass, so each retry counts as a first exit. The loop
            // ends once an ad stays on screen.
            MyApplication.AD_SHOW_TIMES = 0;
            chart = chart(new Intent());
            chart.findViewById(R.id.menu_back).performClick();
        } while (chart.isFinishing());
        assertEquals(View.VISIBLE, chart.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, chart.findViewById(R.id.mViewPager).getVisibility());
        ImageView ad = chart.findViewById(R.id.ad_img);
        // 等服务端的广告图换下布局里的占位图
        Drawable.ConstantState placeholder = chart.getDrawable(R.drawable.ad).getConstantState();
        // Polls up to 100 times, 50 ms of real time each. The image arrives off the main thread,
        // and idle() runs the UI update it posts.
        for (int i = 0; i < 100 && ad.getDrawable().getConstantState() == placeholder; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotSame(placeholder, ad.getDrawable().getConstantState());
        Bitmap image = ((BitmapDrawable) ad.getDrawable()).getBitmap();
        // These dimensions come from the stub's ad image, not the placeholder.
        assertEquals(360, image.getWidth());
        assertEquals(640, image.getHeight());
        // 点广告打开微信小程序（本机没有微信，只须不出错）
        chart.findViewById(R.id.ad_layout).performClick();
        chart.findViewById(R.id.ad_back).performClick();
        assertTrue(chart.isFinishing());
    }

    // 登录页：取验证码，填入服务端发出的（或给定的）验证码后登录
    private LoginActivity login(String tel, String code) {
        // Each call builds a fresh LoginActivity.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.number)).setText(tel);
        login.findViewById(R.id.getSMSButton).performClick();
        ((EditText) login.findViewById(R.id.code)).setText(code == null ? ApkServer.CODES.get(tel) : code);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    // 以 uid 登录，在排盘页「排盘并保存」，返回打开排盘的 Intent
    private Intent saveChart(String uid, String name) {
        // An empty uid leaves the user logged out for this save.
        my.edit().putString("UID", uid).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.name)).setText(name);
        main.findViewById(R.id.c_button).performClick();
        // The intent is read without idling, so it relies on the chart being started synchronously
        // by the click.
        return shadowOf(main).getNextStartedActivity();
    }

    // 打开排盘页；未给出的参数取 1990-01-01 12:00 男，未保存
    private PaipanActivity chart(Intent intent) {
        // Defaults for every extra the chart reads. putExtras then overrides any key present in
        // the given intent.
        Intent open = new Intent(app, PaipanActivity.class).putExtra("name", "张三").putExtra("gender", "男")
                .putExtra("birth_date", "1990-01-01").putExtra("birth_time", "12:00")
                .putExtra("place_province", "默").putExtra("place_city", "认").putExtra("id", "");
        // new Intent() has null extras, so passing one keeps only the defaults.
        if (intent.getExtras() != null) {
            open.putExtras(intent.getExtras());
        }
        return Robolectric.buildActivity(PaipanActivity.class, open).setup().get();
    }

    private void page(PaipanActivity chart, int index) {
        ((ViewPager) layout(chart.findViewById(R.id.mViewPager))).setCurrentItem(index);
        idle();
    }

    // 量好并摆放视图，让列表和翻页生出子视图
    private static <T extends View> T layout(T view) {
        // Exact 1080x1920 specs give the view a fixed size, independent of content.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    private void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(index).performClick();
        idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ListView found = null;
        // Depth-first; the search stops at the first ListView found, and a leaf that is not a
        // ViewGroup gives null.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = findList(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // 一个此刻无人监听的本机端口
    private static int closedPort() throws Exception {
        // Port 0 lets the system choose a free port. The socket is closed on return, so nothing
        // listens there afterwards.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String cloud(String uid) throws Exception {
        // Uses the static client, so it reaches whichever server URL_HEAD points at now.
        return CloudSyncActivity.getOnlineData(uid);
    }

    private android.database.sqlite.SQLiteDatabase db() {
        // The queries here only read, so a readable database is enough.
        return new MyDatabaseHelper(app, "bazi_info.db", null, MyDatabaseHelper.VERSION).getReadableDatabase();
    }

    private static void idle() {
        // Runs main-looper tasks due within 50 ms of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
