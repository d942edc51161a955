/*
 * Robolectric tests for the chart screens and the BaziLib rules. The page tests start
 * PaipanActivity with the sample birth in its intent, pick out the fragment page under test and
 * read its views by id. Clicks on 大运 and 流月 cells are checked for the texts, highlights, relation,
 * 长生 and 神煞 rows they refresh. The remaining tests call PaiPan, Libs and LuozhuangshengSha
 * directly and compare with known answers for the sample chart.
 */
package com.example.mingyisidaobaziapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import BaziLib.Libs;
import BaziLib.LuozhuangshengSha;
import BaziLib.PaiPan;
import BaziLib.luozhuanglvhehun;

import Fragment.PaipanJianyiFragment;
import Fragment.PaipanXiangxiFragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

import stubserver.ApkServer;

// 简易排盘、详细排盘两页，及排盘规则；命例 1990-05-15 08:30 男：庚午 辛巳 庚辰 庚辰
@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    /**
     * Index 0 is unused; entries 1 to 8 are the stem and branch of year, month, day and hour, the
     * layout LuozhuangshengSha expects.
     */
    private static final String[] CHART = {"", "庚", "午", "辛", "巳", "庚", "辰", "庚", "辰"};
    private static final luozhuanglvhehun.sex MAN = luozhuanglvhehun.sex.man;

    @Before
    public void setUp() {
        // commit writes synchronously, so the flag is stored before any activity is built; each
        // test also points URL_HEAD at a newly started local server.
        RuntimeEnvironment.getApplication().getSharedPreferences("my", 0).edit().putString("privacy", "true").commit();
        AppData.URL_HEAD = ApkServer.start();
    }

    private View tab(Class<? extends Fragment> page) {
        return tab(page, "1990-05-15");
    }

    private View tab(Class<? extends Fragment> page, String birthDate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaipanActivity.class)
                .putExtra("birth_date", birthDate).putExtra("birth_time", "08:30").putExtra("gender", "男")
                .putExtra("name", "张三").putExtra("place_province", "默").putExtra("place_city", "认").putExtra("id", "");
        // setup() takes the activity through its visible lifecycle, so the fragment views exist
        // when searched.
        PaipanActivity a = Robolectric.buildActivity(PaipanActivity.class, intent).setup().get();
        // Returns the view of the first fragment of the requested class; if no such fragment
        // exists, an AssertionError fails the test.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(page + " not shown");
    }

    // 各 id 的文字连起来
    private static String text(View v, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(((TextView) v.findViewById(id)).getText());
        }
        return s.toString();
    }

    private static int color(View v, int id) {
        return ((TextView) v.findViewById(id)).getCurrentTextColor();
    }

    private static int background(View v, int id) {
        // The cast requires a plain colour background on the cell.
        return ((ColorDrawable) v.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void simpleTabShowsPillarsAndRows() {
        View v = tab(PaipanJianyiFragment.class);
        assertEquals("庚午辛巳庚辰庚辰", text(v, R.id.niangan, R.id.nianzhi, R.id.yuegan, R.id.yuezhi, R.id.rigan, R.id.rizhi, R.id.shigan, R.id.shizhi));
        // 午 is 火, so the year branch shows #DC143C.
        assertEquals(Color.parseColor("#DC143C"), color(v, R.id.nianzhi));
        // 午藏丁己，丁为火
        assertEquals("丁", text(v, R.id.canggan_nian_gan_1));
        assertEquals(Color.parseColor("#DC143C"), color(v, R.id.canggan_nian_gan_1));
        // The stems 庚辛庚庚 contain no 甲 or 乙, so no stem rule matches; the two 辰 make 辰辰自刑.
        assertEquals("无", text(v, R.id.tianganliuyi));
        assertEquals("辰辰自刑", text(v, R.id.dizhiliuyi));
        // The day pillar gets 华盖 through the day branch 辰, 寡宿 through the year branch 午, 月德贵人
        // through the month branch 巳 (target 庚), and 魁罡 because 庚辰 is listed; the page puts each
        // on its own line.
        assertEquals("华盖\n寡宿\n月德贵人\n魁罡", text(v, R.id.shensha_rizhu));
        assertTrue(text(v, R.id.taiyuan).contains("胎息：乙酉（泉中水）"));
        assertEquals(R.drawable.avator_geng, shadowOf(((ImageView) v.findViewById(R.id.paipan_avator)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void detailedTabFollowsDayunAndMonthClicks() {
        View v = tab(PaipanXiangxiFragment.class);
        // A male with a yang year stem runs forward from 辛巳, so the first two steps are 壬午 and 癸未.
        assertEquals("壬午癸未", text(v, R.id.dayun_1, R.id.dayun_2, R.id.dayun_3, R.id.dayun_4));
        assertEquals("1997", text(v, R.id.dayun_year_1));
        v.findViewById(R.id.layout_dayun_1).performClick();
        assertEquals("壬午", text(v, R.id.dayun_gan, R.id.dayun_zhi));
        // After the click the 流年 row starts at that step's first year, 13 places after a 甲子 year
        // (丁丑). Its first 流月 is 13 % 5 = 3, 3 × 12 + 2 = 38, 壬寅.
        assertEquals("1997丁丑", text(v, R.id.liunian_year_1, R.id.liunian_1, R.id.liunian_2));
        assertEquals("壬寅2/4", text(v, R.id.liuyue_gan, R.id.liuyue_zhi, R.id.liuyue_monthday_1));
        assertEquals(Color.parseColor("#DDDDDD"), background(v, R.id.layout_dayun_1));
        assertEquals(Color.TRANSPARENT, background(v, R.id.layout_dayun_2));
        // 1997 年第三个月：甲辰，清明 4/5 交节
        v.findViewById(R.id.layout_liuyue_3).performClick();
        // The third month is JIA_ZI[40], 甲辰; the date cell shows its 节 date.
        assertEquals("甲辰4/5", text(v, R.id.liuyue_gan, R.id.liuyue_zhi, R.id.jinnian_liuyue_month));
        assertEquals(Color.parseColor("#DDDDDD"), background(v, R.id.layout_liuyue_3));
        assertEquals(Color.TRANSPARENT, background(v, R.id.layout_liuyue_1));
        // The stems now include 壬 from the 大运, 丁 from the 流年 and 甲 from the 流月, giving 丁壬合木 and
        // 甲庚相冲. The branches add 午, 丑 and 辰: a second 午 gives 午午自刑, and 丑 with 午 gives 丑午相害.
        assertEquals("丁壬合木 甲庚相冲", text(v, R.id.tianganliuyi));
        assertEquals("辰辰自刑 午午自刑 丑午相害", text(v, R.id.dizhiliuyi));
        // 庚 at 辰 is stage 11, 养; 甲辰 brings 华盖 through the day branch 辰 and 寡宿 through the year
        // branch 午.
        assertEquals("养", text(v, R.id.zhangsheng_liuyue));
        assertEquals("华盖\n寡宿", text(v, R.id.shensha_liuyue));
    }

    // 出生晚于当前时间时按出生时间作“现在”：一月、立春前的流月仍属上一年，与命盘月柱相同（小寒前子月，之后丑月）
    @Test
    public void liuyueBeforeLichunIsLastYearsMonth() {
        View v = tab(PaipanXiangxiFragment.class, "2099-01-20");
        assertEquals(text(v, R.id.yuegan, R.id.yuezhi), text(v, R.id.liuyue_gan, R.id.liuyue_zhi));
        assertEquals(text(v, R.id.yuegan, R.id.yuezhi), text(v, R.id.liuyue_23, R.id.liuyue_24));
        // The later January birth falls in the twelfth month of the previous year, so cell 12 is
        // highlighted.
        assertEquals(Color.parseColor("#DDDDDD"), background(v, R.id.layout_liuyue_12));
        v = tab(PaipanXiangxiFragment.class, "2099-01-02");
        assertEquals(text(v, R.id.yuegan, R.id.yuezhi), text(v, R.id.liuyue_gan, R.id.liuyue_zhi));
        // The earlier January birth precedes 小寒, so it falls in the eleventh month and cell 11 is
        // highlighted.
        assertEquals(Color.parseColor("#DDDDDD"), background(v, R.id.layout_liuyue_11));
    }

    @Test
    public void coloursFollowWuxing() {
        String[] colours = new PaiPan(Calendar.getInstance()).getBaziColor("甲子戊丑庚申丙亥");
        // 甲 is 木, 子 and 亥 are 水, 戊 and 丑 are 土, 庚 and 申 are 金, and 丙 is 火.
        assertArrayEquals(new String[]{"#008000", "#1E90FF", "#8B4513", "#8B4513", "#E6B028", "#E6B028", "#DC143C", "#1E90FF"}, colours);
        TextView gan = new TextView(RuntimeEnvironment.getApplication());
        TextView blank = new TextView(RuntimeEnvironment.getApplication());
        TextView none = new TextView(RuntimeEnvironment.getApplication());
        Libs.setTextViewTextAndColor(Arrays.asList(gan, blank, none), new String[]{"丙", "", null});
        assertEquals(Color.parseColor("#DC143C"), gan.getCurrentTextColor());
        // The empty and null texts both show as empty text.
        assertEquals("", blank.getText().toString() + none.getText());
        // The inner call colours the first character and the outer call the last, showing that the
        // second call keeps the first call's markup.
        assertEquals("<font color='#008000'>甲</font><font color='#1E90FF'>子</font>", Libs.changeHtmlColorString(Libs.changeHtmlColorString("甲子", 1), 2));
    }

    @Test
    public void dayunRunsByGenderAndYearStem() {
        PaiPan p = new PaiPan(Calendar.getInstance());
        // 庚为阳干：男顺女逆
        assertArrayEquals(new String[]{"壬午", "癸未", "甲申", "乙酉", "丙戌", "丁亥", "戊子", "己丑"}, p.getDaYunString(1, "庚午", "辛巳"));
        assertArrayEquals(new String[]{"庚辰", "己卯", "戊寅", "丁丑", "丙子", "乙亥", "甲戌", "癸酉"}, p.getDaYunString(0, "庚午", "辛巳"));
        // 辛为阴干：男逆
        assertEquals("壬辰", p.getDaYunString(1, "辛未", "癸巳")[0]);
        String[] dayun = p.getDaYunString(1, "庚午", "辛巳");
        int[] start = {1997, 2007, 2017, 2027, 2037, 2047, 2057, 2067};
        // Before the first start year the result is 出生; a year past every start year keeps the
        // last step.
        assertEquals("出生", p.getPaipanDayun(1996, dayun, start, 1, "庚午", 6));
        assertEquals("甲申", p.getPaipanDayun(2024, dayun, start, 1, "庚午", 34));
        assertEquals("己丑", p.getPaipanDayun(2080, dayun, start, 1, "庚午", 90));
    }

    @Test
    public void liunianAndLiuyueWithDates() {
        String[] liunian = Libs.getLiuNianStrings(1997);
        // First and tenth of ten consecutive years.
        assertEquals("丁丑 丙戌", liunian[0] + " " + liunian[9]);
        String[] liuyue = Libs.getLiuyueAndJieqiAndDate(2024);
        assertEquals("丙寅 丁丑", liuyue[0] + " " + liuyue[11]);
        // 立春 2024-02-04 … 小寒 2025-01-05
        assertEquals("2/4 3/5 4/4 1/5", liuyue[12] + " " + liuyue[13] + " " + liuyue[14] + " " + liuyue[23]);
    }

    @Test
    public void zhangshengOfDayStem() {
        assertEquals("长生 死 养", Libs.getZhangsheng("巳", "庚", null) + " " + Libs.getZhangsheng("子", "庚", null) + " " + Libs.getZhangsheng("辰", "庚", null));
        // 阴干逆行
        assertEquals("长生 病", Libs.getZhangsheng("午", "乙", null) + " " + Libs.getZhangsheng("子", "乙", null));
        // 生 is not a branch, so its index is -1 and the result is empty.
        assertEquals("", Libs.getZhangsheng("生", "庚", null));
    }

    @Test
    public void taixiCombinesDayPillar() {
        assertArrayEquals(new String[]{"乙酉", "泉中水"}, Libs.getTaiXiAndNaYin("庚辰"));
        // 甲 pairs with 己 and 子 with 丑, giving 己丑.
        assertArrayEquals(new String[]{"己丑", "霹雳火"}, Libs.getTaiXiAndNaYin("甲子"));
    }

    @Test
    public void heChongAmongAllPillars() {
        TextView gan = new TextView(RuntimeEnvironment.getApplication());
        TextView zhi = new TextView(RuntimeEnvironment.getApplication());
        // “出生”与“null”不是干支，略过
        Libs.setHehuachong(gan, zhi, "甲申庚子辛辰出生乙未null");
        // The stems are 甲庚辛乙 and the branches 申子辰未: 申子辰 forms a complete group, and 子 with 未 is a
        // 害 pair.
        assertEquals("乙庚合金 甲庚相冲 乙辛相冲", gan.getText().toString());
        assertEquals("申子辰三合水局 子未相害", zhi.getText().toString());
    }

    @Test
    public void shenshaKnownAnswers() {
        LuozhuangshengSha s = new LuozhuangshengSha();
        // Segments are year, month, day and hour. 巳 in the month gets 劫煞 through the day branch 辰
        // and 亡神 through the year branch 午; both 庚辰 pillars share 华盖, 寡宿 and 月德贵人, but only the
        // day pillar gets 魁罡.
        assertEquals("将星 月德贵人|劫煞 亡神 天德贵人|华盖 寡宿 月德贵人 魁罡|华盖 寡宿 月德贵人", s.shengsha(CHART, MAN));
        // 丑为庚日天乙；元辰随性别：阳年男在冲后一位（丑）
        assertEquals("天乙贵人 元辰", s.shengshadayun("丁丑", CHART, MAN));
        // The woman's 元辰 row maps 午 to 亥, so only 天乙贵人 remains.
        assertEquals("天乙贵人", s.shengshadayun("丁丑", CHART, luozhuanglvhehun.sex.woman));
        // Both null and empty pillars give empty strings.
        assertEquals("", s.shengshadayun(null, CHART, MAN) + s.shengshadayun("", CHART, MAN));
    }
}
