// Stand-in for the charging operator's server (CPOS, which commands the charging piles),
// for local runs and tests only; it binds 127.0.0.1 only. No SMS is sent and no payment is taken.
// Run from the project root: java stubs/server/cposstub/CposServer.java PORT [DATAFILE]
package cposstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the app's calls under /cpos/ from a pipe-separated data file that it reads once into
 * memory: accounts, stations with their guns, home texts and one update entry. Nothing is ever
 * written back, so every login, password change and charge order is lost when the server stops.
 * Each request body is parsed as form fields and answered by call under the object's lock. A
 * charge order moves to its next state only when the app polls it.
 */
public class CposServer {
	static class Acct { String pwd, token = "", version; double bal; boolean verified; }
	static class Stn { String name, addr, city, price, priv, park, biz, charge; double lng, lat; final List<Gun> guns = new ArrayList<>(); }
	static class Gun { Stn s; String code, pile, power, current; int type, state, data; }
	// st: 0 starting, 1 charging, 2 stopping, 3 ended, 4 failed; polled: the first poll of the current step was answered
	static class Order { String no, phone; Gun g; int st; boolean polled; }
	/** A raw JSON value (not quoted by {@link #o}). */
	record R(String s) { public String toString() { return s; } }

	/** phone -> last SMS code sent. */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	final Map<String, Acct> accts = new HashMap<>();
	final List<Stn> stns = new ArrayList<>();
	final Map<String, Gun> guns = new HashMap<>();
	final Map<String, Order> orders = new HashMap<>();
	final List<String> banners = new ArrayList<>(), news = new ArrayList<>();
	final SecureRandom rnd = new SecureRandom();
	final Path dir;
	String ad = "";
	String[] upd;
	int seq;
	HttpServer http;
	ExecutorService pool;

	CposServer(String dataFile) throws IOException {
		Path f = Path.of(dataFile).toAbsolutePath();
		dir = f.getParent();
		Map<String, Stn> byId = new HashMap<>();
		for (String l : Files.readAllLines(f, UTF_8)) {
			String[] a = l.split("\\|", -1);
			switch (l.isBlank() || l.startsWith("#") ? "" : a[0]) {
				case "acct" -> {
					Acct c = new Acct();
					c.pwd = a[2];
					c.bal = Double.parseDouble(a[3]);
					accts.put(a[1], c);
				}
				case "stn" -> {
					Stn s = new Stn();
					s.name = a[2]; s.addr = a[3]; s.city = a[4];
					s.lng = Double.parseDouble(a[5]); s.lat = Double.parseDouble(a[6]);
					s.price = a[7]; s.priv = a[8]; s.park = a[9]; s.biz = a[10]; s.charge = a[11];
					byId.put(a[1], s);
					stns.add(s);
				}
				case "gun" -> {
					Gun g = new Gun();
					g.s = byId.get(a[1]);
					g.code = a[2]; g.pile = a[3]; g.type = Integer.parseInt(a[4]); g.power = a[5]; g.current = a[6];
					g.state = g.data = Integer.parseInt(a[7]);
					g.s.guns.add(g);
					guns.put(g.code, g);
				}
				case "ad" -> ad = a[1];
				case "banner" -> banners.add(a[1]);
				case "news" -> news.add(a[1]);
				case "update" -> upd = a;
				default -> { }
			}
		}
	}

