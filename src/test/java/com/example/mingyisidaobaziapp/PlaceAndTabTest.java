/*
 * Robolectric tests drive MainActivity through the birthplace picker and the bottom tab bar, and
 * check luozhuangsuntime.caltime on its own. setUp stores privacy consent so no consent dialog
 * covers the form, and points the static AppData.URL_HEAD at a fresh stub server. The chart test
 * picks a place, launches PaipanActivity from the intent MainActivity started, and compares the
 * shown line with caltime run on the same clock string and place. RecordsTest reuses pick and tap.
 */
package com.example.mingyisidaobaziapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import BaziLib.luozhuangsuntime;

import Fragment.BaziBaseFragment;
import Fragment.MyFragment;
import Fragment.QiPanFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.AddressPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApkServer;

// 出生地点与真太阳时、底部标签栏
@RunWith(RobolectricTestRunner.class)
public class PlaceAndTabTest {

    @Before
    public void setUp() {
        // commit() writes synchronously, so the consent value is already stored when MainActivity
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("my", 0).edit().putString("privacy", "true").commit();
        // URL_HEAD is static, so each test points it at a live stub before any activity is built.
        AppData.URL_HEAD = ApkServer.start();
    }

    @Test
    public void birthplaceGivesTrueSolarTimeInChart() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ticking this box is what opens the address dialog; pick grabs the latest dialog, so this
        // click must come first.
        a.findViewById(R.id.real_suntime_checkbox).performClick();
        // A picker that is no longer showing means the positive button accepted the choice.
        assertFalse(pick("新疆维吾尔自治区", "喀什地区").isShowing());
        assertEquals("出生地点:新疆维吾尔自治区喀什地区", text(a, R.id.real_suntime_place));
        // Date and time joined by one space give the same clock format that caltime takes in the
        // third test.
        String clock = text(a, R.id.birth_date) + " " + text(a, R.id.birth_time);
        a.findViewById(R.id.c_button_zhipaibucun).performClick();
        // Building the chart from the started intent gives it the same extras a real launch would.
        PaipanActivity p = Robolectric.buildActivity(PaipanActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // 喀什在东经76度，真太阳时比钟表时间早约三小时
        String line = text(p, R.id.birthday_real_suntime);
        // The expected time is recomputed through caltime rather than fixed, and only the suffix
        // is compared. The line itself is the failure message.
        assertTrue(line, line.endsWith(new luozhuangsuntime().caltime(clock, "新疆维吾尔自治区喀什地区") + "（新疆维吾尔自治区喀什地区）"));
    }

    @Test
    public void tabBarSwitchesPages() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = a.findViewById(R.id.tabbar);
        // Indexed by tab position, so pages[i] is the fragment expected after clicking child i.
        Class<?>[] pages = {QiPanFragment.class, BaziBaseFragment.class, MyFragment.class};
        // Every tab is visited once, each click moving away from the previous tab, and the loop
        // ends on child 0.
        for (int i : new int[]{1, 2, 0}) {
            bar.getChildAt(i).performClick();
            // Fragment transactions run on the main looper; idling applies them before the lookup.
            ShadowLooper.idleMainLooper();
            assertEquals(pages[i], a.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getClass());
        }
    }

    @Test
    public void trueSolarTimeFollowsLongitudeAndDate() {
        luozhuangsuntime sun = new luozhuangsuntime();
        // 上海(东经121.5度)早6分钟，11月初均时差约+16分钟
        assertEquals("2000-11-03 12:22", sun.caltime("2000-11-03 12:00", "上海市上海市"));
        // 乌鲁木齐(东经87.6度)晚约130分钟，元旦均时差约-3分钟，退到前一天
        assertEquals("1989-12-31 22:17", sun.caltime("1990-01-01 00:30", "新疆维吾尔自治区乌鲁木齐市"));
    }

    // 在弹出的地址选择中点选省、市并确定
    static AddressPicker pick(String province, String city) {
        // The cast works only while the address picker is the most recently shown dialog.
        AddressPicker picker = (AddressPicker) ShadowDialog.getLatestDialog();
        tap(picker.getProvinceWheelView(), province);
        tap(picker.getCityWheelView(), city);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal and its callbacks update the place text before the caller
        // reads it.
        ShadowLooper.idleMainLooper();
        return picker;
    }

    // 在列表中点选名为 name 的一项
    private static void tap(ListView wheel, String name) {
        // Matches on each item's toString. A missing name clicks nothing, and the error shows up
        // later as wrong place text. A name listed twice is clicked twice.
        for (int i = 0; i < wheel.getCount(); i++) {
            if (wheel.getItemAtPosition(i).toString().equals(name)) {
                // With a null view, the position is also passed as the id.
                wheel.performItemClick(null, i, i);
            }
        }
    }

    /**
     * Throws if the id is absent or the view is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
