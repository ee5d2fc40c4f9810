/*
 * Records notification messages in the nshk_msg_list table and answers whether messages exist, and
 * which ones, by type, by category and by state. Rows are filtered on the msg_type, msg_act_type
 * and msg_state columns using string arguments, and every check or list method except
 * checkFriendMess considers only rows whose msg_state is "0". Reads turn the stored columns back
 * into MessageBean fields and parse most of them with Integer.valueOf. Each call opens and closes
 * its own database handle from the shared DBOpenHelper.
 */
package com.valleno.db.operate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valleno.beans.MessageBean;
import com.valleno.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态消息帮助类
 */
public class MessageDBOpenHelper {

    private final String Table_Name = "nshk_msg_list";
    private DBOpenHelper dbOpenHelper;
    public MessageDBOpenHelper(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * 将消息实体类插入到消息相关表格
     * @param messageBean
     * @return 表中最大的消息ID，失败时为-1
     */
    public int insert(MessageBean messageBean) {
        // A null bean throws right away, before the database is opened.
        if(messageBean == null) {
            throw new NullPointerException("insert failed, messageBean is null");
        }
        int msg_id = -1;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("msg_type", messageBean.getMsg_type());
            values.put("msg_act_type", messageBean.getMsg_act_type());
            values.put("msg_act_id", messageBean.getMsg_act_id());
            values.put("msg_act_child_type", messageBean.getMsg_act_child_type());
            values.put("msg_chat_id", messageBean.getMsg_chat_id());
            values.put("msg_state", messageBean.getMsg_state());
            values.put("nick", messageBean.getNick());
            // No msg_id is supplied in the values; the id returned below is read back from the
            // table after the insert.
            db.insert(Table_Name, null, values);
            // The result is the largest msg_id in the whole table after this insert, e.g. existing
            // ids 3 and 7 plus a new row given 8 return 8; if the database cannot be opened the
            // method returns -1.
            Cursor cursor = db.query(Table_Name,new String [] {"max(msg_id)"},null,null,null,null,null);
            if(cursor.moveToFirst()) {
                msg_id =  cursor.getInt(0);
            }
            cursor.close();
            db.close();
        }
        return msg_id;
    }

    /**
     * 查询消息表格中是否有好友相关的消息
     */
    public boolean checkFriendMess() {
        boolean mark = false;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        if(db.isOpen()) {
           // Any row with msg_type "2" counts, whatever its msg_state; the no-argument delMess
           // removes exactly these rows.
           Cursor cursor = db.query(Table_Name, null, "msg_type=?", new String[]{"2"}, null, null, null);
            if(cursor.moveToFirst()) {
                mark =true;
            }
            cursor.close();
            db.close();
        }
        return mark;
    }
    /**
     * 查询消息表格中是否存在相应类别动态的相关消息
     */
    public boolean checkActMess(String msg_type) {
        boolean mark = false;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        if (db.isOpen()) {
            // True when at least one row has the given msg_type and msg_state "0"; moveToFirst
            // succeeds only if the query returned a row.
            Cursor cursor = db.query(Table_Name, null, "msg_type=? and msg_state=?", new String[]{msg_type,"0"}, null, null, null);
            if (cursor.moveToFirst()) {
                mark = true;
            }
            cursor.close();
            db.close();
        }
        return mark;
    }

    /**
     * 查询消息表格中所有动态有关的消息
     */
    public List<MessageBean> getAllDynamicMess() {
        List<MessageBean> listMessBean = new ArrayList<>();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        if(db.isOpen()) {
            // Lists rows with msg_type "1" and msg_state "0" in whatever order the database
            // returns them, because no ordering is given.
            Cursor cursor = db.query(Table_Name, null, "msg_type=? and msg_state=?", new String[]{"1", "0"}, null, null, null);
            while (cursor.moveToNext()) {
                MessageBean messageBean = new MessageBean();
                messageBean.setMsg_id(cursor.getInt(cursor.getColumnIndex("msg_id")));
                // Each numeric column is read as a string and parsed, so a NULL or non-numeric
                // value in any of these columns throws NumberFormatException and ends the whole
                // read.
                messageBean.setMsg_type(Integer.valueOf(cursor.getString(cursor.getColumnIndex("msg_type"))));
                messageBean.setMsg_act_type(Integer.valueOf(cursor.getString(cursor.getColumnIndex("msg_act_type"))));
                messageBean.setMsg_act_id(Integer.valueOf(cursor.getString(cursor.getColumnIndex("msg_act_id"))));
                messageBean.setMsg_act_child_type(Integer.valueOf(cursor.getString(cursor.getColumnIndex("msg_act_child_type"))));
                messageBean.setMsg_chat_id(Integer.valueOf(cursor.getString(cursor.getColumnIndex("msg_chat_id"))));
                messageBean.setMsg_state(cursor.getString(cursor.getColumnIndex("msg_state")));
                // msg_friend_type is read here, but insert above never writes it.
                messageBean.setMsg_friend_type(Integer.valueOf(cursor.getString(cursor.getColumnIndex("msg_friend_type"))));
                messageBean.setNick(cursor.getString(cursor.getColumnIndex("nick")));
                listMessBean.add(messageBean);
            }
            cursor.close();
            db.close();
        }
        return listMessBean;
    }

