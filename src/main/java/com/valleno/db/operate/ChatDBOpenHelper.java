/*
 * Stores and reads chat messages in the nshk_chat table, grouped by an activity id held in the
 * act_id column. Each method takes its own database handle from the shared DBOpenHelper, does one
 * piece of work and closes that handle again, so no handle outlives a call and the calls need no
 * set order. Rows are written column by column from MsgBean getters and read back through the
 * matching setters into new MsgBean objects, every column as a string.
 */
package com.valleno.db.operate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valleno.beans.MsgBean;
import com.valleno.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助类，操作聊天消息表，增删查
 */
public class ChatDBOpenHelper {

    /**
     * Every query, insert and delete in the class works on this one table.
     */
    private final String Table_Name = "nshk_chat";
    /**
     * Shared by all methods; each call opens a fresh database from it and closes that database
     * when done.
     */
    private DBOpenHelper dbOpenHelper;
    public ChatDBOpenHelper(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * 将javabean 对象插入到数据库中
     * @param messageBean
     */
    public void insert(MsgBean messageBean) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // If the handle is not open, the bean is dropped: nothing is written and no error is
        // raised.
        if(db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("act_id", messageBean.getAct_id());
            values.put("user_id", messageBean.getUser_id());
            values.put("user_nick", messageBean.getUser_nick());
            values.put("user_pic", messageBean.getUser_pic());
            values.put("msg_id", messageBean.getMsg_id());
            values.put("msg_type", messageBean.getMsg_type());
            values.put("msg_content", messageBean.getMsg_content());
            values.put("msg_content_time", messageBean.getMsg_content_time());
            values.put("msg_time", messageBean.getMsg_time());
            // The insert result (the new row id, or -1 on error) is discarded, so callers cannot
            // tell whether the row was stored.
            db.insert(Table_Name, null, values);
            db.close();
        }
    }

    /**
     * 将集合数据插入到数据库
     * @param listData
     */
    public void insert(List<Object> listData,String act_id) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        if(db.isOpen()) {
            // Each element is written as its own row with no surrounding transaction, so an
            // element that is not a MsgBean stops the loop with a ClassCastException after the
            // earlier rows are already stored.
            for(int i = 0; i < listData.size(); i++) {
                MsgBean messageBean = (MsgBean) listData.get(i);
                ContentValues values = new ContentValues();
                // The act_id argument is stored for every row instead of each bean's own act_id,
                // so the whole list lands under one activity.
                values.put("act_id", act_id);
                values.put("user_id", messageBean.getUser_id());
                values.put("user_nick", messageBean.getUser_nick());
                values.put("user_pic", messageBean.getUser_pic());
                values.put("msg_id", messageBean.getMsg_id());
                values.put("msg_type", messageBean.getMsg_type());
                values.put("msg_content", messageBean.getMsg_content());
                values.put("msg_content_time", messageBean.getMsg_content_time());
                values.put("msg_time", messageBean.getMsg_time());
                db.insert(Table_Name, null, values);
            }

            db.close();
        }
    }

    /**
     * Returns every stored message of the given activity as new MsgBean objects, newest row first;
     * the list is empty when no row matches or the database could not be opened.
     */
    public List<MsgBean> select(String act_id) {
        List<MsgBean> listData = new ArrayList<MsgBean>();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        if(db.isOpen()) {
            String selection = "act_id=?";
            String[] selectionArgs = {act_id};
            // Ordering by _id descending puts the most recently inserted row first, e.g. rows with
            // _id 1, 2 and 3 come back as 3, 2, 1.
            Cursor cursor = db.query(Table_Name,null,selection,selectionArgs,null,null,"_id desc");
            while(cursor.moveToNext()) {
                MsgBean messageBean = new MsgBean();
                // Columns are looked up by name, so the bean is filled correctly whatever column
                // order the table has.
                messageBean.setAct_id(cursor.getString(cursor.getColumnIndex("act_id")));
                messageBean.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                messageBean.setUser_nick(cursor.getString(cursor.getColumnIndex("user_nick")));
                messageBean.setUser_pic(cursor.getString(cursor.getColumnIndex("user_pic")));
                messageBean.setMsg_id(cursor.getString(cursor.getColumnIndex("msg_id")));
                messageBean.setMsg_type(cursor.getString(cursor.getColumnIndex("msg_type")));
                messageBean.setMsg_content(cursor.getString(cursor.getColumnIndex("msg_content")));
                messageBean.setMsg_content_time(cursor.getString(cursor.getColumnIndex("msg_content_time")));
                messageBean.setMsg_time(cursor.getString(cursor.getColumnIndex("msg_time")));
                listData.add(messageBean);
            }
            cursor.close();
            db.close();
        }
        return listData;
    }
    /**
     * 根据消息ID删除消息
     * @param msg_id 删除条件
     */
    public void delete(String msg_id) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        if(db.isOpen()) {
            // Removes every row with this msg_id in all activities, because act_id is not part of
            // the condition.
            db.delete(Table_Name, "msg_id=?", new String[]{msg_id});
            db.close();
        }
    }
    /**
     * 消息超过10条时删除发送时间最久的一条消息
     * @param act_id 删除条件
     */
    public void deleteOld(String act_id) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        if(db.isOpen()) {
            String selection = "act_id=?";
            String[] selectionArgs = {act_id};
            // Only msg_id is fetched, in ascending _id order, so the first row is the earliest
            // inserted message of this activity.
            Cursor cursor = db.query(Table_Name, new String[]{"msg_id"}, selection, selectionArgs, null, null,"_id");
            // One message is removed per call: 11 rows drop to 10, 12 rows only drop to 11, and 10
            // or fewer are left alone. The delete matches on msg_id alone, so any other row
            // sharing that msg_id is removed as well.
            if(cursor.getCount() > 10){
                cursor.moveToNext();
                db.delete(Table_Name, "msg_id=?", new String[]{cursor.getString(cursor.getColumnIndex("msg_id"))});
            }
            cursor.close();
            db.close();
        }
    }
    /**
     * 删除动态所有消息
     * @param act_id 删除条件
     */
    public void deleteAll(String act_id){
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        if (db.isOpen()){
            String selection = "act_id=?";
            String[] selectionArgs = {act_id};
            // Deletes every message of this activity in one statement; how many rows were removed
            // is not reported.
            db.delete(Table_Name, selection, selectionArgs);
            db.close();
        }
    }
}
