/*
 * Stand-in for the hospital's cloud server, which cannot be had here. It answers the app's
 * POST /api/... requests, each a JSON object whose request_type picks its case in answer(), from
 * an in-memory state seeded with server/data.json, keeps sessions by cookie, logs SMS codes
 * instead of sending them, and serves placeholder images, the registration code image, report
 * pages and plain pages.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.function.IntBinaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class HospitalServer {

	private static final Gson GSON = new Gson();
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
	/** The shifts in the order of a schedule day's four places. */
	private static final List<Integer> SHIFTS = Arrays.asList(1, 2, 12, 4);
	private static final List<Integer> USER_TYPES = Arrays.asList(1, 2, 516, 517, 518, 521, 1024, 1028, 1029, 1030,
			1033, 1035, 1036, 1037, 1038, 1041, 1042, 2050, 3586, 3587, 3589, 5121, 5122);
	private static final Pattern REG_IMAGE = Pattern.compile(".*/hospitals/([^/]+)/my/regs/([^/]+)/password\\.png");

	private final HttpServer http;
	private final JsonObject db;
	private final Random random = new Random();
	private final Timer timer = new Timer("queues", true);

	static class Fail extends RuntimeException {
		final String kind;

		Fail(String msg, String kind) {
			super(msg);
			this.kind = kind;
		}
	}

	private HospitalServer(int port) throws IOException {
		try (Reader r = new InputStreamReader(HospitalServer.class.getResourceAsStream("/server/data.json"),
				StandardCharsets.UTF_8)) {
			// All state is this parsed tree, which is changed in place and never written back, so
			// every start begins again from data.json.
			db = JsonParser.parseReader(r).getAsJsonObject();
		}
		db.add("sessions", new JsonObject());
		db.add("sms", new JsonObject());
		db.add("slots", new JsonObject());
		// This binds to the loopback address only, so only clients on the same machine can reach
		// it. A port of 0 picks a free port, which getPort then reports.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	public static HospitalServer start(int port) throws IOException {
		HospitalServer s = new HospitalServer(port);
		s.http.start();
		// Queues move on a daemon timer, one number per period. The period comes from the
		// server.queue.seconds property and is 30 by default, so the first step comes one period
		// after start. A value of zero or less turns the timer off, which leaves the public
		// advanceQueues as the only way to move the queues.
		long period = Long.getLong("server.queue.seconds", 30) * 1000;
		if (period > 0) {
			s.timer.schedule(new TimerTask() {
				@Override
				public void run() {
					s.advanceQueues();
				}
			}, period, period);
		}
		return s;
	}

	public static void main(String[] args) throws IOException {
		HospitalServer s = start(Integer.getInteger("server.port", 8080));
		System.out.println("Hospital server stand-in: http://localhost:" + s.getPort() + "/api/hos");
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		timer.cancel();
		http.stop(0);
	}

	public synchronized void setSmsVerify(boolean on) {
		db.getAsJsonObject("settings").addProperty("smsVerify", on);
	}

	public synchronized String smsCode(String phone) {
		return str(db.getAsJsonObject("sms").getAsJsonObject(phone), "code");
	}

	public JsonObject data() {
		return db;
	}

	public synchronized void advanceQueues() {
		for (JsonObject q : objs(arr("queues"))) {
			int cur = num(q, "curNumber");
			if (q.has("paused") || cur >= num(q, "total")) {
				continue;
			}
			q.addProperty("curNumber", ++cur);
			if (num(q, "isClock") == 1 && num(q, "remindNumber") == cur) {
				callPush(q);
			}
		}
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "localhost:" + getPort());
			if ("POST".equals(ex.getRequestMethod()) && path.startsWith("/api/")) {
				api(ex, base);
			} else if ("GET".equals(ex.getRequestMethod())) {
				get(ex, path, base);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", new byte[0]);
		}
	}

	private void api(HttpExchange ex, String base) throws IOException {
		Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
		String body = in.hasNext() ? in.next() : "";
		int code = 200;
		JsonElement reply;
		synchronized (this) {
			String sid = cookie(ex);
			JsonObject sessions = db.getAsJsonObject("sessions");
			try {
				JsonObject req;
				int type;
				try {
					req = JsonParser.parseString(body).getAsJsonObject();
					type = req.get("request_type").getAsInt();
				} catch (RuntimeException e) {
					throw fail("请求格式错误");
				}
				if (type == 256 || sid == null || !sessions.has(sid)) {
					sid = UUID.randomUUID().toString().replace("-", "");
					sessions.add(sid, obj("created", now()));
					ex.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + sid + "; Path=/");
				}
				reply = answer(type, req, sid, sessions.getAsJsonObject(sid));
			} catch (Fail f) {
				code = 400;
				reply = obj("msg", f.getMessage(), "kind", f.kind);
			} catch (RuntimeException e) {
				e.printStackTrace();
				code = 400;
				reply = obj("msg", "服务器内部错误", "kind", "INTERNAL_SERVER_ERROR");
			}
			reply = abs(reply, base);
		}
		send(ex, code, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void get(HttpExchange ex, String path, String base) throws IOException {
		String html = null;
		Matcher m = REG_IMAGE.matcher(path);
		synchronized (this) {
			if (m.matches()) {
				JsonObject reg = find(arr("registrations"), "id", m.group(2));
				if (reg != null && m.group(1).equals(str(hospital(), "id"))) {
					String pw = str(reg, "password");
					// The code image does not show the digits as text. Each character gets a 12 px
					// column, with 8 px white margins at both ends, and is drawn as a black bar 2
					// + digit wide. For the 8-digit passwords that book makes, the image is 112 ×
					// 60, and a 3 gives a 5 px bar.
					send(ex, 200, "image/png", png(pw.length() * 12 + 16, 60, (x, y) -> x < 8 || x >= pw.length() * 12 + 8
							|| (x - 8) % 12 >= 2 + (pw.charAt((x - 8) / 12) - '0') % 10 ? 0xFFFFFF : 0));
					return;
				}
			} else if (path.matches("/images/[\\w.-]+\\.png")) {
				// Every other image is a 64 × 64 square of one colour, taken from the low 24 bits
				// of the path's hashCode, so the same path always gets the same colour.
				send(ex, 200, "image/png", png(64, 64, (x, y) -> path.hashCode() & 0xFFFFFF));
				return;
			} else if (path.startsWith("/reports/")) {
				JsonObject sess = db.getAsJsonObject("sessions").getAsJsonObject(String.valueOf(cookie(ex)));
				String id = path.substring(9);
				if (sess == null || !sess.has("reports") || !sess.getAsJsonArray("reports").contains(new JsonPrimitive(id))) {
					send(ex, 403, "text/plain; charset=utf-8", "forbidden".getBytes(StandardCharsets.UTF_8));
					return;
				}
				html = reportPage(find(arr("reports"), "id", id));
			} else if (path.startsWith("/pages/article/")) {
				JsonObject a = mediaArticle(path.substring(15));
				html = a == null ? null : "<h3>" + str(a, "title") + "</h3>" + str(a, "content");
			} else if (path.startsWith("/pages/share/")) {
				JsonObject s = find(arr("shares"), "id", path.substring(13));
				JsonObject a = s == null ? null : mediaArticle(str(s, "resId"));
				html = s == null ? null : a != null ? "<h3>" + str(a, "title") + "</h3>" + str(a, "content")
						: "<p><a href=\"" + str(s, "resUrl") + "\">" + str(s, "resUrl") + "</a></p>";
			} else if (path.startsWith("/pages/")) {
				html = str(db.getAsJsonObject("pages"), path.substring(7));
			}
		}
		if (html == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(hospital(), "name")
					+ "</title></head><body>" + html.replace("\"/pages/", "\"" + base + "/pages/") + "</body></html>";
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static String cookie(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String c : header.split(";")) {
				if (c.trim().startsWith("SESSIONID=")) {
					return c.trim().substring(10);
				}
			}
		}
		return null;
	}

	private static byte[] png(int w, int h, IntBinaryOperator rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, rgb.applyAsInt(x, y));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A copy of e with every path of this server ("/images/…", "/pages/…", "/reports/…") made absolute. */
	private static JsonElement abs(JsonElement e, String base) {
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				o.add(en.getKey(), abs(en.getValue(), base));
			}
			return o;
		}
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) {
				a.add(abs(x, base));
			}
			return a;
		}
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
				&& e.getAsString().matches("/(images|pages|reports)/.*")) {
			return new JsonPrimitive(base + e.getAsString());
		}
		return e;
	}

	// ---- requests

	private JsonElement answer(int type, JsonObject req, String sid, JsonObject sess) {
		JsonObject acc = find(arr("accounts"), "id", str(sess, "user"));
		JsonObject settings = db.getAsJsonObject("settings");
		String id = p(req, "id");
		switch (type) {
		case 256:
			return new JsonObject();
		case 257: {
			String pw = p(req, "password");
			if (p(req, "job_no") != null) {
				JsonObject d = find(arr("doctors"), "jobNo", p(req, "job_no"));
				check(d != null && str(d, "password").equals(pw), "工号或密码错误");
				sess.remove("user");
				sess.addProperty("doctor", str(d, "id"));
				return obj("id", str(d, "id"), "nickname", str(d, "name"), "doctor", obj("id", str(d, "id")));
			}
			JsonObject a = find(arr("accounts"), "phone", p(req, "username"));
			check(a != null && str(a, "password").equals(pw), "用户名或密码错误");
			sess.remove("doctor");
			sess.addProperty("user", str(a, "id"));
			return obj("id", str(a, "id"), "nickname", str(a, "nickname"), "sex", str(a, "sex"), "phone", str(a, "phone"));
		}
		case 258:
			throw fail("暂不支持QQ登录");
		case 259:
			db.getAsJsonObject("sessions").remove(sid);
			return new JsonObject();
		case 260: {
			JsonObject v = settings.getAsJsonObject("version");
			String have = p(req, "version");
			check(have == null || !have.matches("\\d+") || Integer.parseInt(have) < num(v, "curUpVersion"), "已经是最新版本");
			JsonObject r = v.deepCopy();
			r.addProperty("isUp", 1);
			return r;
		}
		case 263: {
			JsonObject r = settings.getAsJsonObject("invite").deepCopy();
			r.addProperty("result", true);
			return r;
		}
		case 512:
			return obj("status", settings.get("smsVerify").getAsBoolean() ? 1 : 0);
		case 513:
		case 519: {
			String phone = p(req, "phone");
			check(phone != null && phone.matches("1\\d{10}"), "请输入正确的手机号码");
			JsonObject a = find(arr("accounts"), "phone", phone);
			check(type == 513 || a != null, "该手机号尚未注册");
			check(type == 519 || a == null, "该手机号已注册");
			String code = String.format("%06d", random.nextInt(1000000));
			db.getAsJsonObject("sms").add(phone, obj("code", code, "type", type, "time", now()));
			System.out.println("SMS to " + phone + ": " + code);
			return new JsonObject();
		}
		case 514: {
			String phone = p(req, "phone");
			if (!useCode(phone, 513, p(req, "code"))) {
				return obj("result", false, "status", 0);
			}
			sess.addProperty("verified", phone);
			return obj("result", true, "status", 1);
		}
		case 515: {
			String phone = p(req, "phone");
			check(phone != null && phone.matches("1\\d{10}"), "请输入正确的手机号码");
			check(find(arr("accounts"), "phone", phone) == null, "该手机号已注册");
			check(!empty(p(req, "password")), "请输入密码");
			String nick = empty(p(req, "nickname")) ? phone : p(req, "nickname");
			String newId = nextId();
			arr("accounts").add(obj("id", newId, "phone", phone, "password", p(req, "password"), "nickname", nick,
					"sex", "", "address", "", "company", "", "avatar", "/images/avatar-" + newId + ".png",
					"follows", new JsonArray(), "collects", new JsonArray(), "patients", new JsonArray()));
			return obj("id", newId);
		}
		case 520: {
			String phone = p(req, "phone");
			JsonObject a = find(arr("accounts"), "phone", phone);
			check(a != null, "该手机号尚未注册");
			check(!empty(p(req, "newpassword")), "请输入新密码");
			check(useCode(phone, 519, p(req, "vcode")), "验证码错误");
			a.addProperty("password", p(req, "newpassword"));
			return new JsonObject();
		}
		case 769: {
			JsonObject h = hospital().deepCopy();
			h.addProperty("hid", str(h, "id"));
			return h;
		}
		case 770: {
			String op = p(req, "operation_type");
			if ("1".equals(op)) {
				return obj("hid", str(hospital(), "id"), "items", arr("sections"));
			}
			check("3".equals(op), "不支持的操作类型");
			return obj("items", list(objs(arr("departments")).stream().map(this::department)),
					"planegraph", hospital().get("planegraph"));
		}
		case 771: {
			JsonObject d = find(arr("departments"), "deptId", p(req, "deptId") != null ? p(req, "deptId") : id);
			check(d != null, "科室不存在");
			JsonObject r = department(d);
			for (Map.Entry<String, JsonElement> en : obj("id", str(d, "deptId"), "title", "普通门诊", "depId",
					str(d, "deptId"), "depName", str(d, "deptName"), "hosId", str(hospital(), "id"), "hid",
					str(hospital(), "id"), "cost", num(objs(d.getAsJsonArray("schedule")).get(0), "cost"),
					"items", table(slots(d), 15)).entrySet()) {
				r.add(en.getKey(), en.getValue());
			}
			return r;
		}
		case 773: {
			JsonObject d = find(arr("doctors"), "id", id != null ? id : p(req, "docId"));
			check(d != null, "医生不存在");
			JsonObject r = doctor(d, acc);
			r.addProperty("hid", str(hospital(), "id"));
			r.addProperty("deptId", str(d, "depId"));
			r.add("items", list(slots(d).stream().map(HospitalServer::slotNew)));
			return r;
		}
		case 774:
		case 780: {
			boolean all = !"0".equals(p(req, "s"));
			return obj("deptId", id, "items", list(objs(arr("doctors")).stream()
					.filter(d -> (id == null || id.equals(str(d, "depId"))) && (all || num(d, "expert") == 0))
					.map(d -> doctor(d, acc))));
		}
		case 775: {
			JsonObject d = find(arr("doctors"), "id", p(req, "docId"));
			check(d != null, "医生不存在");
			String days = p(req, "days");
			return obj("hid", str(hospital(), "id"), "items",
					table(slots(d), days != null && days.matches("\\d+") ? Math.min(15, Integer.parseInt(days)) : 15));
		}
		case 778:
			return settings.get("phoneBooking");
		case 779: {
			check(!empty(p(req, "content")), "请输入反馈内容");
			arr("feedback").add(obj("id", nextId(), "user", str(sess, "user"), "content", p(req, "content"),
					"email", p(req, "email"), "tohospital", p(req, "tohospital"), "tocloud", p(req, "tocloud"), "time", now()));
			return new JsonObject();
		}
		case 789: {
			String dept = p(req, "deptId");
			String date = p(req, "schDate");
			boolean all = "1".equals(p(req, "s")) || empty(date);
			return obj("items", list(objs(arr("doctors")).stream().filter(d -> str(d, "depId").equals(dept)
					&& (all || slots(d).stream().anyMatch(s -> date.equals(str(s, "date"))))).map(d -> obj(
					"docId", str(d, "id"), "name", str(d, "name"), "mediLevel", str(d, "title"), "goodAt",
					str(d, "goodAt"), "headPhoto", "/images/doctor-" + str(d, "id") + ".png", "isExpert", num(d, "expert")))));
		}
		case 921:
			return obj("items", list(objs(arr("departments")).stream().filter(d -> str(d, "section").equals(id))
					.map(this::department)));
		case 1556: {
			String name = p(req, "name");
			JsonObject s = objs(arr("symptoms")).stream().filter(x -> str(x, "id").equals(id)
					|| name != null && (name.contains(str(x, "name")) || str(x, "name").contains(name))).findFirst().orElse(null);
			check(s != null, "暂无该科室");
			return department(find(arr("departments"), "deptId", str(s, "deptId")));
		}
		case 1796:
			return reports(req, sess);
		case 1280:
			return obj("items", list(objs(arr("knowledge")).stream().filter(k -> !k.has("parent"))));
		case 1281:
			return obj("items", list(objs(arr("knowledge")).stream().filter(k -> id != null && id.equals(str(k, "parent")))));
		case 1282: {
			check(find(arr("knowledge"), "id", id) != null, "分类不存在");
			JsonArray sub = list(objs(arr("knowledge")).stream().filter(k -> id.equals(str(k, "parent"))));
			return sub.size() > 0 ? obj("categories", sub)
					: obj("items", list(objs(arr("kArticles")).stream().filter(a -> id.equals(str(a, "board")))
							.map(a -> article(a, false))));
		}
		case 1285: {
			JsonObject a = find(arr("kArticles"), "id", id);
			check(a != null, "文章不存在");
			return article(a, true);
		}
		case 1046: {
			String newId = nextId();
			arr("shares").add(obj("id", newId, "shareType", p(req, "shareType"), "contentType", p(req, "contentType"),
					"resUrl", p(req, "resUrl"), "resId", p(req, "resId"), "hosId", p(req, "hosId"),
					"shareUsId", p(req, "shareUsId"), "shareUsOs", p(req, "shareUsOs"), "time", now()));
			return obj("result", true, "shareContent", "/pages/share/" + newId);
		}
		case 3073: {
			JsonObject a = mediaArticle(p(req, "archive_id"));
			check(a != null, "文章不存在");
			JsonObject r = a.deepCopy();
			r.addProperty("url", "/pages/article/" + str(a, "id"));
			return r;
		}
		case 3074: case 3075: case 3076: case 3077: case 3078: case 3079: case 3080: {
			JsonObject m = db.getAsJsonObject("media").getAsJsonObject(String.valueOf(type - 3058));
			return obj("media_name", type - 3058, "name", str(m, "name"), "list_style", num(m, "list_style"),
					"items", m.get("items"), "msg", m.getAsJsonArray("items").size() == 0 ? "暂无资讯" : null);
		}
		case 3081:
			return obj("items", arr("banners"));
		case 3088:
			return obj("items", arr("exams"));
		case 3585: {
			String n = trim(p(req, "n"));
			String c = trim(p(req, "c"));
			check(!empty(n) && !empty(c), "请输入就诊人姓名和就诊卡号");
			return obj("items", list(objs(arr("queues")).stream()
					.filter(q -> n.equals(str(q, "name")) && c.equals(str(q, "card"))).map(HospitalServer::queue)));
		}
		case 4865: {
			String key = id == null ? "" : id.trim();
			check(!key.isEmpty(), "请输入搜索关键字");
			return obj("doctors", list(objs(arr("doctors")).stream().filter(d -> str(d, "name").contains(key)).map(d -> {
				JsonObject dept = find(arr("departments"), "deptId", str(d, "depId"));
				return obj("id", str(d, "id"), "name", str(d, "name"), "title", str(d, "title"), "good_at",
						str(d, "goodAt"), "expert", num(d, "expert"), "depId", str(d, "depId"),
						"image", obj("url", "/images/doctor-" + str(d, "id") + ".png"),
						"department", obj("deptId", str(dept, "deptId"), "name", str(dept, "deptName")));
			})), "departments", list(objs(arr("departments")).stream().filter(d -> str(d, "deptName").contains(key))
					.map(d -> obj("id", str(d, "deptId"), "deptId", str(d, "deptId"), "name", str(d, "deptName")))));
		}
		default:
			check(USER_TYPES.contains(type), "不支持的请求类型：" + type);
		}
		if (acc == null) {
			throw new Fail("登录已超时，请重新登录", "SESSION_TIME_OUT");
		}
		return userAnswer(type, req, sess, acc, id);
	}

	/** The requests that need a signed-in user. */
	private JsonElement userAnswer(int type, JsonObject req, JsonObject sess, JsonObject acc, String id) {
		JsonArray patients = acc.getAsJsonArray("patients");
		switch (type) {
		case 516:
			return obj("id", str(acc, "id"), "nickname", str(acc, "nickname"), "phone", str(acc, "phone"),
					"sex", str(acc, "sex"), "address", str(acc, "address"), "company", str(acc, "company"));
		case 517: {
			String phone = p(req, "phone");
			check(phone != null && phone.equals(str(sess, "verified")), "请先验证新手机号");
			JsonObject other = find(arr("accounts"), "phone", phone);
			check(other == null || other == acc, "该手机号已注册");
			acc.addProperty("phone", phone);
			sess.remove("verified");
			return obj("result", true);
		}
		case 518:
			check(str(acc, "password").equals(p(req, "password")), "原密码错误");
			check(!empty(p(req, "newpassword")), "请输入新密码");
			acc.addProperty("password", p(req, "newpassword"));
			return new JsonObject();
		case 521:
			for (String k : new String[] {"nickname", "sex", "address", "company"}) {
				if (p(req, k) != null) {
					acc.addProperty(k, p(req, k));
				}
			}
			check(!empty(str(acc, "nickname")), "昵称不能为空");
			return obj("result", true);
		case 2050:
			return obj("result", true, "image", obj("url", str(acc, "avatar")));
		case 1029:
			return obj("items", patients);
		case 1041: {
			String idNumber = trim(p(req, "idNumber"));
			check(!empty(p(req, "name")) && !empty(idNumber) && !empty(p(req, "card")), "请填写姓名、身份证号和就诊卡号");
			check(find(patients, "idNumber", idNumber) == null, "该就诊人已存在");
			String newId = nextId();
			String sex = p(req, "sex");
			patients.add(obj("id", newId, "name", p(req, "name").trim(), "idNumber", idNumber, "card",
					p(req, "card").trim(), "phone", trim(p(req, "phone")), "sex", sex != null && sex.matches("\\d") ? Integer.valueOf(sex) : null));
			return obj("id", newId);
		}
		case 1042: {
			JsonObject pt = find(patients, "id", id);
			check(pt != null, "就诊人不存在");
			check(!empty(p(req, "card")), "就诊卡号不能为空");
			pt.addProperty("card", p(req, "card").trim());
			pt.addProperty("phone", trim(p(req, "phone")));
			return new JsonObject();
		}
		case 1030: {
			JsonObject pt = find(patients, "id", id);
			check(pt != null, "就诊人不存在");
			patients.remove(pt);
			return new JsonObject();
		}
		case 1033: {
			List<JsonObject> docs = new ArrayList<>();
			for (JsonElement f : acc.getAsJsonArray("follows")) {
				docs.add(find(arr("doctors"), "id", f.getAsString()));
			}
			return obj("items", list(docs.stream().map(d -> doctor(d, acc))), "department_data", docs.isEmpty()
					? null : department(find(arr("departments"), "deptId", str(docs.get(0), "depId"))));
		}
		case 1035:
		case 1036: {
			check(find(arr("doctors"), "id", id) != null, "医生不存在");
			JsonArray f = acc.getAsJsonArray("follows");
			f.remove(new JsonPrimitive(id));
			if (type == 1035) {
				f.add(id);
			}
			return new JsonObject();
		}
		case 1037: {
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement c : acc.getAsJsonArray("collects")) {
				list.add(article(find(arr("kArticles"), "id", c.getAsString()), false));
			}
			return obj("items", list(list.stream()));
		}
		case 1038: {
			check(find(arr("kArticles"), "id", id) != null, "文章不存在");
			JsonArray c = acc.getAsJsonArray("collects");
			c.remove(new JsonPrimitive(id));
			c.add(id);
			return new JsonObject();
		}
		case 1024:
			return book(req, acc);
		case 1028: {
			JsonObject reg = registration(acc, id);
			check(num(reg, "status") == 1, "该预约不能取消");
			reg.addProperty("status", 3);
			JsonObject slot = db.getAsJsonObject("slots").getAsJsonObject(str(reg, "slotId"));
			slot.addProperty("remain", num(slot, "remain") + 1);
			return new JsonObject();
		}
		case 1: {
			JsonObject reg = registration(acc, id);
			check(num(reg, "status") == 1, "该预约已失效");
			check(num(reg, "order_status") != 2, "该预约已支付");
			String trade = str(reg, "id") + nextId();
			reg.addProperty("out_trade_no", trade);
			JsonObject e = reg.getAsJsonObject("expect");
			// The sign value is only the hex of the trade number's hashCode, and partner and
			// seller_id are fixed. It is not an RSA signature, although sign_type declares one.
			return obj("result", true, "sign", "partner=\"2088000000000000\"&seller_id=\"pay@example-hospital.cn\"&out_trade_no=\""
					+ trade + "\"&subject=\"挂号费\"&body=\"" + str(reg.getAsJsonObject("department"), "name") + " "
					+ str(e, "date") + str(e, "time") + "\"&total_fee=\"" + num(e, "cost")
					+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"&sign=\""
					+ Integer.toHexString(trade.hashCode()) + "\"&sign_type=\"RSA\"");
		}
		case 2: {
			JsonObject reg = registration(acc, id);
			String st = p(req, "order_status");
			check(st == null || st.matches("[123]?"), "支付状态错误");
			reg.addProperty("order_status", empty(st) ? 0 : Integer.parseInt(st));
			return new JsonObject();
		}
		case 5121:
			return obj("items", list(objs(arr("registrations")).stream()
					.filter(r -> str(r, "accountId").equals(str(acc, "id")) && num(r, "status") != 3).map(r -> {
						JsonObject c = r.deepCopy();
						c.addProperty("nowdate", LocalDate.now().format(DAY));
						return c;
					})));
		case 5122: {
			JsonObject reg = registration(acc, id);
			check(num(reg, "status") == 1, "该凭证已使用或已失效");
			check(LocalDate.now().format(DAY).equals(str(reg.getAsJsonObject("expect"), "date")), "请于预约就诊当天使用此凭证");
			reg.addProperty("status", 9);
			return new JsonObject();
		}
		case 3586:
		case 3587: {
			JsonObject q = find(arr("queues"), "queueId", p(req, "queueId"));
			check(q != null && str(q, "name").equals(trim(p(req, "n"))) && str(q, "card").equals(trim(p(req, "c"))), "排队信息不存在");
			if (type == 3587) {
				q.addProperty("isClock", 0);
				q.remove("remindNumber");
				return new JsonObject();
			}
			String num = p(req, "num");
			check(num != null && num.matches("\\d+"), "请选择提醒的号码");
			int n = Integer.parseInt(num);
			check(num(q, "curNumber") <= n && n <= num(q, "number"), "提醒号码须在当前叫号和您的号码之间");
			q.addProperty("isClock", 1);
			q.addProperty("remindNumber", n);
			q.addProperty("remindUser", str(acc, "id"));
			if (n == num(q, "curNumber")) {
				callPush(q);
			}
			return new JsonObject();
		}
		case 3589: {
			String since = p(req, "since");
			long after = since != null && since.matches("\\d+") ? Long.parseLong(since) : 0;
			return obj("items", list(objs(arr("pushes")).stream().filter(x -> x.get("psTempId").getAsLong() > after
					&& (!x.has("userId") || str(x, "userId").equals(str(acc, "id"))))));
		}
		default:
			throw new IllegalStateException("no answer for " + type);
		}
	}

	private JsonObject book(JsonObject req, JsonObject acc) {
		JsonObject expect = sub(sub(req, "request_entity"), "expect");
		JsonObject pt = find(acc.getAsJsonArray("patients"), "id", str(sub(sub(req, "request_entity"), "patient"), "id"));
		check(pt != null, "请选择就诊人");
		for (JsonObject o : objs(arr("doctors"))) {
			slots(o);
		}
		for (JsonObject o : objs(arr("departments"))) {
			slots(o);
		}
		JsonObject slot = db.getAsJsonObject("slots").getAsJsonObject(String.valueOf(str(expect, "id")));
		check(slot != null, "该号源不存在");
		check(str(slot, "date").compareTo(LocalDate.now().format(DAY)) >= 0, "该号源已过期");
		check(num(slot, "remain") > 0, "该时段已约满");
		check(objs(arr("registrations")).stream().noneMatch(r -> num(r, "status") == 1 && str(r, "slotId").equals(str(slot, "id"))
				&& str(r.getAsJsonObject("patient"), "id").equals(str(pt, "id"))), "该就诊人已预约此时段");
		slot.addProperty("remain", num(slot, "remain") - 1);
		slot.addProperty("booked", num(slot, "booked") + 1);
		JsonObject doc = find(arr("doctors"), "id", str(slot, "docId"));
		JsonObject dept = find(arr("departments"), "deptId", str(slot, "deptId"));
		int cost = num(slot, "cost");
		int fee = num(db.getAsJsonObject("settings"), "serviceFee");
		int shift = num(slot, "shift");
		LocalDate date = LocalDate.parse(str(slot, "date"));
		JsonObject reg = obj("id", nextId(), "password", String.format("%08d", random.nextInt(100000000)),
				"created", now(), "status", 1, "order_status", 0, "accountId", str(acc, "id"), "slotId", str(slot, "id"),
				"hid", str(hospital(), "id"), "hospital", obj("id", str(hospital(), "id"), "name", str(hospital(), "name")),
				"department", obj("id", str(dept, "deptId"), "name", str(dept, "deptName"), "address", str(dept, "address")),
				"doctor", doc == null ? obj("name", "普通门诊") : obj("id", str(doc, "id"), "name", str(doc, "name"), "title", str(doc, "title")),
				"patient", pt.deepCopy(),
				"expect", obj("id", str(slot, "id"), "date", str(slot, "date"), "day", WEEK[date.getDayOfWeek().getValue() - 1],
						"shift", shift, "time", shift == 1 ? "上午" : shift == 2 ? "下午" : shift == 12 ? "中午" : "晚上",
						"index", num(slot, "booked"), "regFee", cost, "serviceFee", fee, "cost", cost + fee));
		arr("registrations").add(reg);
		return reg;
	}

	private JsonObject reports(JsonObject req, JsonObject sess) {
		String n = trim(p(req, "n"));
		String c = trim(p(req, "c"));
		String ic = trim(p(req, "ic"));
		JsonObject pt = objs(arr("accounts")).stream().flatMap(a -> objs(a.getAsJsonArray("patients")).stream())
				.filter(x -> str(x, "name").equals(n) && str(x, "card").equals(c) && str(x, "idNumber").equalsIgnoreCase(String.valueOf(ic)))
				.findFirst().orElse(null);
		check(pt != null, "就诊人信息不匹配");
		String tt = p(req, "tt");
		String st = empty(p(req, "st")) ? "" : p(req, "st").trim();
		String et = empty(p(req, "et")) ? "9999" : p(req, "et").trim();
		if (!sess.has("reports")) {
			sess.add("reports", new JsonArray());
		}
		JsonArray items = new JsonArray();
		for (JsonObject r : objs(arr("reports"))) {
			String time = checkTime(r);
			String day = time.substring(0, 10);
			if (str(r, "card").equals(c) && (tt == null || tt.equals(str(r, "type"))) && day.compareTo(st) >= 0 && day.compareTo(et) <= 0) {
				sess.getAsJsonArray("reports").remove(r.get("id"));
				sess.getAsJsonArray("reports").add(r.get("id"));
				items.add(obj("id", str(r, "id"), "patient", obj("patId", str(pt, "card"), "name", str(pt, "name")),
						"itemClass", str(r, "itemClass"), "checkTime", time, "type", num(r, "type"), "url", "/reports/" + str(r, "id")));
			}
		}
		return obj("items", items);
	}

	private String reportPage(JsonObject r) {
		if (r == null) {
			return null;
		}
		JsonObject pt = objs(arr("accounts")).stream().flatMap(a -> objs(a.getAsJsonArray("patients")).stream())
				.filter(x -> str(x, "card").equals(str(r, "card"))).findFirst().orElse(new JsonObject());
		StringBuilder b = new StringBuilder("<h3>" + str(r, "itemClass") + "报告单</h3><p>姓名：" + str(pt, "name") + "　卡号："
				+ str(r, "card") + "　检查时间：" + checkTime(r) + "</p><table border=\"1\"><tr><th>项目</th><th>结果</th><th>单位</th><th>参考范围</th></tr>");
		for (JsonElement row : r.getAsJsonArray("result")) {
			b.append("<tr>");
			for (JsonElement cell : row.getAsJsonArray()) {
				b.append("<td>").append(cell.getAsString()).append("</td>");
			}
			b.append("</tr>");
		}
		return b.append("</table><p>").append(str(r, "dept")).append("　报告医生：").append(str(r, "doctor")).append("</p>").toString();
	}

	private static String checkTime(JsonObject report) {
		// Report times are generated: today minus daysAgo, always at 09:30:00, so they shift with
		// the current date and the report filters in reports compare against these generated days.
		return LocalDate.now().minusDays(num(report, "daysAgo")).format(DAY) + " 09:30:00";
	}

	private void callPush(JsonObject q) {
		int cur = num(q, "curNumber");
		arr("pushes").add(obj("psTempId", Long.parseLong(nextId()), "userId", str(q, "remindUser"), "taskType", 4,
				"title", "叫号提醒", "content", str(q, "department") + "已叫到" + cur + "号",
				"msgContent", obj("department", str(q, "department"), "queueNum", cur).toString(),
				"time", System.currentTimeMillis()));
	}

	private static JsonObject queue(JsonObject q) {
		int cur = num(q, "curNumber");
		int own = num(q, "number");
		int state = q.has("paused") ? 0 : cur < own - 3 ? 1 : cur < own ? 2 : cur == own ? 3 : 4;
		return obj("queueId", str(q, "queueId"), "number", own, "curNumber", cur, "curName", str(q, "curName"),
				"docName", str(q, "docName"), "department", str(q, "department"), "cellState", state,
				"isClock", num(q, "isClock"), "remindNumber", num(q, "remindNumber"));
	}

	/** Whether the code is the one last sent to the phone for this purpose; a right code is used up. */
	private boolean useCode(String phone, int type, String code) {
		JsonObject c = db.getAsJsonObject("sms").getAsJsonObject(String.valueOf(phone));
		check(c != null && num(c, "type") == type, "请先获取验证码");
		if (!str(c, "code").equals(trim(code))) {
			return false;
		}
		db.getAsJsonObject("sms").remove(phone);
		return true;
	}

	private JsonObject registration(JsonObject acc, String id) {
		JsonObject reg = find(arr("registrations"), "id", id);
		check(reg != null && str(reg, "accountId").equals(str(acc, "id")), "预约记录不存在");
		return reg;
	}

	// ---- shapes of the state's records

	private JsonObject hospital() {
		return db.getAsJsonObject("hospital");
	}

	private JsonObject department(JsonObject d) {
		return obj("deptId", str(d, "deptId"), "deptName", str(d, "deptName"), "id", str(d, "deptId"), "name",
				str(d, "deptName"), "address", str(d, "address"), "sectId", str(d, "section"), "summary", str(d, "summary"));
	}

	private JsonObject doctor(JsonObject d, JsonObject acc) {
		JsonObject dept = find(arr("departments"), "deptId", str(d, "depId"));
		return obj("id", str(d, "id"), "name", str(d, "name"), "title", str(d, "title"), "mediLevel", str(d, "title"),
				"goodAt", str(d, "goodAt"), "intro", str(d, "intro"), "depId", str(d, "depId"), "depName", str(dept, "deptName"),
				"hosId", str(hospital(), "id"), "hosName", str(hospital(), "name"), "image", obj("url", "/images/doctor-" + str(d, "id") + ".png"),
				"expert", num(d, "expert"), "cost", num(d, "cost"),
				"stored", acc != null && acc.getAsJsonArray("follows").contains(new JsonPrimitive(str(d, "id"))));
	}

	private JsonObject article(JsonObject a, boolean full) {
		return obj("id", str(a, "id"), "title", str(a, "title"), "description", str(a, "description"), "image", a.get("image"),
				"boardId", str(a, "board"), "boardName", str(find(arr("knowledge"), "id", str(a, "board")), "name"),
				"content", full ? str(a, "content") : null);
	}

	private JsonObject mediaArticle(String id) {
		JsonObject a = find(arr("exams"), "id", id);
		for (Map.Entry<String, JsonElement> m : db.getAsJsonObject("media").entrySet()) {
			a = a != null ? a : find(m.getValue().getAsJsonObject().getAsJsonArray("items"), "id", id);
		}
		return a;
	}

	/** The owner's (doctor's or department's) slots for the 15 days from today, made from its weekly template when first asked for. */
	private List<JsonObject> slots(JsonObject owner) {
		boolean isDoctor = owner.has("depId");
		String oid = str(owner, isDoctor ? "id" : "deptId");
		JsonObject all = db.getAsJsonObject("slots");
		List<JsonObject> out = new ArrayList<>();
		for (int i = 0; i < 15 && owner.has("schedule"); i++) {
			LocalDate date = LocalDate.now().plusDays(i);
			for (JsonObject t : objs(owner.getAsJsonArray("schedule"))) {
				if (!t.getAsJsonArray("days").contains(new JsonPrimitive(date.getDayOfWeek().getValue()))) {
					continue;
				}
				String id = oid + date.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%02d", num(t, "shift"));
				if (!all.has(id)) {
					all.add(id, obj("id", id, "docId", isDoctor ? oid : null, "deptId", str(owner, isDoctor ? "depId" : "deptId"),
							"date", date.format(DAY), "shift", num(t, "shift"), "resNo", num(t, "resNo"),
							"remain", num(t, "resNo"), "cost", num(t, "cost"), "booked", 0));
				}
				out.add(all.getAsJsonObject(id));
			}
		}
		return out;
	}

	/** Slots in the 775 shape: four places a day (shifts 1, 2, 12, 4), days without any slot left out. */
	private static JsonArray table(List<JsonObject> slots, int days) {
		JsonArray a = new JsonArray();
		for (int i = 0; i < days; i++) {
			LocalDate date = LocalDate.now().plusDays(i);
			JsonElement[] day = {JsonNull.INSTANCE, JsonNull.INSTANCE, JsonNull.INSTANCE, JsonNull.INSTANCE};
			boolean any = false;
			for (JsonObject s : slots) {
				if (date.format(DAY).equals(str(s, "date"))) {
					int remain = num(s, "remain");
					day[SHIFTS.indexOf(num(s, "shift"))] = obj("id", str(s, "id"), "date", str(s, "date"),
							"day", WEEK[date.getDayOfWeek().getValue() - 1], "shift", num(s, "shift"), "cost", num(s, "cost"),
							"resNo", num(s, "resNo"), "remain", remain, "desc", remain > 0 ? "余" + remain : "已满", "state", remain > 0 ? 1 : 2);
					any = true;
				}
			}
			if (any) {
				for (JsonElement e : day) {
					a.add(e);
				}
			}
		}
		return a;
	}

	private static JsonObject slotNew(JsonObject s) {
		return obj("schId", str(s, "id"), "schDate", str(s, "date"),
				"weekType", String.valueOf(LocalDate.parse(str(s, "date")).getDayOfWeek().getValue()),
				"dayType", String.valueOf(num(s, "shift")), "resNo", num(s, "resNo"), "remainNo", num(s, "remain"), "cost", num(s, "cost"));
	}

	// ---- helpers

	private JsonArray arr(String key) {
		return db.getAsJsonArray(key);
	}

	private String nextId() {
		int id = num(db, "nextId");
		db.addProperty("nextId", id + 1);
		return String.valueOf(id);
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** A parameter from request_entity, or else from the top level of the request. */
	private static String p(JsonObject req, String key) {
		String v = str(sub(req, "request_entity"), key);
		return v != null ? v : str(req, key);
	}

	private static JsonObject sub(JsonObject o, String key) {
		return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int num(JsonObject o, String key) {
		String s = str(o, key);
		return s == null || s.isEmpty() ? 0 : (int) Double.parseDouble(s);
	}

	private static String trim(String s) {
		return s == null ? null : s.trim();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static JsonObject find(JsonArray a, String key, String value) {
		for (JsonObject o : objs(a)) {
			if (value != null && value.equals(str(o, key))) {
				return o;
			}
		}
		return null;
	}

	private static List<JsonObject> objs(JsonArray a) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : a) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static JsonArray list(Stream<? extends JsonElement> s) {
		return s.collect(JsonArray::new, JsonArray::add, JsonArray::addAll);
	}

	/** An object of key, value pairs; null values are left out. */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
			}
		}
		return o;
	}

	private static void check(boolean ok, String msg) {
		if (!ok) {
			throw fail(msg);
		}
	}

	private static Fail fail(String msg) {
		return new Fail(msg, "REQUEST_ERROR");
	}
}
