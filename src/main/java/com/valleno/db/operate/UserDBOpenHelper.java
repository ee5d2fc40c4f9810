/*
 * Saves and looks up one password per user name in nshk_user, opening and closing the database on
 * every call so no handle is kept between calls. Insert and replace share one REPLACE, so saving
 * twice leaves a single row, provided user is a unique key in the table.
 */
package com.valleno.db.operate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valleno.db.DBOpenHelper;

/**
 * 帮助类，保存登录用户的密码
 */
public class UserDBOpenHelper {

    private final String Table_Name = "nshk_user";
    private DBOpenHelper dbOpenHelper;
    public UserDBOpenHelper(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * 查询用户保存的密码
     * @param user 用户名
     * @return 密码，未保存时为""
     */
    public String queryPassword(String user) {
        String password = "";
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(Table_Name, new String[]{"password"}, "user=?", new String[]{user}, null, null, null);
        // A missing row and a NULL column both return "", so a caller cannot tell them apart.
        if (cursor.moveToFirst() && cursor.getString(0) != null) {
            password = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return password;
    }

    /**
     * 保存用户密码
     */
    public void insertPassword(String user, String password) {
        replacePassword(user, password);
    }

    /**
     * 替换用户密码，用户不存在时新增
     */
    public void replacePassword(String user, String password) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user", user);
        values.put("password", password);
        // SQLite REPLACE deletes any conflicting row and inserts a new one, so columns not put in
        // values are not carried over.
        db.replace(Table_Name, null, values);
        db.close();
    }
}
