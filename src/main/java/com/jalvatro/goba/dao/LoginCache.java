/*
 * Keeps the logged-in user id in table tb_logincache: queryForAll copies the first stored userid
 * into CacheData, insert adds one row, and delete clears them all. Each instance opens the
 * writable database in its constructor and closes it after a write or a successful read, so an
 * instance serves one such call.
 */
package com.jalvatro.goba.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalvatro.goba.dal.SQLiteHelper;
import com.jalvatro.goba.util.CacheData;

/**
 * 记录用户登录缓存信息
 */
public class LoginCache {
	private SQLiteHelper mSqLiteHelper;
	private SQLiteDatabase mDatabase;

	public LoginCache() {
		mSqLiteHelper = SQLiteHelper.getHelper();
		try{
			mDatabase = mSqLiteHelper.getWritableDatabase();
		}catch(SQLException e){
		}
	}

	/**
	 * 查询登录缓存数据，存在则写入CacheData的UserId
	 */
	public Boolean queryForAll() {
		String TABLE_NAME = "tb_logincache";					// 表名
		Boolean next = false;
		// Every row is read, but only the first row's userid is used.
		Cursor data_Info_cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, null);
		if (data_Info_cursor.moveToFirst()) {

			int useridColumn = data_Info_cursor.getColumnIndexOrThrow("userid");
			String userid = data_Info_cursor.getString(useridColumn);
			CacheData.getInstance().UserId = userid;
			if (mDatabase.isOpen()) {
				close();
			}

			next = true;
		}
		data_Info_cursor.close();

		return next;
	}

	public void insert(String userid) {
		String TABLE_NAME = "tb_logincache";					// 表名
		ContentValues values = new ContentValues();
		// The row key is the current time in milliseconds.
		values.put("_id", System.currentTimeMillis());
		values.put("userid", userid);

		mDatabase.insert(TABLE_NAME, null, values);

		if (mDatabase.isOpen()) {
			close();
		}
	}

	public void delete(){
		String TABLE_NAME = "tb_logincache";					// 表名
		// A null where-clause deletes every row.
		mDatabase.delete(TABLE_NAME, null, null);
		if (mDatabase.isOpen()) {
			close();
		}
	}

	private void close(){
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
			mDatabase = null;
		}
	}
}
