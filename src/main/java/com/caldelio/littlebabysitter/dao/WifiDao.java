/*
 * Stores Wi-Fi names with their passwords in the wifi table. updateWifiByWifiName is the upsert
 * keyed by name: it changes the password when the name exists and adds a row otherwise.
 * queryWifiList returns one Wifi object per distinct non-empty name, each marked as saved, and
 * delete removes every row with the name.
 */
package com.caldelio.littlebabysitter.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.caldelio.littlebabysitter.been.Wifi;

import java.util.ArrayList;
import java.util.List;

public class WifiDao extends DatabaseDao {
    public WifiDao(Context context) {
        super(context);
    }
    /**
     * 添加wifi信息
     * @param wifi
     */
    public void add(Wifi wifi){
        db.beginTransaction();  // 开始事务
        try {
            db.execSQL("INSERT INTO wifi(wifi_name,wifi_psw) VALUES( ?,?)", new Object[]{wifi.getWifiName(), wifi.getPsw()});
            db.setTransactionSuccessful();  // 设置事务标志为成功，当结束事务时就会提交事务
        } finally {
            db.endTransaction(); // 结束事务
        }
    }

    /**
     * 根据用户输入wifi名称判断本地密码库是否存在，存在则更新，否则添加
     * @param wifi
     */
    public void updateWifiByWifiName(Wifi wifi){
        // Existence is checked by exact name. The update then changes the password on every row
        // with that name.
        if(queryWifiNameIsExist(wifi.getWifiName())){
            ContentValues values=new ContentValues();
            values.put("wifi_psw",wifi.getPsw());
            db.update("wifi", values, "wifi_name = ? ", new String[]{wifi.getWifiName()});
        }else{
            add(wifi);
        }
    }
    /**
     * 删除Wifi信息
     * @param wifiName
     */
    public void delete(String wifiName){
        db.delete("wifi", " wifi_name= ?", new String[]{wifiName});
    }

    /**
     * 查询所有已保存的信息
     * @return
     */
    public List<Wifi> queryWifiList(){
        List<Wifi> wifis=new ArrayList<>();
        // Grouping by wifi_name collapses duplicate names into one result row each.
        Cursor  cursor = db.rawQuery("SELECT * FROM wifi group by wifi_name", new String[]{});
        while (cursor.moveToNext()) {
                String wifiName=cursor.getString(cursor.getColumnIndex("wifi_name"));
                if(wifiName!=null&&!wifiName.equals("")){
                    String psw=cursor.getString(cursor.getColumnIndex("wifi_psw"));
                    Wifi wifi=new Wifi();
                    wifi.setWifiName(wifiName);
                    wifi.setPsw(psw);
                    // Marks the entry as saved because it came from the local store rather than a
                    // network scan.
                    wifi.setSaveState(true);
                    wifis.add(wifi);

                }
            }
        cursor.close();
        return wifis;
    }

    /**
     * 是否wifi 名称在数据库中存在
     * @param name
     * @return
     */
    public boolean queryWifiNameIsExist(String name){
       Cursor cursor=db.rawQuery("select * from wifi where  wifi_name=? ", new String[]{name});
         // Only the row count decides the result, so any number of matching rows returns true.
         if(cursor.getCount()==0){
             cursor.close();
             return false;
         }
         cursor.close();
         return true;
    }
}
