/*
 * Builds the reading page for one birth chart inside onCreateView. It reads birth date, time,
 * gender and place from the host activity's intent and may pass the date-time through
 * luozhuangsuntime.caltime. From that it derives the eight-character string with the lunar
 * calendar library and the DaYun list with PaiPan. For users passing Libs.checkVip it posts these
 * to the server's ApkGetJiepanInfo method, fills the text views from the JSON reply and draws the
 * five-element shares as a pie chart; other users see only the no_vip notice. A network or JSON
 * failure shows a toast and leaves the already visible VIP section partly filled.
 */
package Fragment;

import BaziLib.Libs;
import BaziLib.PaiPan;
import BaziLib.PieChartView;
import BaziLib.luozhuangsuntime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.mingyisidaobaziapp.AppData;
import com.example.mingyisidaobaziapp.PaipanActivity;
import com.example.mingyisidaobaziapp.R;
import com.nlf.calendar.EightChar;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PaipanJiepanFragment extends Fragment {

    private View view;

    private Context paipanActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.paipan_jiepan_fragment, container, false);
        paipanActivity = (PaipanActivity) getActivity();

        LinearLayout vip_version = view.findViewById(R.id.vip_version);
        TextView no_vip = view.findViewById(R.id.no_vip);
        TextView mingzhu = view.findViewById(R.id.mingzhu_title);
        TextView mingzhu_explain = view.findViewById(R.id.mingzhu_explain);
        TextView mingju = view.findViewById(R.id.mingju_title);
        TextView mingju_explain = view.findViewById(R.id.mingju_explain);
        TextView shiye_explain = view.findViewById(R.id.shiye_explain);
        TextView hunlian_explain = view.findViewById(R.id.hunlian_explain);
        TextView jiankang_explain = view.findViewById(R.id.jiankang_explain);

        ImageView avator = view.findViewById(R.id.paipan_avator);

        Intent intent = getActivity().getIntent();
        String birth_date = intent.getStringExtra("birth_date");
        String birth_time = intent.getStringExtra("birth_time");
        String gender = intent.getStringExtra("gender");
        // The combined "yyyy-MM-dd HH:mm" string is parsed by sdf below. birth_date and birth_time
        // must use - and : separators because they are split on those.
        String form_date = birth_date + " " + birth_time;
        String place_province = intent.getStringExtra("place_province");
        String place_city = intent.getStringExtra("place_city");
        // A null, empty or 默 province skips this step. Otherwise caltime receives the date-time
        // and province+city joined, and its result is split back on a space into date and time.
        if (place_province != null && !place_province.equals("") && !place_province.equals("默")) {
            luozhuangsuntime from_to_solar_birthtime = new luozhuangsuntime();
            form_date = from_to_solar_birthtime.caltime(
                    form_date,
                    place_province + place_city);
            birth_date = form_date.split(" ")[0];
            birth_time = form_date.split(" ")[1];
        }
        String[] birth_dateStr = birth_date.split("-");
        String[] birth_timeStr = birth_time.split(":");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Holds the birth moment handed to PaiPan. If parsing fails it keeps the current time from
        // getInstance.
        final Calendar c = Calendar.getInstance();

        // Year sent to the server: 1970 only if parsing fails, otherwise the current year. When
        // the birth lies in the future, the birth year is used instead.
        int now_year = 1970;

        try {
            final Date curDate = sdf.parse(form_date);
            c.setTime(curDate);
            Date date = new Date();
            if (date.compareTo(curDate) < 0) {
                date = curDate;
            }
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
            now_year = Integer.parseInt(sdf1.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The chart is built from the split strings rather than from c, with seconds fixed at 0.
        Solar solar = Solar.fromYmdHms(Integer.parseInt(birth_dateStr[0]),
                Integer.parseInt(birth_dateStr[1]),
                Integer.parseInt(birth_dateStr[2]),
                Integer.parseInt(birth_timeStr[0]),
                Integer.parseInt(birth_timeStr[1]),
                0);
        Lunar lunar = solar.getLunar();
        EightChar bZ = lunar.getEightChar();
        // Four two-character pillars concatenated as year, month, day and hour. So substring(0, 2)
        // is the year pillar, (2, 4) the month pillar and (4, 5) the day stem later used for the
        // avatar.
        String bazi = bZ.getYear() + bZ.getMonth() + bZ.getDay() + bZ.getTime();

        // Any gender text other than 女 counts as 1 for both PaiPan and getYun.
        int back_gender = 1;
        if (gender.equals("女")) {
            back_gender = 0;
        }

        PaiPan paiPan = new PaiPan(c);
        String[] dayun_infoStr = paiPan.getDaYunString(back_gender, bazi.substring(0, 2), bazi.substring(2, 4));
        // Flattens the array into one string. For example "[AB, CD, EF]" becomes "[AB CD EF]"
        // without commas, then "ABCDEF" once brackets and spaces are removed.
        String dayun = Arrays.toString(dayun_infoStr).replace(",", "");
        dayun = dayun.replace("[", "");
        dayun = dayun.replace("]", "");
        dayun = dayun.replace(" ", "");
        // 获取起运时间
        int order_num = bZ.getYun(back_gender).getDaYun()[1].getStartYear();
        // Sixteen start years five apart, beginning with the second DaYun entry (index 1). For
        // example 1995 gives 1995, 2000 … 2070, and the replaces below turn "[1995, 2000, …]" into
        // "1995_2000_…".
        int[] dayun_time = new int[16];
        for (int i = 0; i < 16; i++) {
            dayun_time[i] = order_num + i * 5;
        }
        String dayun_time_info = Arrays.toString(dayun_time).replace(",", "_");
        dayun_time_info = dayun_time_info.replace("[", "");
        dayun_time_info = dayun_time_info.replace("]", "");
        dayun_time_info = dayun_time_info.replace(" ", "");

        try {
            // Only VIP users trigger the request. The query string carries bazi, dayun,
            // dayun_time, now_year and the raw gender text, while the POST body is empty.
            if (Libs.checkVip(paipanActivity)) {
                vip_version.setVisibility(View.VISIBLE);
                no_vip.setVisibility(View.GONE);
                OkHttpClient client = new OkHttpClient();

                RequestBody body = RequestBody.create(MediaType.parse("application/json"), "");

                //noinspection SpellCheckingInspection
                Request request = new Request.Builder()
                        .url(AppData.URL_HEAD + "ApkServlet?methodName=ApkGetJiepanInfo&bazi="
                                + bazi + "&dayun=" + dayun + "&dayun_time=" + dayun_time_info + "&now_year=" + now_year + "&sex=" + gender)
                        .post(body)
                        .build();
                // execute() waits for the reply on the calling thread. An IOException here, or a
                // missing key in the reply, lands in the catch below.
                Response response = client.newCall(request).execute();
                String responstr = response.body().string();

                JSONObject responsejsobj = new JSONObject(responstr);

                // The avatar is set only after the reply has parsed as JSON, so a failed request
                // leaves it unchanged.
                Libs.setPaipanAvator(avator, bazi.substring(4, 5), paipanActivity);

                String mingzhu_str = responsejsobj.getString("mingzhu");
                String mingzhu_explain_str = responsejsobj.getString("mingzhu_explain");
                mingzhu.setText(Html.fromHtml(mingzhu_str));
                mingzhu_explain.setText(mingzhu_explain_str);

                String mingju_str = responsejsobj.getString("mingju");
                String mingju_explain_str = responsejsobj.getString("mingju_explain");
                mingju.setText(Html.fromHtml(Libs.changeHtmlColorByWuxing(mingju_str, mingzhu_str)));
                // 分段
                mingju_explain.setText(Html.fromHtml(mingju_explain_str.replace("\n", "<br />")));

                shiye_explain.setText(responsejsobj.getString("shiye"));
                hunlian_explain.setText(responsejsobj.getString("hunlian"));
                jiankang_explain.setText(responsejsobj.getString("jiankang"));


                String wuxing_radio_str = responsejsobj.getString("wuxing");

                // The wuxing field holds five numbers joined by |, read in the order 金, 木, 水, 火,
                // 土. For example "40|20|0|25|15" gives four slices and appends a 水 0% note to
                // pie_tip.
                String[] wuxing_radio_arr = wuxing_radio_str.split("\\|");

                // 饼图部分
                PieChartView pieChartView = (PieChartView) view.findViewById(R.id.pie_chart);
                TextView pie_tip = view.findViewById(R.id.pie_tip);

                // Each non-zero share becomes a slice with its element colour and a label. A zero
                // share gets no slice; its coloured text is appended to pie_tip's current text
                // instead.
                List<PieChartView.PieceDataHolder> pieChartData = new ArrayList<>();
                if (Float.parseFloat(wuxing_radio_arr[0]) != 0) {
                    pieChartData.add(new PieChartView.PieceDataHolder(Float.parseFloat(wuxing_radio_arr[0]),
                            getResources().getColor(R.color.gold),
                            "金 " + wuxing_radio_arr[0] + "%"));
                } else {
                    pie_tip.setText(Html.fromHtml(pie_tip.getText() + "<font color='#E6B028'>金 0%</font> "));
                }
                if (Float.parseFloat(wuxing_radio_arr[1]) != 0) {
                    pieChartData.add(new PieChartView.PieceDataHolder(Float.parseFloat(wuxing_radio_arr[1]),
                            getResources().getColor(R.color.wood),
                            "木 " + wuxing_radio_arr[1] + "%"));
                } else {
                    pie_tip.setText(Html.fromHtml(pie_tip.getText() + "<font color='#008000'>木 0%</font> "));
                }
                if (Float.parseFloat(wuxing_radio_arr[2]) != 0) {
                    pieChartData.add(new PieChartView.PieceDataHolder(Float.parseFloat(wuxing_radio_arr[2]),
                            getResources().getColor(R.color.water),
                            "水 " + wuxing_radio_arr[2] + "%"));
                } else {
                    pie_tip.setText(Html.fromHtml(pie_tip.getText() + "<font color='#1E90FF'>水 0%</font> "));
                }
                if (Float.parseFloat(wuxing_radio_arr[3]) != 0) {
                    pieChartData.add(new PieChartView.PieceDataHolder(Float.parseFloat(wuxing_radio_arr[3]),
                            getResources().getColor(R.color.fire),
                            "火 " + wuxing_radio_arr[3] + "%"));
                } else {
                    pie_tip.setText(Html.fromHtml(pie_tip.getText() + "<font color='#DC143C'>火 0%</font> "));
                }
                if (Float.parseFloat(wuxing_radio_arr[4]) != 0) {
                    pieChartData.add(new PieChartView.PieceDataHolder(Float.parseFloat(wuxing_radio_arr[4]),
                            getResources().getColor(R.color.earth),
                            "土 " + wuxing_radio_arr[4] + "%"));
                } else {
                    pie_tip.setText(Html.fromHtml(pie_tip.getText() + "<font color='#8B4513'>土 0%</font> "));
                }
                pieChartView.setData(pieChartData);
            } else {
                vip_version.setVisibility(View.GONE);
                no_vip.setVisibility(View.VISIBLE);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Toast.makeText(paipanActivity, "网络异常，解盘信息获取失败", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

}
