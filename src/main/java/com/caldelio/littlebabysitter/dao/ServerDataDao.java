/*
 * Caches text payloads keyed by an interface name and by the home id in MyApplication.userHomeId.
 * updateDataByUrlName is the upsert entry point: queryIsExist chooses between update and add. add
 * deletes matching rows first, so these methods leave at most one row for each home id and name
 * pair. Every method except deleteAllData reads the static home id at call time, so switching
 * homes changes which rows they see.
 */
package com.caldelio.littlebabysitter.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.caldelio.littlebabysitter.application.MyApplication;
import com.caldelio.littlebabysitter.been.ServerData;

public class ServerDataDao extends DatabaseDao {
    public ServerDataDao(Context context) {
        super(context);
    }

    /**
     * 添加服务器数据
     * @param serverData
     */
    public void add(ServerData serverData){
        // The delete runs before the transaction starts, so it commits by itself before the
        // insert.
        deleteDataByUrlName(serverData.getUrlName());
        db.beginTransaction();  // 开始事务
        try {
            db.execSQL("INSERT INTO serverData(user_home_id ,server_url_name ,server_data  ) VALUES(?, ?, ?)", new Object[]{MyApplication.userHomeId, serverData.getUrlName(), serverData.getData()});
            db.setTransactionSuccessful();  // 设置事务标志为成功，当结束事务时就会提交事务
        } finally {
            db.endTransaction(); // 结束事务
        }
    }

    /**
     * 存在更新，不存在添加
     * @param serverData
     */
    public void updateDataByUrlName(ServerData serverData){
        // Returns without writing anything when no home id is set.
        if(MyApplication.userHomeId==null) return ;
        if(queryIsExist(serverData)){
            ContentValues values=new ContentValues();
            values.put("server_data",serverData.getData());
            // Updates every row that matches both the home id and the name.
            db.update("serverData", values, "user_home_id = ? and server_url_name= ?", new String[]{MyApplication.userHomeId, serverData.getUrlName()});
        }else{
            add(serverData);
        }
    }
    /**
     * 根据接口名称查询当前房屋的服务器数据
     * @param urlName
     * @return
     */
    public String getDataByUrlName(String urlName){
        // Stays null when no row matches or every matching row stores null.
        String  data=null;
        Cursor cursor =db.rawQuery("SELECT * FROM serverData where user_home_id = ? and server_url_name= ?", new String[]{MyApplication.userHomeId,urlName});
        // Stops at the first non-null payload. For example, if the rows hold null and then "x",
        // the method returns "x".
        while (cursor.moveToNext()) {
                data = cursor.getString(cursor.getColumnIndex("server_data"));
            if(data!=null) break;
        }
        cursor.close();
        return data;
    }


    /**
     * 查询数据是否存在
     * @param serverData
     * @return
     */
    public boolean queryIsExist(ServerData serverData){
        Cursor cursor =db.rawQuery("SELECT * FROM serverData where user_home_id = ? and server_url_name= ?", new String[]{MyApplication.userHomeId,serverData.getUrlName()});
        if(cursor.getCount()==0){
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * 删除所有数据
     * @param homeId
     */
    public void deleteAllData(String homeId){
        // Uses the home id passed in rather than the static one, so it can clear the rows of any
        // home.
        db.delete("serverData", "user_home_id = ? ", new String[]{homeId});
    }

    /**
     * 根据接口名称删除当前房屋的数据
     * @param urlName
     */
    public void deleteDataByUrlName(String urlName){
        db.delete("serverData", "user_home_id = ? and server_url_name= ? ", new String[]{MyApplication.userHomeId,urlName});
    }

}
