/*
 * Builds the bazi chart screen for one person from the activity's intent extras. onCreateView
 * reads the birth date, time, place, name and gender, and can shift the time to true solar time.
 * It turns the result into Solar, Lunar and EightChar objects and fills the layout's pillar,
 * hidden-stem, ten-god, nayin, twelve-stage, xunkong and shensha views. Two preferences from
 * "setting", read by initSetting, change the output: the zi-hour sect applied to the EightChar,
 * and whether the zodiac and year xunkong follow the lunar year or lichun. A one-shot layout
 * listener evens out the shensha row heights and can mirror the four pillar columns, while expand
 * and collapse animate the extra personal-info panel.
 */
package Fragment;

import BaziLib.Libs;
import BaziLib.LuozhuangshengSha;
import BaziLib.PaiPan;
import BaziLib.luozhuanglvhehun;
import BaziLib.luozhuangsuntime;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.mingyisidaobaziapp.PaipanActivity;
import com.example.mingyisidaobaziapp.R;
import com.nlf.calendar.EightChar;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.LunarUtil;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 排盘建议
 */
public class PaipanJianyiFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; the layout listener and every findViewById call read
     * from it.
     */
    private View view;
    /**
     * The hosting PaipanActivity held as a Context; used to open the preferences and to load the
     * avatar.
     */
    private Context paipanActivity;
    /**
     * The "setting" preferences; read by initSetting and by the layout listener for the column
     * order.
     */
    private SharedPreferences preferences;
    /**
     * Birth-time Lunar, stored so initSetting can read its zodiac; it must be assigned before
     * initSetting runs.
     */
    private Lunar LUNAR;

    //当前地支流月
    private String THIS_LIUYUE;

    //12生肖
    private String SHENGXIAO;
    //今日八字
    private EightChar LUNAR_BAZI_TODAY;

    /**
     * Set true by initSetting when the zishichuli preference is on; onCreateView then switches the
     * EightChar to sect 1.
     */
    private Boolean ZISHICHULI = false;
    /**
     * Either "year" or "lichun", written by initSetting together with SHENGXIAO; it also picks
     * which year xunkong method fills the first kongwang column.
     */
    private String SHENGXIAO_DECIDE = "lichun";

    /**
     * Stays false until the layout listener has applied the column-order setting once; as a field
     * it keeps its value for the life of this fragment instance, across later onCreateView calls.
     */
    private Boolean FOCUS_CHANGE = false;

    /**
     * Builds the whole chart synchronously and returns the view. The birth_date extra must be
     * "yyyy-MM-dd" and birth_time must be "HH:mm", because both are split and parsed as integers;
     * a malformed value throws NumberFormatException or ArrayIndexOutOfBoundsException before any
     * view is filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.paipan_jianyi_fragment, container, false);
        paipanActivity = (PaipanActivity)getActivity();
        preferences = paipanActivity.getSharedPreferences("setting", Context.MODE_PRIVATE);
        Intent intent = getActivity().getIntent();
        //获取时间
        String single_date_result = intent.getStringExtra("birth_date");
        String single_time_result = intent.getStringExtra("birth_time");
        String birth_date_time = single_date_result + " " + single_time_result;
        //获取真太阳时
        String Province = intent.getStringExtra("place_province");
        String City = intent.getStringExtra("place_city");
        String real_date_time;
        // True solar time is used only when a province is given and is not the string 默. caltime
        // gets the same "date time" text plus province and city joined, and its result must again
        // hold one space between date and time, since it is split on that space. Otherwise the
        // entered clock time is kept.
        if(Province!=null && !Province.equals("") && !Province.equals("默")) {
            real_date_time = new luozhuangsuntime().caltime(birth_date_time, Province + City);
            single_date_result = real_date_time.split(" ")[0];
            single_time_result = real_date_time.split(" ")[1];
        } else {
            real_date_time = birth_date_time;
        }
        // These arrays, not the parsed Date below, feed the birth Solar, so the chart uses the
        // corrected date and time whenever the branch above ran.
        String[] all_date_array = single_date_result.split("-");
        String[] all_time_array = single_time_result.split(":");
        //获取阳历生日
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date;
        Calendar instance = Calendar.getInstance();
        // year starts at 1970 and the other fields are set to 1 in the catch, so a parse failure
        // yields a "today" chart for 1970-01-01 01:01 instead of stopping the screen.
        int year = 1970;
        int month;
        int day;
        int hour;
        int minute;
        try {
            date= sdf.parse(real_date_time);
            // instance gets the birth time before date is replaced below, so PaiPan receives the
            // birth moment; on a parse failure instance still holds the current time from
            // Calendar.getInstance().
            instance.setTime(date);
            Date date_yin = new Date();
            // When now is at or after the birth moment, the current time replaces it; only a birth
            // moment in the future is kept. The fields derived next build the "today" EightChar.
            if(date_yin.compareTo(date) >= 0 ){
                date = date_yin;
            }
            // Each field comes from formatting date back to text and cutting it apart; for
            // 2024-03-05 08:07 the parts give year 2024, month 3, day 5, hour 8 and minute 7,
            // since parseInt drops the leading zeros.
            year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
            month = Integer.parseInt(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date).split(" ")[0].split("-")[1]);
            day = Integer.parseInt(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date).split(" ")[0].split("-")[2]);
            hour = Integer.parseInt(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date).split(" ")[1].split(":")[0]);
            minute = Integer.parseInt(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date).split(" ")[1].split(":")[1]);
        }catch (ParseException e){
            e.printStackTrace();
            month = 1;
            day = 1;
            hour = 1;
            minute = 1;
        }
        // Seconds are fixed at 0; this Solar is the birth moment and drives every pillar shown.
        Solar solar = Solar.fromYmdHms(Integer.parseInt(all_date_array[0]),Integer.parseInt(all_date_array[1]),Integer.parseInt(all_date_array[2]),
                Integer.parseInt(all_time_array[0]),Integer.parseInt(all_time_array[1]), 0);
        Lunar lunar = solar.getLunar();
        PaiPan paiPan = new PaiPan(instance);
        Solar solar_today = Solar.fromYmdHms(year,month,day,hour,minute, 0);
        Lunar lunar_today = solar_today.getLunar();
        EightChar bazi_today = lunar_today.getEightChar();
        EightChar bazi = lunar.getEightChar();
        // Stored before initSetting, which reads LUNAR's zodiac; calling initSetting any earlier
        // would throw on the still-null field.
        LUNAR = lunar;
        LUNAR_BAZI_TODAY = bazi_today;
        initSetting();
        // Heights and left offsets are only known after layout, so the row equalising and column
        // moves wait for the first global layout pass; by then the shensha texts set later in this
        // method are already in place.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs once: it unregisters itself first, then works on the measured sizes.
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                List<TextView> shensha_array = new ArrayList<TextView>(5);
                shensha_array.add((TextView) view.findViewById(R.id.shensha_title));
                shensha_array.add((TextView) view.findViewById(R.id.shensha_nianzhu));
                shensha_array.add((TextView) view.findViewById(R.id.shensha_yuezhu));
                shensha_array.add((TextView) view.findViewById(R.id.shensha_rizhu));
                shensha_array.add((TextView) view.findViewById(R.id.shensha_shizhu));
                // Finds the tallest of the title and the four shensha cells and gives all five
                // that height, so the row lines up even when one pillar lists more shensha.
                int max_height = 0;
                for (int count = 0; count < shensha_array.size(); count++) {
                    TextView shensha_view = shensha_array.get(count);
                    int height = shensha_view.getHeight();
                    if (height > max_height) {
                        max_height = height;
                    }
                }

                for (int count = 0; count < shensha_array.size(); count++) {
                    TextView shensha_view = shensha_array.get(count);
                    shensha_view.setHeight(max_height);
                }

                if(!FOCUS_CHANGE) {

                    //改变排盘顺序
                    Boolean paipan_inversion = preferences.getBoolean("paipanshunxu", false);
                    // With paipanshunxu on, the four columns are mirrored to hour, day, month,
                    // year by shifting each one with TranslationX rather than reordering the
                    // children.
                    if (paipan_inversion) {

                        LinearLayout layout_nian = (LinearLayout) view.findViewById(R.id.layout_nian);
                        LinearLayout layout_yue = (LinearLayout) view.findViewById(R.id.layout_yue);
                        LinearLayout layout_ri = (LinearLayout) view.findViewById(R.id.layout_ri);
                        LinearLayout layout_shi = (LinearLayout) view.findViewById(R.id.layout_shi);

                        long nian_left = layout_nian.getLeft();
                        long yue_left = layout_yue.getLeft();
                        long ri_left = layout_ri.getLeft();
                        long shi_left = layout_shi.getLeft();

                        // nian_mov telescopes to shi_left - nian_left. With lefts 0, 100, 200 and
                        // 300 the moves are +300, +100, -100 and -300, so year lands on hour's
                        // slot, month on day's, day on month's and hour on year's; the day and
                        // hour moves assume equal spacing, because both come from the gap between
                        // month and day.
                        long nian_mov = (yue_left - nian_left) + (ri_left - yue_left) + (shi_left - ri_left);
                        long yue_mov = ri_left - yue_left;
                        long ri_mov = 0 - (ri_left - yue_left);
                        long shi_mov = ri_mov * 3;

                        // A zero duration applies the offset at once; translation changes only
                        // where the columns are drawn, so their getLeft values stay the original
                        // ones.
                        ObjectAnimator.ofFloat(layout_nian, "TranslationX", nian_mov).setDuration(0).start();
                        ObjectAnimator.ofFloat(layout_yue, "TranslationX", yue_mov).setDuration(0).start();
                        ObjectAnimator.ofFloat(layout_ri, "TranslationX", ri_mov).setDuration(0).start();
                        ObjectAnimator.ofFloat(layout_shi, "TranslationX", shi_mov).setDuration(0).start();

                    }
                    // Set even when reversal is off, so the check runs at most once per fragment
                    // instance.
                    FOCUS_CHANGE = true;
                }
            }
        });


        //设置子时分日
        if(ZISHICHULI){
            // Sect 1 changes how the calendar library assigns the day pillar for the late zi hour.
            // It must be set before the pillars are read below, which is why initSetting has
            // already run.
            bazi.setSect(1);
        }
        //获取干支字符串
        String string_bazi = bazi.getYear() + bazi.getMonth() + bazi.getDay() + bazi.getTime();
        // Four two-character pillars give eight single characters: index 0/1 year stem/branch, 2/3
        // month, 4/5 day, 6/7 hour. If split("") returns any other count, such as with a leading
        // empty element, the array is rebuilt from the per-pillar getters in the same order.
        String[] bazi_array = string_bazi.split("");
        if(bazi_array.length != 8) {
            bazi_array = new String[]{bazi.getYearGan(), bazi.getYearZhi(), bazi.getMonthGan(), bazi.getMonthZhi(), bazi.getDayGan(),bazi.getDayZhi(), bazi.getTimeGan(),bazi.getTimeZhi()};
        }
        // One colour string per character, in the same order; setTextAndColor parses each one, so
        // all eight must be valid colour strings.
        String[] bazi_color = paiPan.getBaziColor(string_bazi);



        TextView yearGan  = (TextView) view.findViewById(R.id.niangan);
        TextView yearZhi  = (TextView) view.findViewById(R.id.nianzhi);
        TextView monthGan = (TextView) view.findViewById(R.id.yuegan);
        TextView monthZhi = (TextView) view.findViewById(R.id.yuezhi);
        TextView dayGan   = (TextView) view.findViewById(R.id.rigan);
        TextView dayZhi   = (TextView) view.findViewById(R.id.rizhi);
        TextView timeGan  = (TextView) view.findViewById(R.id.shigan);
        TextView timeZhi  = (TextView) view.findViewById(R.id.shizhi);
        //设置干支文字和颜色
        setTextAndColor(yearGan,  bazi_array[0], bazi_color[0]);
        setTextAndColor(yearZhi,  bazi_array[1], bazi_color[1]);
        setTextAndColor(monthGan, bazi_array[2], bazi_color[2]);
        setTextAndColor(monthZhi, bazi_array[3], bazi_color[3]);
        setTextAndColor(dayGan,   bazi_array[4], bazi_color[4]);
        setTextAndColor(dayZhi,   bazi_array[5], bazi_color[5]);
        setTextAndColor(timeGan,  bazi_array[6], bazi_color[6]);
        setTextAndColor(timeZhi,  bazi_array[7], bazi_color[7]);

        String name = intent.getStringExtra("name");
        String sex = intent.getStringExtra("gender");
        luozhuanglvhehun.sex sex_result;
        String sex_china;
        // Only the exact value 男 counts as male; any other value, including an empty one, gives
        // woman and 坤造. The raw value also appears later as "元"+sex in the day column.
        if(sex.equals("男")) {
            sex_result = luozhuanglvhehun.sex.man;
            sex_china = "乾造";
        }else{
            sex_result = luozhuanglvhehun.sex.woman;
            sex_china = "坤造";
        }
        //获取头像
        Libs.setPaipanAvator((ImageView) view.findViewById(R.id.paipan_avator),bazi_array[4],paipanActivity);
        // The day stem and day branch (indexes 4 and 5) form the day pillar; elements 0 and 1 of
        // the result fill the second pair of values in the taiyuan line.
        String[] taiOrMing = Libs.getTaiXiAndNaYin(bazi_array[4] + bazi_array[5]);

        // Views and texts below are paired by position: name, solar birthday, true solar time,
        // lunar date, taiyuan line, minggong line.
        ArrayList<TextView> textviews_jibenxinxi = new ArrayList<>(6);
        textviews_jibenxinxi.add((TextView) view.findViewById(R.id.name));
        textviews_jibenxinxi.add((TextView) view.findViewById(R.id.birthday_yang));
        textviews_jibenxinxi.add((TextView) view.findViewById(R.id.birthday_real_suntime));
        textviews_jibenxinxi.add((TextView) view.findViewById(R.id.birthday_yin));
        textviews_jibenxinxi.add((TextView) view.findViewById(R.id.taiyuan));
        textviews_jibenxinxi.add((TextView) view.findViewById(R.id.minggong));

        // The solar birthday line shows the entered text, while the true-solar-time line shows
        // real_date_time. The zodiac sign and weekday come from the birth Solar, which may be
        // corrected, and SHENGXIAO has already been set by initSetting.
        String[] setText_jibenxinxi = {

                String.format(getResources().getString(R.string.paipan_name),
                        name,
                        sex_china,
                        "属"+SHENGXIAO,
                        solar.getXingZuo()+"座"),
                String.format(getResources().getString(R.string.paipan_birthday_yang),
                        birth_date_time,
                        "星期" + solar.getWeekInChinese()),
                String.format(getResources().getString(R.string.paipan_birthday_real_suntime),
                        real_date_time,
                        Province + City),
                String.format(getResources().getString(R.string.paipan_birthday_yin),
                        lunar.toString()),
                String.format(getResources().getString(R.string.paipan_taiyuan),
                        Libs.changeHtmlColorString(Libs.changeHtmlColorString(bazi.getTaiYuan(),1),2), bazi.getTaiYuanNaYin(),
                        Libs.changeHtmlColorString(Libs.changeHtmlColorString(taiOrMing[0],1),2), taiOrMing[1]),
                String.format(getResources().getString(R.string.paipan_minggong),
                        Libs.changeHtmlColorString(Libs.changeHtmlColorString(bazi.getMingGong(),1),2), bazi.getMingGongNaYin(),
                        Libs.changeHtmlColorString(Libs.changeHtmlColorString(bazi.getShenGong(),1),2), bazi.getShenGongNaYin()),
        };

        Libs.setTextViewTextWithHtml(textviews_jibenxinxi, setText_jibenxinxi);
        LinearLayout personal_info = (LinearLayout) view.findViewById(R.id.personal_info);
        LinearLayout personal_info_more = (LinearLayout) view.findViewById(R.id.personal_info_more);
        ImageView more_info_arrow = (ImageView) view.findViewById(R.id.more_info_arrow);
        // A one-element array lets the anonymous listener flip the open flag, since captured
        // locals must be effectively final; it starts false, so the first tap expands.
        final Boolean[] personal_info_more_open = {false};
        personal_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: collapse or expand the extra panel and swap the arrow icon to match the
                // new state.
                if(personal_info_more_open[0]){

                    collapse(personal_info_more);
                    personal_info_more_open[0] = false;
                    more_info_arrow.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_down_float));

                }else {

                    expand(personal_info_more);
                    personal_info_more_open[0] = true;
                    more_info_arrow.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_up_float));

                }
            }
        });

        //藏干
        String [] cang_gan_list = new String [12];
        // Hidden stems go into twelve slots, three per pillar: year 0–2, month 3–5, day 6–8, hour
        // 9–11, matching the twelve canggan views in order.
        List<String> nian_cang_gan = bazi.getYearHideGan();
        List<String> yue_cang_gan = bazi.getMonthHideGan();
        List<String> ri_cang_gan = bazi.getDayHideGan();
        List<String> shi_cang_gan = bazi.getTimeHideGan();
        ArrayList<TextView> textviews = new ArrayList<>();
        textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_1));
        textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_2));
        textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_3));
        textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_4));
        textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_5));
        textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_6));
        textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_7));
        textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_8));
        textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_9));
        textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_10));
        textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_11));
        textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_12));
        cang_gan_list = setCangGanArray(cang_gan_list, nian_cang_gan, 0);
        cang_gan_list = setCangGanArray(cang_gan_list, yue_cang_gan, 3);
        cang_gan_list = setCangGanArray(cang_gan_list, ri_cang_gan, 6);
        cang_gan_list = setCangGanArray(cang_gan_list, shi_cang_gan, 9);
        Libs.setTextViewTextAndColor(textviews, cang_gan_list);

        // Same three-slot layout, filled with the ten-god name of each hidden stem in the same
        // positions as the stems above.
        String [] shi_shen_list= new String [12];

        List<String> shiShenZhiYearList = bazi.getYearShiShenZhi();
        List<String> shiShenZhiMonthList = bazi.getMonthShiShenZhi();
        List<String> shiShenZhiDayList = bazi.getDayShiShenZhi();
        List<String> shiShenZhiTimeList = bazi.getTimeShiShenZhi();
        ArrayList<TextView> textviews1 = new ArrayList<>();
        textviews1.add((TextView) view.findViewById(R.id.canggan_nian_mean_1));
        textviews1.add((TextView) view.findViewById(R.id.canggan_nian_mean_2));
        textviews1.add((TextView) view.findViewById(R.id.canggan_nian_mean_3));
        textviews1.add((TextView) view.findViewById(R.id.canggan_nian_mean_4));
        textviews1.add((TextView) view.findViewById(R.id.canggan_nian_mean_5));
        textviews1.add((TextView) view.findViewById(R.id.canggan_nian_mean_6));
        textviews1.add((TextView) view.findViewById(R.id.canggan_nian_mean_7));
        textviews1.add((TextView) view.findViewById(R.id.canggan_nian_mean_8));
        textviews1.add((TextView) view.findViewById(R.id.canggan_nian_mean_9));
        textviews1.add((TextView) view.findViewById(R.id.canggan_nian_mean_10));
        textviews1.add((TextView) view.findViewById(R.id.canggan_nian_mean_11));
        textviews1.add((TextView) view.findViewById(R.id.canggan_nian_mean_12));

        shi_shen_list = setCangGanArray(shi_shen_list, shiShenZhiYearList, 0);
        shi_shen_list = setCangGanArray(shi_shen_list, shiShenZhiMonthList, 3);
        shi_shen_list = setCangGanArray(shi_shen_list, shiShenZhiDayList, 6);
        shi_shen_list = setCangGanArray(shi_shen_list, shiShenZhiTimeList, 9);
        Libs.setTextViewText(textviews1, shi_shen_list);


        ArrayList<TextView> textviews_shishen_zhuxing = new ArrayList<>();
        //年干日干
        textviews_shishen_zhuxing.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_1));
        //月干日干
        textviews_shishen_zhuxing.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_2));
        textviews_shishen_zhuxing.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_3));
        //时干日干
        textviews_shishen_zhuxing.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_4));

        // Main-star row: each entry looks up SHI_SHEN_GAN with the day stem followed by another
        // pillar's stem. The day column shows "元" plus the raw gender text instead, e.g. 元男.
        String[] zhuxing_array = {
                LunarUtil.SHI_SHEN_GAN.get(bazi_array[4] +bazi_array[0]),
                LunarUtil.SHI_SHEN_GAN.get(bazi_array[4] +bazi_array[2]),
                "元"+sex,
                LunarUtil.SHI_SHEN_GAN.get(bazi_array[4] +bazi_array[6])
        };

        Libs.setTextViewText(textviews_shishen_zhuxing, zhuxing_array);
        // Only the day column is recoloured here, with the day stem's own colour.
        textviews_shishen_zhuxing.get(2).setTextColor(Color.parseColor(Libs.getBaziSingleColor(bazi_array[4])));

        TextView ganhe  = (TextView) view.findViewById(R.id.tianganliuyi);
        TextView zhiliuchong  = (TextView) view.findViewById(R.id.dizhiliuyi);
        // The stem-combination view and the branch-clash view are both filled from the
        // eight-character string.
        Libs.setHehuachong(ganhe, zhiliuchong, string_bazi);

        // Nayin comes from the Lunar and the twelve stages from the EightChar, both in year,
        // month, day, hour order to match the views.
        String[] nayin_array = {lunar.getYearNaYin(), lunar.getMonthNaYin(), lunar.getDayNaYin(), lunar.getTimeNaYin()};
        ArrayList<TextView> textviews_nayin = new ArrayList<>(6);
        textviews_nayin.add((TextView) view.findViewById(R.id.nayin_nianzhu));
        textviews_nayin.add((TextView) view.findViewById(R.id.nayin_yuezhu));
        textviews_nayin.add((TextView) view.findViewById(R.id.nayin_rizhu));
        textviews_nayin.add((TextView) view.findViewById(R.id.nayin_shizhu));
        Libs.setTextViewText(textviews_nayin, nayin_array);

        String[] changsheng_array = {bazi.getYearDiShi(), bazi.getMonthDiShi(), bazi.getDayDiShi(), bazi.getTimeDiShi()};
        ArrayList<TextView> textviews_changsheng = new ArrayList<>(6);
        textviews_changsheng.add((TextView) view.findViewById(R.id.zhangsheng_nianzhu));
        textviews_changsheng.add((TextView) view.findViewById(R.id.zhangsheng_yuezhu));
        textviews_changsheng.add((TextView) view.findViewById(R.id.zhangsheng_rizhu));
        textviews_changsheng.add((TextView) view.findViewById(R.id.zhangsheng_shizhu));
        Libs.setTextViewText(textviews_changsheng, changsheng_array);

        String[] kongwang_array = {"", "", "", ""};
        ArrayList<TextView> textviews_kongwang = new ArrayList<>(6);
        textviews_kongwang.add((TextView) view.findViewById(R.id.kongwang_nianzhu));
        textviews_kongwang.add((TextView) view.findViewById(R.id.kongwang_yuezhu));
        textviews_kongwang.add((TextView) view.findViewById(R.id.kongwang_rizhu));
        textviews_kongwang.add((TextView) view.findViewById(R.id.kongwang_shizhu));
        // The year xunkong follows the same choice as the zodiac: by lunar year when
        // SHENGXIAO_DECIDE is "year", otherwise by lichun. The other three columns do not depend
        // on it.
        if(SHENGXIAO_DECIDE.equals("year")) {
            kongwang_array[0] = lunar.getYearXunKong();
        }else{
            kongwang_array[0] = lunar.getYearXunKongByLiChun();
        }
        kongwang_array[1] = lunar.getMonthXunKong();
        kongwang_array[2] = lunar.getDayXunKong();
        kongwang_array[3] = lunar.getTimeXunKong();
        Libs.setTextViewText(textviews_kongwang, kongwang_array);

        LuozhuangshengSha luozhuangshengSha = new LuozhuangshengSha();
        // shengsha takes a nine-slot array with slot 0 left empty, so the eight characters sit at
        // 1–8. Its result is expected to hold at least four '|'-separated parts, one per pillar in
        // year, month, day, hour order.
        String get_shensha = luozhuangshengSha.shengsha(new String[]{"", bazi_array[0], bazi_array[1], bazi_array[2], bazi_array[3], bazi_array[4], bazi_array[5], bazi_array[6], bazi_array[7]}, sex_result);
        String shensha_zhu_array[] = new String[4];
        // The -1 limit keeps trailing empty parts, so a pillar with no shensha still yields an
        // empty string rather than a missing index.
        shensha_zhu_array[0] = get_shensha.split("\\|",-1)[0];
        shensha_zhu_array[1] = get_shensha.split("\\|",-1)[1];
        shensha_zhu_array[2] = get_shensha.split("\\|",-1)[2];
        shensha_zhu_array[3] = get_shensha.split("\\|",-1)[3];
        // Turns space-separated names into one name per line: "A B" becomes "[A, B]" through
        // Arrays.toString, then "A\nB" once the separators are replaced and the brackets stripped.
        shensha_zhu_array[0] = Arrays.toString(shensha_zhu_array[0].split(" ")).replace(", ","\n").replace("[","").replace("]","");
        shensha_zhu_array[1] = Arrays.toString(shensha_zhu_array[1].split(" ")).replace(", ","\n").replace("[","").replace("]","");
        shensha_zhu_array[2] = Arrays.toString(shensha_zhu_array[2].split(" ")).replace(", ","\n").replace("[","").replace("]","");
        shensha_zhu_array[3] = Arrays.toString(shensha_zhu_array[3].split(" ")).replace(", ","\n").replace("[","").replace("]","");
        TextView shensha1  = (TextView) view.findViewById(R.id.shensha_nianzhu);
        TextView shensha2  = (TextView) view.findViewById(R.id.shensha_yuezhu);
        TextView shensha3  = (TextView) view.findViewById(R.id.shensha_rizhu);
        TextView shensha4  = (TextView) view.findViewById(R.id.shensha_shizhu);

        shensha1.setText(shensha_zhu_array[0]);
        shensha2.setText(shensha_zhu_array[1]);
        shensha3.setText(shensha_zhu_array[2]);
        shensha4.setText(shensha_zhu_array[3]);
        // The layout listener registered above runs later, after this view is attached and laid
        // out.
        return view;
    }

    /**
     * Reads two preferences into fields. It needs LUNAR already set and must run before the
     * EightChar is read, because ZISHICHULI and SHENGXIAO_DECIDE both steer later steps of
     * onCreateView.
     */
    private void initSetting() {


        //子时分日设置
        if(preferences.getBoolean("zishichuli", false)){
            // Only ever set to true here; a false preference leaves whatever value the field
            // already had.
            ZISHICHULI = true;
        }

        //以立春或者元旦换生肖计算
        if(preferences.getBoolean("shengxiao", false)) {
            // With shengxiao on, the zodiac comes from the lunar year; otherwise it comes from the
            // year that changes at lichun.
            SHENGXIAO = LUNAR.getYearShengXiao();
            SHENGXIAO_DECIDE = "year";
        }else{
            SHENGXIAO = LUNAR.getYearShengXiaoByLiChun();
            SHENGXIAO_DECIDE = "lichun";
        }
    }


    /**
     * Parses "yyyy-MM-dd HH:mm:ss" from position 0. The ParsePosition overload returns null
     * instead of throwing when the text does not match, and any text after the seconds is ignored.
     */
    public static Date strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        return formatter.parse(strDate, pos);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unrecognised colour string, so a bad
     * colour from getBaziColor stops onCreateView.
     */
    private void setTextAndColor(TextView textView, String text, String color) {
        textView.setText(text);
        textView.setTextColor(Color.parseColor(color));
    }

    /**
     * Writes exactly three slots starting at offset and returns the same array it was given. Lists
     * of one or two entries are padded with empty strings, e.g. ["癸"] at offset 3 sets slots 3, 4
     * and 5 to 癸, "" and "". A list of any other size writes nothing, leaving those slots as they
     * were, which is null in a new array.
     */
    private String[] setCangGanArray(String[] array, List<String> cangganlist, int offset){
        if(cangganlist.size()==1){
            array[offset] = cangganlist.get(0);
            array[offset + 1] = "";
            array[offset + 2] = "";
        }else if(cangganlist.size()==2){
            array[offset] = cangganlist.get(0);
            array[offset + 1] = cangganlist.get(1);
            array[offset + 2] = "";
        }else if(cangganlist.size()==3) {
            array[offset] = cangganlist.get(0);
            array[offset + 1] = cangganlist.get(1);
            array[offset + 2] = cangganlist.get(2);
        }
        return array;
    }


    /**
     * Measures the view at its parent's exact width with unbounded height to learn its natural
     * height, then grows it from 1 pixel to that height. The parent must already be laid out, or
     * its width is 0.
     */
    public void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // targetHeight in pixels also sets the duration below: 300 px at density 2.0 gives 150 ms.
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT so the panel can still resize if its
                // content changes afterwards.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            // Returning true marks the animation as changing the view's bounds, matching the
            // per-frame height changes.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its last measured height toward zero, then hides it with GONE on the
     * final frame. The layout height is left at its last shrunk value, and expand overwrites it
     * before showing the view again.
     */
    public static void collapse(final View v) {
        // The duration below follows the same rule as in expand: 240 px at density 3.0 gives 80
        // ms, and a panel measured at 0 gets a zero duration.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the height is not set to 0; the view is only hidden.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }
}
