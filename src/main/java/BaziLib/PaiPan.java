/*
 * Wraps the library's EightChar for one birth moment and derives luck pillars: 大运 by stepping
 * through the 60-cycle from the month pillar, 小运 from the library's 运 object, and the current 大运
 * from a list of start years. Colours come from Libs.
 */
package BaziLib;

import com.nlf.calendar.EightChar;
import com.nlf.calendar.Solar;
import com.nlf.calendar.eightchar.XiaoYun;
import com.nlf.calendar.eightchar.Yun;
import com.nlf.calendar.util.LunarUtil;

import java.util.Calendar;

/**
 * 排盘：八字颜色、大运、小运
 */
public class PaiPan {
    private final EightChar bazi;

    public PaiPan(Calendar c) {
        // Only getXiaoYunString reads this chart; the other methods work from their arguments.
        bazi = Solar.fromCalendar(c).getLunar().getEightChar();
    }

    // 八个字各自的五行颜色
    public String[] getBaziColor(String eightChars) {
        String[] colors = new String[8];
        for (int i = 0; i < 8; i++) {
            colors[i] = getBaziSingleColor(eightChars.substring(i, i + 1));
        }
        return colors;
    }

    public String getBaziSingleColor(String ganOrZhi) {
        return Libs.getBaziSingleColor(ganOrZhi);
    }

    // 8 步大运：由月柱起，阳年男、阴年女顺排，其余逆排（gender 1 为男）
    public String[] getDaYunString(int gender, String yearPillar, String monthPillar) {
        // A yang year stem (even index) with a male, or a yin stem with a female, gives +1.
        // Example: year 庚午, month 辛巳 (index 17): a male steps to 18 壬午, a female to 16 庚辰; adding
        // 60 keeps the index positive when stepping back.
        int step = (Libs.index(Libs.GAN, yearPillar.substring(0, 1)) % 2 == 0) == (gender == 1) ? 1 : -1;
        int month = LunarUtil.getJiaZiIndex(monthPillar);
        String[] dayun = new String[8];
        for (int k = 0; k < 8; k++) {
            dayun[k] = LunarUtil.JIA_ZI[(month + 60 + step * (k + 1)) % 60];
        }
        return dayun;
    }

    // 小运：下标 k 为出生后第 k 年（出生年为 0）的小运
    public String[] getXiaoYunString(int gender) {
        Yun yun = bazi.getYun(gender);
        String[] result = new String[10];
        for (int k = 0; k < 10; k++) {
            result[k] = new XiaoYun(yun.getDaYun()[0], k, yun.isForward()).getGanZhi();
        }
        return result;
    }

    // 当前大运：已起的最后一步，尚未起运时为“出生”
    public String getPaipanDayun(int yearNow, String[] dayunArray, int[] dayunStartYears, int gender, String yearPillar, int ageNow) {
        String dayun = "出生";
        // dayunStartYears must be ascending and at least as long as dayunArray; the loop stops at
        // the first step not yet started.
        for (int k = 0; k < dayunArray.length && yearNow >= dayunStartYears[k]; k++) {
            dayun = dayunArray[k];
        }
        return dayun;
    }
}
