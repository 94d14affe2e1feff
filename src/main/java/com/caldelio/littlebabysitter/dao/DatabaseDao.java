package com.caldelio.littlebabysitter.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseDao {
    private DatabaseHelper helper;
    protected SQLiteDatabase db;
    /**
     * Every DAO builds its own helper and opens a writable connection here, one at a time, as
     * DAOs made at once on the HTTP callback threads would otherwise each create the tables.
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
