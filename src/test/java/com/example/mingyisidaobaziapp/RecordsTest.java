/*
 * Robolectric tests of the local record flows: privacy consent, saving from the form, the record
 * list with search, delete and revise, login state on the profile tab, and settings. Tests act
 * through real views and dialogs. Helpers fill the form through the date and time pickers, switch
 * tabs, lay out the RecyclerView so its rows exist, and read rows straight from the bazi_info
 * table through MyDatabaseHelper. ctl holds the latest MainActivity controller so a test can pause
 * and resume it. The main looper is advanced 50 ms after most actions so posted work finishes
 * before asserts.
 */
package com.example.mingyisidaobaziapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import BaziLib.MyDatabaseHelper;

import Fragment.PaipanJianyiFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

// 排盘存档、八字库、我的、设置与隐私弹窗的用户流程
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * Reassigned by every main() call, so pause/resume always acts on the most recently built
     * MainActivity.
     */
    private ActivityController<MainActivity> ctl;

    @Before
    public void setUp() {
        // Each test gets its own stub server because URL_HEAD is a shared static.
        AppData.URL_HEAD = stubserver.ApkServer.start();
        // Consent is the default; the privacy test clears it again.
        prefs("my").edit().putString("privacy", "true").commit();
    }

    @Test
    public void privacyDialogShownOnceAndConsentStored() {
        // With consent cleared, the first resume shows the dialog.
        prefs("my").edit().clear().commit();
        MainActivity a = main(null);
        // privacyDialogs counts every dialog shown so far with that title, so the count grows with
        // each showing and never falls.
        assertEquals(1, privacyDialogs());
        // The neutral button only opens PrivacyActivity. Consent is not stored, so the next
        // pause/resume shows the dialog again and the count reaches 2.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(PrivacyActivity.class.getName(), next(a).getComponent().getClassName());
        ctl.pause().resume();
        assertEquals(2, privacyDialogs());
        click(AlertDialog.BUTTON_POSITIVE);
        // After the positive button stores "true", a further resume adds no dialog, so the count
        // stays 2.
        assertEquals("true", prefs("my").getString("privacy", ""));
        ctl.pause().resume();
        assertEquals(2, privacyDialogs());
    }

    @Test
    public void saveStoresRowAndOpensItsChart() {
        MainActivity a = main(null);
        fill(a, "张三", 1990, 5, 12, 8, 30);
        a.findViewById(R.id.female).performClick();
        a.findViewById(R.id.c_button).performClick();
        Intent i = next(a);
        Cursor c = rows();
        assertEquals(1, c.getCount());
        // Fields come from row(). Here the sex is set by the female button, the place is the
        // default, and isOnline is false because no UID is stored.
        assertEquals("张三|1990-05-12|08:30|女|默|认|false|", row(c));
        assertEquals(PaipanActivity.class.getName(), i.getComponent().getClassName());
        // The chart receives the new row's id, which ties the chart to that stored row.
        assertEquals(c.getString(c.getColumnIndex("id")), i.getStringExtra("id"));
    }

    @Test
    public void chartWithoutSavingStoresNothing() {
        MainActivity a = main(null);
        fill(a, "李四", 1990, 5, 12, 8, 30);
        a.findViewById(R.id.c_button_zhipaibucun).performClick();
        Intent i = next(a);
        // An empty id marks an unsaved chart, but the birth date is still passed on.
        assertEquals("", i.getStringExtra("id"));
        assertEquals("1990-05-12", i.getStringExtra("birth_date"));
        assertEquals(0, rows().getCount());
    }

    @Test
    public void lunarLeapMonthIsStoredAsSolarDate() {
        MainActivity a = main(null);
        fill(a, "闰月", 2020, 4, 8, 10, 15);
        // yinli and runyue switch the entry to a lunar leap month. Both the intent and the row
        // carry the converted solar date, not the date typed in.
        a.findViewById(R.id.yinli).performClick();
        a.findViewById(R.id.runyue).performClick();
        a.findViewById(R.id.c_button).performClick();
        assertEquals("2020-05-30", next(a).getStringExtra("birth_date"));
        assertTrue(row(rows()).startsWith("闰月|2020-05-30|10:15|"));
    }

    @Test
    public void baseListsNamesByPinyinWithCount() {
        // All four names get the same birth data, so only the names tell the rows apart.
        MainActivity a = base("王五", "★星", "李四", "张三");
        // 首字不是汉字（全角符号、表情）时按原字排序
        assertEquals("李四 王五 张三 ★星", names(a));
        // The count follows the number of stored rows: four saves give four.
        assertEquals("[共4条记录][登录后可保存记录到云端]", text(a, R.id.record_number));
    }

    @Test
    public void searchNarrowsTheList() {
        MainActivity a = base("王五", "李四", "张三");
        ((EditText) a.findViewById(R.id.search_name)).setText("李");
        assertEquals("李四", names(a));
        assertTrue(text(a, R.id.record_number).startsWith("[共1条记录]"));
    }

    @Test
    public void tappingRowOpensItsChart() {
        MainActivity a = base("王五", "李四");
        // Row 0 is the first name in sorted order, not the first save, so the expected id is
        // looked up by name.
        list(a).getChildAt(0).performClick();
        Intent i = next(a);
        assertEquals(PaipanActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("李四", i.getStringExtra("name"));
        assertEquals("1990-05-12", i.getStringExtra("birth_date"));
        assertEquals("08:30", i.getStringExtra("birth_time"));
        Cursor c = db().rawQuery("select id from bazi_info where name=?", new String[]{"李四"});
        c.moveToFirst();
        assertEquals(c.getString(0), i.getStringExtra("id"));
    }

    @Test
    public void deleteWithoutCloudRemovesRow() {
        MainActivity a = base("王五", "李四");
        // menu long-presses row 0, the first sorted name. The negative button removes only the
        // local copy.
        menu(a, R.id.bazi_base_menu_delete);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("王五", names(a));
        assertTrue(text(a, R.id.record_number).startsWith("[共1条记录]"));
        assertTrue(row(rows()).startsWith("王五|"));
        assertEquals(1, rows().getCount());
    }

    @Test
    public void deletingVanishedRecordKeepsItsNamesake() {
        MainActivity a = main(null);
        fill(a, "李四", 1990, 5, 12, 8, 30);
        a.findViewById(R.id.c_button).performClick();
        fill(a, "李四", 1991, 6, 1, 9, 0);
        a.findViewById(R.id.c_button).performClick();
        tab(a, 1);
        // 列表首行的记录已不在库中，再选「删除云端」
        db().delete("bazi_info", "birth_date=?", new String[]{"1990-05-12"});
        // The remaining same-named row must survive, so this delete must not remove other rows
        // that share the name.
        menu(a, R.id.bazi_base_menu_delete);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("李四", names(a));
        assertEquals("李四|1991-06-01|09:00|男|默|认|false|", row(rows()));
    }

    @Test
    public void reviseChangesRowAndReloadsBase() {
        MainActivity a = base("王五", "李四");
        menu(a, R.id.bazi_base_menu_revise);
        // Holds both the intent and the request code; the result is later handed back with
        // receiveResult.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        ReviseActivity rv = Robolectric.buildActivity(ReviseActivity.class, r.intent).setup().get();
        ((EditText) rv.findViewById(R.id.name)).setText("赵六");
        rv.findViewById(R.id.real_suntime_checkbox).performClick();
        // Reuses the picker helper; the checkbox click above opened the dialog it grabs.
        PlaceAndTabTest.pick("广东省", "深圳市");
        assertEquals("出生地点:广东省深圳市", text(rv, R.id.real_suntime_place));
        rv.findViewById(R.id.c_button_revise).performClick();
        assertTrue(rv.isFinishing());
        // The test delivers the revise result to MainActivity itself, using the intent from r.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(rv).getResultIntent());
        // After resume, MainActivity starts itself again with restart set to "true". A new
        // MainActivity built from that intent shows the reloaded list.
        ctl.pause().resume();
        Intent restart = next(a);
        assertEquals("true", restart.getStringExtra("restart"));
        // The renamed row now sorts after the other name.
        assertEquals("王五 赵六", names(main(restart)));
        assertEquals(0, db().rawQuery("select * from bazi_info where name='李四'", null).getCount());
        assertEquals(1, db().rawQuery("select * from bazi_info where name='赵六' and place_city='深圳市'", null).getCount());
    }

    @Test
    public void logoutClearsLogin() {
        MainActivity a = my(true);
        assertEquals("13800000000，您好！", text(a, R.id.logged_in_text));
        a.findViewById(R.id.log_out).performClick();
        // The "x" default tells a key stored as "" apart from a removed key. Logout writes empty
        // strings.
        assertEquals("", prefs("my").getString("UID", "x"));
        assertEquals("", prefs("my").getString("vip_type", "x"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.logged_in).getVisibility());
    }

    @Test
    public void privacyPageOpens() {
        // opens checks the class of the started activity and that the page stays open after setup.
        opens(my(false), R.id.privacy, PrivacyActivity.class);
    }

    @Test
    public void vipStatusOpensMembershipPage() {
        opens(my(true), R.id.vip_status, PayActivity.class);
    }

    @Test
    public void settingsAreStoredAndShapeTheChart() {
        MainActivity a = main(null);
        a.findViewById(R.id.main_setting).performClick();
        Intent si = next(a);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, si).setup().get();
        // Only the last switch, ids[4], starts checked. The loop asserts each switch's start
        // state, then toggles it.
        int[] ids = {R.id.setting_button_xiangxipan, R.id.setting_button_paipanshunxu, R.id.setting_button_zishichuli,
                R.id.setting_button_shengxiao, R.id.setting_button_auto_cloud_save};
        for (int id : ids) {
            assertEquals(id == ids[4], ((SwitchCompat) s.findViewById(id)).isChecked());
            s.findViewById(id).performClick();
        }
        SharedPreferences p = prefs("setting");
        // getBoolean defaults to true for autoCloudSave, so reading "false" proves a stored value,
        // not a missing one.
        assertEquals("truetruetruetruefalse", "" + p.getBoolean("xiangxipan", false) + p.getBoolean("paipanshunxu", false)
                + p.getBoolean("zishichuli", false) + p.getBoolean("shengxiao", false) + p.getBoolean("autoCloudSave", true));
        s.findViewById(R.id.menu_back).performClick();
        assertTrue(s.isFinishing());
        // A second SettingActivity built from the same intent must read the toggled values back
        // from prefs.
        s = Robolectric.buildActivity(SettingActivity.class, si).setup().get();
        assertTrue(((SwitchCompat) s.findViewById(R.id.setting_button_shengxiao)).isChecked());
        // 登录后关掉自动云端储存：存档不上传
        prefs("my").edit().putString("UID", "u1").commit();
        fill(a, "设置", 2021, 2, 5, 23, 30);
        a.findViewById(R.id.c_button).performClick();
        // Column 6 of row() is isOnline. It stays "false" even with a UID, because auto cloud save
        // is off.
        assertEquals("false", row(rows()).split("\\|")[6]);
        // 2021-02-05 23:30 在立春后、正月初一前
        PaipanActivity pa = Robolectric.buildActivity(PaipanActivity.class, next(a)).setup().get();
        idle();
        // With these settings, the chart opens on page index 1.
        assertEquals(1, ((ViewPager) pa.findViewById(R.id.mViewPager)).getCurrentItem());
        View v = null;
        // Takes the view of the last PaipanJianyiFragment found. If there is none, v stays null
        // and text() throws.
        for (Fragment f : pa.getSupportFragmentManager().getFragments()) {
            if (f instanceof PaipanJianyiFragment) {
                v = f.getView();
            }
        }
        assertEquals("乙酉", text(v, R.id.rigan) + text(v, R.id.rizhi));
        assertTrue(text(v, R.id.name).contains("属鼠"));
        // A positive translationX on the year column is the visible effect checked for the toggled
        // layout switch.
        assertTrue(v.findViewById(R.id.layout_nian).getTranslationX() > 0);
    }

    // ---- 工具 ----

    private MainActivity main(Intent intent) {
        // setup() runs create, start and resume, so the resume-time checks have already run when
        // this returns.
        ctl = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return ctl.get();
    }

    // 用排盘表单存入若干记录，再切到八字库
    private MainActivity base(String... names) {
        // Each name is saved with c_button, which both stores a row and starts a chart.
        MainActivity a = main(null);
        for (String name : names) {
            fill(a, name, 1990, 5, 12, 8, 30);
            a.findViewById(R.id.c_button).performClick();
        }
        // Tab 1 is the record list.
        tab(a, 1);
        return a;
    }

    // 我的页，可选已登录
    private MainActivity my(boolean logged_in) {
        if (logged_in) {
            // An empty vip_type stands for a logged-in user with no membership.
            prefs("my").edit().putString("UID", "u1").putString("tel", "13800000000")
                    .putString("vip_type", "").commit();
        }
        MainActivity a = main(null);
        tab(a, 2);
        return a;
    }

    private static void opens(MainActivity a, int id, Class<? extends Activity> cls) {
        a.findViewById(id).performClick();
        Intent i = next(a);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // isFinishing false means the page did not close itself during setup.
        assertFalse(Robolectric.buildActivity(cls, i).setup().get().isFinishing());
    }

    // 填写姓名，并用日期、时间选择器选定(月从1起)
    private static void fill(MainActivity a, String name, int y, int m, int d, int h, int min) {
        ((EditText) a.findViewById(R.id.name)).setText(name);
        a.findViewById(R.id.birth_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(y, m - 1, d);
        // click acts on the latest dialog, so each picker must be confirmed before the next one
        // opens.
        click(AlertDialog.BUTTON_POSITIVE);
        a.findViewById(R.id.birth_time).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(h, min);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static int privacyDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null title into "null", so untitled dialogs are skipped
            // without an exception.
            if ("隐私政策".equals(String.valueOf(shadowOf(d).getTitle()))) {
                n++;
            }
        }
        return n;
    }

    private static void tab(MainActivity a, int index) {
        ((ViewGroup) a.findViewById(R.id.tabbar)).getChildAt(index).performClick();
        idle();
    }

    // 不要增删动画，按足够放下全部行的大小布局
    private static RecyclerView list(Activity a) {
        // Idling first lets pending adapter updates land before layout.
        idle();
        RecyclerView rv = a.findViewById(R.id.recycle_view);
        // Without an animator, removed rows disappear at once instead of lingering as children
        // during the animation.
        rv.setItemAnimator(null);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    private static String names(Activity a) {
        RecyclerView rv = list(a);
        String s = "";
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Only laid-out children are read. Names are joined with spaces and the ends trimmed,
            // so an empty list gives "".
            s += " " + text(rv.getChildAt(i), R.id.info_name);
        }
        return s.trim();
    }

    // 长按第一行，在弹出菜单中点选一项
    private static void menu(Activity a, int item) {
        list(a).getChildAt(0).performLongClick();
        // The long press shows a popup whose content view is expected to be a ListView of
        // MenuItems.
        ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((MenuItem) lv.getAdapter().getItem(i)).getItemId() == item) {
                // Matches by item id rather than position, so reordering the menu does not change
                // which action runs.
                lv.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    private static Intent next(Activity a) {
        idle();
        // Each call consumes one started intent; a second call returns the next one or null.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Cursor rows() {
        // Sorting by id puts the earliest save first, and moveToFirst lets row(c) read it at once.
        Cursor c = db().rawQuery("select * from bazi_info order by id", null);
        c.moveToFirst();
        return c;
    }

    // 当前行：姓名|日期|时间|性别|省|市|isOnline|
    private static String row(Cursor c) {
        String s = "";
        for (String k : new String[]{"name", "birth_date", "birth_time", "sex", "place_province", "place_city", "isOnline"}) {
            // A null column is appended as "null".
            s += c.getString(c.getColumnIndex(k)) + "|";
        }
        return s;
    }

    private static android.database.sqlite.SQLiteDatabase db() {
        // A new helper is built on every call over the bazi_info.db file.
        return new MyDatabaseHelper(RuntimeEnvironment.getApplication(), "bazi_info.db", null,
                MyDatabaseHelper.VERSION).getWritableDatabase();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void idle() {
        // idleFor moves the looper's clock 50 ms, so tasks posted with short delays also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
