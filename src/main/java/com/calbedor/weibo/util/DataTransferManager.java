/*
 * Each public method builds a query string with a cmd parameter and URL-encoded values and passes
 * it to request. request sends a GET, or a POST when form text is given, and returns the body or
 * an empty string. Callers pass the text to checkData, which maps empty text and the service's
 * JSON shapes onto one result code. checkUpdate and sendSuggestion append phoneinfo, which is
 * computed once when the class loads.
 */
package com.calbedor.weibo.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与新闻服务的同步通信：阻塞调用，须在 AsyncTask/子线程中使用。
 * 各方法返回服务端的原始文本，出错时返回空串（不返回 null），由 checkData 判断结果。
 * 用 HttpURLConnection 访问，与 Volley 一样遵从系统的 http.proxyHost/http.proxyPort。
 */
public class DataTransferManager {
	private static final String SERVER = "http://t.news-service.example/webservice.do";

	/** 机型信息参数，直接拼接在请求地址之后 */
	public static String phoneinfo = "&phoneinfo=" + FileCacheHelper.readPhoneInfo();

	/** 某热点事件的相关微博 (cmd 7503) */
	public static String getHotweibo(String source, int eventid, String date) {
		// eventid is an int and goes in unencoded; the strings pass through encode, which turns
		// null into an empty value.
		return request("?cmd=7503&userid=" + encode(source) + "&eventid=" + eventid + "&date=" + encode(date), null);
	}

	/** 微信文章搜索 (cmd 7542) */
	public static String searchWeixin(String keyword, int page) {
		return request("?cmd=7542&userid=trs&screennames=&keywords=" + encode(keyword) + "&pagecode=" + page, null);
	}

	/** 新闻搜索 (cmd 7534) */
	public static String searchNews(String keyword, int page) {
		return request("?cmd=7534&userid=trs&keywords=" + encode(keyword) + "&pagecode=" + page, null);
	}

	/** 新闻正文 (cmd 7533) */
	public static String getNewsXilan(int sid) {
		return request("?cmd=7533&userid=trs&sid=" + sid, null);
	}

	/** 按名称或代码查股票 (cmd 7509) */
	public static String getStock(String name) {
		return request("?cmd=7509&userid=trs&keywords=" + encode(name), null);
	}

	/** 最新版本信息 (cmd 7591)：version、memo、addr；无数据或出错时返回空串 */
	public static String checkUpdate() {
		String response = request("?cmd=7591&client=android&userid=trs" + phoneinfo, null);
		// Only a 200 keeps the text; any other code, including an object carrying retcode, becomes
		// "".
		return checkData(response) == 200 ? response : "";
	}

	/** 提交意见反馈 (cmd 7592) */
	public static String sendSuggestion(String content, String contact, String version) {
		// A non-null form selects request's POST branch; null content or contact is encoded as an
		// empty field rather than the text "null".
		return request("?cmd=7592&userid=trs" + phoneinfo, "content=" + encode(content) + "&contact="
				+ encode(contact) + "&version=" + encode(version));
	}

	/**
	 * 结果码：200 成功，-100/-71 无数据，-93 服务器错误，-13 缺少参数，504 网络错误。
	 * 服务端以 {"retcode":N} 报告结果，其它对象或非空数组即为数据。
	 */
	public static int checkData(String response) {
		// Empty text is what request returns on every network or HTTP failure, so it maps to 504.
		if (response == null || response.trim().length() == 0) {
			return 504;
		}
		String text = response.trim();
		try {
			if (text.startsWith("[")) {
				// "[]" gives -71 and "[{...}]" gives 200.
				return new JSONArray(text).length() > 0 ? 200 : -71;
			}
			JSONObject json = new JSONObject(text);
			// {"retcode":-100} returns -100; a retcode that getInt cannot read throws and falls
			// through to -93.
			return json.has("retcode") ? json.getInt("retcode") : 200;
		} catch (JSONException e) {
			Log.e("DataTransferManager", "无法解析的返回：" + text);
			return -93;
		}
	}

	/** GET（form 为 null 时）或 POST 表单，返回 200 时的正文，否则返回空串 */
	private static String request(String query, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(SERVER + query).openConnection();
			// Both the connect and each read may wait up to 20 seconds, so the calling thread can
			// be blocked that long.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// Even an empty form string switches to POST; only null means GET.
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Redirects and error statuses both give "", which checkData reports as 504.
			if (conn.getResponseCode() != 200) {
				Log.e("DataTransferManager", "网络连接失败：" + conn.getResponseCode());
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The loop ends when read returns -1 at end of stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return body.toString("UTF-8");
		} catch (Exception e) {
			// Any failure, such as a bad URL, a timeout or a refused connection, is logged and
			// returns "".
			Log.e("DataTransferManager", "网络连接异常！", e);
			return "";
		} finally {
			if (conn != null) {
				// Runs on every path, including the early return for a non-200 status.
				conn.disconnect();
			}
		}
	}

	private static String encode(String text) {
		try {
			return text == null ? "" : URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
