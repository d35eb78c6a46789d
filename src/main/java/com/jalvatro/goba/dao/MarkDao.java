/*
 * Stores and loads map marks in tbl_mark, mapping each MarkInfo field to a column through the
 * database opened by Dao.
 */
package com.jalvatro.goba.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvatro.goba.model.MarkInfo;

/**
 * 标记节点
 */
public class MarkDao extends Dao<MarkInfo> {


	@Override
	public long insert(MarkInfo info) {
		ContentValues values = new ContentValues();
		values.put("_id", info.getId());
		values.put("lat", info.getLat());
		values.put("lng", info.getLng());
		values.put("pic", info.getPic());
		values.put("addtime", info.getAddTime());
		values.put("note", info.getNote());
		values.put("tags",info.getTags());

		// Returns the new row id, or -1 if SQLiteDatabase.insert fails.
		return mDataBase.insert("tbl_mark", null, values);
	}

	@Override
	public MarkInfo[] queryForAll() {
		// Stays null when the table is empty, so callers get null rather than an empty array.
		MarkInfo[] ls = null;
		Cursor data_Info_cursor = mDataBase.rawQuery("select * from tbl_mark", null);
		if (data_Info_cursor.moveToFirst()) {
			// The array is sized to the row count and each row is stored at its cursor position,
			// e.g. the third row lands at index 2.
			ls = new MarkInfo[data_Info_cursor.getCount()];
			do {
				MarkInfo buffer = new MarkInfo();
				buffer.setId(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("_id")));
				buffer.setLat(data_Info_cursor.getDouble(data_Info_cursor.getColumnIndex("lat")));
				buffer.setLng(data_Info_cursor.getDouble(data_Info_cursor.getColumnIndex("lng")));
				buffer.setPic(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("pic")));
				buffer.setAddTime(data_Info_cursor.getLong(data_Info_cursor.getColumnIndex("addtime")));
				buffer.setNote(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("note")));
				buffer.setTags(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("tags")));
				ls[data_Info_cursor.getPosition()] = buffer;
			} while (data_Info_cursor.moveToNext());
		}
		data_Info_cursor.close();
		return ls;
	}
}
