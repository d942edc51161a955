/*
 * Shows saved birth records from a shared list in a RecyclerView and handles what the user does
 * with each row. A tap opens the chart screen with the record's fields as extras. A long press
 * opens a popup menu at the last touch-down point, which the touch listener stores in X and Y just
 * before. Delete goes through a confirmation dialog into delete(). delete() can also push the
 * record to the cloud, then removes the local row, rewrites the record-count label in VIEW, and
 * finally removes the item from the list.
 */
package Adapter;

import BaziLib.Libs;
import BaziLib.MyDatabaseHelper;

import DataClass.BaziBaseInfo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.example.mingyisidaobaziapp.Init;
import com.example.mingyisidaobaziapp.MainActivity;
import com.example.mingyisidaobaziapp.PaipanActivity;
import com.example.mingyisidaobaziapp.R;
import com.example.mingyisidaobaziapp.ReviseActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;

public class BaziBaseAdapter extends RecyclerView.Adapter <BaziBaseAdapter.ViewHolder>{

    /**
     * The list is kept by reference. Every adapter position indexes straight into it, and
     * removeList changes it in place.
     */
    private List<BaziBaseInfo> baziBaseInfos;
    private Context mContext;
    /**
     * Assigned only in onCreateViewHolder. delete() reads it, which works because delete is only
     * reachable from a menu on an already created holder.
     */
    private SharedPreferences preferences02;
    /**
     * Shown on every tap just before the chart activity starts; nothing in this adapter dismisses
     * it.
     */
    private AlertDialog mdialog;

    /**
     * The enclosing layout that holds the record_number label, which delete() rewrites.
     */
    private View VIEW;
    /**
     * One X/Y pair is shared by all rows. It holds the coordinates of the most recent touch-down,
     * relative to the touched row.
     */
    private int X;
    private int Y;

