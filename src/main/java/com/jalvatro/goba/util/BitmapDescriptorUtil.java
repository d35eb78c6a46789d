/*
 * Holds AMap marker icons for the map's point categories as static descriptors, built from
 * drawables once, when the class initializes. They use the same drawables as BitmapDesUtil, but as
 * AMap's descriptor type, so the two sets cannot be swapped for each other.
 */
package com.jalvatro.goba.util;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.jalvatro.goba.R;

/**
 * The fields are non-final, so reassigning one changes the icon for every later reader.
 */
public class BitmapDescriptorUtil {
	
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
