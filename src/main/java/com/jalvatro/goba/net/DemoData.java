/*
 * Supplies fixed JSON strings for an offline demo tour: one route of six points, three scenic
 * points, one each of toilet, parking, ticket office and shopping, six gates, and a keyword lookup
 * for answers. All the JSON is assembled once from string constants by the two point helpers, and
 * each getter returns the same string on every call.
 */
package com.jalvatro.goba.net;

/**
 * 模拟导游的演示景区（中国民俗文化村，百度坐标 bd09ll）：路线、景点、公共设施和问答。
 * 景点与路线点坐标完全相同，小人走到时才会弹出并讲解；每个点都带 showtime 数组。
 */
public class DemoData {

	/**
	 * Route points 2, 4 and 6 have exactly the coordinates of scenic points 101, 102 and 103;
	 * points 1, 3 and 5 match no scenic point.
	 */
	private static final String ROUTE = "{\"route\":["
			+ "{\"id\":\"1\",\"lat\":\"22.53700\",\"lng\":\"113.98500\"},"
			+ "{\"id\":\"2\",\"lat\":\"22.53660\",\"lng\":\"113.98530\"},"
			+ "{\"id\":\"3\",\"lat\":\"22.53620\",\"lng\":\"113.98560\"},"
			+ "{\"id\":\"4\",\"lat\":\"22.53580\",\"lng\":\"113.98600\"},"
			+ "{\"id\":\"5\",\"lat\":\"22.53540\",\"lng\":\"113.98640\"},"
			+ "{\"id\":\"6\",\"lat\":\"22.53500\",\"lng\":\"113.98680\"}]}";

	/**
	 * opentime is passed already quoted because the helper splices it into the JSON raw; showtime
	 * entries are joined inside the brackets, so the empty string passed for 102 gives showtime
	 * [].
	 */
	private static final String POINTS = "{\"points\":["
			+ point("101", "傣族村寨", "22.53660", "113.98530", "1", "傣族村寨的竹楼依水而建，寨子里每天都有泼水节的表演。", "\"08:30-18:00\"", "{\"time\":\"10:30\"},{\"time\":\"14:30\"},{\"time\":\"16:00\"}") + ","
			+ point("102", "苗寨", "22.53580", "113.98600", "0", "苗寨的吊脚楼依山而建，可以看到苗族的银饰和刺绣。", "\"08:30-18:00\"", "") + ","
			+ point("103", "民俗表演广场", "22.53500", "113.98680", "1", "民俗表演广场是各族歌舞表演的地方，晚上还有大型演出。", "\"09:00-21:00\"", "{\"time\":\"19:30\"}")
			+ "]}";

	private static final String TOILET = "{\"points\":[" + point("201", "洗手间", "22.53640", "113.98580") + "]}";
	private static final String PARK = "{\"points\":[" + point("301", "停车场", "22.53760", "113.98460") + "]}";
	private static final String TICKET = "{\"points\":[" + point("401", "售票处", "22.53720", "113.98470") + "]}";
	private static final String SHOPPING = "{\"points\":[" + point("501", "购物点", "22.53560", "113.98560") + "]}";
	private static final String GATE = "{\"points\":["
			+ point("601", "中国民俗文化村-北门", "22.53710", "113.98500") + ","
			+ point("602", "西北门", "22.53690", "113.98420") + ","
			+ point("603", "东北门", "22.53690", "113.98620") + ","
			+ point("604", "侧门", "22.53560", "113.98420") + ","
			+ point("605", "东1门", "22.53600", "113.98720") + ","
			+ point("606", "东2门", "22.53520", "113.98740") + "]}";

	private static final String[][] ANSWERS = {
			{ "开放时间", "中国民俗文化村每天早上九点到晚上九点开放。" },
			{ "表演时间", "傣族村寨十点半、两点半和四点有泼水节表演，民俗表演广场晚上七点半有大型演出。" },
			{ "介绍", "中国民俗文化村汇集了各民族的村寨、歌舞和手工艺，沿路线可以游览傣族村寨、苗寨和民俗表演广场。" } };

	/**
	 * Short form for facilities: level "0", an empty introduce, opentime null and no showtimes;
	 * for example, point("201", ...) yields pic "201.jpg", "opentime":null and "showtime":[].
	 */
	private static String point(String id, String tips, String lat, String lng) {
		return point(id, tips, lat, lng, "0", "", "null", "");
	}

	private static String point(String id, String tips, String lat, String lng, String level, String introduce,
			String opentime, String showtime) {
		// Values are concatenated without escaping, so any text passed in must not contain quotes
		// or backslashes.
		return "{\"id\":\"" + id + "\",\"pic\":\"" + id + ".jpg\",\"tips\":\"" + tips + "\",\"lat\":\"" + lat
				+ "\",\"lng\":\"" + lng + "\",\"level\":\"" + level + "\",\"introduce\":\"" + introduce
				+ "\",\"opentime\":" + opentime + ",\"showtime\":[" + showtime + "]}";
	}

	/** 路线 {"route":[...]} */
	public static String getRoute() {
		return ROUTE;
	}

	/** 景点 {"points":[...]} */
	public static String getPoints() {
		return POINTS;
	}

	public static String getToilet() {
		return TOILET;
	}

	public static String getParkPoint() {
		return PARK;
	}

	public static String getTicketPoint() {
		return TICKET;
	}

	public static String getShoppingPoint() {
		return SHOPPING;
	}

	public static String getGatePoint() {
		return GATE;
	}

	/** 问题里含有已知的关键词时给出回答，否则返回 "" */
	public static String reqAnswer(String question) {
		// Entries are checked in array order and the first keyword found wins; question must not
		// be null, since contains is called on it.
		for (String[] qa : ANSWERS) {
			if (question.contains(qa[0])) {
				return qa[1];
			}
		}
		return "";
	}
}