	public static CposServer start(int port, String dataFile) throws IOException {
		CposServer s = new CposServer(dataFile);
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.http.createContext("/cpos/", s::handle);
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.start();
		return s;
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] a) throws IOException {
		CposServer s = start(Integer.parseInt(a[0]), a.length > 1 ? a[1] : "stubs/server/cpos-data.txt");
		System.out.println("CPOS stub listening on http://127.0.0.1:" + s.port() + "/cpos/");
	}

	void handle(HttpExchange x) throws IOException {
		try {
			String n = x.getRequestURI().getPath().substring(6), host = x.getRequestHeaders().getFirst("Host");
			if (host == null) host = "127.0.0.1:" + port();
			boolean get = "GET".equals(x.getRequestMethod());
			if (get && n.equals("update.xml")) {
				send(x, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><info><version>" + upd[1]
						+ "</version><versioncode>" + upd[2] + "</versioncode><upgrade_state>" + upd[3] + "</upgrade_state><url>http://"
						+ host + "/cpos/" + upd[4] + "</url><description>" + upd[5] + "</description></info>").getBytes(UTF_8));
			} else if (get && n.equals(upd[4])) {
				// The update download is 200000 bytes computed by a formula, not a package read
				// from disk. It does not begin with the ZIP signature an Android package needs, so
				// an update fetched from here cannot be installed.
				byte[] b = new byte[200000];
				for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + (i >> 8));
				send(x, 200, "application/vnd.android.package-archive", b);
			} else if (get && banners.contains(n)) {
				send(x, 200, "image/png", Files.readAllBytes(dir.resolve(n)));
			} else {
				Map<String, String> m = new HashMap<>();
				for (String kv : new String(x.getRequestBody().readAllBytes(), UTF_8).split("&")) {
					int i = kv.indexOf('=');
					if (!kv.isEmpty()) m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
				}
				String r;
				synchronized (this) { r = call(n, k -> m.getOrDefault(k, ""), host); }
				if (r == null) send(x, 404, null, null);
				else if (r.isEmpty()) send(x, 401, null, null);
				else send(x, 200, "application/json; charset=utf-8", r.getBytes(UTF_8));
			}
		} catch (RuntimeException e) {
			send(x, e instanceof IllegalArgumentException ? 400 : 500, null, null);
		} finally {
			x.close();
		}
	}

	static String dec(String s) { return URLDecoder.decode(s, UTF_8); }

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		if (type != null) x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b == null ? -1 : b.length);
		if (b != null) x.getResponseBody().write(b);
	}

	/** JSON object from key/value pairs: String values are quoted, null values skipped, others written raw. */
	static String o(Object... kv) {
		StringJoiner j = new StringJoiner(",", "{", "}");
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null) j.add(q((String) kv[i]) + ":" + (kv[i + 1] instanceof String s ? q(s) : kv[i + 1]));
		return j.toString();
	}

	static String q(String s) { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }

	static R arr(Stream<String> items) { return new R("[" + String.join(",", items.toList()) + "]"); }

	static String ok() { return o("state", "0"); }

	static String err(String e) { return o("state", "1", "error", e); }

	static String status(int st, String code, String msg) { return o("status", new R("" + st), "errorCode", code, "msg", msg); }

	static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

	/** Answers method n: JSON text, "" for HTTP 401, null for 404. Called under the lock. */
	String call(String n, Function<String, String> p, String host) {
		String ph = p.apply("phone");
		Acct a = accts.get(ph);
		boolean authed = a != null && !a.token.isEmpty() && a.token.equals(p.apply("token"));
		switch (n) {
			case "getHome":
				return o("state", "0", "adboard", ad, "bannersList", arr(banners.stream().map(b -> q("http://" + host + "/cpos/" + b))),
						"newsList", arr(news.stream().map(CposServer::q)));
			case "updateAppVersion":
				if (!authed) return err("登录已失效，请重新登录");
				a.version = p.apply("version");
				return ok();
			case "login":
				if (a == null || !a.pwd.equals(p.apply("pwd"))) return err("手机号或密码错误");
				a.token = new java.math.BigInteger(128, rnd).toString(16);
				return o("state", "0", "token", a.token, "consume", money(a.bal));
			case "sendSms": {
				if (a == null) return err("该手机号未注册");
				String c = String.format("%06d", rnd.nextInt(1000000));
				smsCodes.put(ph, c);
				System.out.println("SMS code for " + ph + ": " + c);
				return ok();
			}
			case "chkValidateCode": {
				String c = smsCodes.get(ph);
				if (a == null || c == null || !c.equals(p.apply("code"))) return err("验证码错误");
				a.verified = true;
				return ok();
			}
			case "forgetPwd": {
				Acct u = accts.get(p.apply("uid"));
				String pw = p.apply("pwd");
				if (u == null || !u.verified) return err("请先验证手机号");
				if (pw.length() < 6 || pw.length() > 20) return err("请输入6~20的密码");
				u.pwd = pw;
				u.verified = false;
				return ok();
			}
			case "getNearbyStation":
				return nearby(p);
			case "getPile": {
				Gun g = guns.get(p.apply("gunCode"));
				if (g == null) return err("未找到该充电桩");
				return o("state", "0", "gunCode", g.code, "pileCode", g.pile, "stationName", g.s.name, "pileType", "" + g.type,
						"chargeState", g.s.charge, "maxPower", g.power, "outCurrent", g.current, "price", g.s.price);
			}
			case "getStartCharge", "startChargeResult", "getEndCharge", "EndChargeResult", "recharge":
				return authed ? charge(n, p, ph, a) : "";
			default:
				return null;
		}
	}

	String nearby(Function<String, String> p) {
		double[] c;
		int page;
		try {
			c = new double[] {Double.parseDouble(p.apply("lng")), Double.parseDouble(p.apply("lat"))};
			page = Integer.parseInt(p.apply("currentPage"));
		} catch (NumberFormatException e) {
			return err("参数错误");
		}
		if (page < 1 || Double.isNaN(c[0] + c[1]) || Double.isInfinite(c[0] + c[1])) return err("参数错误");
		String kw = p.apply("keyWord").trim(), t = p.apply("typeKZTZ"), kc = p.apply("isKCJJ"), bm = p.apply("isBusinessModel"), idle = p.apply("isIdle");
		int pt = t.equals("1") ? 1 : t.equals("0") ? 2 : 0;
		List<Stn> l = new ArrayList<>();
		for (Stn s : stns)
			if ((s.name.contains(kw) || s.addr.contains(kw) || s.city.contains(kw))
					&& (pt == 0 || s.guns.stream().anyMatch(g -> g.type == pt))
					&& (kc.isEmpty() || kc.equals(s.charge)) && (bm.isEmpty() || bm.equals(s.biz))
					&& (idle.isEmpty() || s.guns.stream().anyMatch(g -> idle.equals("" + g.state)))) l.add(s);
		Comparator<Stn> d = Comparator.comparingDouble(s -> dist(s, c));
		l.sort("11".equals(p.apply("selectLabels")) ? Comparator.comparingDouble((Stn s) -> Double.parseDouble(s.price)).thenComparing(d) : d);
		List<String> items = new ArrayList<>();
		for (int i = (int) Math.min(l.size(), (page - 1L) * 10); i < Math.min(l.size(), page * 10L); i++) {
			Stn s = l.get(i);
			int[] k = new int[4]; // fastFree, fastTotal, slowFree, slowTotal
			for (Gun g : s.guns) {
				int b = g.type == 1 ? 0 : 2;
				k[b + 1]++;
				if (g.state == 1) k[b]++;
			}
			items.add(o("csName", s.name, "csAddress", s.addr, "distance", String.format(Locale.ROOT, "%.2fkm", dist(s, c) / 1000),
					"totalPrice", money(Double.parseDouble(s.price)), "fastFree", "" + k[0], "fastTotal", "" + k[1], "slowFree", "" + k[2],
					"slowTotal", "" + k[3], "isBusinessModel", s.biz, "isPrivate", s.priv, "isParkingModel", s.park));
		}
		return o("state", "0", "list", arr(items.stream()));
	}

	/** Haversine distance in metres from c = {lng, lat}. */
	static double dist(Stn s, double[] c) {
		double f1 = Math.toRadians(c[1]), f2 = Math.toRadians(s.lat), df = f2 - f1, dl = Math.toRadians(s.lng - c[0]);
		double h = Math.pow(Math.sin(df / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * 6378137 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	String charge(String n, Function<String, String> p, String ph, Acct a) {
		Order od = orders.get(p.apply("orderNo"));
		if (od != null && !od.phone.equals(ph)) od = null;
		switch (n) {
			case "getStartCharge": {
				Gun g = guns.get(p.apply("gunCode"));
				if (g == null) return err("未找到该充电桩");
				if (g.state != 1 && g.state != 255) return err("该充电枪当前不可用");
				if (g.s.charge.equals("1") && a.bal <= 0) return err("余额不足，请先充值");
				od = new Order();
				od.no = "" + System.currentTimeMillis() + String.format("%04d", ++seq % 10000);
				od.phone = ph;
				od.g = g;
				g.state = 2;
				orders.put(od.no, od);
				return o("state", "0", "orderNo", od.no, "chargeStartTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			}
			case "startChargeResult":
				if (od == null) return status(1, "404", "订单不存在");
				if (od.st == 0 && !od.polled) {
					od.polled = true;
					return status(2, null, "等待充电桩响应");
				}
				if (od.st == 0 && od.g.data == 255) {
					od.st = 4;
					od.g.state = 255;
				} else if (od.st == 0) {
					od.st = 1;
					od.g.state = 3;
				}
				return od.st == 4 ? status(1, "255", "充电桩故障") : status(0, null, "充电已开始");
			case "getEndCharge":
				if (od == null || od.st != 1) return err("该订单不在充电中");
				od.st = 2;
				od.polled = false;
				return o("state", "0", "orderNo", od.no);
			case "EndChargeResult":
				if (od == null || od.st < 2 || od.st > 3) return status(1, "404", "订单不在结束中");
				if (od.st == 2 && !od.polled) {
					od.polled = true;
					return status(2, null, "等待充电桩响应");
				}
				if (od.st == 2) {
					od.st = 3;
					od.g.state = 1;
				}
				return status(0, null, "充电已结束");
			default: // recharge: a payment, which this stand-in never takes
				return err("支付未完成");
		}
	}
}
