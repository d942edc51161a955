/*
 * Edits one saved birth record whose id and fields arrive as Intent extras, then writes the
 * changes back and returns RESULT_OK. The date and time dialogs and the address picker feed shared
 * fields (BIRTH_DATE, BIRTH_TIME, PLACE_PROVINCE, PLACE_CITY), and the confirm button reads them.
 * On confirm, a date entered as lunar is converted to solar. The cloud copy is updated when
 * autoCloudSave is on and the network works. Then the local bazi_info row with the same id is
 * overwritten. The cloud step must come first because ReviseCloud reads the row's old values from
 * the database to describe what changed.
 */
package com.example.mingyisidaobaziapp;

import BaziLib.Libs;
import BaziLib.MyDatabaseHelper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import java.util.Calendar;

import org.json.JSONException;

public class ReviseActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private EditText name;
    private RadioGroup gender_group;
    private RadioGroup yangli_group;
    /**
     * Date is kept as yyyy-MM-dd and time as HH:mm, the formats onDateSet and onTimeSet write and
     * that the confirm step and dialogs split on '-' and ':'.
     */
    private String BIRTH_DATE="";
    private String BIRTH_TIME="";
    /**
     * The pair "默"/"认" marks that no place was chosen; unticking the checkbox restores it, and a
     * province of "默" or "" from the intent is treated the same way.
     */
    private String PLACE_PROVINCE="默";
    private String PLACE_CITY="认";
    private TextView real_suntime_place;
    /**
     * Row id in bazi_info from the "id" extra; it keys both the local update and the cloud lookup
     * of old values.
     */
    private String ID="";

    private MyDatabaseHelper dbHelper;
    private SharedPreferences preferences_setting;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_revise);

        Intent intent=getIntent();
        //自定义
        preferences_setting=getSharedPreferences("setting",MODE_PRIVATE);

        TextView back=(TextView)findViewById(R.id.menu_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 运行在主线程中
                finish();
            }
        });
        ID=intent.getStringExtra("id");
        name=(EditText)findViewById(R.id.name);
        name.setText(intent.getStringExtra("name"));

        gender_group=(RadioGroup) findViewById(R.id.gender_group);
        RadioButton male=(RadioButton)findViewById(R.id.male);
        RadioButton female=(RadioButton)findViewById(R.id.female);
        // Only the exact value "男" selects male; any other gender string selects female.
        if (intent.getStringExtra("gender").equals("男")){
            male.setChecked(true);
            female.setChecked(false);
        } else {
            male.setChecked(false);
            female.setChecked(true);
        }

        yangli_group = findViewById(R.id.yangli_group);

        Button c_button_revise = findViewById(R.id.c_button_revise);
        c_button_revise.setOnClickListener(this);

        findViewById(R.id.birth_date).setOnClickListener(this);
        findViewById(R.id.birth_time).setOnClickListener(this);

        real_suntime_place=(TextView) findViewById(R.id.real_suntime_place);

        Button birth_date = findViewById(R.id.birth_date);
        Button birth_time = findViewById(R.id.birth_time);
        // These pre-formatted values are shown on the buttons and held so the dialogs reopen on
        // them and confirm saves them unchanged if not edited.
        BIRTH_DATE=intent.getStringExtra("birth_date");
        BIRTH_TIME=intent.getStringExtra("birth_time");
        birth_date.setText(BIRTH_DATE);
        birth_time.setText(BIRTH_TIME);

        CheckBox real_suntime_checkbox=(CheckBox) findViewById(R.id.real_suntime_checkbox);
        String place_province=intent.getStringExtra("place_province");
        String place_city=intent.getStringExtra("place_city");
        // A stored place is restored only when the province is neither the "默" marker nor empty;
        // otherwise the default pair above stays.
        if(!place_province.equals("默")&&!place_province.equals("")){
            real_suntime_checkbox.setChecked(true);
            real_suntime_place.setText("出生地点:"+place_province+place_city);
            PLACE_PROVINCE=place_province;
            PLACE_CITY=place_city;
        }
        real_suntime_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so isChecked gives the new state: ticking
                // opens the picker, and unticking resets to the default place.
                if(real_suntime_checkbox.isChecked()){
                    getPlaceInChina();
                }
                else{
                    real_suntime_place.setText("出生地点:默认");
                    PLACE_PROVINCE="默";
                    PLACE_CITY="认";
                }
            }
        });
        real_suntime_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the place label ticks the box first, so its state agrees with the place
                // about to be picked.
                real_suntime_checkbox.setChecked(true);
                getPlaceInChina();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.c_button_revise){
            String NAME= name.getText().toString();
            // Only an empty name becomes "匿名"; a name made of spaces is kept as typed.
            if(NAME.equals("")){
                NAME="匿名";
            }
            //点击确定，是否需要转换农历
            RadioButton yinyangli = (RadioButton)findViewById(yangli_group.getCheckedRadioButtonId());
            String birth_date_changed=BIRTH_DATE;
            String birth_time_changed=BIRTH_TIME;
            // Only the lunar choice converts; for solar the stored date and time are saved as
            // entered. Seconds are fixed at 0 for the conversion.
            if(yinyangli.getText().equals("阴历")){
                //转换为阳历
                Solar solar=Lunar.fromYmdHms(Integer.parseInt(BIRTH_DATE.split("-")[0]),
                        Integer.parseInt(BIRTH_DATE.split("-")[1]),Integer.parseInt(BIRTH_DATE.split("-")[2]),
                        Integer.parseInt(BIRTH_TIME.split(":")[0]),Integer.parseInt(BIRTH_TIME.split(":")[1]),0)
                        .getSolar();
                String solarTime=solar.toYmdHms();
                birth_date_changed=solarTime.split(" ")[0];
                // The converted time keeps only hour and minute to match HH:mm; for example
                // "1990-04-02 08:30:00" becomes "1990-04-02" and "08:30".
                birth_time_changed=solarTime.split(" ")[1].split(":")[0]+":"+solarTime.split(" ")[1].split(":")[1];
            }
            RadioButton xingbieradio = (RadioButton)findViewById(gender_group.getCheckedRadioButtonId());


            //开启云端自动保存且网络可用时更新云端数据
            if (preferences_setting.getBoolean("autoCloudSave",true)){
                if(Libs.isNetworkWorks(this)){
                    try {
                        // A failed cloud update is logged and shown; the local update still runs.
                        ReviseCloud(ID,NAME,birth_date_changed,birth_time_changed,(String) xingbieradio.getText(),PLACE_PROVINCE,PLACE_CITY);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this,"网络异常，云端数据更新失败",Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    // Without a network the cloud copy is left as is, but the local update below
                    // still runs.
                    Toast.makeText(this,"网络异常，云端数据更新失败",Toast.LENGTH_SHORT).show();
                }
            }

            //更新数据库
            dbHelper=new MyDatabaseHelper(this,"bazi_info.db",null,MyDatabaseHelper.VERSION);
            SQLiteDatabase db=dbHelper.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("name",NAME);
            values.put("birth_date",birth_date_changed);
            values.put("birth_time",birth_time_changed);
            values.put("sex",(String) xingbieradio.getText());
            values.put("place_province",PLACE_PROVINCE);
            values.put("place_city",PLACE_CITY);
            // Bound arguments fill the placeholders in order, with ID last for the where clause;
            // sex is the checked gender button's text.
            db.execSQL("update bazi_info set name=?,birth_date=?,birth_time=?,sex=?,place_province=?,place_city=? where id=?",new String[]{NAME,birth_date_changed,birth_time_changed,(String) xingbieradio.getText(),PLACE_PROVINCE,PLACE_CITY,ID});
            dbHelper.close();
            //返回结果
            Intent intent=new Intent();
            intent.putExtra("back_data","true");
            // The result is set before finish so the caller receives RESULT_OK with back_data
            // "true".
            setResult(RESULT_OK,intent);
            finish();
        }
        else if(v.getId()==R.id.birth_date) {
            DatePickerDialog dialog;
            //首先提取之前的数据，然后格式化
            if (BIRTH_DATE.equals("")) {
                //使用默认的时间
                Calendar calendar=Calendar.getInstance();
                dialog = new DatePickerDialog(this,AlertDialog.THEME_HOLO_LIGHT, this,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
            }
            else {
                String year = BIRTH_DATE.split("-")[0];
                String month = BIRTH_DATE.split("-")[1];
                String day = BIRTH_DATE.split("-")[2];
                dialog = new DatePickerDialog(this,AlertDialog.THEME_HOLO_LIGHT, this,
                        Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day));
            }
            dialog.show();
        }
        else if(v.getId()==R.id.birth_time) {
            TimePickerDialog timePickerDialog;
            //首先提取之前的数据，然后格式化
            if (BIRTH_TIME.equals("")) {
                //使用默认的时间
                Calendar calendar=Calendar.getInstance();
                timePickerDialog = new TimePickerDialog(this,AlertDialog.THEME_HOLO_LIGHT, this,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

            }
            else {
                String Hour = BIRTH_TIME.split(":")[0];
                String Minute = BIRTH_TIME.split(":")[1];
                timePickerDialog = new TimePickerDialog(this,AlertDialog.THEME_HOLO_LIGHT, this,
                        Integer.parseInt(Hour),Integer.parseInt(Minute),true);
            }
            timePickerDialog.show();
        }
    }

    //云端更新数据
    public void ReviseCloud(String ID, String name, String birth_date, String birth_time, String sex, String place_province, String place_city) throws JSONException, IOException {
        // Reads the record's current values by ID before anything is changed, so the row must
        // already exist; the note column is carried into both snapshots because this screen does
        // not edit it.
        MyDatabaseHelper dbHelper=new MyDatabaseHelper(this,"bazi_info.db",null,MyDatabaseHelper.VERSION);
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        Cursor cursor=db.rawQuery("select * from bazi_info where id=?", new String[]{ID});
        cursor.moveToFirst();
        String IDinDB=cursor.getString(cursor.getColumnIndex("id"));
        String nameinDB=cursor.getString(cursor.getColumnIndex("name"));
        String birthdateinDB=cursor.getString(cursor.getColumnIndex("birth_date"));
        String birthtimeinDB=cursor.getString(cursor.getColumnIndex("birth_time"));
        String sexinDB=cursor.getString(cursor.getColumnIndex("sex"));
        String placeprovinceinDB=cursor.getString(cursor.getColumnIndex("place_province"));
        String placecityinDB=cursor.getString(cursor.getColumnIndex("place_city"));
        String beizhuinDB= cursor.getString(cursor.getColumnIndex("beizhu_info"));
        cursor.close();
        dbHelper.close();
        // A missing note becomes "", so both JSON snapshots hold the same note value.
        if(beizhuinDB==null){
            beizhuinDB="";
        }
        String beforeRevise=Libs.getRecordJson(IDinDB,nameinDB,birthdateinDB,birthtimeinDB,sexinDB,placeprovinceinDB,placecityinDB,beizhuinDB);
        String afterRevise=Libs.getRecordJson(ID,name,birth_date,birth_time,sex,place_province,place_city,beizhuinDB);

        // UID comes from Init.PREFERENCE_MY and is "" when never stored; it is sent together with
        // the before and after snapshots.
        String UID = Init.PREFERENCE_MY.getString("UID","");
        Libs.ReviseOnlineData(beforeRevise,afterRevise,UID);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month is 0-based; adding 1 and padding to two digits gives yyyy-MM-dd, so
        // (1990, 2, 7) becomes "1990-03-07".
        month = month + 1;
        String m=String.valueOf(month);
        String d=String.valueOf(dayOfMonth);
        if(month<10){
            m="0"+m;
        }
        if(dayOfMonth<10){
            d="0"+d;
        }
        String dateText=String.format("%d-%s-%s",year, m, d);
        Button button = findViewById(R.id.birth_date);
        button.setText(dateText);
        BIRTH_DATE=dateText;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Hour and minute are padded to two digits, so 9 and 5 give "09:05", which the dialog and
        // the lunar conversion can split on ':'.
        String h=String.valueOf(hourOfDay);
        String m=String.valueOf(minute);
        if(hourOfDay<10){
            h="0"+h;
        }
        if(minute<10){
            m="0"+m;
        }

        String timeText=String.format("%s:%s",h, m);
        Button button = findViewById(R.id.birth_time);
        button.setText(timeText);
        BIRTH_TIME=timeText;
    }

    private void getPlaceInChina() {
        final AddressPicker picker = new AddressPicker(this);
        //省市两级
        picker.setAddressMode(1);
        picker.setTitle("出生地点选择");
        // The county default is not used later; only province and city are stored.
        picker.setDefaultValue("山东省", "济南市", "历下区");
        LinkageWheelLayout layout = picker.getWheelLayout();

        // Holds the latest wheel choice. It is an array so the anonymous listeners can write to
        // it, and it starts as the default pair so confirming without scrolling still stores 山东省
        // and 济南市.
        final String [] linkage={"山东省","济南市"};
        layout.setOnLinkageSelectedListener(new OnLinkageSelectedListener() {
            @Override
            public void onLinkageSelected(Object first, Object second, Object third) {
                linkage[0]= picker.getProvinceWheelView().formatItem(first);
                linkage[1]=picker.getCityWheelView().formatItem(second);
            }
        });

        picker.setOnAddressPickedListener(new OnAddressPickedListener() {
            @Override
            public void onAddressPicked(ProvinceEntity province, CityEntity city, CountyEntity county) {
                // The picked entities are ignored; the stored names come from linkage, the
                // formatted text of the last wheel selection, and the county is never read.
                PLACE_PROVINCE=linkage[0];
                PLACE_CITY=linkage[1];
                real_suntime_place.setText("出生地点:" + PLACE_PROVINCE + PLACE_CITY);
            }
        });
        picker.show();
    }
}
