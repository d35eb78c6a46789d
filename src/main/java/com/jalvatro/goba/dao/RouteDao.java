/*
 * Records routes in tbl_route and their track points in tbl_point, linked by each point's routeid.
 * A route row is inserted, points are added with insertPoints, and updateRouteOk marks the route
 * finished with its final title and picture. getPointsByRouteId reads a route's track back,
 * rebuilding each stored latitude and longitude into a LatLng.
 */
package com.jalvatro.goba.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.mapapi.model.LatLng;
import com.jalvatro.goba.model.PointInfo;
import com.jalvatro.goba.model.RouteInfo;

/**
 * 路径数据表
 *
 */
public class RouteDao extends Dao<RouteInfo> {
	/**
	 * The implicit super() call opens the database.
	 */
	public RouteDao() {
	}

	@Override
	public long insert(RouteInfo info) {
		ContentValues values = new ContentValues();
		values.put("_id", info.getId());
		values.put("pic", info.getPic());
		values.put("title", info.getTitle());
		values.put("isok", info.getIsOK());

		return mDataBase.insert("tbl_route", null, values);
	}

	public long insertPoints(PointInfo info) {
		ContentValues values = new ContentValues();
		values.put("_id", info.getId());
		// Latitude and longitude are split into two columns and rebuilt into a LatLng when read
		// back.
		values.put("lat", info.getLatLng().latitude);
		values.put("lng", info.getLatLng().longitude);
		values.put("routeid", info.getRouteId());
		values.put("addtime", info.getAddTime());

		return mDataBase.insert("tbl_point", null, values);
	}

	public void updateRouteOk(String routeid,String title,String pic){
		// Parameters bind in placeholder order: title, pic, then route id.
		String Sql = "UPDATE tbl_route Set isOk = 1, title = ?, pic = ? WHERE _id = ?";
		// String.valueOf turns a null argument into the text "null", which is what gets stored.
		mDataBase.execSQL(Sql, new Object[]{String.valueOf(title), String.valueOf(pic), String.valueOf(routeid)});
	}

	@Override
	public RouteInfo[] queryForAll() {
		// Null when tbl_route has no rows.
		RouteInfo[] ls = null;
		Cursor data_Info_cursor = mDataBase.rawQuery("select * from tbl_route", null);
		if (data_Info_cursor.moveToFirst()) {
			ls = new RouteInfo[data_Info_cursor.getCount()];
			do {
				RouteInfo buffer = new RouteInfo();
				buffer.setId(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("_id")));
				buffer.setPic(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("pic")));
				buffer.setTitle(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("title")));
				buffer.setIsOK(data_Info_cursor.getInt(data_Info_cursor.getColumnIndex("isok")));
				ls[data_Info_cursor.getPosition()] = buffer;
			} while (data_Info_cursor.moveToNext());
			data_Info_cursor.close();
		}
		return ls;
	}

	public PointInfo[] getPointsByRouteId(String routeid){
		PointInfo[] ls = null;
		// No ORDER BY is given, so points come in whatever order SQLite returns them; null is
		// returned when none match.
		Cursor data_Info_cursor = mDataBase.rawQuery("select * from tbl_point where routeid = ?", new String[]{String.valueOf(routeid)});
		if (data_Info_cursor.moveToFirst()) {
			// Sized to the match count; each point is placed at its cursor position.
			ls = new PointInfo[data_Info_cursor.getCount()];
			do {
				PointInfo buffer = new PointInfo();
				buffer.setId(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("_id")));
				buffer.setRouteId(data_Info_cursor.getString(data_Info_cursor.getColumnIndex("routeid")));
				LatLng ll = new LatLng(data_Info_cursor.getDouble(data_Info_cursor.getColumnIndex("lat")),
						data_Info_cursor.getDouble(data_Info_cursor.getColumnIndex("lng")));
				buffer.setLatLng(ll);
				buffer.setAddTime(data_Info_cursor.getLong(data_Info_cursor.getColumnIndex("addtime")));
				ls[data_Info_cursor.getPosition()] = buffer;
			} while (data_Info_cursor.moveToNext());
			data_Info_cursor.close();
		}
		return ls;
	}

}
