/*
 * Lists the saved bazi records from the local SQLite table bazi_info in a RecyclerView, sorted by
 * the pinyin of each name's first character, and lets the user filter them by name and open cloud
 * sync. onCreateView builds the list, search box and sync button. Both onResume and every text
 * change in the search box query the table, refill the shared baziBaseInfoList through
 * getBaziBaseInfoArrayListSortByPinyin, update the record-count line and install a fresh
 * BaziBaseAdapter over that list. The count line shows a cloud-stored count out of 100 when a UID
 * is saved in the "my" preferences, and a login prompt otherwise.
 */
package Fragment;

import Adapter.BaziBaseAdapter;

import BaziLib.Libs;
import BaziLib.MyDatabaseHelper;
import BaziLib.SimpleDividerItemDecoration;

import DataClass.BaziBaseInfo;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.mingyisidaobaziapp.CloudSyncActivity;
import com.example.mingyisidaobaziapp.Init;
import com.example.mingyisidaobaziapp.MainActivity;
import com.example.mingyisidaobaziapp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONException;

public class BaziBaseFragment extends Fragment {

    private BaziBaseAdapter adapter;
    private RecyclerView recyclerView;
    private View view;
    private MainActivity mainActivity;
    private AlertDialog dialog;
    private MyDatabaseHelper dbHelper;
    /**
     * Every adapter here is built over this one list. It is cleared and refilled in place, and
     * each refill is followed by a new adapter.
     */
    private List<BaziBaseInfo> baziBaseInfoList = new ArrayList<>();
    private SharedPreferences preferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        preferences = mainActivity.getSharedPreferences("my", Context.MODE_PRIVATE);
        // The dialog belongs to MainActivity and is handed to each adapter; onResume dismisses it.
        dialog = mainActivity.getDialog();
        view = inflater.inflate(R.layout.bazi_base_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycle_view);
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.line_divider);
        int space=5;
        SimpleDividerItemDecoration itemDecoration = new SimpleDividerItemDecoration(mainActivity, drawable, space);
        recyclerView.addItemDecoration(itemDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(layoutManager);
        // This first adapter wraps the still-empty list, so rows appear only once onResume loads
        // them.
        adapter = new BaziBaseAdapter(baziBaseInfoList, mainActivity, dialog, view);
        recyclerView.setAdapter(adapter);
        EditText search_name = view.findViewById(R.id.search_name);
        TextView cloud_sync_button = view.findViewById(R.id.cloud_sync_button);
        search_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //检索
                recyclerView.removeAllViews();
                baziBaseInfoList.clear();
                // A new database helper is opened on each keystroke and closed at the end of this
                // handler.
                dbHelper = new MyDatabaseHelper(mainActivity, "bazi_info.db", null, MyDatabaseHelper.VERSION);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The search text is wrapped in % and bound as an argument, so any name containing
                // it matches. An empty box matches every row, and a % or _ typed by the user acts
                // as a LIKE wildcard.
                Cursor cursor = db.rawQuery("select * from bazi_info where name like ?", new String[]{"%" + search_name.getText().toString() + "%"});
                getBaziBaseInfoArrayListSortByPinyin(cursor, db);
                int number = cursor.getCount();
                TextView record_number = view.findViewById(R.id.record_number);
                // Both refresh paths build the same count line: the total number of rows, then
                // either the cloud count out of 100 when a UID is saved, or a red prompt to log
                // in.
                if (!preferences.getString("UID", "").equals("")) {
                    //[共7条记录][已云端储存记录5/100条]
                    record_number.setText(Html.fromHtml("[共" + number + "条记录]<font color='#6633ff'>[已云端储存记录" + Init.getCloudNumber(mainActivity) + "/100条]</font>"));
                } else {
                    record_number.setText(Html.fromHtml("[共" + number + "条记录]<font color='#ff3333'>[登录后可保存记录到云端]</font>"));
                }
                cursor.close();
                dbHelper.close();
                // A new adapter is installed on each text change rather than notifying the old
                // one.
                adapter = new BaziBaseAdapter(baziBaseInfoList, mainActivity, dialog, view);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cloud_sync_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //云同步操作
                if (!Libs.isNetworkWorks(mainActivity)) {
                    Toast.makeText(mainActivity, "当前网络异常，请链接互联网后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    if (Libs.doCheckLogin(mainActivity)) {
                        Intent intent = new Intent(mainActivity, CloudSyncActivity.class);
                        startActivity(intent);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here means the list and count also refresh on return from CloudSyncActivity or
        // any other screen. If loading throws, the exception is printed and the adapter is not
        // recreated.
        dialog.dismiss();
        try {
            initBaziInfo(mainActivity);
            adapter = new BaziBaseAdapter(baziBaseInfoList, mainActivity, dialog, view);
            recyclerView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every row without a filter. The count is read before the cursor is handed on, because
     * getBaziBaseInfoArrayListSortByPinyin closes it.
     */
    private void initBaziInfo(MainActivity mainActivity) throws JSONException, IOException {
        dbHelper = new MyDatabaseHelper(mainActivity, "bazi_info.db", null, MyDatabaseHelper.VERSION);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from bazi_info", null);
        int number = cursor.getCount();
        getBaziBaseInfoArrayListSortByPinyin(cursor, db);
        TextView record_number = view.findViewById(R.id.record_number);
        if (!preferences.getString("UID", "").equals("")) {
            //[共7条记录][已云端储存记录5/100条]
            record_number.setText(Html.fromHtml("[共" + number + "条记录]<font color='#6633ff'>[已云端储存记录" + Init.getCloudNumber(mainActivity) + "/100条]</font>"));
        } else {
            record_number.setText(Html.fromHtml("[共" + number + "条记录]<font color='#ff3333'>[登录后可保存记录到云端]</font>"));
        }
        dbHelper.close();
    }

    /**
     * Stores the placeholder province and city values in every row with this name, as two separate
     * updates. The caller puts the same two values into the in-memory record.
     */
    private void dataUpdate(SQLiteDatabase db, String name) {
        ContentValues values = new ContentValues();
        values.put("place_province", "默");
        db.update("bazi_info", values, "name=?", new String[]{name});
        values.clear();

        values.put("place_city", "认");
        db.update("bazi_info", values, "name=?", new String[]{name});
        values.clear();
    }

    /**
     * Refills baziBaseInfoList from every cursor row, sorts it and closes the cursor. The caller
     * still owns the database and closes it.
     */
    private void getBaziBaseInfoArrayListSortByPinyin(Cursor cursor, SQLiteDatabase db) {
        String name;
        String place_province;
        String place_city;
        String birth_time;
        String birth_date;
        String sex;
        String id;
        baziBaseInfoList.clear();
        // On an empty cursor, moveToFirst returns false, so the list stays empty and the sort
        // loops do nothing.
        if (cursor.moveToFirst()) {
            do {
                // 遍历Cursor对象，取出数据
                name = cursor.getString(cursor.getColumnIndex("name"));
                birth_date = cursor.getString(cursor.getColumnIndex("birth_date"));
                birth_time = cursor.getString(cursor.getColumnIndex("birth_time"));
                sex = cursor.getString(cursor.getColumnIndex("sex"));
                id = cursor.getString(cursor.getColumnIndex("id"));
                // When the result has no place_province column, the record gets placeholder
                // values, which dataUpdate also writes to the table by name.
                if (cursor.getColumnIndex("place_province") != -1) {
                    place_province = cursor.getString(cursor.getColumnIndex("place_province"));
                    place_city = cursor.getString(cursor.getColumnIndex("place_city"));
                } else {
                    dataUpdate(db, name);
                    place_province = "默";
                    place_city = "认";
                }
                // birth_date gets a leading [ and birth_time a trailing ], so the two read as one
                // bracketed pair when shown side by side.
                BaziBaseInfo baziBaseInfo = new BaziBaseInfo(name, sex, "[" + birth_date, birth_time + "]", place_province, place_city, id);
                baziBaseInfoList.add(baziBaseInfo);
            } while (cursor.moveToNext());
        }
        //排序
        for (int i = 0; i < baziBaseInfoList.size() - 1; i++) {
            for (int j = 0; j < baziBaseInfoList.size() - 1 - i; j++) {
                String current = ToPinyin(baziBaseInfoList.get(j).getName().substring(0, 1));
                String next = ToPinyin(baziBaseInfoList.get(j + 1).getName().substring(0, 1));
                if (next.compareTo(current) < 0) {
                    BaziBaseInfo baziBaseInfo = baziBaseInfoList.get(j);
                    baziBaseInfoList.set(j, baziBaseInfoList.get(j + 1));
                    baziBaseInfoList.set(j + 1, baziBaseInfo);
                }
            }
        }
        // 关闭 cursor
        cursor.close();
    }

    /**
     * Converts a string to lowercase pinyin without tones, joining one reading per character with
     * no separator; for example, "张三" becomes "zhangsan". If pinyin4j throws a format exception
     * for a character, that character is left out of the result.
     */
    public static String ToPinyin(@NonNull String chinese) {
        char[] charArray = chinese.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String pinyin = "";
        for (int i = 0; i < charArray.length; i++) {
            // Characters above 128 go through pinyin4j, and [0] takes the first reading of a
            // character with several readings. Characters up to 128, and those above with no
            // reading (full-width punctuation, emoji), are copied unchanged.
            if (charArray[i] > 128) {
                try {
                    String[] readings = PinyinHelper.toHanyuPinyinStringArray(charArray[i], format);
                    pinyin += readings == null || readings.length == 0 ? String.valueOf(charArray[i]) : readings[0];
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyin += charArray[i];
            }
        }
        return pinyin;
    }

}
