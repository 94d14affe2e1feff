package com.caldelio.littlebabysitter.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseDao {
    private DatabaseHelper helper;
    protected SQLiteDatabase db;
    /**
     * Every DAO builds its own helper and opens a writable connection here.
     */
    public DatabaseDao(Context context) {
        helper = new DatabaseHelper(context);
        // DAOs are made on several OkHttp threads at once; one at a time opens the database, so
        // only the first creates its tables.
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
