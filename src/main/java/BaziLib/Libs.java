/*
 * Static helpers shared by the chart screens. Login and VIP checks read the "my" preferences;
 * getRecordJson serializes a record, SaveOnline uploads it and then flags the local row as online,
 * and ReviseOnlineData edits records on the server. The rest turns stems and branches into
 * coloured text: index looks up one character in GAN or ZHI, getBaziSingleColor maps it through
 * its element to a colour, and the TextView and HTML helpers apply that colour. Year and month
 * pillars, growth stages, 胎息 and combination/clash lists are computed from 60-cycle indexes and
 * the relation tables below.
 */
package BaziLib;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mingyisidaobaziapp.AppData;
import com.example.mingyisidaobaziapp.CloudSyncActivity;
import com.example.mingyisidaobaziapp.LoginActivity;
import com.example.mingyisidaobaziapp.R;
import com.nlf.calendar.EightChar;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.LunarUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Libs {

    // ---- 网络、账户与云端 ----

    // 检测网络是否可用
    public static boolean isNetworkWorks(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the result is
        // false rather than an exception.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // 写入一个配置值
    public static void updateMyValue(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, value);
        // apply makes the value visible at once to readers of the same preferences object, while
        // the file write finishes in the background.
        editor.apply();
    }

    // 检测是否已登录，未登录时提示并打开登录页
    public static boolean doCheckLogin(Context context) throws IOException {
        SharedPreferences my = context.getSharedPreferences("my", Context.MODE_PRIVATE);
        // An empty or absent UID means not logged in; the toast and the login screen are shown
        // before false is returned, so callers only need to stop on false.
        if (!my.getString("UID", "").equals("")) {
            return true;
        }
        Toast.makeText(context, "请先登录后再使用云端同步", Toast.LENGTH_SHORT).show();
        context.startActivity(new Intent(context, LoginActivity.class));
        return false;
    }

    // 会员是否有效：会员类型非空且有效期在今天之后
    public static boolean checkVip(Context context) {
        SharedPreferences my = context.getSharedPreferences("my", Context.MODE_PRIVATE);
        String vip_type = my.getString("vip_type", "");
        String vip_expire_date = my.getString("vip_expire_date", "");
        if (vip_type.equals("") || vip_expire_date.equals("")) {
            return false;
        }
        try {
            // valueOf accepts only yyyy-[m]m-[d]d and gives midnight of that day, so an expiry
            // equal to today's date already counts as past; any other format throws and is treated
            // as not VIP.
            return java.sql.Date.valueOf(vip_expire_date).after(new java.util.Date());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // 上传一条记录到云端，成功后标记为已上传
    public static void SaveOnline(String data, Context context) throws JSONException, IOException {
        String uid = context.getSharedPreferences("my", Context.MODE_PRIVATE).getString("UID", "");
        // With no logged-in UID nothing is sent and the local row stays unflagged.
        if (uid.equals("")) {
            return;
        }
        String result = CloudSyncActivity.SendNotOnlineData(data, uid);
        if ("true".equals(result)) {
            String id = new JSONObject(data.substring(0, data.lastIndexOf("|"))).getString("id");
            // The helper is opened with MyDatabaseHelper.VERSION so an older database is upgraded
            // first; it is closed right after the single update.
            SQLiteDatabase db = new MyDatabaseHelper(context, "bazi_info.db", null, MyDatabaseHelper.VERSION).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("isOnline", "true");
            db.update("bazi_info", values, "id=?", new String[]{id});
            db.close();
        }
    }

    // 一条记录的云端格式 {json}|：各值按 JSON 转义（null 记为 ""），值中的分隔符 | 写作 \u007c
    public static String getRecordJson(String id, String name, String birth_date, String birth_time, String sex,
                                       String place_province, String place_city, String beizhu_info) {
        String[] keys = {"id", "name", "birth_date", "birth_time", "sex", "place_province", "place_city", "beizhu_info"};
        String[] values = {id, name, birth_date, birth_time, sex, place_province, place_city, beizhu_info};
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            json.append(i == 0 ? "{" : ",").append(JSONObject.quote(keys[i])).append(":")
                    .append(JSONObject.quote(values[i]).replace("|", "\\u007c"));
        }
        return json.append("}|").toString();
    }

    // 修改云端记录：before 替换为 after，after 为空即删除
    public static void ReviseOnlineData(String before, String after, String uid) throws IOException {
        // A null or empty uid sends no request.
        if (uid == null || uid.equals("")) {
            return;
        }
        OkHttpClient client = new OkHttpClient();
        // The body is empty; every argument travels in the query string, with before and after
        // percent-encoded by Uri.encode so each whole record arrives as one parameter.
        RequestBody formBody = FormBody.create(MediaType.parse("application/json"), "");
        Request request = new Request.Builder()
                .url(AppData.URL_HEAD + "ApkServlet?methodName=ApkReviseOnlineData&apptype=bazi&uid=" + uid
                        + "&before=" + Uri.encode(before) + "&after=" + Uri.encode(after))
                .post(formBody)
                .build();
        // execute blocks until the reply arrives, so callers must run off the main thread; the
        // status is not read and the response is closed to release the connection.
        Response response = client.newCall(request).execute();
        response.close();
    }

    // ---- 排盘文字与颜色 ----

    static final String GAN = "甲乙丙丁戊己庚辛壬癸";
    /**
     * GAN and ZHI are package-visible so LuozhuangshengSha can use the same lookups; their
     * character order fixes the 0-9 and 0-11 indexes every table here relies on.
     */
    static final String ZHI = "子丑寅卯辰巳午未申酉戌亥";
    // 五行（金木水火土）及其颜色
    private static final String WUXING = "金木水火土";
    /**
     * Entry i is the colour of WUXING character i.
     */
    private static final String[] WUXING_COLOR = {"#E6B028", "#008000", "#1E90FF", "#DC143C", "#8B4513"};
    // 各日干的头像，甲到癸
    private static final int[] AVATOR = {R.drawable.avator_jia, R.drawable.avator_yi, R.drawable.avator_bing, R.drawable.avator_ding, R.drawable.avator_wu,
            R.drawable.avator_ji, R.drawable.avator_geng, R.drawable.avator_xin, R.drawable.avator_ren, R.drawable.avator_gui};
    // 天干五合、相冲
    private static final String[] GAN_GUANXI = {"甲己合土", "乙庚合金", "丙辛合水", "丁壬合木", "戊癸合火", "甲庚相冲", "乙辛相冲", "丙壬相冲", "丁癸相冲"};
    // 地支六合、三合、六冲、相刑、相害
    private static final String[] ZHI_GUANXI = {"子丑合土", "寅亥合木", "卯戌合火", "辰酉合金", "巳申合水", "午未合土",
            "申子辰三合水局", "亥卯未三合木局", "寅午戌三合火局", "巳酉丑三合金局",
            "子午相冲", "丑未相冲", "寅申相冲", "卯酉相冲", "辰戌相冲", "巳亥相冲",
            "寅巳相刑", "巳申相刑", "申寅相刑", "丑戌相刑", "戌未相刑", "未丑相刑", "子卯相刑", "辰辰自刑", "午午自刑", "酉酉自刑", "亥亥自刑",
            "子未相害", "丑午相害", "寅巳相害", "卯辰相害", "申亥相害", "酉戌相害"};

    // 单字在表中的序号，不是表中的单字时为 -1
    static int index(String table, String s) {
        // Gives -1 for null, empty and multi-character strings as well as characters outside the
        // table, so callers need only test >= 0.
        return s != null && s.length() == 1 ? table.indexOf(s) : -1;
    }

    // 干支（或五行字）的五行颜色，其他为 null
    public static String getBaziSingleColor(String ganOrZhi) {
        // Lookup order: the stem table, then the branch table, and if both miss, the input itself
        // is tried as one of 金木水火土. Example: 丙 maps to 火, WUXING index 3, #DC143C; 金 maps directly
        // to #E6B028; anything else gives null.
        String wuxing = LunarUtil.WU_XING_GAN.get(ganOrZhi);
        if (wuxing == null) {
            wuxing = LunarUtil.WU_XING_ZHI.get(ganOrZhi);
        }
        int i = index(WUXING, wuxing == null ? ganOrZhi : wuxing);
        return i < 0 ? null : WUXING_COLOR[i];
    }

    public static void setTextViewText(List<TextView> views, String[] texts) {
        // texts needs at least as many entries as views; extra texts are ignored.
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setText(texts[i]);
        }
    }

    // 文字按五行上色，空字或 null 不上色
    public static void setTextViewTextAndColor(List<TextView> views, String[] texts) {
        setTextViewText(views, texts);
        for (int i = 0; i < views.size(); i++) {
            // A null colour (empty, null or non-stem/branch text) leaves the view's current colour
            // as it was.
            String color = getBaziSingleColor(texts[i]);
            if (color != null) {
                views.get(i).setTextColor(Color.parseColor(color));
            }
        }
    }

    public static void setTextViewTextWithHtml(List<TextView> views, String[] texts) {
        for (int i = 0; i < views.size(); i++) {
            // Each text is parsed as HTML, so the font tags built by font() display as colour.
            views.get(i).setText(Html.fromHtml(texts[i]));
        }
    }

    public static void updateGanZhi(TextView ganView, TextView zhiView, String gan, String zhi) {
        setTextViewTextAndColor(Arrays.asList(ganView, zhiView), new String[]{gan, zhi});
    }

    // 标出选中的格子，清除同组其他格子
    public static void setTextViewBackgroundColorDayun(LinearLayout selected, List<LinearLayout> group) {
        // Clearing the whole group before marking the selected layout lets selected be a member of
        // group without losing its highlight.
        for (LinearLayout layout : group) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        selected.setBackgroundResource(R.color.grey_dan);
    }

    private static String font(String text, String color) {
        return "<font color='" + color + "'>" + text + "</font>";
    }

    // 给干支上色：mode 1 为天干（首字），mode 2 为地支（末字），保留已有标记
    public static String changeHtmlColorString(String s, int mode) {
        // s must be non-empty. Only the chosen character is wrapped, so earlier markup survives:
        // "甲子" with mode 1 gives <font color='#008000'>甲</font>子, whose last character is still 子,
        // and mode 2 then wraps it in #1E90FF.
        int i = mode == 1 ? 0 : s.length() - 1;
        String c = s.substring(i, i + 1);
        return s.substring(0, i) + font(c, getBaziSingleColor(c)) + s.substring(i + 1);
    }

    // 命局按命主中第一个干支或五行字的颜色显示
    public static String changeHtmlColorByWuxing(String mingju, String mingzhu) {
        // mingju takes the colour of the first character of mingzhu that has one; if none does, it
        // is returned uncoloured.
        for (int i = 0; i < mingzhu.length(); i++) {
            String color = getBaziSingleColor(mingzhu.substring(i, i + 1));
            if (color != null) {
                return font(mingju, color);
            }
        }
        return mingju;
    }

    public static void setPaipanAvator(ImageView view, String dayGan, Context context) {
        // dayGan must be one of the ten stems, since its index selects the drawable.
        view.setImageResource(AVATOR[index(GAN, dayGan)]);
    }

    // 胎息：日干五合之干、日支六合之支，及其纳音
    public static String[] getTaiXiAndNaYin(String dayPillar) {
        // Example for 庚辰: 庚 is index 6 and 辰 index 4; the partner tables give 乙 and 酉, so 胎息 is 乙酉
        // with 纳音 泉中水.
        String taixi = LunarUtil.HE_GAN_5[index(GAN, dayPillar.substring(0, 1))] + LunarUtil.HE_ZHI_6[index(ZHI, dayPillar.substring(1, 2))];
        return new String[]{taixi, LunarUtil.NAYIN.get(taixi)};
    }

    // 年的干支在六十甲子中的序号（1984 为甲子）
    private static int yearJiaZi(int year) {
        // Valid for year >= 4, where the remainder is non-negative. Example: a year 13 after a 甲子
        // year gives 13, and JIA_ZI[13] is 丁丑.
        return (year - 4) % 60;
    }

    // 从 startYear 起 10 年的年柱
    public static String[] getLiuNianStrings(int startYear) {
        String[] liunian = new String[10];
        for (int i = 0; i < 10; i++) {
            liunian[i] = LunarUtil.JIA_ZI[yearJiaZi(startYear + i)];
        }
        return liunian;
    }

    // 立春年 year 的 12 个月柱（寅月起，年上起月），再接各月交节日期 M/d（立春起，小寒在次年一月）
    public static String[] getLiuyueAndJieqiAndDate(int year) {
        String[] result = new String[24];
        // yearJiaZi % 5 equals the year stem's index mod 5, which pairs 甲己, 乙庚 and so on; each
        // pair starts its 寅 month 12 places further on, beginning at 丙寅 (index 2). Example: a 甲辰
        // year has index 40, 40 % 5 = 0, so its months run from JIA_ZI[2] 丙寅 to JIA_ZI[13] 丁丑.
        int yinyue = yearJiaZi(year) % 5 * 12 + 2;
        Map<String, Solar> jieqi = Lunar.fromYmd(year, 1, 1).getJieQiTable();
        for (int i = 0; i < 12; i++) {
            result[i] = LunarUtil.JIA_ZI[(yinyue + i) % 60];
            // Indexes 4, 6, … 26 take every second term, one 节 per month, so result[12 + i] is the
            // start date of month result[i]; only month and day are kept, so the last entry shows
            // as 1/x although it falls in the next calendar year.
            Solar jie = jieqi.get(Lunar.JIE_QI_IN_USE[4 + 2 * i]);
            result[12 + i] = jie.getMonth() + "/" + jie.getDay();
        }
        return result;
    }

    // 日干在地支 zhi 的十二长生：阳干顺行、阴干逆行；zhi 不是地支时为 ""
    public static String getZhangsheng(String zhi, String dayGan, EightChar chart) {
        int g = index(GAN, dayGan);
        int z = index(ZHI, zhi);
        if (g < 0 || z < 0) {
            return "";
        }
        // The string gives, per stem from 甲 to 癸, the branch of its 长生 stage. Example 庚: 长生 at 巳
        // (5); yang stems count forward, so 子 (0) gives (0 - 5 + 12) % 12 = 7, 死. Yin stems count
        // back: 乙's 长生 is 午 (6), so 子 gives 6 - 0 = 6, 病. Adding 12 keeps the value non-negative
        // before the modulo.
        int changsheng = ZHI.indexOf("亥午寅酉寅酉巳子申卯".charAt(g));
        return EightChar.CHANG_SHENG[((g % 2 == 0 ? z - changsheng : changsheng - z) + 12) % 12];
    }

    // 各柱之间天干、地支的合冲刑害，非干支字略过
    public static void setHehuachong(TextView tianganView, TextView dizhiView, String pillars) {
        StringBuilder gan = new StringBuilder();
        StringBuilder zhi = new StringBuilder();
        // Each character is sorted as stem or branch, so words such as 出生 or null drop out one
        // character at a time.
        for (int i = 0; i < pillars.length(); i++) {
            String c = pillars.substring(i, i + 1);
            if (index(GAN, c) >= 0) {
                gan.append(c);
            } else if (index(ZHI, c) >= 0) {
                zhi.append(c);
            }
        }
        tianganView.setText(guanxi(gan.toString(), GAN_GUANXI));
        dizhiView.setText(guanxi(zhi.toString(), ZHI_GUANXI));
    }

    // 列出字串中成立的关系：关系开头的干支字都要在字串中（同字要出现两次）
    private static String guanxi(String chars, String[] rules) {
        StringBuilder result = new StringBuilder();
        for (String rule : rules) {
            // Each rule starts from a fresh copy, so one character can take part in several
            // relations; within a rule each match is removed so that 辰辰自刑 needs two 辰.
            StringBuilder rest = new StringBuilder(chars);
            boolean found = true;
            // The loop stops at the first character that is neither stem nor branch (合, 相, 三, 自),
            // so only the leading characters are required.
            for (int n = 0; found && (GAN + ZHI).indexOf(rule.charAt(n)) >= 0; n++) {
                int i = rest.indexOf(rule.substring(n, n + 1));
                found = i >= 0;
                if (found) {
                    rest.deleteCharAt(i);
                }
            }
            if (found) {
                result.append(" ").append(rule);
            }
        }
        // Matches are space-separated in table order; substring(1) drops the leading space, and no
        // match gives 无.
        return result.length() == 0 ? "无" : result.substring(1);
    }

}