    /**
     * Caches the text views of one bazi_info_item row so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView birth_date;
        TextView birth_time;
        TextView sex;
        TextView info_place;
        View BaziBaseView;

        public ViewHolder(View view){
            super(view);
            BaziBaseView = view;
            name=view.findViewById(R.id.info_name);
            birth_date=view.findViewById(R.id.info_birth_date);
            birth_time=view.findViewById(R.id.info_birth_time);
            sex=view.findViewById(R.id.info_sex);
            info_place=view.findViewById(R.id.info_place);
        }
    }

    public BaziBaseAdapter(List<BaziBaseInfo> baziBaseInfos,Context context,AlertDialog mdialog,View view){
        this.mdialog=mdialog;
        this.baziBaseInfos=baziBaseInfos;
        this.mContext=context;
        this.VIEW=view;
    }

    @NonNull
    @Override
    public BaziBaseAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType){
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.bazi_info_item,parent,false);
        preferences02=mContext.getSharedPreferences("my",Context.MODE_PRIVATE);
        ViewHolder Holder=new ViewHolder(view);

        Holder.BaziBaseView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The position is read when the click happens, not captured at bind time, so it
                // stays correct after earlier rows are removed.
                int position= Holder.getAdapterPosition();
                // 行正被移除或重排时没有位置
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                mdialog.show();
                Intent intent=new Intent(mContext, PaipanActivity.class);
                BaziBaseInfo info=baziBaseInfos.get(position);

                intent.putExtra("gender",info.getSex());
                intent.putExtra("name",info.getName());
                // replace removes every matching bracket, so "[1990-01-01" becomes "1990-01-01"
                // and "12:00]" becomes "12:00".
                intent.putExtra("birth_date",info.getBirth_date().replace("[",""));
                intent.putExtra("birth_time",info.getBirth_time().replace("]",""));
                intent.putExtra("place_province",info.getPlace_province());
                intent.putExtra("place_city",info.getPlace_city());
                intent.putExtra("id",info.getId());
                mContext.startActivity(intent);
            }
        });

        Holder.BaziBaseView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = Holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    // Returning false leaves the long press unconsumed when the row has no valid
                    // position.
                    return false;
                }
                BaziBaseInfo info = baziBaseInfos.get(position);
                String event_id = info.getId();
                String name = info.getName();
                // X and Y were written by the touch listener on the ACTION_DOWN of this same
                // gesture.
                showPopupMenu(mContext,v,R.menu.bazi_base_menu,X,Y,event_id,name,position);
                return true;
            }
        });

        Holder.BaziBaseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN){
                    X = (int) event.getX();//获取到相对控件的X坐标
                    Y = (int) event.getY();//获取到相对控件的Y坐标
                }
                // Returning false keeps the event unconsumed, so the click and long-click
                // listeners still receive it.
                return false;
            }
        });

        return Holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaziBaseAdapter.ViewHolder holder,int position){
        BaziBaseInfo info = baziBaseInfos.get(position);
        holder.name.setText(info.getName());
        holder.birth_date.setText(info.getBirth_date());
        holder.birth_time.setText(info.getBirth_time());
        holder.sex.setText(info.getSex());
        // When the province holds this placeholder string, the place is left blank; otherwise
        // province and city are joined with no separator.
        if(info.getPlace_province().equals("默")){
            holder.info_place.setText("");
        }else {
            holder.info_place.setText(info.getPlace_province() + info.getPlace_city());
        }
    }

    @Override
    public int getItemCount(){
        return baziBaseInfos.size();
    }


    /**
     * Inflates menu_id into a popup anchored on the row and wires delete and revise. It then tries
     * to show the popup at the touch offset (x, y).
     */
    public void showPopupMenu(Context context,View anchor,int menu_id,int x,int y,String event_id,String name, int position){
        PopupMenu popup = new PopupMenu(context,anchor);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(menu_id, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Three choices. Positive calls delete type 1 (cloud and local), negative calls
                // type 2 (local only), and neutral closes the dialog without changes.
                if (menuItem.getItemId()==R.id.bazi_base_menu_delete) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("是否同时删除云端记录")
                            .setMessage("即将删除该记录，您是否要同时删除该记录的云端记录？")
                            .setPositiveButton("删除云端", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    try {
                                        delete(1,context, event_id, name, position);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // Only a network failure shows a toast; a JSON failure is
                                        // just logged.
                                        Toast.makeText(mContext, "网络异常，云端记录删除失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton("不删除云端", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    try {
                                        delete(2,context, event_id, name, position);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNeutralButton("取消删除", null)
                            .create()
                            .show();
                }
                // Launched through MainActivity's static launcher, so the edit result returns to
                // MainActivity, not to this adapter.
                if (menuItem.getItemId()==R.id.bazi_base_menu_revise) {
                    Intent intent=new Intent(mContext, ReviseActivity.class);
                    BaziBaseInfo info = baziBaseInfos.get(position);
                    intent.putExtra("gender",info.getSex());
                    intent.putExtra("name",info.getName());
                    intent.putExtra("birth_date",info.getBirth_date().replace("[",""));
                    intent.putExtra("birth_time",info.getBirth_time().replace("]",""));
                    intent.putExtra("place_province",info.getPlace_province());
                    intent.putExtra("place_city",info.getPlace_city());
                    intent.putExtra("id",info.getId());
                    MainActivity.intentActivityResultLauncher.launch(intent);
                }
                // Returning true marks every item as handled, including ones that match neither
                // branch.
                return true;
            }
        });


        // Reflection reaches the popup's internal window so it can be shown with explicit offsets
        // instead of the default position.
        try {
            //通过反射取得内部的mPopup，以便在触点位置显示菜单
            Field mPopupField = popup.getClass().getDeclaredField("mPopup");
            mPopupField.setAccessible(true);
            Object mPopup = mPopupField.get(popup);
            Method method = mPopup.getClass().getMethod("show",int.class, int.class);
            //竖向偏移为触点的Y坐标减去控件高度
            int height = anchor.getHeight();
            // Example: a row 120 pixels high touched at y = 40 gives a vertical offset of -80,
            // which lifts the menu 80 pixels up toward the touch point.
            int vertical = y-height;
            //横向偏移取触点的X坐标
            method.invoke(mPopup,x, vertical);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }finally {
            // Runs whether or not the reflective show worked, so the menu still appears if any
            // reflection step throws.
            popup.show();
        }
    }

