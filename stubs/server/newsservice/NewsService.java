/*
 * Stand-in for the remote news service (webservice.do) that the app reads; it is not the real
 * service. A small HTTP server (JDK only) that answers every cmd the app builds, whatever the host
 * (requests arrive through the JVM's http.proxyHost/http.proxyPort with an absolute URI), from the
 * records of news-data.jsonl beside this file. It also draws /img/<name>.png images and serves the
 * pages the records link to.
 *
 * Start by itself: java stubs/server/newsservice/NewsService.java 8080 [data file]
 */
package newsservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class NewsService {
	/** rows per page where a screen pages by pagecode */
	static final int PAGE_SIZE = 10;
	static final String[] WEIBO_FIELDS = { "id", "keywords", "ordershow", "weightvalue", "temperature",
			"trendency", "wbplusminus", "wbauthor", "wbcontent", "wbimagehead", "wbimageurl", "wburlname",
			"wburltime" };
	static final String[] NEWS_FIELDS = { "sid", "urltitle", "ir_abstract", "images", "urltime", "urlname",
			"sitename", "ishead" };
	static final String[] WX_FIELDS = { "a", "wid", "utt", "un", "ut", "rc", "pc", "dp", "hk" };

	private final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
	/** link path (any host) -> record, for the pages the app opens in its web views */
	private final Map<String, Map<String, Object>> pages = new HashMap<String, Map<String, Object>>();
	/** suggestions received (cmd 7592), kept in memory */
	public final List<Map<String, String>> suggestions = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());
	private HttpServer server;

	/** Reads the records; "day" (offset from today) and "time" give each dated record its date. */
	public NewsService(String data) {
		LocalDate today = LocalDate.now();
		Map<String, Map<String, Object>> accounts = new HashMap<String, Map<String, Object>>();
		for (String line : data.split("\n")) {
			if (line.trim().isEmpty())
				continue;
			@SuppressWarnings("unchecked")
			Map<String, Object> r = (Map<String, Object>) new Json(line).value();
			records.add(r);
			if ("wxaccount".equals(r.get("type")))
				accounts.put(str(r, "wid"), r);
			if (r.get("day") != null) {
				String[] hm = String.valueOf(r.getOrDefault("time", "08:00")).split(":");
				LocalDateTime at = today.plusDays(num(r, "day")).atTime(Integer.parseInt(hm[0]),
						Integer.parseInt(hm[1]));
				long ms = at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
				String text = at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
				r.put("_date", at.format(DateTimeFormatter.BASIC_ISO_DATE));
				r.put("_ms", ms);
				r.put("wburltime", ms);
				r.put("urltime", text);
				r.put("ut", text);
			}
			if (r.containsKey("wbcontent")) {
				// posts carry only weight and plus/minus: heat, trend and title follow from them
				long weight = num(r, "weightvalue");
				r.putIfAbsent("temperature", Math.min(100L, weight / 1000));
				r.putIfAbsent("trendency", Long.signum(num(r, "wbplusminus")));
				String content = str(r, "wbcontent");
				r.putIfAbsent("ordershow", content.length() > 40 ? content.substring(0, 40) + "…" : content);
			}
			for (String link : new String[] { "un", "wburlname", "urlname" })
				if (r.get(link) != null)
					pages.put(URI.create(str(r, link).contains("://") ? str(r, link) : "http://" + str(r, link))
							.getPath(), r);
		}
		for (Map<String, Object> r : of("wxarticle")) {
			Map<String, Object> account = accounts.get(str(r, "wid"));
			r.put("a", account == null ? "" : account.get("a"));
			r.put("_cat", account == null ? "" : account.get("cat"));
		}
	}

	/** The data beside this class: on the class path (tests), else beside the source file. */
	public static NewsService load() throws IOException {
		InputStream in = NewsService.class.getResourceAsStream("news-data.jsonl");
		if (in == null) {
			String source = System.getProperty("jdk.launcher.sourcefile");
			in = new FileInputStream(source != null ? new File(new File(source).getAbsoluteFile().getParentFile(),
					"news-data.jsonl") : new File("stubs/server/newsservice/news-data.jsonl"));
		}
		try {
			return new NewsService(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	/** Starts listening (port 0 = any free port) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		NewsService service = args.length > 1
				? new NewsService(new String(java.nio.file.Files.readAllBytes(new File(args[1]).toPath()),
						StandardCharsets.UTF_8))
				: load();
		int port = service.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("news service stand-in on port " + port + " (" + service.records.size() + " records)");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (path.endsWith("/webservice.do")) {
				Map<String, String> p = params(ex.getRequestURI().getRawQuery());
				if ("POST".equals(ex.getRequestMethod()))
					p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				body = Json.write(answer(p)).getBytes(StandardCharsets.UTF_8);
			} else if (path.contains("/img/") && path.endsWith(".png")) {
				type = "image/png";
				body = png(path);
			} else if (pages.containsKey(path)) {
				type = "text/html; charset=utf-8";
				body = page(pages.get(path)).getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				type = "text/plain";
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = "{\"retcode\":-93}".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The reply to one webservice.do request: a JSON array, an object, or {"retcode":N}. */
	Object answer(Map<String, String> p) {
		String cmd = p.get("cmd");
		if (empty(cmd))
			return retcode(-13);
		switch (cmd) {
		case "7501": // today's hot weibo: events and single posts of the date, the hottest last
			if (date(p) == null)
				return retcode(-13);
			List<Map<String, Object>> hot = weibo(p, null, date(p), true);
			if (!hot.isEmpty())
				hot.add(hot.remove(0));
			return hot.isEmpty() ? retcode(-71) : rows(hot, WEIBO_FIELDS);
		case "7502": // hot events of a date
			if (date(p) == null)
				return retcode(-13);
			return page(rows(weibo(p, null, date(p), false), WEIBO_FIELDS), p, -71);
		case "7503": // one event's posts, up to the date
			if (empty(p.get("eventid")))
				return retcode(-13);
			List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : of("post"))
				if (p.get("eventid").equals(str(r, "eventid"))
						&& (date(p) == null || str(r, "_date").compareTo(date(p)) <= 0))
					posts.add(r);
			posts.sort(byNum("weightvalue"));
			return posts.isEmpty() ? retcode(-71) : rows(posts, WEIBO_FIELDS);
		case "7505": // weibo search
		case "7506": // one focus (word or company)
		case "7507": // one focus city on a date
			String word = p.get(cmd.equals("7505") ? "content" : "keywords");
			if (empty(word) || (cmd.equals("7507") && date(p) == null))
				return retcode(-13);
			List<Map<String, Object>> found = weibo(p, word, cmd.equals("7507") ? date(p) : null, false);
			found.sort(byNum("_ms"));
			List<Map<String, Object>> result = rows(found, WEIBO_FIELDS);
			for (Map<String, Object> row : result)
				row.put("colorkeys", word);
			return page(result, p, -71);
		case "7508": // weather of a city
			for (Map<String, Object> r : of("weather"))
				if (!empty(p.get("keywords")) && p.get("keywords").contains(str(r, "city")))
					return row(r, "city", "weather", "temp", "wd", "ws");
			return retcode(empty(p.get("keywords")) ? -13 : -71);
		case "7509": // a stock by name or code
			return stock(p.get("keywords"));
		case "7511": // my focus, grouped
		case "7512": // my focus, ordered by heat
			return myFocus(p, cmd.equals("7512"));
		case "7531": // news categories
			return keys("newscat");
		case "7532": // one news category
		case "7534": // news search
			String keywords = p.get("keywords");
			if (empty(keywords))
				return retcode(-13);
			List<Map<String, Object>> news = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : of("news"))
				if (cmd.equals("7532") ? keywords.equals(r.get("cat"))
						: mentions(r, keywords, "urltitle", "ir_abstract", "content", "sitename"))
					news.add(r);
			news.sort(byNum("_ms"));
			return page(rows(news, NEWS_FIELDS), p, -71);
		case "7533": // one news article by sid
			if (empty(p.get("sid")))
				return retcode(-13);
			for (Map<String, Object> r : of("news"))
				if (p.get("sid").trim().equals(str(r, "sid")))
					return row(r, "sid", "urltitle", "sitename", "urltime", "urlname", "content");
			return retcode(-71);
		case "7541": // WeiXin categories
			return keys("wxcat");
		case "7542": // WeiXin article search, by title or by author (screennames=IR_AUTHORS)
			if (empty(p.get("keywords")))
				return retcode(-13);
			boolean byAuthor = "IR_AUTHORS".equals(p.get("screennames"));
			List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : of("wxarticle"))
				if (byAuthor ? mentions(r, p.get("keywords"), "a", "wid")
						: mentions(r, p.get("keywords"), "utt", "hk"))
					articles.add(r);
			articles.sort(byNum("_ms"));
			return page(rows(articles, WX_FIELDS), p, -71);
		case "7543": // WeiXin account ranking of a category and date
		case "7544": // WeiXin article ranking of a category and date
			return weixinRanking(p, cmd.equals("7543"));
		case "7591": // the newest app version for a client
			if (empty(p.get("client")))
				return retcode(-13);
			Map<String, Object> newest = null;
			for (Map<String, Object> r : of("version"))
				if (p.get("client").equals(r.get("client")) && (newest == null
						|| Float.parseFloat(str(r, "version")) > Float.parseFloat(str(newest, "version"))))
					newest = r;
			return newest == null ? retcode(-71) : row(newest, "version", "memo", "addr");
		case "7592": // a suggestion
			if (empty(p.get("content")))
				return retcode(-13);
			suggestions.add(p);
			return retcode(200);
		default:
			return retcode(-93);
		}
	}

	/**
	 * Events, hottest first, by date and word; with a word also every post, and with singles also
	 * the posts that belong to no event.
	 */
	private List<Map<String, Object>> weibo(Map<String, String> p, String word, String date, boolean singles) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : records)
			if (("event".equals(r.get("type")) || "post".equals(r.get("type"))
					&& (singles ? !r.containsKey("eventid") : word != null))
					&& (date == null || date.equals(r.get("_date")))
					&& (word == null || mentions(r, word, "keywords", "wbcontent", "ordershow", "wbauthor")))
				list.add(r);
		list.sort(byNum("weightvalue"));
		return list;
	}

	private Object stock(String word) {
		if (empty(word))
			return retcode(-13);
		Map<String, Object> part = null;
		for (Map<String, Object> r : of("stock")) {
			if (word.trim().equals(r.get("stock_name")) || word.trim().equals(r.get("stock_code")))
				return row(r, "stock_code", "stock_name", "current_price", "change_range", "change_rate");
			if (part == null && str(r, "stock_name").contains(word.trim()))
				part = r;
		}
		return part == null ? retcode(-71)
				: row(part, "stock_code", "stock_name", "current_price", "change_range", "change_rate");
	}

	/** content = "words;cities;companies", each part comma separated (the app's mflist). */
	private Object myFocus(Map<String, String> p, boolean ordered) {
		if (empty(p.get("content")))
			return retcode(-13);
		String[] parts = p.get("content").split(";");
		String[] types = { "key", "city", "stock" };
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < parts.length && i < 3; i++)
			for (String name : parts[i].split(",")) {
				if (name.trim().isEmpty())
					continue;
				List<Map<String, Object>> group = rows(weibo(p, name.trim(), null, false), WEIBO_FIELDS);
				for (Map<String, Object> row : group.subList(0, ordered ? group.size() : Math.min(3, group.size()))) {
					row.put("keyname", name.trim());
					row.put("keytype", types[i]);
					row.put("colorkeys", name.trim());
					result.add(row);
				}
			}
		if (!ordered)
			return result.isEmpty() ? retcode(-71) : result;
		result.sort(byNum("weightvalue"));
		for (int i = 0; i < result.size(); i++)
			result.get(i).put("keyoder", i + 1);
		return page(result, p, -71);
	}

	/** keyid is the tab position in the 7541 list; 0 is the overall list. */
	private Object weixinRanking(Map<String, String> p, boolean accounts) {
		String date = date(p);
		if (empty(p.get("keyid")) || date == null)
			return retcode(-13);
		List<Map<String, Object>> cats = of("wxcat");
		int keyid;
		try {
			keyid = Integer.parseInt(p.get("keyid").trim());
		} catch (NumberFormatException e) {
			return retcode(-13);
		}
		if (keyid < 0 || keyid >= cats.size())
			return retcode(-71);
		String cat = str(cats.get(keyid), "key");
		String weekStart = LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE).minusDays(6)
				.format(DateTimeFormatter.BASIC_ISO_DATE);
		Map<String, Map<String, Object>> byAccount = new LinkedHashMap<String, Map<String, Object>>();
		List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : of("wxarticle")) {
			String day = str(r, "_date");
			if ((keyid != 0 && !cat.equals(r.get("_cat"))) || day.compareTo(date) > 0 || day.compareTo(weekStart) < 0)
				continue;
			Map<String, Object> a = byAccount.get(str(r, "wid"));
			if (a == null) {
				a = new LinkedHashMap<String, Object>();
				a.put("a", r.get("a"));
				a.put("wid", r.get("wid"));
				a.put("dw", 0L);
				a.put("dt", 0L);
				a.put("rc", 0L);
				a.put("pc", 0L);
				byAccount.put(str(r, "wid"), a);
			}
			a.put("dw", num(a, "dw") + 1);
			if (day.equals(date)) {
				a.put("dt", num(a, "dt") + 1);
				a.put("rc", num(a, "rc") + num(r, "rc"));
				a.put("pc", num(a, "pc") + num(r, "pc"));
				articles.add(r);
			}
		}
		for (Map<String, Object> a : byAccount.values()) {
			a.put("ra", num(a, "dt") == 0 ? 0L : num(a, "rc") / num(a, "dt"));
			a.put("w", num(a, "rc") / 100 + num(a, "pc"));
		}
		List<Map<String, Object>> result;
		if (accounts) {
			result = new ArrayList<Map<String, Object>>(byAccount.values());
			result.sort(byNum("rc").thenComparing(byNum("dw")));
		} else {
			articles.sort(byNum("rc"));
			result = rows(articles, WX_FIELDS);
			for (Map<String, Object> row : result) {
				long rc = Math.max(1, num(row, "rc")), pc = num(row, "pc");
				row.put("w", rc / 100 + pc);
				row.put("pr", String.format("%.2f%%", pc * 100.0 / rc));
				row.put("prl", (int) Math.round(Math.log10(pc + 1) * 10));
				row.put("ra", byAccount.get(str(row, "wid")).get("ra"));
			}
		}
		// past the last page of a non-empty ranking the screen shows "no more data" (-13)
		return page(result, p, result.isEmpty() ? -71 : -13);
	}

	private List<Map<String, Object>> keys(String type) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : of(type))
			list.add(row(r, "key"));
		return list;
	}

	private List<Map<String, Object>> of(String type) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : records)
			if (type.equals(r.get("type")))
				list.add(r);
		return list;
	}

	/** The page asked for by pagecode (1 when absent), or {"retcode":none} when it is empty. */
	private static Object page(List<Map<String, Object>> list, Map<String, String> p, int none) {
		int pagecode = 1;
		try {
			pagecode = Math.max(1, Integer.parseInt(p.get("pagecode").trim()));
		} catch (Exception e) {
			// absent or not a number: the first page
		}
		int from = (pagecode - 1) * PAGE_SIZE;
		if (from >= list.size())
			return retcode(list.isEmpty() ? -71 : none);
		return new ArrayList<Map<String, Object>>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
	}

	private static List<Map<String, Object>> rows(List<Map<String, Object>> list, String[] fields) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : list)
			rows.add(row(r, fields));
		return rows;
	}

	private static Map<String, Object> row(Map<String, Object> r, String... fields) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String f : fields)
			if (r.get(f) != null)
				row.put(f, r.get(f));
		return row;
	}

	private static Map<String, Object> retcode(int code) {
		return Collections.<String, Object>singletonMap("retcode", code);
	}

	/** Every word of the query appears in one of the fields (case ignored). */
	private static boolean mentions(Map<String, Object> r, String query, String... fields) {
		for (String word : query.trim().toLowerCase().split("\\s+")) {
			boolean hit = false;
			for (String f : fields)
				hit |= r.get(f) != null && str(r, f).toLowerCase().contains(word);
			if (!hit)
				return false;
		}
		return true;
	}

	/** The date parameter as yyyyMMdd (the app sends yyyy.MM.dd or yyyyMMdd), null when absent. */
	private static String date(Map<String, String> p) {
		String d = p.get("date") == null ? "" : p.get("date").replaceAll("[^0-9]", "");
		return d.length() == 8 ? d : null;
	}

	private static Comparator<Map<String, Object>> byNum(String field) {
		return (a, b) -> Long.compare(num(b, field), num(a, field));
	}

	private static long num(Map<String, Object> r, String field) {
		Object v = r.get(field);
		return v instanceof Number ? ((Number) v).longValue() : v == null ? 0 : Long.parseLong(v.toString());
	}

	private static String str(Map<String, Object> r, String field) {
		return r.get(field) == null ? "" : r.get(field).toString();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> p = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty())
					p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		return p;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** A solid PNG whose colour follows the image's name (thumbnail and large of one name match). */
	static byte[] png(String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
		int w = name.startsWith("h_") ? 64 : path.contains("large") ? 480 : 240;
		int h = name.startsWith("h_") ? 64 : w * 2 / 3;
		int[] pixels = new int[w * h];
		java.util.Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String page(Map<String, Object> r) {
		String title = str(r, r.containsKey("utt") ? "utt" : r.containsKey("urltitle") ? "urltitle" : "ordershow");
		String body = str(r, r.containsKey("content") ? "content" : r.containsKey("wbcontent") ? "wbcontent" : "hk");
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + str(r, "ut") + " " + str(r, "a") + str(r, "wbauthor") + str(r, "sitename") + "</p>"
				+ body + "</body></html>";
	}

	/** A small JSON reader and writer (objects become LinkedHashMaps, integers Longs). */
	static class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				i++;
				if (next() == '}')
					i++;
				else
					do {
						skip();
						String key = (String) value();
						if (next() != ':')
							throw new IllegalArgumentException("':' expected at " + i);
						i++;
						m.put(key, value());
					} while (s.charAt(skipTo(",}")) == ',');
				return m;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<Object>();
				i++;
				if (next() == ']')
					i++;
				else
					do {
						list.add(value());
					} while (s.charAt(skipTo(",]")) == ',');
				return list;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char ch = s.charAt(i);
					if (ch == '\\') {
						ch = s.charAt(++i);
						if (ch == 'u') {
							ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else
							ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch;
					}
					b.append(ch);
				}
				i++;
				return b.toString();
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eEtrufalsn".indexOf(s.charAt(i)) >= 0)
				i++;
			String word = s.substring(start, i);
			if (word.equals("true") || word.equals("false"))
				return Boolean.valueOf(word);
			if (word.equals("null"))
				return null;
			return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		private char next() {
			skip();
			return s.charAt(i);
		}

		/** Skips blanks, checks the next char is one of the given ones, consumes it, returns its index. */
		private int skipTo(String chars) {
			if (chars.indexOf(next()) < 0)
				throw new IllegalArgumentException("one of " + chars + " expected at " + i);
			return i++;
		}

		static String write(Object v) {
			StringBuilder b = new StringBuilder();
			write(b, v);
			return b.toString();
		}

		private static void write(StringBuilder b, Object v) {
			if (v == null) {
				b.append("null");
			} else if (v instanceof Map) {
				b.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					b.append(sep);
					write(b, e.getKey().toString());
					b.append(':');
					write(b, e.getValue());
					sep = ",";
				}
				b.append('}');
			} else if (v instanceof List) {
				b.append('[');
				String sep = "";
				for (Object o : (List<?>) v) {
					b.append(sep);
					write(b, o);
					sep = ",";
				}
				b.append(']');
			} else if (v instanceof Number || v instanceof Boolean) {
				b.append(v);
			} else {
				b.append('"');
				for (char c : v.toString().toCharArray()) {
					if (c == '"' || c == '\\')
						b.append('\\').append(c);
					else if (c < ' ')
						b.append(String.format("\\u%04x", (int) c));
					else
						b.append(c);
				}
				b.append('"');
			}
		}
	}
}