    /**
     * 查询消息表格中是否存在某个动态二级菜单中的消息
     * @param msg_act_type
     */
    public boolean checkSecondMess(String msg_act_type) {
        boolean mark = false;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        if(db.isOpen()){
            // Unlike checkActMess, msg_type is fixed to "0" and the category comes from
            // msg_act_type, so this is true when a row of type "0" in that category has msg_state
            // "0".
            Cursor cursor = db.query(Table_Name,null,"msg_type=? AND msg_act_type=? AND msg_state=?",new String[]{"0",msg_act_type,"0"},null,null,null);
            if(cursor.moveToFirst()){
                mark = true;
            }
            cursor.close();
            db.close();
        }
        return mark;
    }
    /**
     * 查询消息表格中某个category下面的动态消息
     */
    public List<MessageBean> getAllActMess(String msg_act_type) {
        List<MessageBean> listMessBean = new ArrayList<>();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        if (db.isOpen()) {
            // Matches only on category and msg_state "0", so rows of any msg_type in that category
            // are returned, while checkSecondMess also requires msg_type "0".
            Cursor cursor = db.query(Table_Name, null, "msg_act_type=? and msg_state=?", new String[]{msg_act_type,"0"}, null, null, null);
            while (cursor.moveToNext()) {
                MessageBean messageBean = new MessageBean();
                // Fields are filled as in getAllDynamicMess, with the same parsing rules for the
                // numeric columns.
                messageBean.setMsg_id(cursor.getInt(cursor.getColumnIndex("msg_id")));
                messageBean.setMsg_type(Integer.valueOf(cursor.getString(cursor.getColumnIndex("msg_type"))));
                messageBean.setMsg_act_type(Integer.valueOf(cursor.getString(cursor.getColumnIndex("msg_act_type"))));
                messageBean.setMsg_act_id(Integer.valueOf(cursor.getString(cursor.getColumnIndex("msg_act_id"))));
                messageBean.setMsg_act_child_type(Integer.valueOf(cursor.getString(cursor.getColumnIndex("msg_act_child_type"))));
                messageBean.setMsg_chat_id(Integer.valueOf(cursor.getString(cursor.getColumnIndex("msg_chat_id"))));
                messageBean.setMsg_state(cursor.getString(cursor.getColumnIndex("msg_state")));
                messageBean.setMsg_friend_type(Integer.valueOf(cursor.getString(cursor.getColumnIndex("msg_friend_type"))));
                messageBean.setNick(cursor.getString(cursor.getColumnIndex("nick")));
                listMessBean.add(messageBean);
            }
            cursor.close();
            db.close();
        }
        return listMessBean;
    }

    /**
     * 删除所有好友有关的消息
     */
    public void delMess(){
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        if (db.isOpen()){
            // Deletes every row with msg_type "2" regardless of its msg_state; the two delMess
            // overloads differ only in whether a type or an id selects the rows.
            db.delete(Table_Name,"msg_type=?",new String[]{"2"});
            db.close();
        }
    }

    /**
     * 通过消息ID进行删除
     * @param msg_id
     */
    public void delMess(int msg_id){
        SQLiteDatabase db =dbOpenHelper.getWritableDatabase();
        if(db.isOpen()){
            // The int id is turned into a string for the selection argument; an id with no
            // matching row deletes nothing and raises no error.
            db.delete(Table_Name,"msg_id=?",new String[]{String.valueOf(msg_id)});
            db.close();
        }
    }
}
