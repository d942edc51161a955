/*
 * Builds the detailed chart screen from the birth date, time, place, name and gender in the
 * hosting activity's Intent. onCreateView optionally converts the birth time to true solar time,
 * computes the birth chart and the chart of "now" with lunar-java, and fills the four pillars, the
 * personal info block, the luck (大运), year (流年) and month (流月) rows, and the per-column hidden
 * stems, ten gods, 纳音, 长生, 空亡 and 神煞. Taps on those rows reach clickDayun, clickLiunian and
 * clickLiuyue through the three listener classes, and each handler rewrites only the columns it
 * affects. The current selection is shared through NOW_DAYUN, THIS_LIUNIAN and THIS_LIUYUE:
 * clickDayun, and clickLiunian on a non-empty cell, set the first two and then call clickLiuyue,
 * which reads them, so the month step comes last. expand and collapse animate the extra
 * personal-info panel.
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
import com.nlf.calendar.eightchar.DaYun;
import com.nlf.calendar.util.LunarUtil;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PaipanXiangxiFragment extends Fragment {

    /**
     * The hosting activity, cast to PaipanActivity in onCreateView and then used as a plain
     * Context to open preferences and to load the avatar.
     */
    Context paipanActivity;
    /**
     * Root of the inflated layout. Every click helper finds its widgets through this field, so
     * those helpers only work once onCreateView has assigned it.
     */
    View view;

    /**
     * Birth chart. It is the same object as the local bazi in onCreateView, so the sect change
     * made there also shows here; the click handlers pass it to Libs.getZhangsheng.
     */
    private EightChar LUNAR_BAZI;
    /**
     * Chart of the current moment (or of the birth time, when that lies in the future); its year
     * pillar seeds the default 流年 and its hidden-stem, 纳音, 长生 and 神煞 columns.
     */
    private EightChar LUNAR_BAZI_TODAY;
    /**
     * Lunar date of the birth, read by initSetting for the zodiac animal.
     */
    private Lunar LUNAR;

    /**
     * Zodiac animal chosen by initSetting; printed in the name line as 属 plus this value.
     */
    private String SHENGXIAO;
    /**
     * Raw gender extra; clickLiuyue compares it with 男 to rebuild the sex argument for the 神煞
     * calls.
     */
    private String GENDER;
    /**
     * Stem and branch of the luck column now shown. The code stores a two-character pillar, the
     * text 出生 for the period before the first pillar, or an empty string after the 小运 row is
     * clicked; readers check for the last two before slicing.
     */
    private String NOW_DAYUN;
    /**
     * The eight pillar characters in year, month, day, hour order, stem before branch. Index 4 is
     * the day stem, used as the first half of every SHI_SHEN_GAN key.
     */
    private String[] SIZHU_ARRAY;
    /**
     * The eight pillar characters joined; it heads every string handed to Libs.setHehuachong.
     */
    private String SIZHU;
    /**
     * Stem and branch of the selected year; clickLiuyue reads it for the combination text and the
     * year 神煞.
     */
    private String THIS_LIUNIAN;
    /**
     * Stem and branch of the selected month, two characters, set by the month search in
     * onCreateView and again by each clickLiuyue.
     */
    private String THIS_LIUYUE;

    /**
     * Set to true by initSetting when the zishichuli preference is on; it is never reset to false
     * inside this class.
     */
    private Boolean ZISHICHULI = false;
    /**
     * Either year or lichun, written by initSetting; onCreateView uses it to pick the year-pillar
     * 空亡 method so that it matches how the zodiac animal was chosen.
     */
    private String SHENGXIAO_DECIDE = "lichun";
    /**
     * The setting preferences file, opened in private mode in onCreateView; the layout listener
     * reads paipanshunxu from it.
     */
    private SharedPreferences preferences;
    /**
     * Guards the pillar-order swap in the layout listener. Because it is a field, it stays true
     * for the life of this fragment object once the first layout has run.
     */
    private Boolean FOCUS_CHANGE = false;

    /**
     * Birth date after any true-solar-time adjustment; clickLiunian subtracts its year from the
     * clicked year to print the age.
     */
    private String BIRTH_DATE=""; //格式yyyy-MM-dd


    /**
     * Renders the whole chart once. The order matters: the birth moment is fixed first, then both
     * charts, then settings, then the pillar text, then the luck and year rows, whose search sets
     * year_start and the age text, then the month search that sets THIS_LIUYUE, and only then the
     * columns that read NOW_DAYUN, the year pillar and THIS_LIUYUE.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.paipan_xiangxi_fragment,container,false);
        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        paipanActivity = (PaipanActivity) getActivity();
        preferences = paipanActivity.getSharedPreferences("setting", Context.MODE_PRIVATE);

        //获取从排盘页面传来的信息
        Intent intent = getActivity().getIntent();
        // The date is expected as yyyy-MM-dd and the time as HH:mm; joined with one space they
        // match the yyyy-MM-dd HH:mm pattern parsed further down.
        String birth_date = intent.getStringExtra("birth_date"); //阳历
        String birth_time = intent.getStringExtra("birth_time");
        String birth = birth_date + " " + birth_time;
        String province = intent.getStringExtra("place_province");
        String city = intent.getStringExtra("place_city");
        String real_birth; //真太阳时

        // A null or empty province, or the placeholder 默, skips the conversion, so real_birth then
        // equals the entered time; otherwise province and city are joined into one place string
        // for luozhuangsuntime.
        if (province!=null && !province.equals("") && !province.equals("默")){
            real_birth = new luozhuangsuntime().caltime(birth, province + city);
            // The converted value is split on a single space, so the date and time below come from
            // the adjusted moment; the rest of the method reads these adjusted values, not the
            // entered ones.
            birth_date = real_birth.split(" ")[0];
            birth_time = real_birth.split(" ")[1];
        }else{
            real_birth = birth;
        }


        //计算流年大运及流年等
        String[] date_ = birth_date.split("-");
        // Only the hour and minute fields are read when building the Solar below; a seconds field
        // would be ignored.
        String[] time_ = birth_time.split(":");
        BIRTH_DATE = birth_date;
        // These defaults stay in place only if parsing real_birth fails.
        int year_now=1970,month_now=1,day_now=1,hour_now=1,min_now=1;
        // The same pattern as the joined birth string; SimpleDateFormat.parse(String) accepts
        // trailing text after the minutes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();

        // On ParseException the catch only prints the trace: calendar then still holds the current
        // time and the *_now values keep their defaults.
        try{
            // The parsed birth moment also seeds calendar, from which year_start and the PaiPan
            // object are built.
            Date date_old = sdf.parse(real_birth);
            calendar.setTime(date_old);
            Date date1 = new Date();
            // A birth time in the future is treated as "now", so the chart of now equals the birth
            // chart and age_now comes out 0.
            if (date_old.compareTo(date1) >= 0){//出生时间晚于当前时间时，按出生时间计算
                date1 = date_old;
            }
            // The remaining parts are read by formatting date1 and splitting the text; e.g.
            // 2024-02-04 09:05 gives month 2, day 4, hour 9, minute 5.
            year_now = Integer.parseInt(new SimpleDateFormat("yyyy").format(date1));
            SimpleDateFormat sdl = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            month_now = Integer.parseInt(sdl.format(date1).split(" ")[0].split("-")[1]);
            day_now = Integer.parseInt(sdl.format(date1).split(" ")[0].split("-")[2]);
            hour_now = Integer.parseInt(sdl.format(date1).split(" ")[1].split(":")[0]);
            min_now = Integer.parseInt(sdl.format(date1).split(" ")[1].split(":")[1]);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }


        // Starts as the birth year; the luck-row search below may overwrite it with the start year
        // of the current luck pillar before it is shown as jinnian_dayun_year.
        int year_start = calendar.get(Calendar.YEAR); //出生年，之后改为当前大运的起始年
        // Calendar years only, ignoring month and day: born 1990-12-31 and now 2024-01-01 gives
        // 34.
        int age_now = year_now - year_start; //当前年龄


        // Built from the adjusted date and time with seconds 0; the lunar date, the birth chart
        // and the day-stem-based lookups all come from this Solar.
        Solar solar = Solar.fromYmdHms(Integer.parseInt(date_[0]),Integer.parseInt(date_[1]),
                Integer.parseInt(date_[2]),Integer.parseInt(time_[0]),Integer.parseInt(time_[1]),0);
        //获取阴历
        final Lunar lunar = solar.getLunar();
        //初始化排盘，根据阳历时间
        PaiPan paiPan = new PaiPan(calendar);
        //获取八字
        EightChar bazi = lunar.getEightChar();
        // Kept in the field for the click handlers, which pass it to Libs.getZhangsheng.
        LUNAR_BAZI = bazi;
        // initSetting reads LUNAR, so LUNAR must be assigned before it runs. initSetting must also
        // run before the ZISHICHULI check and before the info text that prints SHENGXIAO.
        // LUNAR_BAZI_TODAY is the chart of "now" taken to the minute; only its year pillar is
        // read, as the default 流年 and to pick the year whose months are listed.
        LUNAR = lunar;

        //获取现在时间的八字
        LUNAR_BAZI_TODAY = Solar.fromYmdHms(year_now,month_now,day_now,hour_now,min_now,0).getLunar().getEightChar();
        //初始化设置
        initSetting();


        // Widget heights and positions are only known after layout, so this work runs in a
        // global-layout callback; it removes itself first so it runs for the first layout pass
        // only.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout(){
                        //先让神煞各栏等高
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Finds the tallest of the eight 神煞 cells and then gives all eight that
                        // height, so the column rows line up.
                        int volume_height = 0;
                        ArrayList<TextView> textViews_temp = new ArrayList<>(8);
                        textViews_temp.add((TextView) view.findViewById(R.id.shensha_title));
                        textViews_temp.add((TextView) view.findViewById(R.id.shensha_nianzhu));
                        textViews_temp.add((TextView) view.findViewById(R.id.shensha_yuezhu));
                        textViews_temp.add((TextView) view.findViewById(R.id.shensha_rizhu));
                        textViews_temp.add((TextView) view.findViewById(R.id.shensha_shizhu));
                        textViews_temp.add((TextView) view.findViewById(R.id.shensha_dayun));
                        textViews_temp.add((TextView) view.findViewById(R.id.shensha_liunian));
                        textViews_temp.add((TextView) view.findViewById(R.id.shensha_liuyue));
                        for (int shensha_h=0; shensha_h<textViews_temp.size(); shensha_h++){
                            int temp_h = textViews_temp.get(shensha_h).getHeight();
                            if (temp_h > volume_height){
                                volume_height = temp_h;
                            }
                        }
                        for (int shensha_i=0; shensha_i<textViews_temp.size(); shensha_i++){
                            textViews_temp.get(shensha_i).setHeight(volume_height);
                        }


                        //只在首次布局时按排盘顺序设置调整四柱位置
                        if (!FOCUS_CHANGE){
                            // With paipanshunxu on, the year and hour columns trade places and so
                            // do the month and day columns, giving hour, day, month, year from
                            // left to right.
                            if (preferences.getBoolean("paipanshunxu",false)){//调换年柱与时柱、月柱与日柱的位置
                                LinearLayout layout_nian = (LinearLayout) view.findViewById(R.id.layout_nian);
                                LinearLayout layout_yue = (LinearLayout) view.findViewById(R.id.layout_yue);
                                LinearLayout layout_ri = (LinearLayout) view.findViewById(R.id.layout_ri);
                                LinearLayout layout_shi = (LinearLayout) view.findViewById(R.id.layout_shi);
                                // Distance between the two columns' left edges. Translation does
                                // not change getLeft, so these offsets are measured from the
                                // laid-out positions.
                                long adjust_layout_shi = layout_shi.getLeft() - layout_nian.getLeft();
                                long adjust_layout_ri = layout_ri.getLeft() - layout_yue.getLeft();
                                // Duration 0 applies each move at once; e.g. year column at left 0
                                // and hour column at left 300 moves the hour column by -300 and
                                // the year column by +300.
                                ObjectAnimator.ofFloat(layout_shi, "TranslationX", -adjust_layout_shi).setDuration(0).start();
                                ObjectAnimator.ofFloat(layout_ri, "TranslationX", -adjust_layout_ri).setDuration(0).start();
                                ObjectAnimator.ofFloat(layout_yue, "TranslationX", adjust_layout_ri).setDuration(0).start();
                                ObjectAnimator.ofFloat(layout_nian, "TranslationX", adjust_layout_shi).setDuration(0).start();
                            }
                            // Set even when the swap preference is off, so the check above is not
                            // repeated.
                            FOCUS_CHANGE = true;
                        }

                    }
                });
        // Applied before any pillar is read, so the strings built below follow the chosen 子时 rule
        // (lunar-java sect 1).
        if (ZISHICHULI){
            bazi.setSect(1);
        }
        //获取排盘八字
        String sizhu = bazi.getYear()+bazi.getMonth()+bazi.getDay()+bazi.getTime();
        // Splitting on the empty string yields one element per character; a result that is not
        // eight long falls back to the eight separate stem and branch getters.
        String[] sizhu_array = sizhu.split("");
        if (sizhu_array.length != 8){
             sizhu_array = new String[]{bazi.getYearGan(), bazi.getYearZhi(),bazi.getMonthGan(),bazi.getMonthZhi(),
                                        bazi.getDayGan(), bazi.getDayZhi(), bazi.getTimeGan(), bazi.getTimeZhi()};
        }
        // Stored for the click handlers, which take index 4 as the day stem.
        SIZHU_ARRAY = sizhu_array;
        SIZHU = sizhu;

        // One colour per character, in the same order as sizhu_array; each entry goes through
        // Color.parseColor, which throws IllegalArgumentException on text it cannot read.
        String[] sizhu_color_array = paiPan.getBaziColor(sizhu);
        //八字排盘初始化
        TextView nian_gan = (TextView) view.findViewById(R.id.niangan);
        TextView nian_zhi = (TextView) view.findViewById(R.id.nianzhi);
        TextView yue_gan = (TextView) view.findViewById(R.id.yuegan);
        TextView yue_zhi = (TextView) view.findViewById(R.id.yuezhi);
        TextView ri_gan = (TextView) view.findViewById(R.id.rigan);
        TextView ri_zhi = (TextView) view.findViewById(R.id.rizhi);
        TextView shi_gan = (TextView) view.findViewById(R.id.shigan);
        TextView shi_zhi = (TextView) view.findViewById(R.id.shizhi);
        nian_gan.setText(sizhu_array[0]); nian_gan.setTextColor(Color.parseColor(sizhu_color_array[0]));
        nian_zhi.setText(sizhu_array[1]); nian_zhi.setTextColor(Color.parseColor(sizhu_color_array[1]));
        yue_gan.setText(sizhu_array[2]); yue_gan.setTextColor(Color.parseColor(sizhu_color_array[2]));
        yue_zhi.setText(sizhu_array[3]); yue_zhi.setTextColor(Color.parseColor(sizhu_color_array[3]));
        ri_gan.setText(sizhu_array[4]); ri_gan.setTextColor(Color.parseColor(sizhu_color_array[4]));
        ri_zhi.setText(sizhu_array[5]); ri_zhi.setTextColor(Color.parseColor(sizhu_color_array[5]));
        shi_gan.setText(sizhu_array[6]); shi_gan.setTextColor(Color.parseColor(sizhu_color_array[6]));
        shi_zhi.setText(sizhu_array[7]); shi_zhi.setTextColor(Color.parseColor(sizhu_color_array[7]));

        //获取排盘性别
        String name = intent.getStringExtra("name");
        // The gender extra is compared with 男 here and with 女 when boy is set below; any other
        // text gives sex woman and 坤造 while boy stays 1.
        String gender  = intent.getStringExtra("gender");
        GENDER = gender;
        luozhuanglvhehun.sex sex;
        String qiankun;
        if (gender.equals("男")){
            sex = luozhuanglvhehun.sex.man;
            qiankun = "乾造";
        } else {
            sex = luozhuanglvhehun.sex.woman;
            qiankun = "坤造";
        }
        //获取排盘头像
        ImageView paipan_avator = (ImageView) view.findViewById(R.id.paipan_avator);
        // The avatar is chosen from the day stem alone.
        Libs.setPaipanAvator(paipan_avator,sizhu_array[4],paipanActivity);

        //获取胎息及其纳音
        String[] tai_xi_array = Libs.getTaiXiAndNaYin(sizhu_array[4]+sizhu_array[5]);

        //八字个人信息初始化
        ArrayList<TextView> textViews_info = new ArrayList<>(6);
        // The order of these six views must match the order of the six formatted strings passed
        // with them, because each view receives the string at the same index.
        textViews_info.add((TextView) view.findViewById(R.id.name));
        textViews_info.add((TextView) view.findViewById(R.id.birthday_yang));
        textViews_info.add((TextView) view.findViewById(R.id.birthday_real_suntime));
        textViews_info.add((TextView) view.findViewById(R.id.birthday_yin));
        textViews_info.add((TextView) view.findViewById(R.id.taiyuan));
        textViews_info.add((TextView) view.findViewById(R.id.minggong));
        // Fills the six info lines. The 胎元, 胎息, 命宫 and 身宫 pillars each pass through
        // Libs.changeHtmlColorString twice, with arguments 1 then 2, before being formatted in
        // with their 纳音.
        Libs.setTextViewTextWithHtml(
               textViews_info,
                new String[]{
                        String.format(getResources().getString(R.string.paipan_name),name,qiankun,"属"+SHENGXIAO,solar.getXingZuo()+"座"),
                        String.format(getResources().getString(R.string.paipan_birthday_yang),birth,"星期"+solar.getWeekInChinese()),
                        String.format(getResources().getString(R.string.paipan_birthday_real_suntime),real_birth,province+city),
                        String.format(getResources().getString(R.string.paipan_birthday_yin),lunar.toString()),
                        String.format(getResources().getString(R.string.paipan_taiyuan),
                                Libs.changeHtmlColorString(Libs.changeHtmlColorString(bazi.getTaiYuan(),1),2),
                                bazi.getTaiYuanNaYin(),
                                    Libs.changeHtmlColorString(Libs.changeHtmlColorString(tai_xi_array[0],1),2),
                                    tai_xi_array[1]),
                        String.format(getResources().getString(R.string.paipan_minggong),
                                Libs.changeHtmlColorString(Libs.changeHtmlColorString(bazi.getMingGong(),1),2),
                                bazi.getMingGongNaYin()
                                , Libs.changeHtmlColorString(Libs.changeHtmlColorString(bazi.getShenGong(),1),2),
                                bazi.getShenGongNaYin())
                }
        );


        //大运获取
        int boy = 1;
        //女命为0
        if (gender.equals("女")){
            // boy is 1 for every gender text except 女; it selects the direction of the luck
            // pillars in PaiPan and in lunar-java.
            boy=0;
        }
        // The luck strings come from the gender flag and the year and month pillars (the first
        // four characters of sizhu); the code reads eight two-character entries from the result.
        String[] dayun_array = paiPan.getDaYunString(boy,sizhu.substring(0,2),sizhu.substring(2,4));

        //流年获取
        // In lunar-java the DaYun at index 0 covers the years from birth until the first luck
        // pillar begins, so the first real pillar is index 1.
        DaYun[] dayun_time_temp = bazi.getYun(boy).getDaYun();
        //第一个大运取索引1
        int year_dayun_start = dayun_time_temp[1].getStartYear();
        // Luck pillars are taken as exactly ten years apart from the first start year; e.g. a
        // start of 1998 gives 1998, 2008, and so on up to 2068.
        int[] dayun_time = {year_dayun_start ,year_dayun_start+10,year_dayun_start+20,year_dayun_start+30,year_dayun_start+40,year_dayun_start+50,year_dayun_start+60,year_dayun_start+70};
        //大运开始的年龄要减一
        int dayun_age_start = dayun_time_temp[1].getStartAge()-1;
        // For example a start age of 8 from lunar-java gives age labels 7, 17, 27 and so on up to
        // 77.
        int[] dayun_age = {dayun_age_start,dayun_age_start+10,dayun_age_start+20,dayun_age_start+30,dayun_age_start+40,dayun_age_start+50,dayun_age_start+60,dayun_age_start+70};
        // Final so the year listeners can keep it; Liunian_Click reads entries 1 to 9 as the luck
        // pillar to show for years before the first luck pillar.
        final String[] xiaoyun_array = paiPan.getXiaoYunString(boy);


        //大运初始化
        TextView dayun_xiaoyun_1 = (TextView) view.findViewById(R.id.dayun_xiaoyun_1);
        TextView dayun_xiaoyun_2 = (TextView) view.findViewById(R.id.dayun_xiaoyun_2);

        //设置大运及流年子控件集合
        final ArrayList<TextView> textViews_dayun = new ArrayList<>();
        // Sixteen cells, stem then branch for each of the eight luck pillars, filled from
        // dayun_array_tran in the same order.
        textViews_dayun.add((TextView) view.findViewById(R.id.dayun_1));
        textViews_dayun.add((TextView) view.findViewById(R.id.dayun_2));
        textViews_dayun.add((TextView) view.findViewById(R.id.dayun_3));
        textViews_dayun.add((TextView) view.findViewById(R.id.dayun_4));
        textViews_dayun.add((TextView) view.findViewById(R.id.dayun_5));
        textViews_dayun.add((TextView) view.findViewById(R.id.dayun_6));
        textViews_dayun.add((TextView) view.findViewById(R.id.dayun_7));
        textViews_dayun.add((TextView) view.findViewById(R.id.dayun_8));
        textViews_dayun.add((TextView) view.findViewById(R.id.dayun_9));
        textViews_dayun.add((TextView) view.findViewById(R.id.dayun_10));
        textViews_dayun.add((TextView) view.findViewById(R.id.dayun_11));
        textViews_dayun.add((TextView) view.findViewById(R.id.dayun_12));
        textViews_dayun.add((TextView) view.findViewById(R.id.dayun_13));
        textViews_dayun.add((TextView) view.findViewById(R.id.dayun_14));
        textViews_dayun.add((TextView) view.findViewById(R.id.dayun_15));
        textViews_dayun.add((TextView) view.findViewById(R.id.dayun_16));

        // Splits each two-character pillar into stem and branch, e.g. 甲子 gives 甲 and 子;
        // Dayun_Click later reads pillar k as entries k*2 and k*2+1.
        final String[] dayun_array_tran = new String[]{dayun_array[0].substring(0,1),dayun_array[0].substring(1,2)
                ,dayun_array[1].substring(0,1),dayun_array[1].substring(1,2)
                ,dayun_array[2].substring(0,1),dayun_array[2].substring(1,2)
                ,dayun_array[3].substring(0,1),dayun_array[3].substring(1,2)
                ,dayun_array[4].substring(0,1),dayun_array[4].substring(1,2)
                ,dayun_array[5].substring(0,1),dayun_array[5].substring(1,2)
                ,dayun_array[6].substring(0,1),dayun_array[6].substring(1,2)
                ,dayun_array[7].substring(0,1),dayun_array[7].substring(1,2)};
        Libs.setTextViewTextAndColor(textViews_dayun, dayun_array_tran);


        final ArrayList<TextView> textViews_dayun_year = new ArrayList<>();
        textViews_dayun_year.add((TextView) view.findViewById(R.id.dayun_year_1));
        textViews_dayun_year.add((TextView) view.findViewById(R.id.dayun_year_2));
        textViews_dayun_year.add((TextView) view.findViewById(R.id.dayun_year_3));
        textViews_dayun_year.add((TextView) view.findViewById(R.id.dayun_year_4));
        textViews_dayun_year.add((TextView) view.findViewById(R.id.dayun_year_5));
        textViews_dayun_year.add((TextView) view.findViewById(R.id.dayun_year_6));
        textViews_dayun_year.add((TextView) view.findViewById(R.id.dayun_year_7));
        textViews_dayun_year.add((TextView) view.findViewById(R.id.dayun_year_8));
        final String[] dayun_time_tran = new String[]{String.valueOf(dayun_time[0]),String.valueOf(dayun_time[1]),String.valueOf(dayun_time[2]),String.valueOf(dayun_time[3]),
                String.valueOf(dayun_time[4]),String.valueOf(dayun_time[5]),String.valueOf(dayun_time[6]),String.valueOf(dayun_time[7])};
        // Start years are shown as plain numbers; the year search below parses them back from
        // these views.
        Libs.setTextViewText(textViews_dayun_year, dayun_time_tran);

        final ArrayList<TextView> textViews_dayun_age = new ArrayList<>();
        textViews_dayun_age.add((TextView) view.findViewById(R.id.dayun_age_1));
        textViews_dayun_age.add((TextView) view.findViewById(R.id.dayun_age_2));
        textViews_dayun_age.add((TextView) view.findViewById(R.id.dayun_age_3));
        textViews_dayun_age.add((TextView) view.findViewById(R.id.dayun_age_4));
        textViews_dayun_age.add((TextView) view.findViewById(R.id.dayun_age_5));
        textViews_dayun_age.add((TextView) view.findViewById(R.id.dayun_age_6));
        textViews_dayun_age.add((TextView) view.findViewById(R.id.dayun_age_7));
        textViews_dayun_age.add((TextView) view.findViewById(R.id.dayun_age_8));
        final String[] dayun_age_tran = new String[]{dayun_age[0]+"岁",dayun_age[1]+"岁",dayun_age[2]+"岁",dayun_age[3]+"岁",
                dayun_age[4]+"岁",dayun_age[5]+"岁",dayun_age[6]+"岁",dayun_age[7]+"岁"};
        // Each age label carries the 岁 suffix, and that text is copied as-is into
        // jinnian_dayun_age.
        Libs.setTextViewText(textViews_dayun_age, dayun_age_tran);

        //流年初始化
        //小运流年初始化
        TextView xiaoyun_year = (TextView) view.findViewById(R.id.xiaoyun_year);
        TextView xiaoyun_age = (TextView) view.findViewById(R.id.xiaoyun_age);
        String xiaoyun_liunian_year="";
        // When the first luck pillar starts in the birth year there is no 小运 period, so the row
        // shows only its heading and blank year and age. Otherwise it shows the last year before
        // the first pillar and the age range; e.g. first start 1998 and age label 7 give -1997 and
        // 0-6岁.
        if (dayun_time[0]==year_start){
            dayun_xiaoyun_1.setText("小");
            dayun_xiaoyun_2.setText("运");
            xiaoyun_year.setText("");
            xiaoyun_age.setText("");
        }else {
            xiaoyun_liunian_year = "-"+String.valueOf(dayun_time[0]-1);
            xiaoyun_year.setText(xiaoyun_liunian_year);
            xiaoyun_age.setText("0"+"-"+String.valueOf(dayun_age[0]-1)+"岁");
        }


        // Twenty cells, stem then branch for each of the ten years shown, so year n uses cells 2n
        // and 2n+1.
        final ArrayList<TextView> textViews_liunian = new ArrayList<>();

        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_1));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_2));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_3));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_4));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_5));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_6));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_7));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_8));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_9));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_10));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_11));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_12));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_13));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_14));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_15));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_16));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_17));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_18));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_19));
        textViews_liunian.add((TextView) view.findViewById(R.id.liunian_20));


        final ArrayList<TextView> textViews_liunian_year = new ArrayList<>();
        // Ten year labels aligned with the twenty stem and branch cells; an empty label marks a
        // year cell with nothing to show.
        textViews_liunian_year.add((TextView) view.findViewById(R.id.liunian_year_1));
        textViews_liunian_year.add((TextView) view.findViewById(R.id.liunian_year_2));
        textViews_liunian_year.add((TextView) view.findViewById(R.id.liunian_year_3));
        textViews_liunian_year.add((TextView) view.findViewById(R.id.liunian_year_4));
        textViews_liunian_year.add((TextView) view.findViewById(R.id.liunian_year_5));
        textViews_liunian_year.add((TextView) view.findViewById(R.id.liunian_year_6));
        textViews_liunian_year.add((TextView) view.findViewById(R.id.liunian_year_7));
        textViews_liunian_year.add((TextView) view.findViewById(R.id.liunian_year_8));
        textViews_liunian_year.add((TextView) view.findViewById(R.id.liunian_year_9));
        textViews_liunian_year.add((TextView) view.findViewById(R.id.liunian_year_10));


        //获取大运页面，流年页面，流月页面的初始化布局
        final ArrayList<LinearLayout> linearLayouts_dayun_whole = new ArrayList<>();
        // Index 0 is the 小运 row and index k is luck pillar k-1, one more than the matching
        // dayun_time index; the highlight loop below relies on this offset.
        linearLayouts_dayun_whole.add((LinearLayout) view.findViewById(R.id.layout_dayun_xiaoyun));
        linearLayouts_dayun_whole.add((LinearLayout) view.findViewById(R.id.layout_dayun_1));
        linearLayouts_dayun_whole.add((LinearLayout) view.findViewById(R.id.layout_dayun_2));
        linearLayouts_dayun_whole.add((LinearLayout) view.findViewById(R.id.layout_dayun_3));
        linearLayouts_dayun_whole.add((LinearLayout) view.findViewById(R.id.layout_dayun_4));
        linearLayouts_dayun_whole.add((LinearLayout) view.findViewById(R.id.layout_dayun_5));
        linearLayouts_dayun_whole.add((LinearLayout) view.findViewById(R.id.layout_dayun_6));
        linearLayouts_dayun_whole.add((LinearLayout) view.findViewById(R.id.layout_dayun_7));
        linearLayouts_dayun_whole.add((LinearLayout) view.findViewById(R.id.layout_dayun_8));


        final ArrayList<LinearLayout> linearLayouts_liunian_whole = new ArrayList<>();
        // The ten year rows, in the same order as the year labels and cell pairs.
        linearLayouts_liunian_whole.add((LinearLayout) view.findViewById(R.id.layout_liunian_1));
        linearLayouts_liunian_whole.add((LinearLayout) view.findViewById(R.id.layout_liunian_2));
        linearLayouts_liunian_whole.add((LinearLayout) view.findViewById(R.id.layout_liunian_3));
        linearLayouts_liunian_whole.add((LinearLayout) view.findViewById(R.id.layout_liunian_4));
        linearLayouts_liunian_whole.add((LinearLayout) view.findViewById(R.id.layout_liunian_5));
        linearLayouts_liunian_whole.add((LinearLayout) view.findViewById(R.id.layout_liunian_6));
        linearLayouts_liunian_whole.add((LinearLayout) view.findViewById(R.id.layout_liunian_7));
        linearLayouts_liunian_whole.add((LinearLayout) view.findViewById(R.id.layout_liunian_8));
        linearLayouts_liunian_whole.add((LinearLayout) view.findViewById(R.id.layout_liunian_9));
        linearLayouts_liunian_whole.add((LinearLayout) view.findViewById(R.id.layout_liunian_10));


        final ArrayList<LinearLayout> linearLayouts_yue_whole = new ArrayList<>();
        // The twelve month rows; row n shows cells 2n and 2n+1 of textViews_liuyue.
        linearLayouts_yue_whole.add((LinearLayout) view.findViewById(R.id.layout_liuyue_1));
        linearLayouts_yue_whole.add((LinearLayout) view.findViewById(R.id.layout_liuyue_2));
        linearLayouts_yue_whole.add((LinearLayout) view.findViewById(R.id.layout_liuyue_3));
        linearLayouts_yue_whole.add((LinearLayout) view.findViewById(R.id.layout_liuyue_4));
        linearLayouts_yue_whole.add((LinearLayout) view.findViewById(R.id.layout_liuyue_5));
        linearLayouts_yue_whole.add((LinearLayout) view.findViewById(R.id.layout_liuyue_6));
        linearLayouts_yue_whole.add((LinearLayout) view.findViewById(R.id.layout_liuyue_7));
        linearLayouts_yue_whole.add((LinearLayout) view.findViewById(R.id.layout_liuyue_8));
        linearLayouts_yue_whole.add((LinearLayout) view.findViewById(R.id.layout_liuyue_9));
        linearLayouts_yue_whole.add((LinearLayout) view.findViewById(R.id.layout_liuyue_10));
        linearLayouts_yue_whole.add((LinearLayout) view.findViewById(R.id.layout_liuyue_11));
        linearLayouts_yue_whole.add((LinearLayout) view.findViewById(R.id.layout_liuyue_12));

        // Ends up in jinnian_dayun_age; it stays 0岁 unless the current luck pillar is found below.
        String liunian_end_age = "0岁";
        String now_liunian = null;
        //找出当前年所在的大运
        int dayun_x = 0;
        // dayun_x counts the luck pillars whose start year is not after year_now. E.g. starts
        // 1998, 2008, 2018, 2028 and year_now 2024 stop at dayun_x 3, so the ten years of pillar
        // 2, 2018 to 2027, are shown.
        while (true){
            // Reached when year_now is at or past the eighth start year; then no year row is
            // filled here and now_liunian stays null.
            if (dayun_x >= 8){
                //已过全部大运
                liunian_end_age = "0岁";
                now_liunian = null;
                break;
            }
            if (year_now >= dayun_time[dayun_x]){
                dayun_x++;
                continue;
            }
            // At least one luck pillar has started, so pillar dayun_x-1 is the current one and its
            // first year opens the ten-year list.
            if (dayun_x != 0){
                //已起大运，显示所在大运的十年流年
                int dayun_start_num = dayun_x-1;
                // Only entries 0 to 9 are read, one pillar per year from the given start year
                // onward.
                String[] tiangan_dizhi_array = Libs.getLiuNianStrings(dayun_time[dayun_start_num]);
                Libs.setTextViewTextAndColor(textViews_liunian,new String[]{
                        tiangan_dizhi_array[0].substring(0,1),tiangan_dizhi_array[0].substring(1,2),
                        tiangan_dizhi_array[1].substring(0,1),tiangan_dizhi_array[1].substring(1,2),
                        tiangan_dizhi_array[2].substring(0,1),tiangan_dizhi_array[2].substring(1,2),
                        tiangan_dizhi_array[3].substring(0,1),tiangan_dizhi_array[3].substring(1,2),
                        tiangan_dizhi_array[4].substring(0,1),tiangan_dizhi_array[4].substring(1,2),
                        tiangan_dizhi_array[5].substring(0,1),tiangan_dizhi_array[5].substring(1,2),
                        tiangan_dizhi_array[6].substring(0,1),tiangan_dizhi_array[6].substring(1,2),
                        tiangan_dizhi_array[7].substring(0,1),tiangan_dizhi_array[7].substring(1,2),
                        tiangan_dizhi_array[8].substring(0,1),tiangan_dizhi_array[8].substring(1,2),
                        tiangan_dizhi_array[9].substring(0,1),tiangan_dizhi_array[9].substring(1,2)
                });
                Libs.setTextViewText(textViews_liunian_year,new String[]{
                        String.valueOf(dayun_time[dayun_start_num]),String.valueOf(dayun_time[dayun_start_num]+1),String.valueOf(dayun_time[dayun_start_num]+2),String.valueOf(dayun_time[dayun_start_num]+3),String.valueOf(dayun_time[dayun_start_num]+4),
                        String.valueOf(dayun_time[dayun_start_num]+5),String.valueOf(dayun_time[dayun_start_num]+6),String.valueOf(dayun_time[dayun_start_num]+7),String.valueOf(dayun_time[dayun_start_num]+8),String.valueOf(dayun_time[dayun_start_num]+9)
                });
                //设置流年当前的干支
                now_liunian = LUNAR_BAZI_TODAY.getYear();
                // The selected-year heading shows the year pillar of "now", coloured stem and
                // branch by PaiPan.
                TextView liunian_gan = (TextView) view.findViewById(R.id.liunian_gan);
                TextView liunian_zhi = (TextView) view.findViewById(R.id.liunian_zhi);
                liunian_gan.setText(now_liunian.substring(0,1));
                liunian_zhi.setText(now_liunian.substring(1,2));
                liunian_gan.setTextColor(Color.parseColor(paiPan.getBaziSingleColor(now_liunian.substring(0,1))));
                liunian_zhi.setTextColor(Color.parseColor(paiPan.getBaziSingleColor(now_liunian.substring(1,2))));
                //设置当前大运的背景色
                for (int dayun_w=0; dayun_w<textViews_dayun_year.size(); dayun_w++){
                    if (year_now<Integer.parseInt((String) textViews_dayun_year.get(dayun_w).getText())){
                        Libs.setTextViewBackgroundColorDayun(linearLayouts_dayun_whole.get(dayun_w),linearLayouts_dayun_whole);
                        year_start = Integer.parseInt((String) textViews_dayun_year.get(dayun_w-1).getText());
                        liunian_end_age = (String) textViews_dayun_age.get(dayun_w-1).getText();
                        break;
                    }
                }
                //设置流年当前的背景色
                for (int liunian_w=0; liunian_w<linearLayouts_liunian_whole.size(); liunian_w++){
                    TextView liunian_year_view = textViews_liunian_year.get(liunian_w);
                    if (!liunian_year_view.getText().equals("")){
                        if (now_liunian.equals(""+textViews_liunian.get(liunian_w*2).getText()+textViews_liunian.get(liunian_w*2+1).getText())){
                            Libs.setTextViewBackgroundColorDayun((LinearLayout) liunian_year_view.getParent(),linearLayouts_liunian_whole);
                        }
                    }
                }
                break;
            }
            //未起大运，显示小运期间的流年
            Libs.setTextViewBackgroundColorDayun((LinearLayout) view.findViewById(R.id.layout_dayun_xiaoyun),linearLayouts_dayun_whole);
            int birth_year = Integer.parseInt(birth_date.split("-")[0]);
            String[] tiangan_dizhi_array = Libs.getLiuNianStrings(birth_year);
            // Index of the last year still inside the 小运 period; e.g. born 1990 with the first
            // pillar in 1998 gives 7, so years 1990 to 1997 fill cells 0 to 7 and cells 8 and 9
            // stay blank.
            int xiaoyun_last = dayun_time[0]-1-birth_year;
            String[] gan_array = new String[20];
            String[] liunian_year_array = new String[10];
            // g walks the stem cells two at a time, so n = g/2 is the year index matching the year
            // labels.
            for (int g=0; g<20; g+=2){
                int n = g/2;
                if (n > xiaoyun_last){
                    gan_array[g] = "";
                    gan_array[g+1] = "";
                    liunian_year_array[n] = "";
                }else{
                    gan_array[g] = tiangan_dizhi_array[n].substring(0,1);
                    gan_array[g+1] = tiangan_dizhi_array[n].substring(1,2);
                    liunian_year_array[n] = String.valueOf(birth_year+n);
                }
            }
            Libs.setTextViewTextAndColor(textViews_liunian, gan_array);
            Libs.setTextViewText(textViews_liunian_year,liunian_year_array);
            // As in the other branch, the selected-year heading is the year pillar of now rather
            // than a listed cell.
            now_liunian = LUNAR_BAZI_TODAY.getYear();
            Libs.updateGanZhi((TextView) view.findViewById(R.id.liunian_gan),(TextView) view.findViewById(R.id.liunian_zhi),
                    now_liunian.substring(0,1),now_liunian.substring(1,2));
            // Same matching as above, over the 小运 years; blank year cells are skipped.
            for (int liunian_w=0; liunian_w<textViews_liunian_year.size(); liunian_w++){
                TextView liunian_year_view = textViews_liunian_year.get(liunian_w);
                if (!liunian_year_view.getText().equals("")){
                    if (now_liunian.equals(""+textViews_liunian.get(liunian_w*2).getText()+textViews_liunian.get(liunian_w*2+1).getText())){
                        Libs.setTextViewBackgroundColorDayun((LinearLayout) liunian_year_view.getParent(),linearLayouts_liunian_whole);
                    }
                }
            }
            // The age label stays 0岁 before the first luck pillar; year_start is left as the birth
            // year.
            liunian_end_age = "0岁";
            break;
        }

        //流月初始化
        final ArrayList<TextView> textViews_liuyue = new ArrayList<>();
        // Twenty-four cells, stem then branch for each of the twelve months.
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_1));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_2));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_3));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_4));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_5));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_6));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_7));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_8));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_9));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_10));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_11));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_12));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_13));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_14));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_15));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_16));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_17));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_18));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_19));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_20));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_21));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_22));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_23));
        textViews_liuyue.add((TextView) view.findViewById(R.id.liuyue_24));

        final ArrayList<TextView> textViews_liuyue_jieqi = new ArrayList<>();
        // Twelve 节气 labels; the selected month's label is copied into jinnian_liuyue_jieqi.
        textViews_liuyue_jieqi.add((TextView) view.findViewById(R.id.liuyue_jieqi_1));
        textViews_liuyue_jieqi.add((TextView) view.findViewById(R.id.liuyue_jieqi_2));
        textViews_liuyue_jieqi.add((TextView) view.findViewById(R.id.liuyue_jieqi_3));
        textViews_liuyue_jieqi.add((TextView) view.findViewById(R.id.liuyue_jieqi_4));
        textViews_liuyue_jieqi.add((TextView) view.findViewById(R.id.liuyue_jieqi_5));
        textViews_liuyue_jieqi.add((TextView) view.findViewById(R.id.liuyue_jieqi_6));
        textViews_liuyue_jieqi.add((TextView) view.findViewById(R.id.liuyue_jieqi_7));
        textViews_liuyue_jieqi.add((TextView) view.findViewById(R.id.liuyue_jieqi_8));
        textViews_liuyue_jieqi.add((TextView) view.findViewById(R.id.liuyue_jieqi_9));
        textViews_liuyue_jieqi.add((TextView) view.findViewById(R.id.liuyue_jieqi_10));
        textViews_liuyue_jieqi.add((TextView) view.findViewById(R.id.liuyue_jieqi_11));
        textViews_liuyue_jieqi.add((TextView) view.findViewById(R.id.liuyue_jieqi_12));

        final ArrayList<TextView> textViews_liuyue_monthday = new ArrayList<>();
        // Twelve start-date labels in M/d form; the month search parses the same strings from the
        // array, not from these views.
        textViews_liuyue_monthday.add((TextView) view.findViewById(R.id.liuyue_monthday_1));
        textViews_liuyue_monthday.add((TextView) view.findViewById(R.id.liuyue_monthday_2));
        textViews_liuyue_monthday.add((TextView) view.findViewById(R.id.liuyue_monthday_3));
        textViews_liuyue_monthday.add((TextView) view.findViewById(R.id.liuyue_monthday_4));
        textViews_liuyue_monthday.add((TextView) view.findViewById(R.id.liuyue_monthday_5));
        textViews_liuyue_monthday.add((TextView) view.findViewById(R.id.liuyue_monthday_6));
        textViews_liuyue_monthday.add((TextView) view.findViewById(R.id.liuyue_monthday_7));
        textViews_liuyue_monthday.add((TextView) view.findViewById(R.id.liuyue_monthday_8));
        textViews_liuyue_monthday.add((TextView) view.findViewById(R.id.liuyue_monthday_9));
        textViews_liuyue_monthday.add((TextView) view.findViewById(R.id.liuyue_monthday_10));
        textViews_liuyue_monthday.add((TextView) view.findViewById(R.id.liuyue_monthday_11));
        textViews_liuyue_monthday.add((TextView) view.findViewById(R.id.liuyue_monthday_12));

        // Twelve month pillars at indexes 0–11, and their start dates as "M/d" at 12–23, for the
        // months of liuyue_year: the 立春 year of "now", the same year as the 流年 selected above
        // (year_now-1 before 立春).
        int liuyue_year = LUNAR_BAZI_TODAY.getYear().equals(Libs.getLiuNianStrings(year_now)[0]) ? year_now : year_now-1;
        // Only entries 0 to 23 are read: twelve two-character month pillars, then twelve M/d start
        // dates.
        String[] liuyue_jieqi_monthday_array = Libs.getLiuyueAndJieqiAndDate(liuyue_year);
        // Splits each month pillar into stem and branch for the twenty-four cells, in month order.
        String[] liuyue_tran = {
                liuyue_jieqi_monthday_array[0].substring(0,1),liuyue_jieqi_monthday_array[0].substring(1,2),
                liuyue_jieqi_monthday_array[1].substring(0,1),liuyue_jieqi_monthday_array[1].substring(1,2),
                liuyue_jieqi_monthday_array[2].substring(0,1),liuyue_jieqi_monthday_array[2].substring(1,2),
                liuyue_jieqi_monthday_array[3].substring(0,1),liuyue_jieqi_monthday_array[3].substring(1,2),
                liuyue_jieqi_monthday_array[4].substring(0,1),liuyue_jieqi_monthday_array[4].substring(1,2),
                liuyue_jieqi_monthday_array[5].substring(0,1),liuyue_jieqi_monthday_array[5].substring(1,2),
                liuyue_jieqi_monthday_array[6].substring(0,1),liuyue_jieqi_monthday_array[6].substring(1,2),
                liuyue_jieqi_monthday_array[7].substring(0,1),liuyue_jieqi_monthday_array[7].substring(1,2),
                liuyue_jieqi_monthday_array[8].substring(0,1),liuyue_jieqi_monthday_array[8].substring(1,2),
                liuyue_jieqi_monthday_array[9].substring(0,1),liuyue_jieqi_monthday_array[9].substring(1,2),
                liuyue_jieqi_monthday_array[10].substring(0,1),liuyue_jieqi_monthday_array[10].substring(1,2),
                liuyue_jieqi_monthday_array[11].substring(0,1),liuyue_jieqi_monthday_array[11].substring(1,2)};
        // Month pillars are written with Libs.setTextViewTextAndColor, which colours each
        // character.
        Libs.setTextViewTextAndColor(textViews_liuyue, liuyue_tran);
        // Start dates are written as plain text, one per month row.
        Libs.setTextViewText(textViews_liuyue_monthday, new String[]{
                liuyue_jieqi_monthday_array[12],liuyue_jieqi_monthday_array[13],
                liuyue_jieqi_monthday_array[14],liuyue_jieqi_monthday_array[15],
                liuyue_jieqi_monthday_array[16],liuyue_jieqi_monthday_array[17],
                liuyue_jieqi_monthday_array[18],liuyue_jieqi_monthday_array[19],
                liuyue_jieqi_monthday_array[20],liuyue_jieqi_monthday_array[21],
                liuyue_jieqi_monthday_array[22],liuyue_jieqi_monthday_array[23]
        });
        //获取当前日期是否在节气前，前则是上一个月
        for (int yue_i=0; yue_i<11; yue_i++){
            // Finds the month containing "now". The code treats index yue_i+13 as the start of
            // month yue_i+1, written "M/d" and dated in liuyue_year. Only yue_i 10 compares against
            // index 23, the start of the last month, which the code dates in liuyue_year+1. Only
            // dates are compared, so a month counts from midnight of its start day whatever the
            // hour. Month and day are not zero-padded (e.g. "2024-2-4"), which SimpleDateFormat
            // still parses with "MM" and "dd".
            String now_time = String.valueOf(year_now)+"-"+String.valueOf(month_now)+"-"+String.valueOf(day_now);
            String next_time,now_year;
            // The month at index 11 starts in the next calendar year, so the boundary checked at
            // yue_i 10 carries liuyue_year+1.
            if (yue_i==10){
                now_year = String.valueOf(liuyue_year+1);
            }else{
                now_year = String.valueOf(liuyue_year);
            }
            // E.g. liuyue_year 2024 and entry 14 of 4/4 give 2024-4-4 as the end of the month at
            // index 1.
            next_time = now_year+"-"+liuyue_jieqi_monthday_array[yue_i+13].split("/")[0]
                    +"-"+liuyue_jieqi_monthday_array[yue_i+13].split("/")[1];
            // Only dates are compared here, so hour and minute of now play no part.
            SimpleDateFormat dd_ = new SimpleDateFormat("yyyy-MM-dd");
            try{
                // As long as the dates parse, the loop always selects a month and sets
                // THIS_LIUYUE: at yue_i 10 date2 equals date_xiaohan, and now is either on or
                // after it or before it.
                Date date1 = dd_.parse(now_time);
                Date date2 = dd_.parse(next_time);
                Date date_xiaohan = dd_.parse(String.valueOf(liuyue_year+1)+"-"+liuyue_jieqi_monthday_array[23].split("/")[0]
                        +"-"+liuyue_jieqi_monthday_array[23].split("/")[1]);
                TextView jinnian_jieqi = (TextView) view.findViewById(R.id.jinnian_liuyue_jieqi);
                TextView jinnian_monthday = (TextView) view.findViewById(R.id.jinnian_liuyue_month);
                // From the start of the last month (小寒, only reached before 立春, when liuyue_year
                // is year_now-1) the last cell is selected: index 11, with its stem and branch at
                // 22 and 23. Before 小寒 the loop selects index 10, the 子 month.
                if (date1.compareTo(date_xiaohan)>=0){
                    // Selects the last month row and copies its pillar, 节气 label and start date
                    // into the headings.
                    Libs.setTextViewBackgroundColorDayun(linearLayouts_yue_whole.get(11),linearLayouts_yue_whole);
                    //显示流月干支
                    TextView liuyue_gan = (TextView) view.findViewById(R.id.liuyue_gan);
                    TextView liuyue_zhi = (TextView) view.findViewById(R.id.liuyue_zhi);
                    Libs.updateGanZhi(liuyue_gan,liuyue_zhi,textViews_liuyue.get(22).getText()+"",textViews_liuyue.get(23).getText()+"");
                    jinnian_jieqi.setText(textViews_liuyue_jieqi.get(11).getText());
                    jinnian_monthday.setText(textViews_liuyue_monthday.get(11).getText());
                    THIS_LIUYUE = textViews_liuyue.get(22).getText()+""+textViews_liuyue.get(23).getText();
                    break;
                }
                // E.g. on 2024-3-10 with month 0 ending 3/5, the loop continues; month 1 ends 4/4,
                // so month 1 is selected.
                if (date1.compareTo(date2)>=0){ //日期相同时算下一个月
                    continue;
                }
                else {
                    // Now falls before the next month's start, so yue_i is the current month: it
                    // is highlighted and its pillar, 节气 label and start date go to the headings.
                    Libs.setTextViewBackgroundColorDayun(linearLayouts_yue_whole.get(yue_i),linearLayouts_yue_whole);
                    //显示流月干支
                    TextView liuyue_gan = (TextView) view.findViewById(R.id.liuyue_gan);
                    TextView liuyue_zhi = (TextView) view.findViewById(R.id.liuyue_zhi);
                    Libs.updateGanZhi(liuyue_gan,liuyue_zhi,textViews_liuyue.get(yue_i*2).getText()+"",textViews_liuyue.get(yue_i*2+1).getText()+"");
                    jinnian_jieqi.setText(textViews_liuyue_jieqi.get(yue_i).getText());
                    jinnian_monthday.setText(textViews_liuyue_monthday.get(yue_i).getText());
                    // Stored so the hidden-stem, ten-god, 纳音, 长生, 空亡 and 神煞 columns below show
                    // this month.
                    THIS_LIUYUE = textViews_liuyue.get(yue_i*2).getText()+""+textViews_liuyue.get(yue_i*2+1).getText();
                    break;
                }

            }
            catch (ParseException e){
                // On a parse failure this iteration selects nothing and the loop moves on to the
                // next month.
                e.printStackTrace();
            }
        }


        //底色不一样来显示现在流年和大运
        TextView dayun_gan = (TextView) view.findViewById(R.id.dayun_gan);
        TextView dayun_zhi = (TextView) view.findViewById(R.id.dayun_zhi);
        TextView jinnian_dayun_year = (TextView) view.findViewById(R.id.jinnian_dayun_year);
        TextView jinnian_dayun_age = (TextView) view.findViewById(R.id.jinnian_dayun_age);
        TextView jinnian_liunian_year = (TextView) view.findViewById(R.id.jinnian_liunian_year);
        TextView jinnian_liunian_age = (TextView) view.findViewById(R.id.jinnian_liunian_age);
        // PaiPan picks the current luck pillar from year_now, the start years, gender, year pillar
        // and age. The code below handles three results: a pillar, 出生, or an empty string.
        String now_dayun_ganzhi = paiPan.getPaipanDayun(year_now,dayun_array,dayun_time,boy,sizhu_array[0]+sizhu_array[1],age_now);
        // An empty result leaves the luck heading untouched; slicing it would throw.
        if (!now_dayun_ganzhi.equals("")){
            dayun_gan.setText(now_dayun_ganzhi.substring(0,1));
            dayun_zhi.setText(now_dayun_ganzhi.substring(1,2));
        }
        TextView dayun_middle = (TextView) view.findViewById(R.id.dayun);
        // year_start holds the start year of the current luck pillar when the search found one,
        // otherwise the birth year.
        jinnian_dayun_year.setText(String.valueOf(year_start));
        jinnian_dayun_age.setText(liunian_end_age);
        jinnian_liunian_year.setText(String.valueOf(year_now));
        jinnian_liunian_age.setText(String.valueOf(age_now)+"岁");
        // Both 出生 and an empty result show the 小运 label; only a real pillar is coloured.
        if (now_dayun_ganzhi.equals("出生") || now_dayun_ganzhi.equals("")){
            dayun_middle.setText("小运");
        }else {
            dayun_gan.setTextColor(Color.parseColor(paiPan.getBaziSingleColor(now_dayun_ganzhi.substring(0,1))));
            dayun_zhi.setTextColor(Color.parseColor(paiPan.getBaziSingleColor(now_dayun_ganzhi.substring(1,2))));
            dayun_middle.setText("大运");
        }

        // Stored so later clicks can rebuild combinations and 神煞 with the luck pillar on screen.
        NOW_DAYUN = now_dayun_ganzhi;
        // now_liunian is null when every luck pillar has passed.
        THIS_LIUNIAN = now_liunian;


        //大运和小运布局点击
        for (int dayun_j=0; dayun_j<linearLayouts_dayun_whole.size(); dayun_j++){
            // Each row gets its own listener holding the same shared lists; onClick picks the
            // pillar index from the clicked view's id.
            linearLayouts_dayun_whole.get(dayun_j).setOnClickListener(
                    new Dayun_Click(dayun_time,birth_date,textViews_liunian,textViews_liunian_year,linearLayouts_dayun_whole, linearLayouts_liunian_whole,dayun_array_tran, textViews_liuyue, textViews_liuyue_monthday,linearLayouts_yue_whole)
            );
        }

        //流年点击
        for (int liunian_k=0; liunian_k<linearLayouts_liunian_whole.size(); liunian_k++){
            // year_before_dayun is the first luck pillar's start year; years below it are treated
            // as 小运 years.
            linearLayouts_liunian_whole.get(liunian_k).setOnClickListener(
                    new Liunian_Click(linearLayouts_liunian_whole,xiaoyun_array,dayun_time[0],textViews_liuyue,textViews_liuyue_monthday,linearLayouts_yue_whole)
            );
        }


        //月点击
        for (int liuyue_l=0; liuyue_l<linearLayouts_yue_whole.size(); liuyue_l++){
            // Month clicks need only the row list; clickLiuyue finds the rest by id.
            linearLayouts_yue_whole.get(liuyue_l).setOnClickListener(
                    new Liuyue_Click(linearLayouts_yue_whole)
            );
        }

        //显示隐藏更多个人信息
        final LinearLayout personal_info = (LinearLayout) view.findViewById(R.id.personal_info);
        final LinearLayout personal_info_more = (LinearLayout) view.findViewById(R.id.personal_info_more);
        final ImageView more_info_arrow = (ImageView) view.findViewById(R.id.more_info_arrow);
        // A one-element array so the anonymous listener can flip the flag; true means the panel is
        // expanded at start.
        final Boolean[] personal_info_more_open = {true};
        // Each tap toggles between collapse and expand and swaps the arrow icon to match the new
        // state.
        personal_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personal_info_more_open[0]){
                    collapse(personal_info_more);
                    personal_info_more_open[0] = false;
                    more_info_arrow.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_down_float));

                }else{
                    expand(personal_info_more);
                    personal_info_more_open[0] = true;
                    more_info_arrow.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_up_float));

                }
            }
        });

        //藏干初始化
        List<String> nian_canggan = bazi.getYearHideGan();
        // lunar-java returns one to three hidden stems per branch; setCangGanArray pads the rest
        // with empty strings.
        List<String> yue_canggan = bazi.getMonthHideGan();
        List<String> ri_canggan = bazi.getDayHideGan();
        List<String> shi_canggan = bazi.getTimeHideGan();
        // Three blanks for 出生, the branch's hidden stems for a real pillar; for an empty NOW_DAYUN
        // the list stays empty and setCangGanArray writes nothing to slots 12 to 14.
        List<String> dayun_canggan_array = new ArrayList<>(3);
        if (NOW_DAYUN.equals("出生")){
            dayun_canggan_array.add(""); dayun_canggan_array.add(""); dayun_canggan_array.add("");
        }else if (!NOW_DAYUN.equals("")){
            // ZHI_HIDE_GAN is keyed by a single branch character, here the second character of the
            // luck pillar.
            dayun_canggan_array = LunarUtil.ZHI_HIDE_GAN.get(NOW_DAYUN.substring(1,2));
        }
        // The year pillar of now is used here directly; THIS_LIUNIAN holds the same value unless
        // the luck search ended past the last pillar.
        String liunian_year = LUNAR_BAZI_TODAY.getYear();
        List<String> liunian_canggan_array = LunarUtil.ZHI_HIDE_GAN.get(liunian_year.substring(1,2));
        // The month branch is the second character of THIS_LIUYUE.
        List<String> liuyue_canggan_array = LunarUtil.ZHI_HIDE_GAN.get(THIS_LIUYUE.substring(1,2));
        ArrayList<TextView> canggan_textviews = new ArrayList<>();
        // Twenty-one cells, three per column: year, month, day and hour pillars at 0 to 11, then
        // luck, year and month at 12 to 20.
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_1));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_2));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_3));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_4));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_5));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_6));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_7));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_8));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_9));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_10));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_11));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_12));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_dayun_1));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_dayun_2));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_dayun_3));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liunian_1));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liunian_2));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liunian_3));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liuyue_1));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liuyue_2));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liuyue_3));
        // Offsets 0, 3, 6 and so on match the three-cell groups of canggan_textviews.
        String[] canggan_array = new String[21];
        setCangGanArray(canggan_array,nian_canggan,0);
        setCangGanArray(canggan_array,yue_canggan,3);
        setCangGanArray(canggan_array,ri_canggan,6);
        setCangGanArray(canggan_array,shi_canggan,9);
        setCangGanArray(canggan_array,dayun_canggan_array,12);
        setCangGanArray(canggan_array,liunian_canggan_array,15);
        setCangGanArray(canggan_array,liuyue_canggan_array,18);
        Libs.setTextViewTextAndColor(canggan_textviews,canggan_array);

        //藏干意思的初始化
        List<String> nian_shishen = bazi.getYearShiShenZhi();
        // lunar-java's ten-god names for each pillar's hidden stems, in the same order as the
        // hidden stems above.
        List<String> yue_shishen = bazi.getMonthShiShenZhi();
        List<String> ri_shishen = bazi.getDayShiShenZhi();
        List<String> shi_shishen = bazi.getTimeShiShenZhi();
        // Ten gods for the luck pillar are looked up by day stem plus hidden stem, e.g. day stem 甲
        // and hidden stem 丙 use key 甲丙; missing slots become empty strings.
        List<String> dayun_shishen_array = new ArrayList<>(3);
        if (NOW_DAYUN.equals("出生")){
            dayun_shishen_array.add(""); dayun_shishen_array.add(""); dayun_shishen_array.add("");
        } else if (dayun_canggan_array.size()==1){
            dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(0)));
            dayun_shishen_array.add(""); dayun_shishen_array.add("");
        }else if (dayun_canggan_array.size()==2){
            dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(0)));
            dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(1))); dayun_shishen_array.add("");
        }else if (dayun_canggan_array.size()==3){
            dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(0)));
            dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(1)));
            dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(2)));
        }
        // Same lookup for the year pillar's hidden stems; its list always gets three entries when
        // the branch has one to three hidden stems.
        List<String> liunian_shishen_array = new ArrayList<>(3);
        if (liunian_canggan_array.size()==1){
            liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(0)));
            liunian_shishen_array.add(""); liunian_shishen_array.add("");
        }else if (liunian_canggan_array.size()==2){
            liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(0)));
            liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(1))); liunian_shishen_array.add("");
        }else if (liunian_canggan_array.size()==3){
            liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(0)));
            liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(1)));
            liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(2)));
        }
        // Same lookup for the month pillar's hidden stems.
        List<String> liuyue_shishen_array = new ArrayList<>(3);
        if (liuyue_canggan_array.size()==1){
            liuyue_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liuyue_canggan_array.get(0)));
            liuyue_shishen_array.add(""); liuyue_shishen_array.add("");
        }else if (liuyue_canggan_array.size()==2){
            liuyue_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liuyue_canggan_array.get(0)));
            liuyue_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liuyue_canggan_array.get(1))); liuyue_shishen_array.add("");
        }else if (liuyue_canggan_array.size()==3){
            liuyue_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liuyue_canggan_array.get(0)));
            liuyue_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liuyue_canggan_array.get(1)));
            liuyue_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liuyue_canggan_array.get(2)));
        }
        ArrayList<TextView> canggan_shishen_textviews = new ArrayList<>();
        // Same 21-cell layout as the hidden stems, so each ten god sits under its stem.
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_1));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_2));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_3));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_4));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_5));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_6));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_7));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_8));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_9));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_10));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_11));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_12));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_dayun_1));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_dayun_2));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_dayun_3));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liunian_1));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liunian_2));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liunian_3));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liuyue_1));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liuyue_2));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liuyue_3));
        // Filled with the same offsets as canggan_array so each name lines up with its stem.
        String[] shishen_array = new String[21];
        setCangGanArray(shishen_array,nian_shishen,0);
        setCangGanArray(shishen_array,yue_shishen,3);
        setCangGanArray(shishen_array,ri_shishen,6);
        setCangGanArray(shishen_array,shi_shishen,9);
        setCangGanArray(shishen_array,dayun_shishen_array,12);
        setCangGanArray(shishen_array,liunian_shishen_array,15);
        setCangGanArray(shishen_array,liuyue_shishen_array,18);
        Libs.setTextViewText(canggan_shishen_textviews,shishen_array);


        //主星初始化
        ArrayList<TextView> zhu_info_textviews = new ArrayList<>();
        // Seven main-star cells: the four pillars, then luck, year and month.
        zhu_info_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_1));
        zhu_info_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_2));
        zhu_info_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_3));
        zhu_info_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_4));
        zhu_info_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_dayun));
        zhu_info_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_liunian));
        zhu_info_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_liuyue));
        // Each main star is the ten god of that column's stem against the day stem; the day column
        // itself shows 元 plus the gender text.
        String[] shishen_zhu = new String[7];
        shishen_zhu[0] = LunarUtil.SHI_SHEN_GAN.get(sizhu_array[4]+sizhu_array[0]);
        shishen_zhu[1] = LunarUtil.SHI_SHEN_GAN.get(sizhu_array[4]+sizhu_array[2]);
        shishen_zhu[2] = "元"+gender;
        shishen_zhu[3] = LunarUtil.SHI_SHEN_GAN.get(sizhu_array[4]+sizhu_array[6]);
        if (NOW_DAYUN.equals("出生")){
            shishen_zhu[4] = "";
        }else{
            // charAt returns a char, and adding it to a String appends the character, so the key
            // is still two characters.
            shishen_zhu[4] = LunarUtil.SHI_SHEN_GAN.get(sizhu_array[4]+NOW_DAYUN.charAt(0));
        }
        shishen_zhu[5] = LunarUtil.SHI_SHEN_GAN.get(sizhu_array[4]+liunian_year.charAt(0));
        shishen_zhu[6] = LunarUtil.SHI_SHEN_GAN.get(sizhu_array[4]+THIS_LIUYUE.charAt(0));
        Libs.setTextViewText(zhu_info_textviews, shishen_zhu);
        // The day-master cell is coloured by the day stem's colour.
        zhu_info_textviews.get(2).setTextColor(Color.parseColor(Libs.getBaziSingleColor(sizhu_array[4])));

        //合化冲初始化
        TextView tiangan = (TextView) view.findViewById(R.id.tianganliuyi);
        TextView dizhi = (TextView) view.findViewById(R.id.dizhiliuyi);
        // Eight pillar characters plus luck, year and month pillars; with a real luck pillar this
        // is fourteen characters.
        String bazi_all = sizhu+NOW_DAYUN+liunian_year+THIS_LIUYUE;
        Libs.setHehuachong(tiangan,dizhi,bazi_all);

        //纳音初始化
        String nayin_nianzhu = lunar.getYearNaYin();
        // lunar-java supplies the 纳音 for the four birth pillars.
        String nayin_yuezhu = lunar.getMonthNaYin();
        String nayin_rizhu = lunar.getDayNaYin();
        String nayin_shizhu = lunar.getTimeNaYin();
        // NAYIN is keyed by the two-character pillar.
        String nayin_dayun = LunarUtil.NAYIN.get(NOW_DAYUN);
        String nayin_liunian = LunarUtil.NAYIN.get(liunian_year);
        String nayin_liuyue = LunarUtil.NAYIN.get(THIS_LIUYUE);
        String[] nayin_array = new String[]{nayin_nianzhu,nayin_yuezhu,nayin_rizhu,nayin_shizhu,nayin_dayun,nayin_liunian,nayin_liuyue};
        ArrayList<TextView> nayin_textViews = new ArrayList<>(6);
        nayin_textViews.add((TextView) view.findViewById(R.id.nayin_nianzhu));
        nayin_textViews.add((TextView) view.findViewById(R.id.nayin_yuezhu));
        nayin_textViews.add((TextView) view.findViewById(R.id.nayin_rizhu));
        nayin_textViews.add((TextView) view.findViewById(R.id.nayin_shizhu));
        nayin_textViews.add((TextView) view.findViewById(R.id.nayin_dayun));
        nayin_textViews.add((TextView) view.findViewById(R.id.nayin_liunian));
        nayin_textViews.add((TextView) view.findViewById(R.id.nayin_liuyue));
        Libs.setTextViewText(nayin_textViews, nayin_array);



        //长生初始化
        String zhangsheng_nianzhu = bazi.getYearDiShi();
        // 长生 stages of the birth pillars come from lunar-java; the other three columns use
        // Libs.getZhangsheng with the branch, the day stem and the birth chart.
        String zhangsheng_yuezhu = bazi.getMonthDiShi();
        String zhangsheng_rizhu = bazi.getDayDiShi();
        String zhangsheng_shizhu = bazi.getTimeDiShi();
        String zhangsheng_dayun = Libs.getZhangsheng(NOW_DAYUN.substring(1,2),sizhu_array[4],bazi);
        String zhangsheng_liunian = Libs.getZhangsheng(liunian_year.substring(1,2),sizhu_array[4],bazi);
        String zhangsheng_liuyue = Libs.getZhangsheng(THIS_LIUYUE.substring(1,2),sizhu_array[4],bazi);
        String[] zhangsheng_array = new String[]{zhangsheng_nianzhu,zhangsheng_yuezhu,zhangsheng_rizhu,zhangsheng_shizhu,zhangsheng_dayun,zhangsheng_liunian,zhangsheng_liuyue};
        ArrayList<TextView> zhangsheng_textViews = new ArrayList<>(6);
        zhangsheng_textViews.add((TextView) view.findViewById(R.id.zhangsheng_nianzhu));
        zhangsheng_textViews.add((TextView) view.findViewById(R.id.zhangsheng_yuezhu));
        zhangsheng_textViews.add((TextView) view.findViewById(R.id.zhangsheng_rizhu));
        zhangsheng_textViews.add((TextView) view.findViewById(R.id.zhangsheng_shizhu));
        zhangsheng_textViews.add((TextView) view.findViewById(R.id.zhangsheng_dayun));
        zhangsheng_textViews.add((TextView) view.findViewById(R.id.zhangsheng_liunian));
        zhangsheng_textViews.add((TextView) view.findViewById(R.id.zhangsheng_liuyue));
        Libs.setTextViewText(zhangsheng_textViews, zhangsheng_array);


        //空亡初始化
        String kongwang_nianzhu = "";
        // 空亡 of the month, day and hour pillars comes from lunar-java; the year column follows the
        // zodiac setting below.
        String kongwang_yuezhu = lunar.getMonthXunKong();
        String kongwang_rizhu = lunar.getDayXunKong();
        String kongwang_shizhu = lunar.getTimeXunKong();
        // Stays empty for 出生, so the luck column shows nothing.
        String kongwang_dayun = "";
        if (!NOW_DAYUN.equals("出生")){
            kongwang_dayun = LunarUtil.getXunKong(NOW_DAYUN);
        }
        String kongwang_liunian = LunarUtil.getXunKong(liunian_year);
        String kongwang_liuyue = LunarUtil.getXunKong(THIS_LIUYUE);
        // year uses the lunar-year pillar and any other value uses the 立春-based pillar, matching
        // how initSetting chose the zodiac animal.
        if (SHENGXIAO_DECIDE.equals("year")){
            kongwang_nianzhu = lunar.getYearXunKong();
        }else{
            kongwang_nianzhu = lunar.getYearXunKongByLiChun();
        }
        String[] kongwang_array = new String[]{kongwang_nianzhu,kongwang_yuezhu,kongwang_rizhu,kongwang_shizhu,kongwang_dayun,kongwang_liunian,kongwang_liuyue};
        ArrayList<TextView> kongwang_textViews = new ArrayList<>(6);
        kongwang_textViews.add((TextView) view.findViewById(R.id.kongwang_nianzhu));
        kongwang_textViews.add((TextView) view.findViewById(R.id.kongwang_yuezhu));
        kongwang_textViews.add((TextView) view.findViewById(R.id.kongwang_rizhu));
        kongwang_textViews.add((TextView) view.findViewById(R.id.kongwang_shizhu));
        kongwang_textViews.add((TextView) view.findViewById(R.id.kongwang_dayun));
        kongwang_textViews.add((TextView) view.findViewById(R.id.kongwang_liunian));
        kongwang_textViews.add((TextView) view.findViewById(R.id.kongwang_liuyue));
        Libs.setTextViewText(kongwang_textViews, kongwang_array);


        //神煞初始化
            //整理命盘
        LuozhuangshengSha shengsha = new LuozhuangshengSha();
        // The leading empty string shifts the pillars to indexes 1 to 8 in the array passed to
        // LuozhuangshengSha.
        String[] bazi_s = {"",sizhu_array[0],sizhu_array[1],sizhu_array[2],sizhu_array[3],
                sizhu_array[4],sizhu_array[5],sizhu_array[6],sizhu_array[7]};
        // The result holds pipe-separated segments and the first four are the year, month, day and
        // hour lists; the -1 limit keeps trailing empty segments, so a pillar with none still
        // yields an empty segment.
        bazi_all = shengsha.shengsha(bazi_s,sex);
            //整理四柱神煞
        String[] bazi_all_new = new String[]{bazi_all.split("\\|",-1)[0],bazi_all.split("\\|",-1)[1],bazi_all.split("\\|",-1)[2],
        bazi_all.split("\\|",-1)[3]};
        // Each segment is space-separated; Arrays.toString gives [A, B], and replacing comma-space
        // with a newline and dropping the brackets stacks one name per line, e.g. A B becomes A,
        // newline, B.
        String nianshengsha = Arrays.toString(bazi_all_new[0].split(" ")).replace(", ","\n").replace("[","").replace("]","");
        String yueshengsha = Arrays.toString(bazi_all_new[1].split(" ")).replace(", ","\n").replace("[","").replace("]","");
        String rishengsha = Arrays.toString(bazi_all_new[2].split(" ")).replace(", ","\n").replace("[","").replace("]","");
        String shishengsha = Arrays.toString(bazi_all_new[3].split(" ")).replace(", ","\n").replace("[","").replace("]","");

            //大运神煞
        String dayunsha = "";
        if (!NOW_DAYUN.equals("出生")){
            // 出生 has no pillar, so the luck 神煞 stays empty.
            dayunsha = Arrays.toString(shengsha.shengshadayun(NOW_DAYUN,bazi_s,sex).split(" ")).replace(", ","\n").replace("[","").replace("]","");
        }

            //流年神煞
        String liunianshen = Arrays.toString(shengsha.shengshadayun(liunian_year,bazi_s,sex).split(" ")).replace(", ","\n").replace("[","").replace("]","");

            //流月神煞
        String liuyuesha = Arrays.toString(shengsha.shengshadayun(THIS_LIUYUE,bazi_s,sex).split(" ")).replace(", ","\n").replace("[","").replace("]","");

        ArrayList<TextView> shensha_textViews = new ArrayList<>(6);
        // Seven result cells; the title cell is handled only by the height-matching listener.
        shensha_textViews.add((TextView) view.findViewById(R.id.shensha_nianzhu));
        shensha_textViews.add((TextView) view.findViewById(R.id.shensha_yuezhu));
        shensha_textViews.add((TextView) view.findViewById(R.id.shensha_rizhu));
        shensha_textViews.add((TextView) view.findViewById(R.id.shensha_shizhu));
        shensha_textViews.add((TextView) view.findViewById(R.id.shensha_dayun));
        shensha_textViews.add((TextView) view.findViewById(R.id.shensha_liunian));
        shensha_textViews.add((TextView) view.findViewById(R.id.shensha_liuyue));
        shensha_textViews.get(0).setText(nianshengsha);
        shensha_textViews.get(1).setText(yueshengsha);
        shensha_textViews.get(2).setText(rishengsha);
        shensha_textViews.get(3).setText(shishengsha);
        shensha_textViews.get(4).setText(dayunsha);
        shensha_textViews.get(5).setText(liunianshen);
        shensha_textViews.get(6).setText(liuyuesha);

        // The layout listener fires after this view is attached and laid out.
        return view;
    }


    /**
     * Dispatches a click on a luck row. The 小运 row and the first pillar both pass dayun_num 0, and
     * layout_dayun_k passes k-1, the index into dayun_time and into the pairs of dayun_value.
     */
    private class Dayun_Click implements View.OnClickListener{
        /**
         * The fields hold the row and cell lists built in onCreateView and are passed on unchanged
         * to clickDayun.
         */
        int[] dayun_time;
        String birth_date;
        ArrayList<TextView> textViews_liunian;
        ArrayList<TextView> textViews_liunian_year;
        ArrayList<LinearLayout> linearLayouts_dayun_whole;
        ArrayList<LinearLayout> linearLayouts_liunian_whole;
        String[] dayun_value;
        ArrayList<TextView> textViews_liuyue;
        ArrayList<TextView> textViews_liuyue_monthday;
        ArrayList<LinearLayout> linearLayouts_liuyue_whole;

        private Dayun_Click(int[] dayun_time, String birth_date, ArrayList<TextView> textViews_liunian, ArrayList<TextView> textViews_liunian_year, ArrayList<LinearLayout> linearLayouts_dayun_whole, ArrayList<LinearLayout> linearLayouts_liunian_whole, String[] dayun_value, ArrayList<TextView> textViews_liuyue, ArrayList<TextView> textViews_liuyue_monthday, ArrayList<LinearLayout> linearLayouts_liuyue_whole){
            this.dayun_time = dayun_time;this.birth_date = birth_date; this.textViews_liunian = textViews_liunian; this.textViews_liunian_year = textViews_liunian_year; this.linearLayouts_dayun_whole = linearLayouts_dayun_whole; this.linearLayouts_liunian_whole=linearLayouts_liunian_whole; this.dayun_value = dayun_value; this.textViews_liuyue = textViews_liuyue; this.textViews_liuyue_monthday = textViews_liuyue_monthday; this.linearLayouts_liuyue_whole=linearLayouts_liuyue_whole;
        }
        @Override
        public void onClick(View v) {

            // Every branch passes layout_liunian_1 so the first year of the newly listed range is
            // highlighted.
            if (v.getId() == R.id.layout_dayun_xiaoyun){
                clickDayun(dayun_time,birth_date,textViews_liunian,textViews_liunian_year,linearLayouts_dayun_whole,linearLayouts_liunian_whole,dayun_value,R.id.layout_dayun_xiaoyun,R.id.layout_liunian_1,0,textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_dayun_1){
                clickDayun(dayun_time,birth_date,textViews_liunian,textViews_liunian_year,linearLayouts_dayun_whole,linearLayouts_liunian_whole,dayun_value,R.id.layout_dayun_1,R.id.layout_liunian_1,0,textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_dayun_2){
                clickDayun(dayun_time,birth_date,textViews_liunian,textViews_liunian_year,linearLayouts_dayun_whole,linearLayouts_liunian_whole,dayun_value,R.id.layout_dayun_2,R.id.layout_liunian_1,1,textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_dayun_3){
                clickDayun(dayun_time,birth_date,textViews_liunian,textViews_liunian_year,linearLayouts_dayun_whole,linearLayouts_liunian_whole,dayun_value,R.id.layout_dayun_3,R.id.layout_liunian_1,2,textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_dayun_4){
                clickDayun(dayun_time,birth_date,textViews_liunian,textViews_liunian_year,linearLayouts_dayun_whole,linearLayouts_liunian_whole,dayun_value,R.id.layout_dayun_4,R.id.layout_liunian_1,3,textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_dayun_5){
                clickDayun(dayun_time,birth_date,textViews_liunian,textViews_liunian_year,linearLayouts_dayun_whole,linearLayouts_liunian_whole,dayun_value,R.id.layout_dayun_5,R.id.layout_liunian_1,4,textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_dayun_6){
                clickDayun(dayun_time,birth_date,textViews_liunian,textViews_liunian_year,linearLayouts_dayun_whole,linearLayouts_liunian_whole,dayun_value,R.id.layout_dayun_6,R.id.layout_liunian_1,5,textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_dayun_7){
                clickDayun(dayun_time,birth_date,textViews_liunian,textViews_liunian_year,linearLayouts_dayun_whole,linearLayouts_liunian_whole,dayun_value,R.id.layout_dayun_7,R.id.layout_liunian_1,6,textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_dayun_8){
                clickDayun(dayun_time,birth_date,textViews_liunian,textViews_liunian_year,linearLayouts_dayun_whole,linearLayouts_liunian_whole,dayun_value,R.id.layout_dayun_8,R.id.layout_liunian_1,7,textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }

        }
    }


    private void setTextAndColor(TextView textView, String string, String color){
        textView.setText(string);
        textView.setTextColor(Color.parseColor(color));
    }

    //读取设置：子时处理方式以及生肖按年还是按立春划分
    private void initSetting(){
        // Must run after LUNAR is set; the sect change it enables is applied later in
        // onCreateView.
        if (preferences.getBoolean("zishichuli", false)){
            ZISHICHULI = true;
        }
        // shengxiao on means the animal of the lunar year and the year-pillar 空亡; off means the 立春
        // boundary for both.
        if (preferences.getBoolean("shengxiao", false)){
            SHENGXIAO = LUNAR.getYearShengXiao();
            SHENGXIAO_DECIDE = "year";
        }else{
            SHENGXIAO = LUNAR.getYearShengXiaoByLiChun();
            SHENGXIAO_DECIDE = "lichun";
        }
    }

    //字符串转时间
    public static Date strToDateLong(String strDate) {
        // Parses with a ParsePosition, so no checked exception is thrown; DateFormat returns null
        // when the text does not match yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        return formatter.parse(strDate, pos);
    }

    /**
     * 按列表的个数（1到3个）从index开始填入数组的三格，不足的填空字符串
     * @param cangganarray 要填入的数组
     * @param cangganlist 藏干或十神列表
     * @param index 起始位置
     */
    private String[] setCangGanArray(String[] cangganarray, List<String> cangganlist, int index){
        // Lists of any other size, empty included, leave the three slots unchanged; the same array
        // is returned so calls can be nested, e.g. offsets 0 and 3 filled on one six-slot array.
        if(cangganlist.size()==1){
            cangganarray[index] = cangganlist.get(0); cangganarray[index+1] = ""; cangganarray[index+2] = "";
        }else if(cangganlist.size()==2){
            cangganarray[index] = cangganlist.get(0); cangganarray[index+1] = cangganlist.get(1);  cangganarray[index+2] = "";
        }else if(cangganlist.size()==3){
            cangganarray[index] = cangganlist.get(0); cangganarray[index+1] = cangganlist.get(1);  cangganarray[index+2] = cangganlist.get(2);
        }
        return cangganarray;
    }


    /**
     * Routes a year-row tap to clickLiunian with the row's label, layout and stem and branch
     * cells. Row k passes xiaoyun_array[k-1] as the luck pillar for years before the first pillar;
     * row 1 passes two spaces, which clickLiunian does not read for that row.
     */
    private class Liunian_Click implements View.OnClickListener{
        ArrayList<LinearLayout> linearLayouts_liunian_whole;
        ArrayList<LinearLayout> linearLayouts_liuyue_whole;
        String[] xiaoyun_array;
        int year_before_dayun;
        /**
         * These initial lists are replaced by the constructor arguments.
         */
        ArrayList<TextView> textViews_liuyue = new ArrayList<>();
        ArrayList<TextView> textViews_liuyue_monthday = new ArrayList<>();

        private Liunian_Click(ArrayList<LinearLayout> linearLayouts_liunian_whole, String[] xiaoyun_array, int year_before_dayun, ArrayList<TextView> textViews_liuyue, ArrayList<TextView> textViews_liuyue_monthday, ArrayList<LinearLayout> linearLayouts_liuyue_whole){
            this.linearLayouts_liunian_whole = linearLayouts_liunian_whole; this.linearLayouts_liuyue_whole = linearLayouts_liuyue_whole; this.xiaoyun_array = xiaoyun_array; this.year_before_dayun = year_before_dayun; this.textViews_liuyue = textViews_liuyue; this.textViews_liuyue_monthday = textViews_liuyue_monthday;
        }
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.layout_liunian_1){
                clickLiunian(R.id.liunian_year_1,R.id.layout_liunian_1, linearLayouts_liunian_whole, R.id.liunian_1,R.id.liunian_2, year_before_dayun,"  ",textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_liunian_2){
                clickLiunian(R.id.liunian_year_2,R.id.layout_liunian_2, linearLayouts_liunian_whole, R.id.liunian_3,R.id.liunian_4, year_before_dayun,xiaoyun_array[1],textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_liunian_3){
                clickLiunian(R.id.liunian_year_3,R.id.layout_liunian_3, linearLayouts_liunian_whole, R.id.liunian_5,R.id.liunian_6, year_before_dayun,xiaoyun_array[2],textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_liunian_4){
                clickLiunian(R.id.liunian_year_4,R.id.layout_liunian_4, linearLayouts_liunian_whole, R.id.liunian_7,R.id.liunian_8, year_before_dayun,xiaoyun_array[3],textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_liunian_5){
                clickLiunian(R.id.liunian_year_5,R.id.layout_liunian_5, linearLayouts_liunian_whole, R.id.liunian_9,R.id.liunian_10, year_before_dayun,xiaoyun_array[4],textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_liunian_6){
                clickLiunian(R.id.liunian_year_6,R.id.layout_liunian_6, linearLayouts_liunian_whole, R.id.liunian_11,R.id.liunian_12, year_before_dayun,xiaoyun_array[5],textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_liunian_7){
                clickLiunian(R.id.liunian_year_7,R.id.layout_liunian_7, linearLayouts_liunian_whole, R.id.liunian_13,R.id.liunian_14, year_before_dayun,xiaoyun_array[6],textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_liunian_8){
                clickLiunian(R.id.liunian_year_8,R.id.layout_liunian_8, linearLayouts_liunian_whole, R.id.liunian_15,R.id.liunian_16, year_before_dayun,xiaoyun_array[7],textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_liunian_9){
                clickLiunian(R.id.liunian_year_9,R.id.layout_liunian_9, linearLayouts_liunian_whole, R.id.liunian_17,R.id.liunian_18, year_before_dayun,xiaoyun_array[8],textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }
            else if (v.getId() == R.id.layout_liunian_10){
                clickLiunian(R.id.liunian_year_10,R.id.layout_liunian_10, linearLayouts_liunian_whole, R.id.liunian_19,R.id.liunian_20, year_before_dayun,xiaoyun_array[9],textViews_liuyue,textViews_liuyue_monthday,linearLayouts_liuyue_whole);
            }

        }
    }

    /**
     * Routes month-row taps; row k maps to cells 2k-1 and 2k (stem and branch), start date k and
     * 节气 label k.
     */
    private class Liuyue_Click implements View.OnClickListener{
        ArrayList<LinearLayout> linearLayouts_yue_whole;
        private Liuyue_Click(ArrayList<LinearLayout> linearLayouts_yue_whole){
            this.linearLayouts_yue_whole = linearLayouts_yue_whole;
        }
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.layout_liuyue_1){
                clickLiuyue(R.id.liuyue_1,R.id.liuyue_2,R.id.liuyue_monthday_1,R.id.liuyue_jieqi_1,R.id.layout_liuyue_1,linearLayouts_yue_whole);
            }
            else if (v.getId() == R.id.layout_liuyue_2){
                clickLiuyue(R.id.liuyue_3,R.id.liuyue_4,R.id.liuyue_monthday_2,R.id.liuyue_jieqi_2,R.id.layout_liuyue_2,linearLayouts_yue_whole);
            }
            else if (v.getId() == R.id.layout_liuyue_3){
                clickLiuyue(R.id.liuyue_5,R.id.liuyue_6,R.id.liuyue_monthday_3,R.id.liuyue_jieqi_3,R.id.layout_liuyue_3,linearLayouts_yue_whole);
            }
            else if (v.getId() == R.id.layout_liuyue_4){
                clickLiuyue(R.id.liuyue_7,R.id.liuyue_8,R.id.liuyue_monthday_4,R.id.liuyue_jieqi_4,R.id.layout_liuyue_4,linearLayouts_yue_whole);
            }
            else if (v.getId() == R.id.layout_liuyue_5){
                clickLiuyue(R.id.liuyue_9,R.id.liuyue_10,R.id.liuyue_monthday_5,R.id.liuyue_jieqi_5,R.id.layout_liuyue_5,linearLayouts_yue_whole);
            }
            else if (v.getId() == R.id.layout_liuyue_6){
                clickLiuyue(R.id.liuyue_11,R.id.liuyue_12,R.id.liuyue_monthday_6,R.id.liuyue_jieqi_6,R.id.layout_liuyue_6,linearLayouts_yue_whole);
            }
            else if (v.getId() == R.id.layout_liuyue_7){
                clickLiuyue(R.id.liuyue_13,R.id.liuyue_14,R.id.liuyue_monthday_7,R.id.liuyue_jieqi_7,R.id.layout_liuyue_7,linearLayouts_yue_whole);
            }
            else if (v.getId() == R.id.layout_liuyue_8){
                clickLiuyue(R.id.liuyue_15,R.id.liuyue_16,R.id.liuyue_monthday_8,R.id.liuyue_jieqi_8,R.id.layout_liuyue_8,linearLayouts_yue_whole);
            }
            else if (v.getId() == R.id.layout_liuyue_9){
                clickLiuyue(R.id.liuyue_17,R.id.liuyue_18,R.id.liuyue_monthday_9,R.id.liuyue_jieqi_9,R.id.layout_liuyue_9,linearLayouts_yue_whole);
            }
            else if (v.getId() == R.id.layout_liuyue_10){
                clickLiuyue(R.id.liuyue_19,R.id.liuyue_20,R.id.liuyue_monthday_10,R.id.liuyue_jieqi_10,R.id.layout_liuyue_10,linearLayouts_yue_whole);
            }
            else if (v.getId() == R.id.layout_liuyue_11){
                clickLiuyue(R.id.liuyue_21,R.id.liuyue_22,R.id.liuyue_monthday_11,R.id.liuyue_jieqi_11,R.id.layout_liuyue_11,linearLayouts_yue_whole);
            }
            else if (v.getId() == R.id.layout_liuyue_12){
                clickLiuyue(R.id.liuyue_23,R.id.liuyue_24,R.id.liuyue_monthday_12,R.id.liuyue_jieqi_12,R.id.layout_liuyue_12,linearLayouts_yue_whole);
            }

        }
    }


    /**
     * 点击流月的事件
     * @param yue_gan
     * @param yue_zhi
     * @param yue_monthday
     * @param yue_jieqi
     * @param this_yue_layout
     * @param linearLayouts_yue_whole
     */

    private void clickLiuyue(int yue_gan, int yue_zhi, int yue_monthday, int yue_jieqi, int this_yue_layout, ArrayList<LinearLayout> linearLayouts_yue_whole){
        // Reads the clicked month's pillar, start date and 节气 label from the month row, highlights
        // the row and rewrites the month headings and month columns. Combinations and the luck and
        // year 神煞 use NOW_DAYUN and THIS_LIUNIAN, so callers set those fields first.
        TextView liuyue_gan_view = (TextView) view.findViewById(yue_gan);
        TextView liuyue_zhi_view = (TextView) view.findViewById(yue_zhi);
        TextView liuyue_monthday_view = (TextView) view.findViewById(yue_monthday);
        TextView liuyue_jieqi_view = (TextView) view.findViewById(yue_jieqi);
        LinearLayout this_yue_layout_view = (LinearLayout) view.findViewById(this_yue_layout);
        // Libs.setTextViewBackgroundColorDayun is given the chosen row and the full row list, the
        // same pattern used for every highlight in this class.
        Libs.setTextViewBackgroundColorDayun(this_yue_layout_view, linearLayouts_yue_whole);

        //显示流月干支
        TextView liuyue_gan_ = (TextView) view.findViewById(R.id.liuyue_gan);
        TextView liuyue_zhi_ = (TextView) view.findViewById(R.id.liuyue_zhi);
        Libs.updateGanZhi(liuyue_gan_,liuyue_zhi_,liuyue_gan_view.getText()+"",liuyue_zhi_view.getText()+"");
        TextView jinnian_jieqi = (TextView) view.findViewById(R.id.jinnian_liuyue_jieqi);
        TextView jinnian_monthday = (TextView) view.findViewById(R.id.jinnian_liuyue_month);
        jinnian_monthday.setText(liuyue_monthday_view.getText());
        jinnian_jieqi.setText(liuyue_jieqi_view.getText());

        //藏干的显示与切换
        ArrayList<TextView> canggan_textviews = new ArrayList<>(3);
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liuyue_1));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liuyue_2));
        canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liuyue_3));
        // Hidden stems of the month branch, padded to three cells.
        List<String> liuyue_canggan_array = LunarUtil.ZHI_HIDE_GAN.get((String) liuyue_zhi_view.getText());
        Libs.setTextViewTextAndColor(canggan_textviews,setCangGanArray(new String[3],liuyue_canggan_array,0));


        //藏干意思的显示与切换
        ArrayList<TextView> canggan_shishen_textviews = new ArrayList<>(4);
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liuyue_1));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liuyue_2));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liuyue_3));
        canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_liuyue));
        // Ten gods of the month's hidden stems against the day stem, padded with empty strings.
        List<String> liuyue_shishen_array = new ArrayList<>(3);
        if (liuyue_canggan_array.size()==1){
            liuyue_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liuyue_canggan_array.get(0)));
            liuyue_shishen_array.add(""); liuyue_shishen_array.add("");
        }else if (liuyue_canggan_array.size()==2){
            liuyue_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liuyue_canggan_array.get(0)));
            liuyue_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liuyue_canggan_array.get(1))); liuyue_shishen_array.add("");
        }else if (liuyue_canggan_array.size()==3){
            liuyue_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liuyue_canggan_array.get(0)));
            liuyue_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liuyue_canggan_array.get(1)));
            liuyue_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liuyue_canggan_array.get(2)));
        }
        // Slots 0 to 2 take the hidden-stem ten gods and slot 3 the month stem's ten god, matching
        // the four views above.
        String[] liuyue_shishen_tran = new String[4];
        liuyue_shishen_tran[3] = LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liuyue_gan_view.getText());
        Libs.setTextViewText(canggan_shishen_textviews,setCangGanArray(liuyue_shishen_tran,liuyue_shishen_array,0));




        //设置合化冲
        TextView tiangan = (TextView) view.findViewById(R.id.tianganliuyi);
        TextView dizhi = (TextView) view.findViewById(R.id.dizhiliuyi);
        // The month pillar is appended to the stored luck and year pillars; with an empty
        // NOW_DAYUN the string is two characters shorter.
        String bazi_all = SIZHU+NOW_DAYUN+THIS_LIUNIAN+liuyue_gan_view.getText()+liuyue_zhi_view.getText();
        Libs.setHehuachong(tiangan,dizhi,bazi_all);

        //纳音
        TextView nayin_liuyue = (TextView) view.findViewById(R.id.nayin_liuyue);
        nayin_liuyue.setText(LunarUtil.NAYIN.get(liuyue_gan_view.getText()+""+liuyue_zhi_view.getText()));

        //长生
        TextView zhangsheng_liuyue = (TextView) view.findViewById(R.id.zhangsheng_liuyue);
        // 长生 of the month branch against the day stem, using the birth chart.
        zhangsheng_liuyue.setText(Libs.getZhangsheng(liuyue_zhi_view.getText()+"",SIZHU_ARRAY[4],LUNAR_BAZI));

        TextView kongwang_liuyue = (TextView) view.findViewById(R.id.kongwang_liuyue);
        kongwang_liuyue.setText(LunarUtil.getXunKong(liuyue_gan_view.getText()+""+liuyue_zhi_view.getText()));

        // Stored so later clickLiunian and clickDayun calls, which end here, leave the field in
        // step with the screen.
        THIS_LIUYUE = liuyue_gan_view.getText()+""+liuyue_zhi_view.getText();

        //神煞更新
            //整理命盘
        LuozhuangshengSha shengsha = new LuozhuangshengSha();
        luozhuanglvhehun.sex sex;
        // Rebuilt from the stored gender text because the sex value from onCreateView was a local.
        if (GENDER.equals("男")){
            sex = luozhuanglvhehun.sex.man;
        } else {
            sex = luozhuanglvhehun.sex.woman;
        }
        // Same layout as in onCreateView: an empty entry at 0 and the pillars at 1 to 8.
        String[] bazi_s = {"",SIZHU_ARRAY[0],SIZHU_ARRAY[1],SIZHU_ARRAY[2],SIZHU_ARRAY[3],
                SIZHU_ARRAY[4], SIZHU_ARRAY[5],SIZHU_ARRAY[6],SIZHU_ARRAY[7]};


            //大运神煞
        String dayunsha = "";
        // No luck 神煞 is computed for 出生 or for the empty value set by the 小运 row.
        if (!NOW_DAYUN.equals("出生") && !NOW_DAYUN.equals("")){
            dayunsha = Arrays.toString(shengsha.shengshadayun(NOW_DAYUN,bazi_s,sex).split(" ")).replace(", ","\n").replace("[","").replace("]","");
        }

            //流年神煞
        String liunianshen = Arrays.toString(shengsha.shengshadayun(THIS_LIUNIAN,bazi_s,sex).split(" ")).replace(", ","\n").replace("[","").replace("]","");

            //流月神煞
        String liuyuesha = Arrays.toString(shengsha.shengshadayun(THIS_LIUYUE,bazi_s,sex).split(" ")).replace(", ","\n").replace("[","").replace("]","");

        // Only the luck, year and month 神煞 cells change; the birth-pillar cells keep their values.
        TextView dayunsha_ = (TextView) view.findViewById(R.id.shensha_dayun);
        TextView liunianshen_ = (TextView) view.findViewById(R.id.shensha_liunian);
        TextView liuyuesha_ = (TextView) view.findViewById(R.id.shensha_liuyue);
        dayunsha_.setText(dayunsha);
        liunianshen_.setText(liunianshen);
        liuyuesha_.setText(liuyuesha);


    }

    /**
     * 点击流年的事件
     * @param nian_year
     * @param this_year_layout
     * @param linearLayouts_liunian_whole
     * @param nian_gan
     * @param nian_zhi
     * @param year_before_dayun 第一个大运的起始年
     * @param dayun_ganzhi
     * @param textViews_liuyue
     * @param textViews_liuyue_monthday
     * @param linearLayouts_liuyue_whole
     */
    private void clickLiunian(int nian_year, int this_year_layout, ArrayList<LinearLayout> linearLayouts_liunian_whole, int nian_gan, int nian_zhi, int year_before_dayun, String dayun_ganzhi, ArrayList<TextView> textViews_liuyue, ArrayList<TextView> textViews_liuyue_monthday, ArrayList<LinearLayout> linearLayouts_liuyue_whole){
        // Takes the clicked year's label and stem and branch cells. A cell with no stem, a year
        // after the 小运 period, leaves the whole screen unchanged.
        TextView liunian_year_view = (TextView) view.findViewById(nian_year);
        TextView liunian_gan_view = (TextView) view.findViewById(nian_gan);
        TextView liunian_zhi_view = (TextView) view.findViewById(nian_zhi);
        if (liunian_gan_view.getText()!=null && !liunian_gan_view.getText().equals("")){
            // Stored before the helpers run so the final clickLiuyue uses the new year.
            THIS_LIUNIAN = ""+liunian_gan_view.getText()+liunian_zhi_view.getText();
            LinearLayout this_year_view = (LinearLayout) view.findViewById(this_year_layout);
            Libs.setTextViewBackgroundColorDayun(this_year_view, linearLayouts_liunian_whole);
            // Copies the clicked pillar into the selected-year heading.
            Libs.updateGanZhi((TextView)view.findViewById(R.id.liunian_gan),(TextView)view.findViewById(R.id.liunian_zhi),liunian_gan_view.getText()+"",liunian_zhi_view.getText()+"");

            //流年藏干的显示与切换
            ArrayList<TextView> canggan_textviews = new ArrayList<>(3);
            canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liunian_1));
            canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liunian_2));
            canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liunian_3));
            // Hidden stems of the clicked year's branch, padded to three cells.
            List<String> liunian_canggan_array = LunarUtil.ZHI_HIDE_GAN.get((String) liunian_zhi_view.getText());
            Libs.setTextViewTextAndColor(canggan_textviews,setCangGanArray(new String[3],liunian_canggan_array,0));

            //藏干意思的显示与切换
            ArrayList<TextView> canggan_shishen_textviews = new ArrayList<>(4);
            canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liunian_1));
            canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liunian_2));
            canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liunian_3));
            canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_liunian));
            List<String> liunian_shishen_array = new ArrayList<>(3);
            if (liunian_canggan_array.size()==1){
                liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(0)));
                liunian_shishen_array.add(""); liunian_shishen_array.add("");
            }else if (liunian_canggan_array.size()==2){
                liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(0)));
                liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(1))); liunian_shishen_array.add("");
            }else if (liunian_canggan_array.size()==3){
                liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(0)));
                liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(1)));
                liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(2)));
            }
            // Slot 3 holds the year stem's ten god; setCangGanArray fills slots 0 to 2 from the
            // hidden-stem list.
            String[] liunian_shishen_tran = new String[4];
            liunian_shishen_tran[3] = LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_gan_view.getText());
            setCangGanArray(liunian_shishen_tran,liunian_shishen_array,0);
            Libs.setTextViewText(canggan_shishen_textviews,liunian_shishen_tran);


            //设置合化冲
            TextView tiangan = (TextView) view.findViewById(R.id.tianganliuyi);
            TextView dizhi = (TextView) view.findViewById(R.id.dizhiliuyi);
            // This text is replaced by clickLiuyue at the end, which adds the month pillar.
            String bazi_all = SIZHU+NOW_DAYUN+liunian_gan_view.getText()+liunian_zhi_view.getText();
            Libs.setHehuachong(tiangan,dizhi,bazi_all);

            //纳音
            TextView nayin_liunian = (TextView) view.findViewById(R.id.nayin_liunian);
            // 纳音 of the clicked year pillar.
            nayin_liunian.setText(LunarUtil.NAYIN.get(""+liunian_gan_view.getText()+liunian_zhi_view.getText()));

            //长生
            TextView zhangsheng_liunian = (TextView) view.findViewById(R.id.zhangsheng_liunian);
            zhangsheng_liunian.setText(Libs.getZhangsheng((String) liunian_zhi_view.getText(),SIZHU_ARRAY[4],LUNAR_BAZI));

            //显示近年干支显示
            TextView jinnian_liunian_year = (TextView) view.findViewById(R.id.jinnian_liunian_year);
            TextView jinnian_liunian_age = (TextView) view.findViewById(R.id.jinnian_liunian_age);
            jinnian_liunian_year.setText(String.valueOf(liunian_year_view.getText()));
            // Label year minus birth year; e.g. 2024 for a 1990 birth gives 34岁.
            jinnian_liunian_age.setText(Integer.parseInt((String) liunian_year_view.getText())-Integer.parseInt(BIRTH_DATE.split("-")[0])+"岁");

            TextView kongwang_liunian = (TextView) view.findViewById(R.id.kongwang_liunian);
            // 空亡 of the clicked year pillar.
            kongwang_liunian.setText(LunarUtil.getXunKong(""+liunian_gan_view.getText()+liunian_zhi_view.getText()));

            //显示所选流年的流月
            String[] liuyue_jieqi_monthday_array = Libs.getLiuyueAndJieqiAndDate(Integer.parseInt((String) liunian_year_view.getText()));
            Libs.setTextViewTextAndColor(textViews_liuyue,new String[]{
                    liuyue_jieqi_monthday_array[0].substring(0,1),liuyue_jieqi_monthday_array[0].substring(1,2),
                    liuyue_jieqi_monthday_array[1].substring(0,1),liuyue_jieqi_monthday_array[1].substring(1,2),
                    liuyue_jieqi_monthday_array[2].substring(0,1),liuyue_jieqi_monthday_array[2].substring(1,2),
                    liuyue_jieqi_monthday_array[3].substring(0,1),liuyue_jieqi_monthday_array[3].substring(1,2),
                    liuyue_jieqi_monthday_array[4].substring(0,1),liuyue_jieqi_monthday_array[4].substring(1,2),
                    liuyue_jieqi_monthday_array[5].substring(0,1),liuyue_jieqi_monthday_array[5].substring(1,2),
                    liuyue_jieqi_monthday_array[6].substring(0,1),liuyue_jieqi_monthday_array[6].substring(1,2),
                    liuyue_jieqi_monthday_array[7].substring(0,1),liuyue_jieqi_monthday_array[7].substring(1,2),
                    liuyue_jieqi_monthday_array[8].substring(0,1),liuyue_jieqi_monthday_array[8].substring(1,2),
                    liuyue_jieqi_monthday_array[9].substring(0,1),liuyue_jieqi_monthday_array[9].substring(1,2),
                    liuyue_jieqi_monthday_array[10].substring(0,1),liuyue_jieqi_monthday_array[10].substring(1,2),
                    liuyue_jieqi_monthday_array[11].substring(0,1),liuyue_jieqi_monthday_array[11].substring(1,2)});
            Libs.setTextViewText(textViews_liuyue_monthday,new String[]{
                    liuyue_jieqi_monthday_array[12],liuyue_jieqi_monthday_array[13],
                    liuyue_jieqi_monthday_array[14],liuyue_jieqi_monthday_array[15],
                    liuyue_jieqi_monthday_array[16],liuyue_jieqi_monthday_array[17],
                    liuyue_jieqi_monthday_array[18],liuyue_jieqi_monthday_array[19],
                    liuyue_jieqi_monthday_array[20],liuyue_jieqi_monthday_array[21],
                    liuyue_jieqi_monthday_array[22],liuyue_jieqi_monthday_array[23]
            });

            //第一个大运之前的流年，大运显示为小运
            if (Integer.parseInt((String) liunian_year_view.getText())<year_before_dayun){
                ArrayList<TextView> dayun_canggan_textviews = new ArrayList<>(3);
                dayun_canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_dayun_1));
                dayun_canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_dayun_2));
                dayun_canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_dayun_3));

                ArrayList<TextView> dayun_canggan_shishen_textviews = new ArrayList<>(4);
                dayun_canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_dayun_1));
                dayun_canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_dayun_2));
                dayun_canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_dayun_3));
                dayun_canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_dayun));

                // The first listed year shows 出生 in the luck column with blank hidden stems, ten
                // gods, 纳音 and 长生.
                if (nian_year==R.id.liunian_year_1){
                    TextView dayun_gan_view = (TextView) view.findViewById(R.id.dayun_gan);
                    TextView dayun_zhi_view = (TextView) view.findViewById(R.id.dayun_zhi);
                    dayun_gan_view.setText("出");
                    dayun_zhi_view.setText("生");
                    dayun_gan_view.setTextColor(getResources().getColor(R.color.default_)); dayun_zhi_view.setTextColor(getResources().getColor(R.color.default_));

                    // clickLiuyue skips the luck 神煞 for this value.
                    NOW_DAYUN = "出生";
                    THIS_LIUNIAN = ""+liunian_gan_view.getText()+liunian_zhi_view.getText();

                    dayun_canggan_textviews.get(0).setText("");
                    dayun_canggan_textviews.get(1).setText("");
                    dayun_canggan_textviews.get(2).setText("");
                    dayun_canggan_shishen_textviews.get(0).setText("");
                    dayun_canggan_shishen_textviews.get(1).setText("");
                    dayun_canggan_shishen_textviews.get(2).setText("");
                    dayun_canggan_shishen_textviews.get(3).setText("");

                    //设置合化冲
                    bazi_all = SIZHU+"出生"+liunian_gan_view.getText()+liunian_zhi_view.getText();
                    Libs.setHehuachong(tiangan,dizhi,bazi_all);

                    //纳音
                    TextView nayin_dayun = (TextView) view.findViewById(R.id.nayin_dayun);
                    nayin_dayun.setText("");

                    //长生
                    TextView zhangsheng_dayun = (TextView) view.findViewById(R.id.zhangsheng_dayun);
                    zhangsheng_dayun.setText("");

                }else{
                    // Any other 小运 year shows the pillar from xiaoyun_array passed by
                    // Liunian_Click.
                    Libs.updateGanZhi((TextView)view.findViewById(R.id.dayun_gan),(TextView)view.findViewById(R.id.dayun_zhi),dayun_ganzhi.substring(0,1),dayun_ganzhi.substring(1,2));
                    // Hidden stems of that pillar's branch, padded to three cells.
                    List<String> dayun_canggan_array = LunarUtil.ZHI_HIDE_GAN.get(dayun_ganzhi.substring(1,2));
                    Libs.setTextViewTextAndColor(dayun_canggan_textviews,setCangGanArray(new String[3],dayun_canggan_array,0));


                    List<String> dayun_shishen_array = new ArrayList<>(3);
                    if(dayun_canggan_array.size()==1){
                        dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(0)));
                        dayun_shishen_array.add(""); dayun_shishen_array.add("");
                    }else if(dayun_canggan_array.size()==2){
                        dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(0)));
                        dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(1))); dayun_shishen_array.add("");
                    }else if(dayun_canggan_array.size()==3){
                        dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(0)));
                        dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(1)));
                        dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(2)));
                    }
                    // Reuses the four-slot array from the year column: slots 0 to 2 take the luck
                    // ten gods and slot 3 the luck stem's ten god.
                    String[] setcangganarray = setCangGanArray(liunian_shishen_tran,dayun_shishen_array,0);
                    setcangganarray[3] = LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_ganzhi.substring(0,1));
                    Libs.setTextViewText(dayun_canggan_shishen_textviews,setcangganarray);

                    // Stored so clickLiuyue builds the luck 神煞 for this pillar.
                    NOW_DAYUN = dayun_ganzhi;
                    THIS_LIUNIAN = ""+liunian_gan_view.getText()+liunian_zhi_view.getText();

                    //设置合化冲
                    bazi_all = SIZHU+dayun_ganzhi+liunian_gan_view.getText()+liunian_zhi_view.getText();
                    Libs.setHehuachong(tiangan,dizhi,bazi_all);

                    //纳音
                    TextView nayin_dayun = (TextView) view.findViewById(R.id.nayin_dayun);
                    // 纳音, 长生 and 空亡 of the shown luck pillar.
                    nayin_dayun.setText(LunarUtil.NAYIN.get(dayun_ganzhi));

                    //长生
                    TextView zhangsheng_dayun = (TextView) view.findViewById(R.id.zhangsheng_dayun);
                    zhangsheng_dayun.setText(Libs.getZhangsheng(dayun_ganzhi.substring(1,2),SIZHU_ARRAY[4],LUNAR_BAZI));

                    //空亡
                    TextView kongwang_dayun = (TextView) view.findViewById(R.id.kongwang_dayun);
                    kongwang_dayun.setText(LunarUtil.getXunKong(dayun_ganzhi));
                }
            }
            // Re-selects the first month so the month column and THIS_LIUYUE match the months just
            // loaded. It runs after the luck column is settled, so its combination text and luck
            // 神煞 use the new NOW_DAYUN.
            clickLiuyue(R.id.liuyue_1,R.id.liuyue_2,R.id.liuyue_monthday_1,R.id.liuyue_jieqi_1,R.id.layout_liuyue_1,linearLayouts_liuyue_whole);


        }
    }

    /**
     * Handles a tap on the 小运 row or a luck pillar. The 小运 branch lists the 小运 years and clears
     * the luck column; the pillar branch lists the pillar's ten years and shows the pillar with
     * its first year. Both then load the months of the first listed year and select month 1
     * through clickLiuyue.
     */
    private void clickDayun(int[] dayun_time, String birth_date, ArrayList<TextView> textViews_liunian, ArrayList<TextView> textViews_liunian_year, ArrayList<LinearLayout> linearLayouts_dayun_whole, ArrayList<LinearLayout> linearLayouts_liunian_whole, String[] dayun_value, int this_dayun_layout, int this_year_layout, int dayun_num, ArrayList<TextView> textViews_liuyue, ArrayList<TextView> textViews_liuyue_monthday, ArrayList<LinearLayout> linearLayouts_liuyue_whole){
        TextView tianganliuyi = (TextView) view.findViewById(R.id.tianganliuyi);
        TextView dizhiliuyi = (TextView) view.findViewById(R.id.dizhiliuyi);
        TextView dayun_ = (TextView) view.findViewById(R.id.dayun);

        //大运那行是小运
        if (this_dayun_layout == R.id.layout_dayun_xiaoyun) {
            // Birth year from the adjusted birth date, compared with the first luck start year
            // below.
            int birth_year = Integer.parseInt(birth_date.split("-")[0]);
            // When the first pillar starts in the birth year the 小运 branch does nothing here, and
            // only the month refresh below runs, using the year list already on screen.
            if (dayun_time[0] != birth_year){ //出生当年未起大运时才有小运
                //显示小运
                dayun_.setText("小运");
                // Highlights the 小运 row and the first year row together.
                Libs.setTextViewBackgroundColorDayun((LinearLayout) view.findViewById(R.id.layout_dayun_xiaoyun),linearLayouts_dayun_whole);
                Libs.setTextViewBackgroundColorDayun((LinearLayout) view.findViewById(R.id.layout_liunian_1),linearLayouts_liunian_whole);

                //小运期间的流年，第一个大运之后的格子置空
                String[] tiangan_dizhi_array = Libs.getLiuNianStrings(birth_year);
                // Same calculation as in onCreateView: years from birth to the year before the
                // first pillar fill the leading cells and the rest are blank.
                int xiaoyun_last = dayun_time[0]-1-birth_year;
                String[] gan_array = new String[20];
                String[] liunian_year_array = new String[10];
                for (int g=0; g<20; g+=2){
                    int n = g/2;
                    if (n > xiaoyun_last){
                        gan_array[g] = "";
                        gan_array[g+1] = "";
                        liunian_year_array[n] = "";
                    }else{
                        gan_array[g] = tiangan_dizhi_array[n].substring(0,1);
                        gan_array[g+1] = tiangan_dizhi_array[n].substring(1,2);
                        liunian_year_array[n] = String.valueOf(birth_year+n);
                    }
                }
                Libs.setTextViewTextAndColor(textViews_liunian,gan_array);
                Libs.setTextViewText(textViews_liunian_year,liunian_year_array);

                //大运显示为出生
                TextView dayun_gan_view = (TextView) view.findViewById(R.id.dayun_gan);
                TextView dayun_zhi_view = (TextView) view.findViewById(R.id.dayun_zhi);
                dayun_gan_view.setText("出");
                dayun_zhi_view.setText("生");
                dayun_gan_view.setTextColor(getResources().getColor(R.color.black));
                dayun_zhi_view.setTextColor(getResources().getColor(R.color.black));
                //显示流年干支
                Libs.updateGanZhi((TextView)view.findViewById(R.id.liunian_gan),(TextView)view.findViewById(R.id.liunian_zhi),gan_array[0],gan_array[1]);

                //藏干的显示与切换
                TextView dayun_canggan_1 = (TextView) view.findViewById(R.id.canggan_nian_gan_dayun_1);
                TextView dayun_canggan_2 = (TextView) view.findViewById(R.id.canggan_nian_gan_dayun_2);
                TextView dayun_canggan_3 = (TextView) view.findViewById(R.id.canggan_nian_gan_dayun_3);
                ArrayList<TextView> canggan_textviews = new ArrayList<>(3);
                canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liunian_1));
                canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liunian_2));
                canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liunian_3));
                // The luck hidden-stem cells are cleared; the year cells take the first year's
                // hidden stems.
                dayun_canggan_1.setText("");
                dayun_canggan_2.setText("");
                dayun_canggan_3.setText("");
                List<String> liunian_canggan_array = LunarUtil.ZHI_HIDE_GAN.get(gan_array[1]);
                Libs.setTextViewTextAndColor(canggan_textviews,setCangGanArray(new String[3],liunian_canggan_array,0));

                //藏干意思的显示和切换
                ArrayList<TextView> canggan_shishen_textviews = new ArrayList<>(6);
                canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_dayun_1));
                canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_dayun_2));
                canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_dayun_3));
                canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liunian_1));
                canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liunian_2));
                canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liunian_3));
                canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_dayun));
                canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_liunian));

                List<String> liunian_shishen_array = new ArrayList<>(3);
                if (liunian_canggan_array.size()==1){
                    liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(0)));
                    liunian_shishen_array.add(""); liunian_shishen_array.add("");
                }else if (liunian_canggan_array.size()==2){
                    liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(0)));
                    liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(1))); liunian_shishen_array.add("");
                }else if (liunian_canggan_array.size()==3){
                    liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(0)));
                    liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(1)));
                    liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(2)));
                }
                // Eight slots for eight views: 0 to 2 luck ten gods (blank), 3 to 5 year ten gods,
                // 6 the luck main star (blank) and 7 the year stem's ten god.
                String[] shishen_tran = new String[8];
                shishen_tran[0] = "";
                shishen_tran[1] = "";
                shishen_tran[2] = "";
                String[] setcangganarray = setCangGanArray(shishen_tran,liunian_shishen_array,3);
                setcangganarray[6] = "";
                setcangganarray[7] = LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+gan_array[0]);
                Libs.setTextViewText(canggan_shishen_textviews,setcangganarray);

                // The empty NOW_DAYUN is checked for in clickLiuyue, which then skips the luck 神煞.
                NOW_DAYUN = ""; THIS_LIUNIAN = gan_array[0]+gan_array[1];

                //设置合化冲
                Libs.setHehuachong(tianganliuyi,dizhiliuyi,SIZHU+gan_array[0]+gan_array[1]);

                //纳音
                TextView nayin_dayun = (TextView) view.findViewById(R.id.nayin_dayun);
                TextView nayin_liunian = (TextView) view.findViewById(R.id.nayin_liunian);
                nayin_dayun.setText("");
                nayin_liunian.setText(LunarUtil.NAYIN.get(gan_array[0]+gan_array[1]));

                //显示长生
                TextView zhangsheng_dayun = (TextView) view.findViewById(R.id.zhangsheng_dayun);
                TextView zhangsheng_liunian = (TextView) view.findViewById(R.id.zhangsheng_liunian);
                zhangsheng_dayun.setText("");
                zhangsheng_liunian.setText(Libs.getZhangsheng(gan_array[1],SIZHU_ARRAY[4],LUNAR_BAZI));

                //显示近年干支显示
                TextView jinnian_dayun_year = (TextView) view.findViewById(R.id.jinnian_dayun_year);
                TextView jinnian_dayun_age = (TextView) view.findViewById(R.id.jinnian_dayun_age);
                TextView jinnian_liunian_year = (TextView) view.findViewById(R.id.jinnian_liunian_year);
                TextView jinnian_liunian_age = (TextView) view.findViewById(R.id.jinnian_liunian_age);
                // Both headings show the birth year at age 0.
                jinnian_dayun_year.setText(birth_date.split("-")[0]);
                jinnian_dayun_age.setText("0岁");
                jinnian_liunian_year.setText(birth_date.split("-")[0]);
                jinnian_liunian_age.setText("0岁");

                //空亡
                TextView kongwang_dayun = (TextView) view.findViewById(R.id.kongwang_dayun);
                TextView kongwang_liunian = (TextView) view.findViewById(R.id.kongwang_liunian);
                kongwang_dayun.setText("");
                kongwang_liunian.setText(LunarUtil.getXunKong(gan_array[0]+gan_array[1]));
            }
        }
        //大运那行是正常大运
        else {
            //显示大运
            dayun_.setText("大运");
            // Highlights the clicked pillar's row and the first year row.
            Libs.setTextViewBackgroundColorDayun((LinearLayout) view.findViewById(this_dayun_layout),linearLayouts_dayun_whole);
            Libs.setTextViewBackgroundColorDayun((LinearLayout) view.findViewById(this_year_layout),linearLayouts_liunian_whole);

            //获取选中时流年干支
            String[] tiangan_dizhi_array = Libs.getLiuNianStrings(dayun_time[dayun_num]);
            // Lists the ten years of the pillar starting at its start year, stem then branch per
            // year.
            Libs.setTextViewTextAndColor(textViews_liunian,new String[]{
                    tiangan_dizhi_array [0].substring(0,1),tiangan_dizhi_array [0].substring(1,2),
                    tiangan_dizhi_array [1].substring(0,1),tiangan_dizhi_array [1].substring(1,2),
                    tiangan_dizhi_array [2].substring(0,1),tiangan_dizhi_array [2].substring(1,2),
                    tiangan_dizhi_array [3].substring(0,1),tiangan_dizhi_array [3].substring(1,2),
                    tiangan_dizhi_array [4].substring(0,1),tiangan_dizhi_array [4].substring(1,2),
                    tiangan_dizhi_array [5].substring(0,1),tiangan_dizhi_array [5].substring(1,2),
                    tiangan_dizhi_array [6].substring(0,1),tiangan_dizhi_array [6].substring(1,2),
                    tiangan_dizhi_array [7].substring(0,1),tiangan_dizhi_array [7].substring(1,2),
                    tiangan_dizhi_array [8].substring(0,1),tiangan_dizhi_array [8].substring(1,2),
                    tiangan_dizhi_array [9].substring(0,1),tiangan_dizhi_array [9].substring(1,2)
            });

            // Consecutive years from the pillar's start; the month refresh below parses the first
            // of these labels.
            Libs.setTextViewText(textViews_liunian_year,new String[]{
                    String.valueOf(dayun_time[dayun_num]),String.valueOf(dayun_time[dayun_num]+1),String.valueOf(dayun_time[dayun_num]+2),String.valueOf(dayun_time[dayun_num]+3),String.valueOf(dayun_time[dayun_num]+4),
                    String.valueOf(dayun_time[dayun_num]+5),String.valueOf(dayun_time[dayun_num]+6),String.valueOf(dayun_time[dayun_num]+7),String.valueOf(dayun_time[dayun_num]+8),String.valueOf(dayun_time[dayun_num]+9)
            });

            //显示大运干支
            TextView dayun_gan_view = (TextView) view.findViewById(R.id.dayun_gan);
            TextView dayun_zhi_view = (TextView) view.findViewById(R.id.dayun_zhi);
            // dayun_value holds the pillars as stem, branch pairs, so pillar dayun_num is at
            // dayun_num*2 and dayun_num*2+1.
            Libs.updateGanZhi(dayun_gan_view,dayun_zhi_view,dayun_value[dayun_num*2],dayun_value[dayun_num*2+1]);
            //显示流年干支（以下取首个流年的干与支）
            tiangan_dizhi_array = new String[]{tiangan_dizhi_array[0].substring(0,1),tiangan_dizhi_array[0].substring(1,2)};
            // tiangan_dizhi_array now holds only the first year's stem and branch, and the lines
            // below use it as the selected year.
            Libs.updateGanZhi((TextView)view.findViewById(R.id.liunian_gan),(TextView)view.findViewById(R.id.liunian_zhi),tiangan_dizhi_array[0],tiangan_dizhi_array[1]);


            //藏干的显示与切换
            ArrayList<TextView> canggan_textviews = new ArrayList<>(6);
            canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_dayun_1));
            canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_dayun_2));
            canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_dayun_3));
            canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liunian_1));
            canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liunian_2));
            canggan_textviews.add((TextView) view.findViewById(R.id.canggan_nian_gan_liunian_3));
            // Hidden stems of the luck branch and of the first year's branch.
            List<String> dayun_canggan_array = LunarUtil.ZHI_HIDE_GAN.get(dayun_value[dayun_num*2+1]);
            List<String> liunian_canggan_array = LunarUtil.ZHI_HIDE_GAN.get(tiangan_dizhi_array[1]);
            // The nested calls fill slots 0 to 2 with the luck stems and 3 to 5 with the year
            // stems on one six-slot array.
            Libs.setTextViewTextAndColor(canggan_textviews,setCangGanArray(setCangGanArray(new String[6],dayun_canggan_array,0),liunian_canggan_array,3));



            //藏干意思的显示和切换
            ArrayList<TextView> canggan_shishen_textviews = new ArrayList<>(6);
            canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_dayun_1));
            canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_dayun_2));
            canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_dayun_3));
            canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liunian_1));
            canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liunian_2));
            canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_liunian_3));
            canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_dayun));
            canggan_shishen_textviews.add((TextView) view.findViewById(R.id.canggan_nian_mean_zhuxing_liunian));

            List<String> dayun_shishen_array = new ArrayList<>(3);
            List<String> liunian_shishen_array = new ArrayList<>(3);
            if (dayun_canggan_array.size()==1){
                dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(0)));
                dayun_shishen_array.add(""); dayun_shishen_array.add("");
            }else if (dayun_canggan_array.size()==2){
                dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(0)));
                dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(1))); dayun_shishen_array.add("");
            }else if (dayun_canggan_array.size()==3){
                dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(0)));
                dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(1)));
                dayun_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_canggan_array.get(2)));
            }
            if (liunian_canggan_array.size()==1){
                liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(0)));
                liunian_shishen_array.add(""); liunian_shishen_array.add("");
            }else if (liunian_canggan_array.size()==2){
                liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(0)));
                liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(1))); liunian_shishen_array.add("");
            }else if (liunian_canggan_array.size()==3){
                liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(0)));
                liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(1)));
                liunian_shishen_array.add(LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+liunian_canggan_array.get(2)));
            }
            // Slots 0 to 5 take the hidden-stem ten gods, slot 6 the luck stem's and slot 7 the
            // year stem's, matching the eight views in order.
            String[] setcangganarray = setCangGanArray(setCangGanArray(new String[8],dayun_shishen_array,0),liunian_shishen_array,3);
            setcangganarray[6] = LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+dayun_value[dayun_num*2]);
            setcangganarray[7] = LunarUtil.SHI_SHEN_GAN.get(SIZHU_ARRAY[4]+tiangan_dizhi_array[0]);
            Libs.setTextViewText(canggan_shishen_textviews,setcangganarray);


            // Both fields are set before the month refresh so clickLiuyue uses the new luck pillar
            // and year.
            NOW_DAYUN = dayun_value[dayun_num*2]+dayun_value[dayun_num*2+1]; THIS_LIUNIAN = tiangan_dizhi_array[0]+tiangan_dizhi_array[1];

            //设置合化冲
            TextView tiangan = (TextView) view.findViewById(R.id.tianganliuyi);
            TextView dizhi = (TextView) view.findViewById(R.id.dizhiliuyi);
            String bazi_all = SIZHU+dayun_value[dayun_num*2]+dayun_value[dayun_num*2+1]+tiangan_dizhi_array[0]+tiangan_dizhi_array[1];
            Libs.setHehuachong(tiangan,dizhi,bazi_all);

            //纳音
            TextView nayin_dayun = (TextView) view.findViewById(R.id.nayin_dayun);
            TextView nayin_liunian = (TextView) view.findViewById(R.id.nayin_liunian);
            nayin_dayun.setText(LunarUtil.NAYIN.get(dayun_value[dayun_num*2]+dayun_value[dayun_num*2+1]));
            nayin_liunian.setText(LunarUtil.NAYIN.get(tiangan_dizhi_array[0]+tiangan_dizhi_array[1]));

            //显示长生
            TextView zhangsheng_dayun = (TextView) view.findViewById(R.id.zhangsheng_dayun);
            TextView zhangsheng_liunian = (TextView) view.findViewById(R.id.zhangsheng_liunian);
            zhangsheng_dayun.setText(Libs.getZhangsheng(dayun_value[dayun_num*2+1],SIZHU_ARRAY[4],LUNAR_BAZI));
            zhangsheng_liunian.setText(Libs.getZhangsheng(tiangan_dizhi_array[1],SIZHU_ARRAY[4],LUNAR_BAZI));

            //显示近年干支显示
            TextView jinnian_dayun_year = (TextView) view.findViewById(R.id.jinnian_dayun_year);
            TextView jinnian_dayun_age = (TextView) view.findViewById(R.id.jinnian_dayun_age);
            TextView jinnian_liunian_year = (TextView) view.findViewById(R.id.jinnian_liunian_year);
            TextView jinnian_liunian_age = (TextView) view.findViewById(R.id.jinnian_liunian_age);
            jinnian_dayun_year.setText(String.valueOf(dayun_time[dayun_num]));
            // Start year minus birth year; e.g. a 2018 start for a 1990 birth gives 28岁 in both
            // headings.
            jinnian_dayun_age.setText(String.valueOf(dayun_time[dayun_num]-Integer.parseInt(birth_date.split("-")[0]))+"岁");
            jinnian_liunian_year.setText(String.valueOf(dayun_time[dayun_num]));
            jinnian_liunian_age.setText(String.valueOf(dayun_time[dayun_num]-Integer.parseInt(birth_date.split("-")[0]))+"岁");

            //空亡
            TextView kongwang_dayun = (TextView) view.findViewById(R.id.kongwang_dayun);
            TextView kongwang_liunian = (TextView) view.findViewById(R.id.kongwang_liunian);
            kongwang_dayun.setText(LunarUtil.getXunKong(dayun_value[dayun_num*2]+dayun_value[dayun_num*2+1]));
            kongwang_liunian.setText(LunarUtil.getXunKong(tiangan_dizhi_array[0]+tiangan_dizhi_array[1]));
        }

        //点击大运切换流月
        String[] liuyue_jieqi_monthday_array = Libs.getLiuyueAndJieqiAndDate(Integer.parseInt((String) textViews_liunian_year.get(0).getText()));
        // Months of the first listed year, split into stem and branch cells in month order.
        Libs.setTextViewTextAndColor(textViews_liuyue,new String[]{
                liuyue_jieqi_monthday_array[0].substring(0,1),liuyue_jieqi_monthday_array[0].substring(1,2),
                liuyue_jieqi_monthday_array[1].substring(0,1),liuyue_jieqi_monthday_array[1].substring(1,2),
                liuyue_jieqi_monthday_array[2].substring(0,1),liuyue_jieqi_monthday_array[2].substring(1,2),
                liuyue_jieqi_monthday_array[3].substring(0,1),liuyue_jieqi_monthday_array[3].substring(1,2),
                liuyue_jieqi_monthday_array[4].substring(0,1),liuyue_jieqi_monthday_array[4].substring(1,2),
                liuyue_jieqi_monthday_array[5].substring(0,1),liuyue_jieqi_monthday_array[5].substring(1,2),
                liuyue_jieqi_monthday_array[6].substring(0,1),liuyue_jieqi_monthday_array[6].substring(1,2),
                liuyue_jieqi_monthday_array[7].substring(0,1),liuyue_jieqi_monthday_array[7].substring(1,2),
                liuyue_jieqi_monthday_array[8].substring(0,1),liuyue_jieqi_monthday_array[8].substring(1,2),
                liuyue_jieqi_monthday_array[9].substring(0,1),liuyue_jieqi_monthday_array[9].substring(1,2),
                liuyue_jieqi_monthday_array[10].substring(0,1),liuyue_jieqi_monthday_array[10].substring(1,2),
                liuyue_jieqi_monthday_array[11].substring(0,1),liuyue_jieqi_monthday_array[11].substring(1,2)});
        // Start dates for those months, one per row.
        Libs.setTextViewText(textViews_liuyue_monthday,new String[]{
                liuyue_jieqi_monthday_array[12],liuyue_jieqi_monthday_array[13],
                liuyue_jieqi_monthday_array[14],liuyue_jieqi_monthday_array[15],
                liuyue_jieqi_monthday_array[16],liuyue_jieqi_monthday_array[17],
                liuyue_jieqi_monthday_array[18],liuyue_jieqi_monthday_array[19],
                liuyue_jieqi_monthday_array[20],liuyue_jieqi_monthday_array[21],
                liuyue_jieqi_monthday_array[22],liuyue_jieqi_monthday_array[23]
        });
        // Selects month 1 so the month column, its headings and THIS_LIUYUE match the months just
        // loaded.
        clickLiuyue(R.id.liuyue_1,R.id.liuyue_2,R.id.liuyue_monthday_1,R.id.liuyue_jieqi_1,R.id.layout_liuyue_1,linearLayouts_liuyue_whole);

    }


    /**
     * Animates a panel from 1 pixel to its full height. The height comes from measuring at the
     * parent's width with an unbounded height.
     */
    public void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(
                (( View ) v . getParent ()). getWidth (), View.MeasureSpec. EXACTLY ),
                View. MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED ));
          final int targetHeight = v.getMeasuredHeight();

        // The view is made visible at a height of 1 before the animation grows it.
        v.getLayoutParams ().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                 // The last frame switches to WRAP_CONTENT, so the panel can later resize with its
                 // content instead of staying at the measured height.
                 v.getLayoutParams ().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation framework that this animation changes the view's bounds.
                return true;
            }
        };

         // The duration in milliseconds is the height in dp; e.g. 300 pixels at density 2 gives
         // 150 ms.
         a.setDuration(( int )(targetHeight / v.getContext().getResources ().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks a panel from its last measured height to nothing and hides it.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight ();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame sets GONE instead of height 0; the height left from the previous
                // frame is reset by expand's next run.
                if (interpolatedTime == 1){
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

         // Same timing rule as expand: one millisecond per dp of the starting height.
         a.setDuration(( int )(initialHeight / v.getContext().getResources ().getDisplayMetrics().density));
        v.startAnimation(a);
    }
}