    public void removeList(int position){
        baziBaseInfos.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one are rebound so their stored positions match the shorter list.
        notifyItemRangeChanged(position,getItemCount());
    }

    /**
     * Type 1 sends a cloud update first (only when the network works) and then deletes locally.
     * Type 2 deletes locally only. Any other type runs neither branch.
     */
    private void delete(int type,Context context,String id,String name,int position)throws JSONException, IOException{
        SQLiteDatabase db=new MyDatabaseHelper(context,"bazi_info.db",null,MyDatabaseHelper.VERSION).getWritableDatabase();
        if(type==1) {
            // With no network, type 1 skips the cloud step and behaves like type 2.
            if (Libs.isNetworkWorks(context)) {
                Cursor cursor = db.rawQuery("select * from bazi_info where id=?", new String[]{id});
                // A row with this id may be gone already; then nothing is sent to the cloud and the
                // local delete below still runs.
                if (cursor.moveToFirst()) {
                    @SuppressLint("Range") String birth_date = cursor.getString(cursor.getColumnIndex("birth_date"));
                    @SuppressLint("Range") String birth_time = cursor.getString(cursor.getColumnIndex("birth_time"));
                    @SuppressLint("Range") String sex = cursor.getString(cursor.getColumnIndex("sex"));
                    @SuppressLint("Range") String place_province = cursor.getString(cursor.getColumnIndex("place_province"));
                    @SuppressLint("Range") String place_city = cursor.getString(cursor.getColumnIndex("place_city"));
                    @SuppressLint("Range") String beizhu_info = cursor.getString(cursor.getColumnIndex("beizhu_info"));
                    // The record's current stored values become the "before" JSON. It is sent with
                    // an empty replacement and the saved UID, which is empty when no user is
                    // logged in.
                    String before = Libs.getRecordJson(id, name, birth_date, birth_time, sex, place_province, place_city, beizhu_info);
                    Libs.ReviseOnlineData(before, "", preferences02.getString("UID", ""));
                }
                cursor.close();
            }
        }
        if(type==1 || type==2){
            int delete = db.delete("bazi_info", "id=?",new String[]{String.valueOf(id)});
            // If the id did not match exactly one row, the rows with this record's name, date, time
            // and sex are deleted instead; records that only share the name stay.
            if(delete!=1){
                // position must still point at this record, which holds because removeList runs
                // only at the end.
                BaziBaseInfo info = baziBaseInfos.get(position);
                db.delete("bazi_info", "name=? and birth_date=? and birth_time=? and sex=?",new String[]{String.valueOf(name),
                        info.getBirth_date().replace("[",""), info.getBirth_time().replace("]",""), info.getSex()});
            }
            db.close();
            TextView record_number=VIEW.findViewById(R.id.record_number);
            String uid=preferences02.getString("UID","");
            if(!uid.equals("")){
                // The item is still in the list at this point, so the count subtracts one. With 5
                // rows, the label shows 4.
                record_number.setText(Html.fromHtml("[共"+(getItemCount()-1)+"条记录]<font color='#6633ff'>"+"[已云端储存记录"+Init.getCloudNumber(mContext)+"/100条]"+"</font>"));
            }else{
                record_number.setText(Html.fromHtml("[共"+(getItemCount()-1)+"条记录]<font color='#ff3333'>"+"[登录后可保存记录到云端]"+"</font>"));
            }
            // Removal comes last so the fallback lookup and the count above both see the list as
            // it was before the delete.
            removeList(position);
        }
    }
}
