/*
 * Holds Baidu Map icons as static BitmapDescriptor fields, each decoded from a drawable resource
 * once, when the class is first initialized, so all map overlays share one instance per icon. The
 * category markers use the same drawables as BitmapDescriptorUtil but with Baidu's descriptor
 * type. polyline_navi and polyline_record have no initializer.
 */
package com.jalvatro.goba.util;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.jalvatro.goba.R;

/**
 * The fields are public, static and non-final, so assigning one replaces that icon for every later
 * reader.
 */
public class BitmapDesUtil {
	
	/**
	 * Starts null, like polyline_record; reading it before something assigns it yields null.
	 */
	public static BitmapDescriptor polyline_navi;
	public static BitmapDescriptor polyline_record;
	
	// 定位点，正常模式
	public static BitmapDescriptor marker_loc_normal = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_locate_mode_normal_havespeed);

	// 定位点，跟随模式
	public static BitmapDescriptor marker_loc_follow = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_locate_mode_follow_havespeed);

	// 历史轨迹起点
	public static BitmapDescriptor marker_start = BitmapDescriptorFactory.fromResource(R.drawable.point_his_start);
	
	// 历史轨迹终点
	public static BitmapDescriptor marker_dest = BitmapDescriptorFactory.fromResource(R.drawable.point_his_dest);
	
	//兴趣点标签
	public static BitmapDescriptor marker_label = BitmapDescriptorFactory.fromResource(R.drawable.point_cur_dadian_pic);
	
	//项目人员点
	public static BitmapDescriptor marker_people = BitmapDescriptorFactory.fromResource(R.drawable.point_people);
	
	//默认定位点
	public static BitmapDescriptor marker_location = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_location);
	
	//无图标点
	public static BitmapDescriptor nonepic= BitmapDescriptorFactory.fromResource(R.drawable.nullpic); 
	
	/***************标示物图片*******************/
	/**特效景点*/
	public static BitmapDescriptor marker_scenic_high = BitmapDescriptorFactory.fromResource(R.drawable.biyoujindian);
	
	/**普通景点*/
	public static BitmapDescriptor marker_scenic_low = BitmapDescriptorFactory.fromResource(R.drawable.jieshuotubiao);
	
	/**厕所*/
	public static BitmapDescriptor marker_toilet = BitmapDescriptorFactory.fromResource(R.drawable.xishoujian);
	
	/**停车场*/
	public static BitmapDescriptor marker_park = BitmapDescriptorFactory.fromResource(R.drawable.tingchechang);
	
	/**售票处*/
	public static BitmapDescriptor marker_ticket = BitmapDescriptorFactory.fromResource(R.drawable.shoupiaochu);
	
	/**购物点*/
	public static BitmapDescriptor marker_shopping = BitmapDescriptorFactory.fromResource(R.drawable.gouwudian);
	
	/**出入口*/
	public static BitmapDescriptor marker_gate = BitmapDescriptorFactory.fromResource(R.drawable.churukou);
}
