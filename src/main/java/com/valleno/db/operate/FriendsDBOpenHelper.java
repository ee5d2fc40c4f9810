/*
 * Keeps a phone contact list in the nshk_phone_list table as pairs of phone number and name,
 * exchanged with callers as maps keyed "phone_num" and "phone_name". Bulk input either appends
 * rows or, through updataOrInsert, renames stored numbers and appends new ones by reusing the
 * single-row update and insert methods. getAllUser reads the whole table back in the same map
 * form. Each method opens its own database handle from the shared DBOpenHelper and closes it when
 * done.
 */
package com.valleno.db.operate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valleno.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录相关数据操作帮助类
 */
public class FriendsDBOpenHelper {

    private final String Table_Name = "nshk_phone_list";
    private DBOpenHelper dbOpenHelper;
    public FriendsDBOpenHelper(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * 将修改后的联系人进行修改数据或插入新数据操作
     * @param listMap
     */
    public void updataOrInsert(List<Map<String,String>> listMap){
        // A null list fails at once, before any database is opened; an empty list opens and closes
        // the database without writing anything.
        if(listMap == null) {
            throw new NullPointerException("updata failed, listMap is null");
        }
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        if(db.isOpen()) {
            for(int i = 0;i<listMap.size();i++){
               Map<String,String> map = listMap.get(i);
               String phone_num = map.get("phone_num");
               String phone_name = map.get("phone_name");
                // The name is updated where the phone_num is stored, and inserted where it is not.
                // Each update or insert opens and closes its own database handle.
                if(update(phone_num,phone_name) == 0){
                    // An update count of 0 means no row has this number, so the pair is appended;
                    // a number stored twice has both of its rows renamed.
                    insert(phone_num,phone_name);
                }
            }
            db.close();
        }
    }
    /**
     * 修改数据库中联系人姓名
     * @param phone_num
     * @param phone_name
     */
    public int update(String phone_num, String phone_name) {
        int resultInt = 0;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("phone_name",phone_name);
            // resultInt holds the number of rows whose phone_num matched, and stays 0 if the
            // database could not be opened.
            resultInt = db.update(Table_Name, values, "phone_num=?", new String[]{phone_num});
            db.close();
        }
        return resultInt;
    }

    /**
     * 通过查询，判定某个联系人是否存在
     * @param phone_name
     * @return 是否
     */
    public boolean queryPhoneIsExists(String phone_name) {
        boolean isExists = false;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        if (db.isOpen()) {
            // The lookup is by name, not number: any row with exactly this phone_name counts,
            // whatever its number.
            Cursor cursor = db.query(Table_Name, null, "phone_name=?", new String[]{phone_name}, null, null, null);
            if(cursor.moveToFirst()){
                isExists = true;
            }
            cursor.close();
            db.close();
        }
        return isExists;
    }

    /**
     * 将数据插入到手机联系人原表中
     * @param phone_num
     * @param phone_name
     */
    public void insert(String phone_num, String phone_name) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("phone_num", phone_num);
            values.put("phone_name", phone_name);
            // The row is appended without checking for the number, so calling this for a stored
            // number adds a second row for it.
            db.insert(Table_Name, null, values);
            db.close();
        }
    }

    /**
     * 将集合数据插入到数据库
     * @param listMap
     */
    public void insert(List<Map<String,String>> listMap) {
        if(listMap == null) {
            throw new NullPointerException("insert failed, listMap is null");
        }
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        if (db.isOpen()) {
            for(int i = 0;i<listMap.size();i++){
                Map<String,String> map = listMap.get(i);
                ContentValues values = new ContentValues();
                values.put("phone_num", map.get("phone_num"));
                values.put("phone_name", map.get("phone_name"));
                // As with the single-row insert, there is no duplicate check and no transaction:
                // each map becomes its own new row.
                db.insert(Table_Name, null, values);
            }
            db.close();
        }
    }

    /**
     * 获取所有通讯录
     * @return 包含所有联系人的列表数据
     */
    public List<Map<String,String>> getAllUser() {
        // Stays null, not an empty list, when the database cannot be opened, so callers must check
        // for null.
        List<Map<String,String>> listMap = null;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        if(db.isOpen()) {
            Cursor cursor = db.query(Table_Name, null, null, null, null, null, null);
            listMap = new ArrayList<>();
            while(cursor.moveToNext()) {
                Map<String,String> map = new HashMap<>();
                // Columns are read by position, so this depends on phone_num being the first and
                // phone_name the second column of the table.
                map.put("phone_num", cursor.getString(0));
                map.put("phone_name",cursor.getString(1));
                listMap.add(map);
            }
            cursor.close();
            db.close();
        }
        return listMap;
    }
}
