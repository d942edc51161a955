/*
 * Shows and edits the remark for the chart opened in PaipanActivity, identified by the "id" intent
 * extra. A missing or empty id marks an unsaved chart: the box shows a grey hint and saving only
 * warns. Otherwise the stored remark is loaded, and saving updates the local bazi_info row. When
 * autoCloudSave is on and the network check passes, the save also sends the old and new record
 * through ReviseCloud.
 */
package Fragment;

import BaziLib.Libs;
import BaziLib.MyDatabaseHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.mingyisidaobaziapp.Init;
import com.example.mingyisidaobaziapp.PaipanActivity;
import com.example.mingyisidaobaziapp.R;

import java.io.IOException;

import org.json.JSONException;

public class SaveBeizhuFragment extends Fragment {

    private PaipanActivity paipanActivity;
    private SharedPreferences preferences_setting;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.save_beizhu_fragment,container,false);

        paipanActivity=(PaipanActivity) getActivity();
        Button save_button_beizhuinfo=(Button)view. findViewById(R.id.save_button_beizhuinfo);
        EditText beizhu_info=(EditText)view. findViewById(R.id.beizhu_info);//备注的内容
        Intent intent=paipanActivity.getIntent();
        // One writable database is opened here and kept for the click listener's update; it is not
        // closed in this method.
        SQLiteDatabase db= new MyDatabaseHelper(paipanActivity,"bazi_info.db",null, MyDatabaseHelper.VERSION).getWritableDatabase();
        String id=intent.getStringExtra("id");

        preferences_setting=paipanActivity.getSharedPreferences("setting",Context.MODE_PRIVATE);
        //若被动打开后直接进行历元的操作肯定是不行de，只有进行保存的操作了
        if (id==null||id.equals("")){
            beizhu_info.setText("请先退出此盘，然后点击排盘并保存，之后方可保存备注。");
            beizhu_info.setTextColor(getResources().getColor(R.color.grey_));
        }else{
            //写原有字样
            //这里id不可能为空的
            Cursor cursor=db.rawQuery("select * from bazi_info where id = ?",new String[]{id});
            cursor.moveToFirst();
            String BEIZHU=cursor.getString(cursor.getColumnIndex("beizhu_info"));
            cursor.close();
            if (BEIZHU!=null &&  !BEIZHU.equals("")){
                beizhu_info.setText(BEIZHU);
            }
        }

        save_button_beizhuinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //网络向上传（仅限保存过的盘面）
                if (preferences_setting.getBoolean("autoCloudSave",true) && id!=null && !id.equals("")){
                    //若存在网络连接
                    if (Libs.isNetworkWorks(paipanActivity)){
                        try {
                            ReviseCloud(intent.getStringExtra("id"),String.valueOf(beizhu_info.getText()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(paipanActivity, "网络异常，云端数据更新失败", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(paipanActivity, "网络异常，云端数据更新失败", Toast.LENGTH_SHORT).show();
                    }
                }
                if (id==null || id.equals("")){
                    //用户打开的是未保存的盘面
                    Toast.makeText(paipanActivity, "请使用保存过的盘面进行添加备注", Toast.LENGTH_LONG).show();
                }else {
                    //直接修改备注
                    //sql语句
                    db.execSQL("update bazi_info set beizhu_info = ? where id = ?",new String[]{String.valueOf(beizhu_info.getText()),id});
                    Toast.makeText(paipanActivity, "保存成功", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return view;
    }

    //修改包括了向上的备注内容网络修改
    public void ReviseCloud(String ID, String beizhu) throws JSONException, IOException {
        SQLiteDatabase db=new MyDatabaseHelper(paipanActivity,"bazi_info.db",null, MyDatabaseHelper.VERSION).getWritableDatabase();
        Cursor cursor=db.rawQuery("select * from bazi_info where id=?",new String[]{ID});
        cursor.moveToFirst();
        String id=cursor.getString(cursor.getColumnIndex("id"));
        String name=cursor.getString(cursor.getColumnIndex("name"));
        String birth_date=cursor.getString(cursor.getColumnIndex("birth_date"));
        String birth_time=cursor.getString(cursor.getColumnIndex("birth_time"));
        String sex=cursor.getString(cursor.getColumnIndex("sex"));
        String place_province=cursor.getString(cursor.getColumnIndex("place_province"));
        String place_city=cursor.getString(cursor.getColumnIndex("place_city"));
        //默认备注为空
        String BEIZHU=cursor.getString(cursor.getColumnIndex("beizhu_info"));
        cursor.close();
        db.close();
        if (BEIZHU==null){
            BEIZHU="";
        }
        String beforeRevise=Libs.getRecordJson(id,name,birth_date,birth_time,sex,place_province,place_city,BEIZHU);
        String afterRevise=Libs.getRecordJson(ID,name,birth_date,birth_time,sex,place_province,place_city,beizhu);
        Libs.ReviseOnlineData(beforeRevise,afterRevise,Init.PREFERENCE_MY.getString("UID",""));

    }

}
