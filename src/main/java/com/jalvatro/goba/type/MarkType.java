package com.jalvatro.goba.type;

/***
 * 景点分类标注枚举
 */
public enum MarkType {
	/**景点*/
	SCENIC_POINT("景点",0),

	/**洗手间*/
	TOILET("洗手间",1),

	/** 停车场 */
	PARK("停车场",2),

	/**大门*/
	GATE("门",3),

	/** 售票处 */
	TICKET("售票处",4),

	/**餐馆*/
	RESTAURANT("餐馆",5),

	/**酒店*/
	HOTEL("酒店",6),
	/**游览车*/
	TOUR_BUS("游览车",7),
	/**购物点*/
	SHOPPING("购物点",8),
	/**索道站*/
	CABLEWAY("索道站",9),
	/**咨询中心*/
	CONSULTATION("咨询中心",10),
	/**休息点*/
	REST("休息点",11),
	/**管理处*/
	SUPERVISE("管理处",12),
	/** 观赏点 */
	WATCH("观赏点",50),
	/**出入口*/
	ENTRANCE("出入口",13),
	/**吸烟区*/
	SMOKINGAREA("吸烟区",14);
	private final  String name;
	/**
	 * Not the same as ordinal(): WATCH is 50, so from WATCH on the two differ, e.g. ENTRANCE has
	 * ordinal 14 but value 13.
	 */
	private final int value;
	private MarkType(String name,int value) {
		this.name = name;
		this.value = value;
	}
	public String getName() {
		return name;
	}
	public int getValue() {
		return value;
	}
	
}
