/*
 * Creates and upgrades the local record table: a new install gets every column at once in
 * onCreate, and a version-1 database gets the two birthplace columns in onUpgrade. isOnline holds
 * the text 'false' or 'true' and is set to 'true' by Libs.SaveOnline after an upload.
 */
package BaziLib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地八字记录库 bazi_info.db，表 bazi_info
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {

    // 数据库版本：第2版起有出生地点两列
    public static int VERSION = 2;

    public MyDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table bazi_info ("
                + "id integer primary key autoincrement, "
                + "name text, "
                + "birth_date text, "
                + "birth_time text, "
                + "sex text, "
                + "place_province text, "
                + "place_city text, "
                + "beizhu_info text, "
                + "isOnline text default 'false')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //旧版没有出生地点，补上两列，旧记录记为默认
        if (oldVersion < 2) {
            // Only upgraded rows get these defaults; in a freshly created table both columns stay
            // null unless the insert fills them.
            db.execSQL("alter table bazi_info add column place_province text default '默'");
            db.execSQL("alter table bazi_info add column place_city text default '认'");
        }
    }
}
