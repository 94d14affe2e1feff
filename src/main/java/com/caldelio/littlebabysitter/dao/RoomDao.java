/*
 * Reads and writes room names in the room table through the connection that DatabaseDao opens. add
 * does not check for duplicates, so callers can call queryRoomNameIsExist first to avoid storing
 * the same name twice.
 */
package com.caldelio.littlebabysitter.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RoomDao extends DatabaseDao {
    public RoomDao(Context context) {
        super(context);
    }

    /**
     * 添加数据
     * @param roomName
     */
    public void add(String  roomName){
        db.beginTransaction();  // 开始事务
        try {
            db.execSQL("INSERT INTO room(room_name) VALUES( ?)", new Object[]{roomName});
            db.setTransactionSuccessful();  // 设置事务标志为成功，当结束事务时就会提交事务
        } finally {
            db.endTransaction(); // 结束事务
        }
    }
    /**
     * 删除数据
     * @param roomName
     */
    public void delete(String roomName){
        // Removes every row whose name matches exactly, so any duplicates of that name are removed
        // together.
        db.delete("room", " room_name= ?", new String[]{roomName});
    }


    /**
     * 查询所有已保存的房间名称
     * @return
     */
    public List<String> queryRoomNameList(){
        List<String> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("select room_name from room ", null);
        // Skips null and empty names, so the list can hold fewer entries than the table has rows.
        while (cursor.moveToNext()) {
            String roomName = cursor.getString(cursor.getColumnIndex("room_name"));
            if(roomName!=null&&!roomName.equals("")) list.add(roomName);
        }
        cursor.close();
        return list;
    }

    /**
     * 查询房间名称是否存在
     * @param roomName
     * @return
     */
    public boolean queryRoomNameIsExist(String roomName) {
        Cursor cursor = db.rawQuery("select * from room where  room_name=? ", new String[]{roomName});
        // Only the row count is checked. One matching row or several both return true.
        if(cursor.getCount()==0){
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }
}
