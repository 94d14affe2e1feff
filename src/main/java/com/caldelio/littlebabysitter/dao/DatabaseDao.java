package com.caldelio.littlebabysitter.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseDao {
    private DatabaseHelper helper;
    protected SQLiteDatabase db;
    /**
     * Every DAO builds its own helper and opens a writable connection here. The opening is one at a
     * time, so DAOs made at once on several threads create the tables only once.
     */
    public DatabaseDao(Context context) {
        helper = new DatabaseHelper(context);
        synchronized (DatabaseDao.class) {
            db =helper.getWritableDatabase();
        }
    }
    /**
     * 关闭数据库
     */
    public void closeDB(){
        db.close();
    }
}
