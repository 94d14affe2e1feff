/*
 * Defines the local SQLite database named "user" at schema version 1. The DAO classes each build
 * one of these helpers and share its tables. SQLiteOpenHelper calls onCreate on the first open,
 * when no database file exists; this creates the serverData, wifi and room tables and fills room
 * with twenty default names. It calls onUpgrade when version is higher than the version stored on
 * the device.
 */
package com.caldelio.littlebabysitter.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, which deletes
     * all stored rows.
     */
    private static final int version = 1;
    private static final String db_name="user";
    public DatabaseHelper(Context context) {
        super(context, db_name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keeps one text payload per home id and interface name. No unique constraint exists, so
        // ServerDataDao prevents duplicates by deleting matching rows before it inserts.
        String tab_server_data="create table serverData (id integer primary key autoincrement,"+
                "user_home_id text," +
                "server_url_name text, " +
                "server_data text)";
        db.execSQL(tab_server_data);
        // Holds Wi-Fi names and passwords as plain text columns, with no unique constraint on
        // wifi_name.
        String tab_wifi="create table wifi (id integer primary key autoincrement,"+
                "wifi_name text," +
                "wifi_psw text)";
        db.execSQL(tab_wifi);

        String tab_room="create table room (id integer primary key autoincrement,"+
                "room_name text)";
        db.execSQL(tab_room);

        // Seeds twenty default room names through bound parameters. RoomDao.queryRoomNameList
        // returns these names together with any rooms the user adds.
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"客厅"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"卧室"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"餐厅"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"卫生间"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"浴室"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"厨房"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"儿童房"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"婴儿房"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"活动室"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"媒体房"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"办公室"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"休闲室"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"书房"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"工作室"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"衣帽间"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"后庭"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"花园"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"地下室"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"阁楼"});
        db.execSQL("INSERT INTO room(room_name) VALUES(?)",new String[]{"阳台"});

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // Ignores both version numbers. It drops each listed table with IF EXISTS, so a name that
        // the current schema never creates raises no error. It then rebuilds through onCreate, so
        // cached server data, saved Wi-Fi entries and user-added rooms are lost and the default
        // rooms come back.
        db.execSQL("DROP TABLE IF EXISTS host");
        db.execSQL("DROP TABLE IF EXISTS room");
        db.execSQL("DROP TABLE IF EXISTS scene");
        db.execSQL("DROP TABLE IF EXISTS state");
        db.execSQL("DROP TABLE IF EXISTS device");
        db.execSQL("DROP TABLE IF EXISTS switcher");
        db.execSQL("DROP TABLE IF EXISTS sceneSwitch");
        db.execSQL("DROP TABLE IF EXISTS sceneHost");
        db.execSQL("DROP TABLE IF EXISTS serverData");
        db.execSQL("DROP TABLE IF EXISTS wifi");
        onCreate(db);
    }
}
