/*
 * Calls DataTransferManager's synchronous service methods against TestServer and checks that each
 * answer varies with its arguments. It then pins how checkData maps raw answers to codes. It also
 * sends two Volley requests through MyRequestManager's queue, and posts a form with SyncHttp to a
 * local HttpServer whose status depends on the path.
 */
package com.calbedor.weibo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.calbedor.weibo.TestServer;
import com.calbedor.weibo.fragment.MyRequestManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTransferManagerTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	@Test
	public void eachCallAnswersFromItsArguments() throws Exception {
		// Today's date in the service's yyyy.MM.dd form. Asking for the day before through preDay
		// must return fewer posts than asking for today.
		String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		String yesterday = ChangeDate.preDay(today);
		String spring = DataTransferManager.getHotweibo("trs", 1001, today);
		String smog = DataTransferManager.getHotweibo("trs", 1003, today);
		assertEquals(200, DataTransferManager.checkData(spring));
		assertNotEquals(spring, smog);
		// only the posts up to the date; the screens cast wburltime to Long
		assertTrue(new JSONArray(DataTransferManager.getHotweibo("trs", 1001, yesterday)).length() < new JSONArray(spring).length());
		assertTrue(new JSONArray(spring).getJSONObject(0).get("wburltime") instanceof Long);
		// A topic id of 1 gets an answer that checkData maps to -71, no data.
		assertEquals(-71, DataTransferManager.checkData(DataTransferManager.getHotweibo("trs", 1, today)));

		for (String word : new String[] { "春运", "雾霾" }) {
			// Every article found must contain the search word in utt or hk.
			JSONArray articles = new JSONArray(DataTransferManager.searchWeixin(word, 1));
			for (int i = 0; i < articles.length(); i++) {
				JSONObject a = articles.getJSONObject(i);
				assertTrue(a.getString("utt").contains(word) || a.getString("hk").contains(word));
			}
		}
		assertNotEquals(DataTransferManager.searchNews("春运", 1), DataTransferManager.searchNews("高考", 1));
		assertEquals(200, DataTransferManager.checkData(DataTransferManager.searchNews("春运", 1)));
		// Page 9 for this word maps to -71, the same code load more receives past the last page.
		assertEquals(-71, DataTransferManager.checkData(DataTransferManager.searchNews("春运", 9)));

		String first = new JSONObject(DataTransferManager.getNewsXilan(2001)).getString("content");
		assertNotEquals(first, new JSONObject(DataTransferManager.getNewsXilan(2002)).getString("content"));
		// Two article ids give different content, and the content holds src=' markup.
		assertTrue(first.contains("src='"));
		assertEquals(-71, DataTransferManager.checkData(DataTransferManager.getNewsXilan(1)));

		// getStock answers a lookup by company name with its code, and a lookup by code with its
		// name.
		assertEquals("600519", new JSONObject(DataTransferManager.getStock("贵州茅台")).getString("stock_code"));
		assertEquals("中国平安", new JSONObject(DataTransferManager.getStock("601318")).getString("stock_name"));
		assertEquals(-71, DataTransferManager.checkData(DataTransferManager.getStock("无此公司")));

		JSONObject update = new JSONObject(DataTransferManager.checkUpdate());
		assertTrue(Float.parseFloat(update.getString("version")) > 1.0f);
		assertTrue(update.getString("addr").startsWith("http://"));

		assertEquals(200, DataTransferManager.checkData(DataTransferManager.sendSuggestion("很好用", "qq123", "1.0")));
		// An empty suggestion and contact give -13, which NewsListTest maps to the
		// missing-parameter toast.
		assertEquals(-13, DataTransferManager.checkData(DataTransferManager.sendSuggestion("", "", "1.0")));
		assertTrue(DataTransferManager.phoneinfo.startsWith("&phoneinfo="));
	}

	@Test
	public void checkDataMapsEveryCode() {
		// Null or empty gives 504, and any non-empty array or object without retcode gives 200. An
		// empty array gives -71, an object's retcode is returned as is, and text that is not JSON
		// gives -93.
		assertEquals(504, DataTransferManager.checkData(null));
		assertEquals(504, DataTransferManager.checkData(""));
		assertEquals(200, DataTransferManager.checkData("[{\"key\":\"头条\"}]"));
		assertEquals(200, DataTransferManager.checkData("{\"version\":\"1.2\"}"));
		assertEquals(-71, DataTransferManager.checkData("[]"));
		assertEquals(-71, DataTransferManager.checkData("{\"retcode\":-71}"));
		assertEquals(-100, DataTransferManager.checkData("{\"retcode\":-100}"));
		assertEquals(-93, DataTransferManager.checkData("{\"retcode\":-93}"));
		assertEquals(-13, DataTransferManager.checkData("{\"retcode\":-13}"));
		assertEquals(-93, DataTransferManager.checkData("<html>bad gateway</html>"));
	}

	@Test
	public void volleyQueueReachesTheServiceThroughTheProxy() throws Exception {
		// Hold each callback's result so the waitFor condition can see both.
		final AtomicReference<JSONArray> keys = new AtomicReference<JSONArray>();
		final AtomicReference<VolleyError> missing = new AtomicReference<VolleyError>();
		// The first request lists categories and has no error listener. The second asks for a
		// category that does not exist and has no response listener; it receives an object where
		// Volley expects an array, so Volley reports a parse error whose message holds the
		// retcode.
		MyRequestManager.getRequestQueue().add(new JsonArrayRequest(
				"http://t.news-service.example/webservice.do?cmd=7531&userid=trs",
				new Response.Listener<JSONArray>() {
					public void onResponse(JSONArray response) {
						keys.set(response);
					}
				}, null));
		// the screens read retcode out of the parse error of an object where an array was expected
		MyRequestManager.getRequestQueue().add(new JsonArrayRequest(
				"http://news.example/webservice.do?cmd=7532&userid=demo&keywords=" + MyRequestManager.encode("无此栏目"),
				null, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						missing.set(error);
					}
				}));
		assertTrue(TestServer.waitFor(() -> keys.get() != null && missing.get() != null, 10000));
		assertEquals("头条", keys.get().getJSONObject(0).getString("key"));
		assertTrue(missing.get().getMessage().contains("{\"retcode\":-71}"));
	}

	@Test
	public void syncHttpPostReadsUtf8AndFailsOnAnErrorStatus() throws Exception {
		// Port 0 picks a free port. The handler answers the UTF-8 bytes of 春运 with status 200 on
		// /ok and 500 on any other path.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "春运".getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			List<BasicNameValuePair> form = Collections.singletonList(new BasicNameValuePair("a", "b"));
			// httpPost returns the body decoded as UTF-8 on a 200 and null on a 500.
			assertEquals("春运", new SyncHttp().httpPost(base + "/ok", form));
			assertNull(new SyncHttp().httpPost(base + "/fail", form));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
