/*
 * Collects a name, gender, calendar type, birth date and time and an optional birth place, then
 * opens PaipanActivity with them as intent extras. The date and time are held as "yyyy-MM-dd" and
 * "HH:mm" strings. onCreateView sets them to the current moment, the picker callbacks rewrite
 * them, and onClick reads them, converting lunar input to solar with the Lunar library first. The
 * save button also inserts a row into the local bazi_info table, reads back the newest id and may
 * upload the record. The other button skips storage and passes an empty id. The shared dialog from
 * MainActivity is shown before the launch and dismissed in onResume.
 */
package Fragment;

import BaziLib.Libs;
import BaziLib.MyDatabaseHelper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.mingyisidaobaziapp.MainActivity;
import com.example.mingyisidaobaziapp.PaipanActivity;
import com.example.mingyisidaobaziapp.R;
import com.github.gzuliyujiang.wheelpicker.AddressPicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.contract.OnLinkageSelectedListener;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;
import com.github.gzuliyujiang.wheelpicker.widget.LinkageWheelLayout;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class QiPanFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Borrowed from the host activity. onClick shows it before launching PaipanActivity, and it is
     * dismissed again in onResume or after an input error.
     */
    private AlertDialog dialog;
    private MainActivity mainActivity;

    private RadioGroup gender_group;
    private RadioGroup yangli_group;
    private EditText name;
    private MyDatabaseHelper dbHelper;
    private SharedPreferences preferences_setting;
    /**
     * Root view kept so that onClick and the picker callbacks can still find the radio buttons and
     * the date and time buttons after onCreateView returns.
     */
    private View VIEW;
    /**
     * Both strings are kept zero-padded ("yyyy-MM-dd", "HH:mm") because onClick and the picker
     * dialogs split them on "-" and ":" by position; they are in whichever calendar yangli_group
     * selects, not necessarily solar.
     */
    private String
            BIRTH_DATE="",//年月日
            BIRTH_TIME="";//时间
    /**
     * These defaults are sent in the extras and stored in the database unchanged whenever no place
     * has been picked, and the checkbox restores them when it is unchecked.
     */
    private String PLACE_PROVINCE="默";//出生地点(默认)
    private String PLACE_CITY="认";//同上
    private TextView real_suntime_place;
    /**
     * Toggled by the runyue checkbox; onClick only consults it when the lunar radio button is
     * selected.
     */
    private boolean RUNYUE=false;//默认无闰月
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast requires the host to be MainActivity; the dialog is fetched here so onResume
        // and onClick can use it.
        mainActivity=(MainActivity) getActivity();
        dialog=mainActivity.getDialog();
        View view= inflater.inflate(R.layout.qi_pan_fragment,container,false);
        VIEW=view;
        name=(EditText) view.findViewById(R.id.name);
        gender_group=(RadioGroup)view.findViewById(R.id.gender_group);
        yangli_group=(RadioGroup)view.findViewById(R.id.yangli_group);
        Button c_button=(Button) view.findViewById(R.id.c_button);
        Button c_button_zhipaibucun=(Button) view.findViewById(R.id.c_button_zhipaibucun);
        RadioButton yinli=(RadioButton) view.findViewById(R.id.yinli);
        RadioButton yangli=(RadioButton) view.findViewById(R.id.yangli);

        c_button.setOnClickListener(this);
        c_button_zhipaibucun.setOnClickListener(this);

        view.findViewById(R.id.birth_date).setOnClickListener(this);
        view.findViewById(R.id.birth_time).setOnClickListener(this);

        real_suntime_place=(TextView)VIEW.findViewById(R.id.real_suntime_place);

        preferences_setting=mainActivity.getSharedPreferences("setting",Context.MODE_PRIVATE);

        Button birthdate=(Button) view.findViewById(R.id.birth_date);
        Button birthtime=(Button) view.findViewById(R.id.birth_time);
        //初始化时间
        Date date=new Date();
        // Formatting one Date object twice keeps the date half and the time half from the same
        // instant; splitting on the space separates them.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        BIRTH_DATE=simpleDateFormat.format(date).split(" ")[0];
        BIRTH_TIME=simpleDateFormat.format(date).split(" ")[1];
        birthdate.setText(BIRTH_DATE);
        birthtime.setText(BIRTH_TIME);

        CheckBox real_suntime_checkbox=(CheckBox) view.findViewById(R.id.real_suntime_checkbox);

        //real_suntime_checkbox的点击监听器
        real_suntime_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (real_suntime_checkbox.isChecked()){
                    //选中时候代表要获取去真太阳时
                    getPlaceInChina();
                }else{
                    //此时撤销选中的真太阳时，重置PLACE为默认
                    real_suntime_place.setText("出生地点:默认");
                    PLACE_PROVINCE="默";
                    PLACE_CITY="认";
                }
            }
        });
        //真太阳时文字的点击监听器
        real_suntime_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                real_suntime_checkbox.setChecked(true);
                getPlaceInChina();
            }
        });
        // 布局完成后让两个按钮等宽
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // This runs after every layout pass; the width is copied only when it differs, since
        // setWidth itself requests another layout pass.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 在这里可以安全地获取 Button 的宽度

                Button paipanButton = (Button) view.findViewById(R.id.c_button);
                Button zhipaiButton = (Button) view.findViewById(R.id.c_button_zhipaibucun);
                if (paipanButton!= null && zhipaiButton.getWidth() != paipanButton.getWidth()) {
                    // 获取 Button1 的宽度，然后设置给 Button2
                    zhipaiButton.setWidth(paipanButton.getWidth());
                }
            }
        });

        //ui的显示或隐藏---------------------------------------------------------------
        LinearLayout runyue_layout=(LinearLayout)view.findViewById(R.id.runyue_layout);
        // Selecting lunar reveals the leap-month row; selecting solar hides it but leaves RUNYUE
        // as it was, which is harmless because the solar path never reads it.
        yinli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runyue_layout.setVisibility(View.VISIBLE);
            }
        });
        yangli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runyue_layout.setVisibility(View.GONE);
            }
        });

        CheckBox runyue=(CheckBox)view. findViewById(R.id.runyue);
        runyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (runyue.isChecked()){
                    RUNYUE=true;
                }else {
                    RUNYUE=false;
                }
            }
        });




        //---------------------------------------------------------------------------
        return view;
    }

    /**
     * Runs on first display and again when returning from PaipanActivity, clearing the dialog that
     * onClick showed before starting it.
     */
    @Override
    public void onResume() {
        super.onResume();
        dialog.dismiss();
    }

    /**
     * Dispatches on the clicked view's id among the two launch buttons and the date and time
     * buttons. NumberFormatException from parseInt is a subclass of IllegalArgumentException, so
     * malformed numbers end in the toast and dialog dismissal below.
     */
    @Override
    public void onClick(View v) {
        try{
            if(v.getId()==R.id.c_button){
                dialog.show();
                String NAME=name.getText().toString();
                Intent intent=new Intent(mainActivity, PaipanActivity.class);
//                关于年月日时间等参数传递要点:1.保证阳历  2.填入UI界面中的值
                if (NAME.equals("")){
                    NAME="匿名";
                }
                RadioButton yinyangli=(RadioButton) VIEW.findViewById(yangli_group.getCheckedRadioButtonId());
                String N_BIRTH_DATE=BIRTH_DATE;
                String N_BIRTH_TIME=BIRTH_TIME;
                // The calendar type is decided by the selected radio button's label text, so the
                // label "阴历" must stay in step with this comparison.
                if(yinyangli.getText().equals("阴历")){
                    //阴转阳
                    int month=Integer.parseInt(BIRTH_DATE.split("-")[1]);
                    if(RUNYUE){
                        //闰月为负
                        month=-month;
                    }
                    //注意这里的月是阴历的月  若要获得对应的闰月 则取负
                    Lunar lunar=Lunar.fromYmdHms(Integer.parseInt(BIRTH_DATE.split("-")[0]),month,Integer.parseInt(BIRTH_DATE.split("-")[2]),Integer.parseInt(BIRTH_TIME.split(":")[0]),Integer.parseInt(BIRTH_TIME.split(":")[1]),0);
                    // The converted moment is split back into the same "yyyy-MM-dd" and "HH:mm"
                    // layout as solar input, dropping the seconds field, so both paths hand
                    // PaipanActivity identical formats.
                    Solar solar=lunar.getSolar();
                    //获得咱们的阳历时间
                    String solarTime=solar.toYmdHms();
                    N_BIRTH_DATE=solarTime.split(" ")[0];//新date
                    N_BIRTH_TIME=solarTime.split(" ")[1].split(":")[0]+":"+solarTime.split(" ")[1].split(":")[1];//新time
                }
                //-------------------------------------------------------------------------------------------
                RadioButton xingbieradio=(RadioButton) VIEW.findViewById(gender_group.getCheckedRadioButtonId());

                intent.putExtra("gender",xingbieradio.getText());
                intent.putExtra("name",NAME);
                intent.putExtra("birth_date", N_BIRTH_DATE);
                intent.putExtra("birth_time", N_BIRTH_TIME);
                intent.putExtra("place_province",PLACE_PROVINCE);
                intent.putExtra("place_city", PLACE_CITY);

                // A fresh helper is created on every click and closed once the new id has been
                // read.
                dbHelper=new MyDatabaseHelper(mainActivity,"bazi_info.db",null, MyDatabaseHelper.VERSION);
                SQLiteDatabase db= dbHelper.getWritableDatabase();
                ContentValues values=new ContentValues();
                values.put("name",NAME);
                values.put("birth_date",N_BIRTH_DATE);
                values.put("birth_time",N_BIRTH_TIME);
                values.put("sex",(String) xingbieradio.getText());
                values.put("place_province",PLACE_PROVINCE);
                values.put("place_city",PLACE_CITY);
                //插入该项数据
                db.insert("bazi_info",null,values);
                values.clear();

                //同时上传到云端数据库
                Cursor cursor=db.rawQuery("select * from bazi_info order by id desc limit 0,1",null);
                cursor.moveToFirst();
                String id=cursor.getString(cursor.getColumnIndex("id"));
                cursor.close();
                dbHelper.close();
                //若存在网络连接且该sp为True
                if (preferences_setting.getBoolean("autoCloudSave",true)){
                    if (Libs.isNetworkWorks(mainActivity)){
                        // The final argument is the remark, empty because a new record has none
                        // yet.
                        String dataToSend=Libs.getRecordJson(id,NAME,N_BIRTH_DATE,N_BIRTH_TIME,(String) xingbieradio.getText(),PLACE_PROVINCE,PLACE_CITY,"");
                        try {
                            Libs.SaveOnline(dataToSend,mainActivity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else {
                        Toast.makeText(mainActivity, "网络连接异常，云端储存失败", Toast.LENGTH_SHORT).show();
                    }
                }


                // A non-empty id is what lets SaveBeizhuFragment load and edit remarks for this
                // chart later.
                intent.putExtra("id",id);
                intent.putExtra("gender",xingbieradio.getText());
                intent.putExtra("name",NAME);
                intent.putExtra("birth_date", N_BIRTH_DATE);
                intent.putExtra("birth_time", N_BIRTH_TIME);
                intent.putExtra("place_province",PLACE_PROVINCE);
                intent.putExtra("place_city", PLACE_CITY);
                startActivity(intent);
            }else if(v.getId()==R.id.c_button_zhipaibucun){
                dialog.show();
                String NAME=name.getText().toString();
                Intent intent=new Intent(mainActivity, PaipanActivity.class);
                if (NAME.equals("")){
                    NAME="匿名";
                }
                RadioButton yinyangli=(RadioButton) VIEW.findViewById(yangli_group.getCheckedRadioButtonId());
                String N_BIRTH_DATE=BIRTH_DATE;
                String N_BIRTH_TIME=BIRTH_TIME;
                if(yinyangli.getText().equals("阴历")){
                    //阴转阳
                    int month=Integer.parseInt(BIRTH_DATE.split("-")[1]);
                    if(RUNYUE){
                        //闰月为负
                        month=-month;
                    }
                    Lunar lunar=Lunar.fromYmdHms(Integer.parseInt(BIRTH_DATE.split("-")[0]),month,Integer.parseInt(BIRTH_DATE.split("-")[2]),Integer.parseInt(BIRTH_TIME.split(":")[0]),Integer.parseInt(BIRTH_TIME.split(":")[1]),0);
                    Solar solar=lunar.getSolar();
                    //获得咱们的阳历时间
                    String solarTime=solar.toYmdHms();
                    N_BIRTH_DATE=solarTime.split(" ")[0];//新date
                    N_BIRTH_TIME=solarTime.split(" ")[1].split(":")[0]+":"+solarTime.split(" ")[1].split(":")[1];//新time
                }
                //-------------------------------------------------------------------------------------------
                RadioButton xingbieradio=(RadioButton) VIEW.findViewById(gender_group.getCheckedRadioButtonId());

                intent.putExtra("gender",xingbieradio.getText());
                intent.putExtra("name",NAME);
                intent.putExtra("birth_date", N_BIRTH_DATE);
                intent.putExtra("birth_time", N_BIRTH_TIME);
                intent.putExtra("place_province",PLACE_PROVINCE);
                intent.putExtra("place_city", PLACE_CITY);
                intent.putExtra("id","");

                //置排不存=直接跳转
                startActivity(intent);
            } else if(v.getId()==R.id.birth_date){
                //弹出日历
                DatePickerDialog datePickerDialog;
                // onCreateView always fills BIRTH_DATE before any click can arrive, so the
                // current-date branch is only a fallback.
                if (BIRTH_DATE.equals("")){
                    Calendar calendar=Calendar.getInstance();
                    datePickerDialog=new DatePickerDialog(mainActivity, AlertDialog.THEME_HOLO_LIGHT,this,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                }else{
                    String[] parts=BIRTH_DATE.split("-");
                    // DatePickerDialog months are zero-based, so the stored month is reduced by
                    // one here and onDateSet adds it back.
                    datePickerDialog=new DatePickerDialog(mainActivity, AlertDialog.THEME_HOLO_LIGHT,this, Integer.parseInt(parts[0]), Integer.parseInt(parts[1])-1,Integer.parseInt(parts[2]));
                }
                datePickerDialog.show();
            }else if(v.getId()==R.id.birth_time){
                //弹出时钟
                TimePickerDialog timePickerDialog;
                if(BIRTH_TIME.equals("")){
                    //默认为此时间
                    Calendar calendar=Calendar.getInstance();
                    // The final true selects the 24-hour clock, matching the HH values stored in
                    // BIRTH_TIME.
                    timePickerDialog=new TimePickerDialog(mainActivity, AlertDialog.THEME_HOLO_LIGHT,this,calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),true);
                }else{
                    String[] parts=BIRTH_TIME.split(":");
                    timePickerDialog=new TimePickerDialog(mainActivity, AlertDialog.THEME_HOLO_LIGHT,this,Integer.parseInt(parts[0]),Integer.parseInt(parts[1]),true);
                }
                timePickerDialog.show();
            }
        }catch(IllegalArgumentException ia){
            Toast.makeText(mainActivity, "错误，请修改后重试", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }

    }

    /**
     * Receives a zero-based month and pads month and day to two digits; for example month 2 and
     * day 5 become "03" and "05", keeping the fixed layout that onClick and the picker rely on.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        String m=String.valueOf(month+1);//月份
        String d=String.valueOf(dayOfMonth);//日期
        if (month+1<10){
            m="0"+m;
        }
        if (dayOfMonth<10){
            d="0"+d;
        }
        String dateText = String.format("%d-%s-%s",year,m,d);
        Button button=(Button)VIEW.findViewById(R.id.birth_date);
        button.setText(dateText);
        BIRTH_DATE=dateText;
    }

    /**
     * Pads both parts to two digits, so hour 8 and minute 7 give "08:07".
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        String h=String.valueOf(hourOfDay);
        String m=String.valueOf(minute);
        if (hourOfDay<10){
            h="0"+h;
        }
        if (minute<10){
            m="0"+m;
        }

        String timeText=String.format("%s:%s",h,m);
        Button button=(Button)VIEW.findViewById(R.id.birth_time);
        button.setText(timeText);
        BIRTH_TIME=timeText;
    }

    /**
     * Shows an address wheel and stores the chosen province and city in PLACE_PROVINCE and
     * PLACE_CITY. The pick callback ignores its own entity arguments and uses the names that the
     * linkage listener captured while the wheels moved. The array starts with the same province
     * and city as setDefaultValue, so confirming without scrolling saves those defaults. It is an
     * array so that the anonymous listeners can write into it.
     */
    private void getPlaceInChina() {
        AddressPicker picker = new AddressPicker(getActivity());
        picker.setAddressMode(1);
        picker.setTitle("出生地点选择");
        picker.setDefaultValue("山东省", "济南市", "历下区");
        LinkageWheelLayout wheelLayout = picker.getWheelLayout();
        final String[] linkage = {"山东省","济南市"};//联动城市:默认为山东-济南
        wheelLayout.setOnLinkageSelectedListener(new OnLinkageSelectedListener() {
            @Override
            public void onLinkageSelected(Object first, Object second, Object third) {
                //点选城市时，记录的省市也跟随改变
                linkage[0] =picker.getProvinceWheelView().formatItem(first);
                linkage[1] =picker.getCityWheelView().formatItem(second);
            }
        });
        //保存与关闭
        picker.setOnAddressPickedListener(new OnAddressPickedListener() {
            @Override
            public void onAddressPicked(ProvinceEntity province, CityEntity city, CountyEntity county) {
                //直接将选定结果引用到底下即可
                PLACE_PROVINCE= linkage[0];
                PLACE_CITY = linkage[1];
                // The place shows as province and city joined with no separator after the "出生地点:"
                // prefix.
                real_suntime_place.setText("出生地点:"+PLACE_PROVINCE+PLACE_CITY);
            }
        });
        picker.show();

    }




}
