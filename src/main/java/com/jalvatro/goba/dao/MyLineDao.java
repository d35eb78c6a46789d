/*
 * Keeps the user's route list in tb_myline: insert writes one LineInfo, queryForAll loads all
 * rows, getInfo loads one by _id, and clear empties the table, all through the database opened by
 * Dao.
 */
package com.jalvatro.goba.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvatro.goba.model.LineInfo;

/**
 * 我的路线图表
 *
 */
public class MyLineDao extends Dao<LineInfo> {
	/**
	 * The implicit super() call opens the database before any method runs.
	 */
	public MyLineDao() {
	}

	@Override
	public long insert(LineInfo info) {
		ContentValues values = new ContentValues();
		values.put("_id", info.getId());
		values.put("name", info.getName());
		values.put("pic", info.getPic());
		values.put("lineid", info.getLineid());

		return mDataBase.insert("tb_myline", null, values);
	}

	public void clear(){
		// A null where-clause removes every row.
		mDataBase.delete("tb_myline", null, null);
	}

	@Override
	public LineInfo[] queryForAll() {
		// Null, not an empty array, when no rows exist.
		LineInfo[] routes = null;
		Cursor data_Info_cursor = mDataBase.rawQuery("select * from tb_myline", null);
		if (data_Info_cursor.moveToFirst()) {
			routes = new LineInfo[data_Info_cursor.getCount()];
			do {
				LineInfo buffer = new LineInfo();
				buffer.setId(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("_id")));
				buffer.setName(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("name")));
				buffer.setPic(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("pic")));
				buffer.setLineid(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("lineid")));
				routes[data_Info_cursor.getPosition()] = buffer;
			} while (data_Info_cursor.moveToNext());
		}
		data_Info_cursor.close();
		return routes;
	}

	public LineInfo getInfo(String id){
		LineInfo buffer = null;
		// String.valueOf on a null id yields the text "null", so the query then matches only an
		// _id equal to that text.
		Cursor data_Info_cursor = mDataBase.rawQuery("select * from tb_myline where _id = ?", new String[]{String.valueOf(id)});
		if (data_Info_cursor.moveToFirst()) {
			// Each pass replaces buffer, so if several rows share the _id the last one is
			// returned; no match leaves null.
			do {
				buffer = new LineInfo();
				buffer.setId(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("_id")));
				buffer.setName(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("name")));
				buffer.setPic(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("pic")));
				buffer.setLineid(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("lineid")));
			} while (data_Info_cursor.moveToNext());
		}
		data_Info_cursor.close();
		return buffer;
	}

}
