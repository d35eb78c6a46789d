// Stands in for the app's own server (Config.Srv, SrvIp, MainUrl, SrvPayIp, shareUrl) and the picture search
// (Config.ImageSearchUrl), which cannot be had: a small HTTP server that does their work on its own seed data
// (stubs/server/seed.json) and in-memory stores. SMS codes go to its log; orders are never paid by it.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class StubServer {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final long TOKEN_TTL = 30L * 24 * 3600 * 1000, SMS_TTL = 5 * 60 * 1000, VERIFIED_TTL = 10 * 60 * 1000;
	/** Point type codes (the app's MarkType) and their names. */
	static final Map<Integer, String> TYPE_NAMES = new LinkedHashMap<>();
	/** Facility words of a tour question and the type they mean; earlier rows win. */
	static final Object[][] FACILITY_WORDS = {
			{1, "厕所", "洗手间", "卫生间"}, {2, "停车"}, {4, "售票", "买票"}, {5, "餐厅", "餐馆", "吃饭", "吃东西"},
			{6, "酒店", "住宿", "宾馆"}, {7, "游览车", "观光车"}, {8, "购物", "商店", "买东西"}, {9, "索道", "缆车"},
			{10, "咨询"}, {11, "休息"}, {12, "管理"}, {50, "观赏", "观鸟", "观景"}, {14, "吸烟"},
			{3, "大门", "出入口", "门口"}, {0, "景点"}};
	static {
		String[] n = {"景点", "洗手间", "停车场", "门", "售票处", "餐馆", "酒店", "游览车", "购物点", "索道站", "咨询中心",
				"休息点", "管理处", "出入口", "吸烟区"};
		for (int i = 0; i < n.length; i++) TYPE_NAMES.put(i, n[i]);
		TYPE_NAMES.put(50, "观赏点");
	}

	public static class User {
		public int id;
		public long chatId;
		public String mobile = "", nickname = "", username = "", birthday = "", imageUrl = "";
		public int gender, grade = 1, integral, status = 1;
		public String platform, openId;
		public String token;
		public long tokenExpires;
		String salt, passwordHash;
	}

	public static class SmsCode {
		public String code, type;
		public long expires;
	}

	public static class ChatRecord {
		public long id, owner;
		/** 1 question, 2 answer. */
		public int type;
		public String text, image, location;
		public List<Map<String, Object>> actions = new ArrayList<>();
		public long time;
	}

	public static class Order {
		public String orderNo, productName, userName, phone, prepayId;
		public int productId, total, userId;
		public double amount;
		public boolean paid;
	}

	/** The seed data; lines are updated by generateLinePointData. */
	public final JsonObject seed;
	public int apkVersion;
	public final Map<Integer, User> users = new ConcurrentHashMap<>();
	/** Last SMS code sent to each mobile. */
	public final Map<String, SmsCode> smsCodes = new ConcurrentHashMap<>();
	/** Mobiles that passed a code check, with the time until which they may register or reset. */
	public final Map<String, Long> verifiedMobiles = new ConcurrentHashMap<>();
	/** Guest ids handed out, with the last position each reported ("" until then). */
	public final Map<Integer, String> guests = new ConcurrentHashMap<>();
	public final Map<Long, ChatRecord> records = new ConcurrentSkipListMap<>();
	/** Uploaded files by their path ("/uploads/<n>.<ext>"). */
	public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	public final Map<String, Order> orders = new ConcurrentHashMap<>();
	/** Pictures it serves: path -> the name of what they show. */
	final Map<String, String> pictures = new LinkedHashMap<>();
	final Map<String, byte[]> drawn = new HashMap<>();
	final AtomicInteger userIds = new AtomicInteger(), guestIds = new AtomicInteger();
	final AtomicLong seq = new AtomicLong();
	final SecureRandom random = new SecureRandom();
	private HttpServer http;

	public StubServer() throws IOException {
		seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		apkVersion = seed.get("apkVersion").getAsInt();
		pictures.put("/resources/images/icon.png", "");
		for (JsonElement e : arr("scenics")) addPictures(e.getAsJsonObject(), "name");
		for (JsonElement e : arr("points")) addPictures(e.getAsJsonObject(), "name");
		for (JsonElement e : arr("places")) addPictures(e.getAsJsonObject(), "title");
	}

	private void addPictures(JsonObject o, String nameKey) {
		for (JsonElement img : o.getAsJsonArray("imgs")) pictures.put(img.getAsString(), str(o, nameKey));
	}

	/** Starts a server on the loopback address; port 0 takes a free one. */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer();
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			s.http.createContext("/", s::handle);
			s.http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			s.http.start();
			s.log("listening on " + s.url());
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	void log(String s) {
		System.out.println("[stub-server] " + s);
	}

	/** The last SMS code sent to a mobile, or null. */
	public String lastSmsCode(String mobile) {
		SmsCode c = smsCodes.get(mobile);
		return c == null ? null : c.code;
	}

	// ---- HTTP plumbing ----

	static class Req {
		String path, base;
		final Map<String, String> p = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		long num(String k, long dflt) {
			try {
				return Long.parseLong(get(k).trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
	}

	static class Reply {
		int code = 200;
		String type;
		byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply out;
		try {
			Req r = new Req();
			r.path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			r.base = host != null ? "http://" + host : url();
			parseForm(ex.getRequestURI().getRawQuery(), r.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8), r.p);
			} else if (ct != null && ct.startsWith("multipart/form-data")) {
				parseMultipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
			}
			Map<String, String> shown = new HashMap<>(r.p);
			shown.computeIfPresent("password", (k, v) -> "***");
			log(ex.getRequestMethod() + " " + r.path + " " + shown);
			synchronized (this) {
				out = route(r);
			}
		} catch (Exception e) {
			log("error: " + e);
			out = new Reply(500, "text/plain", new byte[0]);
		}
		ex.getResponseHeaders().set("Content-Type", out.type);
		ex.sendResponseHeaders(out.code, out.body.length == 0 ? -1 : out.body.length);
		if (out.body.length > 0) ex.getResponseBody().write(out.body);
		ex.close();
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			into.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static void parseMultipart(byte[] body, String boundary, Req r) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0 && pos + sep.length + 2 <= body.length && body[pos + sep.length] != '-') {
			int head = pos + sep.length + 2;
			int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			if (data < 0) return;
			String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
			data += 4;
			int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), data);
			if (end < 0) return;
			String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			byte[] value = Arrays.copyOfRange(body, data, end);
			if (headers.contains("filename=\"")) {
				r.files.put(name, value);
				r.fileNames.put(name, headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
			} else {
				r.p.put(name, new String(value, StandardCharsets.UTF_8));
			}
			pos = end + 2;
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	static Reply json(Object o) {
		return new Reply(200, "application/json;charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	static Reply text(String s, String type) {
		return new Reply(200, type + ";charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Reply notFound() {
		return new Reply(404, "text/plain", new byte[0]);
	}

	/** A JSON object from key, value pairs. */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok() {
		return map("msg", "ok", "error", "");
	}

	static Map<String, Object> error(String code) {
		return map("msg", "", "error", code);
	}

	// ---- routes ----

	Reply route(Req r) throws Exception {
		String p = r.path;
		if (p.startsWith("/trips/pic/") || p.startsWith("/resources/images/")) return picture(p);
		if (p.startsWith("/uploads/")) {
			byte[] b = uploads.get(p);
			return b == null ? notFound() : new Reply(200, mime(p), b);
		}
		switch (p) {
		case "/getGuestId": {
			int id = guestIds.incrementAndGet();
			guests.put(id, "");
			return text("" + id, "text/plain");
		}
		case "/getYuyinToken":
			return text(hex(16), "text/plain");
		case "/updatepos":
			guests.replace((int) r.num("id", -1), r.get("lat") + "," + r.get("lng") + " " + r.get("city") + " " + r.get("addr"));
			return text("ok", "text/plain");
		case "/apk/v.json":
			return json(map("version", "" + apkVersion));
		case "/apk/goba.apk":
			return new Reply(200, "application/vnd.android.package-archive",
					("PK\3\4 placeholder apk, version " + apkVersion + "\n").getBytes(StandardCharsets.UTF_8));
		case "/find5ASightByCity":
			return json(map("msg", "ok", "sight", sightOf(r.get("city"))));
		case "/protocol":
			return text(PROTOCOL, "text/html");
		case "/chatindex":
			return text(chatPage(owner(r), r.num("gid", -1), r.num("userChatId", 0)), "text/html");
		case "/chatindex/record": {
			ChatRecord c = records.get(r.num("id", 0));
			boolean mine = c != null && c.owner == r.num("uid", -2) && c.type == r.num("type", c.type);
			return mine ? json(c) : json(map());
		}
		case "/chatindex/recommend":
			return json(recommend(owner(r), r.base));
		case "/ask":
			return ask(r);
		case "/imgUpload":
			return r.files.containsKey("file") ? json(map("imageUrl", store(r, "file"))) : new Reply(400, "text/plain", new byte[0]);
		case "/pictureup/uploadshitu":
			return pictureSearch(r);
		case "/imageplayer":
			return text(imagePage(r.get("searchWord"), r.get("firstImage"), r.base), "text/html");
		case "/trips/reqplacevod.php":
			return json(map("place", placesFor(r.get("key"), r.base)));
		default:
			if (p.startsWith("/account/")) return json(account(p.substring(9), r));
			if (p.startsWith("/TourGuide/")) return json(tourGuide(p.substring(11), r));
			if (p.startsWith("/tourGuide")) return json(pay(p, r));
			return notFound();
		}
	}

	// ---- accounts ----

	Map<String, Object> account(String op, Req r) throws Exception {
		String mobile = r.get("mobile");
		User u = byMobile(mobile);
		switch (op) {
		case "login":
			if (u == null || u.passwordHash == null) return error("account_not_exit");
			if (!hash(u.salt, r.get("password")).equals(u.passwordHash)) return error("password_incorrect");
			return login(u);
		case "sendMessage": {
			String type = r.get("type");
			if (!mobile.matches("1\\d{10}")) return error("miss_mobile");
			if ("forgetPassword".equals(type) && u == null) return error("account_not_exit");
			SmsCode c = new SmsCode();
			c.code = String.format("%06d", random.nextInt(1000000));
			c.type = type;
			c.expires = System.currentTimeMillis() + SMS_TTL;
			smsCodes.put(mobile, c);
			log("SMS to " + mobile + ": code " + c.code);
			return map("msg", "register".equals(type) && u == null ? "register" : "ok", "error", "");
		}
		case "verifyCode": {
			SmsCode c = smsCodes.get(mobile);
			if (c == null || !c.code.equals(r.get("verifyCode")) || !c.type.equals(r.get("type")))
				return error("verify_code_incorrect");
			if (c.expires < System.currentTimeMillis()) return error("verify_code_expired");
			smsCodes.remove(mobile);
			verifiedMobiles.put(mobile, System.currentTimeMillis() + VERIFIED_TTL);
			return ok();
		}
		case "register":
		case "resetPassword": {
			Long until = verifiedMobiles.get(mobile);
			boolean verified = until != null && until >= System.currentTimeMillis();
			// the profile's reset (PersonalInfoActivity) sends no code: a signed-in account may set its password
			boolean signedIn = op.equals("resetPassword") && u != null && u.token != null
					&& u.tokenExpires >= System.currentTimeMillis();
			if (!verified && !signedIn) return error("verify_code_incorrect");
			if (op.equals("register") ? u != null : u == null) return error(u != null ? "account_exist" : "account_not_exit");
			if (r.get("password").isEmpty()) return error("miss_password");
			if (u == null) {
				u = newUser();
				u.mobile = mobile;
			}
			verifiedMobiles.remove(mobile);
			u.salt = hex(8);
			u.passwordHash = hash(u.salt, r.get("password"));
			return verified ? login(u) : ok(); // a signed-in reset keeps the device's token
		}
		case "thirdPartyLogin": {
			String openId = r.get("openId"), platform = r.get("type");
			if (openId.isEmpty()) return error("miss_openid");
			for (User x : users.values()) if (platform.equals(x.platform) && openId.equals(x.openId)) u = x;
			if (u == null) {
				u = newUser();
				u.platform = platform;
				u.openId = openId;
				u.nickname = r.get("nickName");
			}
			return login(u);
		}
		case "getUserById":
		case "updateAccount": {
			if (r.get("token").isEmpty()) return error("miss_token");
			u = users.get((int) r.num("userId", 0));
			if (u == null || !r.get("token").equals(u.token) || u.tokenExpires < System.currentTimeMillis())
				return error("require_login");
			if (op.equals("getUserById")) {
				Map<String, Object> d = userData(u);
				d.putAll(map("UserImageUrl", u.imageUrl, "Password", "", "Nickname", u.nickname, "Gender", u.gender,
						"Birthday", u.birthday, "Grade", u.grade, "Integral", u.integral, "Status", u.status,
						"Username", u.username));
				return map("msg", "ok", "error", "", "data", d);
			}
			String v = r.get("value");
			switch (r.get("column")) {
			case "Gender": u.gender = "1".equals(v) ? 1 : 0; break;
			case "Birthday": u.birthday = v; break;
			case "Nickname": u.nickname = v; break;
			case "Username": u.username = v; break;
			case "UserImageUrl": u.imageUrl = v; break;
			default: return error("miss_column");
			}
			return ok();
		}
		case "deleteChatHistory": {
			long owner = r.num("clientId", 0);
			if (owner <= 0) return error("miss_client");
			records.values().removeIf(c -> c.owner == owner);
			return ok();
		}
		case "deleteChatHistoryById":
			return records.remove(r.num("id", 0)) != null ? ok() : error("record_not_exit");
		default:
			return error("unknown");
		}
	}

	User byMobile(String mobile) {
		for (User u : users.values()) if (!mobile.isEmpty() && mobile.equals(u.mobile)) return u;
		return null;
	}

	User newUser() {
		User u = new User();
		u.id = userIds.incrementAndGet();
		u.chatId = 10_000_000_000L + u.id; // above every guest id, so one number names one chat owner
		users.put(u.id, u);
		return u;
	}

	Map<String, Object> login(User u) {
		u.token = hex(16);
		u.tokenExpires = System.currentTimeMillis() + TOKEN_TTL;
		Map<String, Object> d = userData(u);
		d.put("ChatId", u.chatId);
		return map("msg", "ok", "error", "", "data", d);
	}

	Map<String, Object> userData(User u) {
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
		return map("ID", u.id, "Mobile", u.mobile, "TokenExpireTime", iso.format(new Date(u.tokenExpires)), "Token", u.token);
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	static String hash(String salt, String password) throws Exception {
		byte[] h = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
		StringBuilder s = new StringBuilder();
		for (byte x : h) s.append(String.format("%02x", x));
		return s.toString();
	}

	// ---- chat ----

	static long owner(Req r) {
		long chat = r.num("userChatId", 0);
		return chat > 0 ? chat : r.num("gid", -1);
	}

	ChatRecord record(long owner, int type, String text) {
		ChatRecord c = new ChatRecord();
		c.id = seq.incrementAndGet();
		c.owner = owner;
		c.type = type;
		c.text = text;
		c.time = System.currentTimeMillis();
		records.put(c.id, c);
		return c;
	}

	static void action(ChatRecord c, String label, String fn, Object... args) {
		c.actions.add(map("label", label, "fn", fn, "args", args));
	}

	Reply ask(Req r) {
		String q = r.get("question").trim(), image = r.get("image");
		long owner = owner(r);
		ChatRecord qr = record(owner, 1, q.isEmpty() || q.equals("NONE") ? "[图片]" : q);
		if (!image.isEmpty()) qr.image = image;
		String loc = r.get("location");
		qr.location = loc.startsWith("%") ? decode(loc) : loc;
		ChatRecord a = record(owner, 2, "");
		answer(a, q, !image.isEmpty(), r.base);
		return json(map("questionId", qr.id, "answerId", a.id, "answer", a.text));
	}

	/** Answers from the seed: a scenic area, then a place, then a point named in the question. */
	void answer(ChatRecord a, String q, boolean withImage, String base) {
		JsonObject s = named(arr("scenics"), q, "name", "alias"), pl = named(arr("places"), q, "title", null),
				pt = named(arr("points"), q, "name", null);
		boolean pics = has(q, "照片", "图片"), ticket = has(q, "门票", "票价", "多少钱");
		if (s != null || pl != null) {
			JsonObject o = s != null ? s : pl;
			String name = str(o, s != null ? "name" : "title"), lat = str(o, "lat"), lng = str(o, "lng");
			JsonArray imgs = o.getAsJsonArray("imgs");
			JsonObject product = s == null ? null : find(arr("products"), "scenicId", str(s, "id"));
			if (ticket) {
				a.text = product == null ? "暂时没有" + name + "的门票信息。"
						: name + "的门票：" + str(product, "proname") + "，每张" + str(product, "price") + "元。";
			} else if (pics && imgs.size() > 0) {
				a.text = "这是" + name + "的照片。";
				a.image = base + imgs.get(0).getAsString();
				action(a, "查看图片", "onshowpic", o.get("id").getAsInt(), name, a.image);
			} else {
				a.text = str(o, "intro");
				if (s != null) {
					action(a, "模拟导游", "onNavigate", str(s, "id"), lat, lng, "false", name);
					action(a, "实时导览", "onNavigate", str(s, "id"), lat, lng, "true", name);
				} else if (imgs.size() > 0) {
					action(a, "播放讲解", "onplayer", name);
				}
			}
			action(a, "查看地图", "onshowmap", lat, lng);
		} else if (pt != null) {
			a.text = (str(pt, "intro").isEmpty() ? str(pt, "name") + "是" + scenicOf(pt) + "的"
					+ TYPE_NAMES.get(pt.get("type").getAsInt()) + "。" : str(pt, "intro"))
					+ (str(pt, "opentime").isEmpty() ? "" : "开放时间：" + str(pt, "opentime") + "。")
					+ (str(pt, "showtime").isEmpty() ? "" : "演出时间：" + str(pt, "showtime") + "。");
			action(a, "查看地图", "onshowmap", str(pt, "lat"), str(pt, "lon"));
		} else {
			a.text = withImage ? "呱呱没能认出这张图片，换一张试试吧。" : "抱歉，呱呱暂时回答不了这个问题。";
		}
	}

	String scenicOf(JsonObject point) {
		JsonObject s = find(arr("scenics"), "id", str(point, "scenicId"));
		return s == null ? "" : str(s, "name");
	}

	/** Today's place, stored as an answer in the owner's chat. */
	ChatRecord recommend(long owner, String base) {
		JsonArray places = arr("places");
		JsonObject pl = places.get(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % places.size()).getAsJsonObject();
		ChatRecord a = record(owner, 2, "");
		answer(a, str(pl, "title"), false, base);
		a.text = "今日推荐：" + str(pl, "title") + "。" + a.text;
		return a;
	}

	String sightOf(String city) {
		for (String k : new String[]{"scenics", "places"})
			for (JsonElement e : arr(k)) {
				String c = str(e.getAsJsonObject(), "city");
				if (!city.isEmpty() && !c.isEmpty() && (city.contains(c) || c.contains(city)))
					return str(e.getAsJsonObject(), k.equals("scenics") ? "name" : "title");
			}
		return "";
	}

	List<Object> placesFor(String key, String base) {
		List<Object> out = new ArrayList<>();
		for (JsonElement e : arr("places")) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			if (key.isEmpty() || !(key.contains(str(o, "title")) || str(o, "title").contains(key))) continue;
			JsonArray imgs = new JsonArray();
			for (JsonElement i : o.getAsJsonArray("imgs")) imgs.add(base + i.getAsString());
			if (imgs.size() == 0) imgs.add("");
			o.add("imgs", imgs);
			o.remove("city");
			out.add(o);
		}
		return out;
	}

	/** The pictures of the scenic area or place that an answer named, first the one it showed. */
	String imagePage(String word, String first, String base) {
		JsonObject o = named(arr("scenics"), word, "name", "alias");
		if (o == null) o = named(arr("places"), word, "title", null);
		List<String> imgs = new ArrayList<>();
		if (!first.isEmpty()) imgs.add(first);
		if (o != null) for (JsonElement i : o.getAsJsonArray("imgs")) if (!imgs.contains(base + i.getAsString())) imgs.add(base + i.getAsString());
		return IMAGE_PAGE.replace("$TITLE", new Gson().toJson(word)).replace("$IMGS", new Gson().toJson(imgs));
	}

	String chatPage(long owner, long gid, long chatId) {
		List<ChatRecord> mine = new ArrayList<>();
		for (ChatRecord c : records.values()) if (c.owner == owner) mine.add(c);
		return CHAT_PAGE.replace("$GID", "" + gid).replace("$CHAT", "" + chatId)
				.replace("$RECORDS", new Gson().toJson(mine)); // HTML-escaping Gson: safe inside <script>
	}

	// ---- pictures and uploads ----

	String store(Req r, String field) {
		byte[] b = r.files.get(field);
		String ext = b.length > 0 && (b[0] & 0xff) == 0x89 ? "png" : b.length > 0 && b[0] == 'G' ? "gif" : "jpg";
		String path = "/uploads/" + seq.incrementAndGet() + "." + ext;
		uploads.put(path, b);
		return path;
	}

	static String mime(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
	}

	Reply picture(String path) throws IOException {
		if (!pictures.containsKey(path)) return notFound();
		byte[] b = drawn.get(path);
		if (b == null) {
			int[] c = colorOf(path);
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, c[0] << 16 | c[1] << 8 | c[2]);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", o);
			drawn.put(path, b = o.toByteArray());
		}
		return new Reply(200, mime(path), b);
	}

	/** Each picture is a plain square in a colour of its own, taken from its path. */
	static int[] colorOf(String path) {
		try {
			byte[] h = MessageDigest.getInstance("MD5").digest(path.getBytes(StandardCharsets.UTF_8));
			return new int[]{h[0] & 0xff, h[1] & 0xff, h[2] & 0xff};
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores the picture and guesses its word: the served picture of the nearest colour, else a name in the file name. */
	Reply pictureSearch(Req r) throws IOException {
		byte[] b = r.files.get("image");
		if (b == null) return new Reply(400, "text/plain", new byte[0]);
		String url = r.base + store(r, "image"), word = "", file = r.fileNames.get("image");
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(b));
		if (img != null) {
			long[] sum = new long[3];
			int n = 0, step = Math.max(1, Math.max(img.getWidth(), img.getHeight()) / 32);
			for (int x = 0; x < img.getWidth(); x += step)
				for (int y = 0; y < img.getHeight(); y += step, n++) {
					int rgb = img.getRGB(x, y);
					sum[0] += rgb >> 16 & 0xff;
					sum[1] += rgb >> 8 & 0xff;
					sum[2] += rgb & 0xff;
				}
			int best = 40;
			for (Map.Entry<String, String> e : pictures.entrySet()) {
				int[] c = colorOf(e.getKey());
				int d = 0;
				for (int i = 0; i < 3; i++) d += Math.abs(c[i] - (int) (sum[i] / n));
				if (d < best && !e.getValue().isEmpty()) {
					best = d;
					word = e.getValue();
				}
			}
		}
		if (word.isEmpty())
			for (String name : pictures.values()) if (!name.isEmpty() && file.contains(name)) word = name;
		return text("{'queryImageUrl': '" + url + "', 'guessWord': '" + word + "'}", "text/html");
	}

	// ---- tour guide ----

	Object tourGuide(String op, Req r) {
		String base = r.base;
		switch (op) {
		case "getScenicInfoByName": {
			String name = r.get("scenicName");
			List<Object> out = new ArrayList<>();
			for (JsonElement e : arr("scenics")) {
				JsonObject s = e.getAsJsonObject().deepCopy();
				if (name.isEmpty() || !(name.contains(str(s, "name")) || str(s, "name").contains(name))) continue;
				s.addProperty("imgUrl", base + str(s, "imgUrl"));
				s.remove("imgs");
				out.add(s);
			}
			return map("data", out);
		}
		case "getPointsByScenicId": {
			List<Object> out = new ArrayList<>();
			for (JsonElement e : arr("points")) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				if (!str(o, "scenicId").equals(r.get("scenicId"))) continue;
				if (!str(o, "imgUrl").isEmpty()) o.addProperty("imgUrl", base + str(o, "imgUrl"));
				o.addProperty("typeName", TYPE_NAMES.get(o.get("type").getAsInt()));
				o.remove("imgs");
				out.add(o);
			}
			return map("data", out);
		}
		case "getLineByScenicId": {
			List<Object> out = new ArrayList<>();
			for (JsonElement e : arr("lines"))
				if (str(e.getAsJsonObject(), "scenicId").equals(r.get("scenicId"))) out.add(e);
			return map("data", out);
		}
		case "getPointImgs": {
			List<Object> out = new ArrayList<>();
			JsonObject pt = find(arr("points"), "id", r.get("pointId"));
			if (pt != null) for (JsonElement i : pt.getAsJsonArray("imgs")) out.add(map("imgUrl", base + i.getAsString()));
			return map("data", out);
		}
		case "generateLinePointData": {
			JsonObject line = find(arr("lines"), "id", r.get("lineId"));
			if (line == null || r.get("points").isEmpty()) return map("status", 0);
			line.addProperty("points", r.get("points"));
			line.addProperty("distance", r.get("distance"));
			line.addProperty("duration", r.get("duration"));
			return map("status", 1);
		}
		case "getTourGuideAnswer":
			return tourAnswer(r.get("reqstr").trim());
		default:
			return map("status", 0);
		}
	}

	/**
	 * Works out what a tour question asks: type 0 a point's intro, 1 go to (a facility type, or a named point),
	 * 2 distance and 3 walking time to a point, 4 a point's times, 5 ticket, 6 the area, 7 close, 8 show and
	 * 9 hide a type; -1 when it has no answer.
	 */
	Map<String, Object> tourAnswer(String q) {
		if (q.isEmpty()) return map("status", 0);
		List<JsonObject> pts = new ArrayList<>(); // the points it names, in the order named ("从A到B")
		for (JsonElement e : arr("points")) {
			String n = str(e.getAsJsonObject(), "name");
			boolean inLonger = false; // "南门" inside "南门洗手间"
			for (JsonElement m : arr("points")) {
				String l = str(m.getAsJsonObject(), "name");
				inLonger |= l.length() > n.length() && l.contains(n) && q.contains(l);
			}
			if (q.contains(n) && !inLonger) pts.add(e.getAsJsonObject());
		}
		pts.sort((a, b) -> q.indexOf(str(a, "name")) - q.indexOf(str(b, "name")));
		JsonObject end = pts.isEmpty() ? null : pts.get(pts.size() - 1), start = pts.size() > 1 ? pts.get(0) : null;
		int fac = -1;
		String key = "";
		for (Object[] row : FACILITY_WORDS)
			for (int i = 1; i < row.length && fac < 0; i++)
				if (q.contains((String) row[i])) {
					fac = (Integer) row[0];
					key = (String) row[i];
				}
		if (q.contains("必玩")) {
			fac = 0;
			key = "必玩";
		}
		if (fac < 0 && end != null) fac = end.get("type").getAsInt();
		JsonObject s = named(arr("scenics"), q, "name", "alias");
		if (s == null && end != null) s = find(arr("scenics"), "id", str(end, "scenicId"));
		if (s == null && arr("scenics").size() > 0) s = arr("scenics").get(0).getAsJsonObject();
		int type = -1;
		String answer = "";
		if (fac >= 0 && has(q, "隐藏", "不显示", "关掉", "关闭")) type = 9;
		else if (fac >= 0 && has(q, "显示", "标出", "打开")) type = 8;
		else if (has(q, "关闭", "退出", "再见", "结束导游")) {
			type = 7;
			answer = "好的，再见";
		} else if (end != null && has(q, "多远", "距离")) type = 2;
		else if (end != null && has(q, "多久", "多长时间", "几分钟")) type = 3;
		else if ((end != null || fac > 0 && fac != 3) && has(q, "去", "带我", "怎么走", "在哪", "哪里", "找")) type = 1;
		else if (end != null && has(q, "几点", "时间", "表演", "演出", "开放")) {
			type = 4;
			answer = str(end, "name") + (str(end, "opentime").isEmpty() ? "" : "开放时间为" + str(end, "opentime"))
					+ (str(end, "showtime").isEmpty() ? "" : "，演出时间为" + str(end, "showtime"));
		} else if (end != null && !str(end, "intro").isEmpty()) {
			type = 0;
			answer = str(end, "intro");
		} else if (s != null && has(q, "门票", "票价", "多少钱")) {
			JsonObject pr = find(arr("products"), "scenicId", str(s, "id"));
			type = 5;
			answer = pr == null ? "暂时没有门票信息" : str(pr, "proname") + "每张" + str(pr, "price") + "元";
		} else if (s != null && key.equals("必玩")) {
			StringBuilder b = new StringBuilder();
			for (JsonElement e : arr("points")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("isMust").getAsInt() == 1 && str(o, "scenicId").equals(str(s, "id")))
					b.append(b.length() > 0 ? "、" : "").append(str(o, "name"));
			}
			type = 6;
			answer = str(s, "name") + "的必玩景点有：" + b;
		} else if (s != null && (has(q, "介绍", "景区") || named(arr("scenics"), q, "name", "alias") != null)) {
			type = 6;
			answer = str(s, "intro");
		}
		String endName = end == null || type == 1 && fac != 0 && fac != 3 ? "" : str(end, "name");
		return map("status", 1, "data", map("type", type, "facilityType", fac,
				"facilityName", end != null ? str(end, "name") : fac >= 0 ? TYPE_NAMES.get(fac) : "",
				"startPoint", start == null ? "" : str(start, "name"), "endPoint", endName,
				"answer", answer, "mainKey", key));
	}

	// ---- payment ----

	Map<String, Object> pay(String p, Req r) {
		switch (p) {
		case "/tourGuideProduct/selectProductByScenic": {
			JsonObject pr = find(arr("products"), "scenicId", r.get("scenicId"));
			JsonObject s = named(arr("scenics"), r.get("scenicName"), "name", null);
			if (pr == null && s != null) pr = find(arr("products"), "scenicId", str(s, "id"));
			return pr == null ? map("status", 0) : map("status", 1, "data", pr);
		}
		case "/tourGuideOrder/insertOrder": {
			JsonObject pr = find(arr("products"), "id", r.get("productId"));
			int total = (int) r.num("total", 0);
			if (pr == null || total < 1) return map("status", 0);
			Order o = new Order();
			o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + seq.incrementAndGet();
			o.productId = pr.get("id").getAsInt();
			o.productName = str(pr, "proname");
			o.total = total;
			o.amount = Math.round(pr.get("price").getAsDouble() * total * 100) / 100.0;
			o.userId = (int) r.num("userId", -1);
			o.userName = r.get("userName");
			o.phone = r.get("phone");
			orders.put(o.orderNo, o);
			return map("status", 1, "data", o.orderNo);
		}
		case "/tourGuideWeChatPay/insertWechatPayOrder": {
			Order o = orders.get(r.get("orderNo"));
			if (o == null || o.paid) return map("status", 0);
			o.prepayId = "wx" + hex(14);
			JsonObject pay = seed.getAsJsonObject("pay");
			return map("status", 1, "data", map("appid", str(pay, "appid"), "mch_id", str(pay, "mch_id"),
					"prepay_id", o.prepayId, "nonce_str", hex(16)));
		}
		case "/tourGuideOrder/selectOrderStatus": {
			Order o = orders.get(r.get("orderNo"));
			return map("status", o != null && o.paid ? 1 : 0);
		}
		default:
			return map("status", 0);
		}
	}

	// ---- seed helpers ----

	JsonArray arr(String key) {
		return seed.getAsJsonArray(key);
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static boolean has(String q, String... words) {
		for (String w : words) if (q.contains(w)) return true;
		return false;
	}

	static JsonObject find(JsonArray a, String key, String value) {
		for (JsonElement e : a) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
		return null;
	}

	/** The entry whose name (or alias) is the longest one found in the text. */
	static JsonObject named(JsonArray a, String text, String key, String alias) {
		JsonObject best = null;
		int len = 0;
		for (JsonElement e : a) {
			JsonObject o = e.getAsJsonObject();
			for (String n : new String[]{str(o, key), alias == null ? "" : str(o, alias)})
				if (!n.isEmpty() && text.contains(n) && n.length() > len) {
					best = o;
					len = n.length();
				}
		}
		return best;
	}

	static final String PROTOCOL = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>用户协议</title></head><body>"
			+ "<h3>用户协议</h3><p>1. 本应用为您提供旅游问答、导游导览和门票购买服务。</p>"
			+ "<p>2. 您注册时提供的手机号码仅用于登录和找回密码。</p>"
			+ "<p>3. 您的聊天记录保存在服务器上，可以在设置中随时清除。</p>"
			+ "<p>4. 使用本应用即表示您同意以上条款。</p></body></html>";

	static final String IMAGE_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><style>img{width:100%;display:block;margin-bottom:6px}</style>"
			+ "</head><body><button onclick=\"ImagePlayerJs.onClose()\">关闭</button><h3 id=\"t\"></h3><script>\n"
			+ "document.getElementById('t').textContent=$TITLE;\n"
			+ "$IMGS.forEach(function(u){var i=document.createElement('img');i.src=u;document.body.appendChild(i)});\n"
			+ "</script></body></html>";

	static final String CHAT_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>呱呱</title><style>"
			+ "body{margin:0;padding:8px;font:15px sans-serif;background:#eee}div{margin:6px 0;padding:8px;border-radius:6px;max-width:80%;clear:both}"
			+ ".q{float:right;background:#9e6}.a{float:left;background:#fff}img{max-width:100%;display:block}button{margin:4px 4px 0 0}"
			+ "</style></head><body><div id=\"list\"></div><script>\n"
			+ "var gid='$GID',chatId='$CHAT',list=document.getElementById('list');\n"
			+ "function get(u,f){var x=new XMLHttpRequest();x.onload=function(){if(x.status==200)f(JSON.parse(x.responseText))};x.open('GET',u);x.send()}\n"
			+ "function show(r){if(!r.id||document.getElementById('r'+r.id))return;var d=document.createElement('div');d.id='r'+r.id;d.className=r.type==1?'q':'a';\n"
			+ " var t=document.createElement('span');t.textContent=r.text;d.appendChild(t);\n"
			+ " if(r.image){var i=document.createElement('img');i.src=r.image;d.appendChild(i)}\n"
			+ " (r.actions||[]).forEach(function(a){var b=document.createElement('button');b.textContent=a.label;b.onclick=function(){chatjs[a.fn].apply(chatjs,a.args)};d.appendChild(b)});\n"
			+ " var h;d.addEventListener('touchstart',function(){h=setTimeout(function(){chatjs.longClick(r.text,''+r.id,r.type,0)},700)});\n"
			+ " d.addEventListener('touchend',function(){clearTimeout(h)});d.addEventListener('touchmove',function(){clearTimeout(h)});\n"
			+ " list.appendChild(d);scrollToBottom()}\n"
			+ "function reqChat(uid,id,type){get('/chatindex/record?uid='+encodeURIComponent(uid)+'&id='+encodeURIComponent(id)+'&type='+type,show)}\n"
			+ "function scrollToBottom(){window.scrollTo(0,document.body.scrollHeight)}\n"
			+ "function everydayRecommend(uid){get('/chatindex/recommend?gid='+encodeURIComponent(uid)+'&userChatId='+chatId,show)}\n"
			+ "$RECORDS.forEach(show);\n"
			+ "if(window.chatjs)chatjs.onpageloaded();\n"
			+ "</script></body></html>";
}
