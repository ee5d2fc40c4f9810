/*
 * Opens the app's SQLite file at schema version 1 and runs four SQL statements kept as string
 * resources, only when the file is first created. onUpgrade is empty, so raising the version alone
 * changes no table.
 */
package com.valleno.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valleno.R;

/**
 * 本地数据库：用户密码、通讯录、消息提醒、聊天记录
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private Context context;

	public DBOpenHelper(Context context) {
		super(context, "nshk.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(context.getString(R.string.sql_create_usertable));
		db.execSQL(context.getString(R.string.sql_phone_list));
		db.execSQL(context.getString(R.string.sql_msg_list));
		db.execSQL(context.getString(R.string.sql_act_chat));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
