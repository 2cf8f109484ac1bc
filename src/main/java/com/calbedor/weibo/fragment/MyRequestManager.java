/*
 * Holds one shared Volley RequestQueue and a URL-encoding helper, all reached through static
 * methods. init must run before getRequestQueue, which throws otherwise. The getInstance object
 * carries no state of its own.
 */
package com.calbedor.weibo.fragment;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyRequestManager {
	private static RequestQueue mRequestQueue;
	private static MyRequestManager manager;

	public static MyRequestManager getInstance() {
		if (manager == null) {
			manager = new MyRequestManager();
		}
		return manager;
	}

	/**
	 * Only the first call creates the queue; the contexts passed on later calls are ignored.
	 */
	public static void init(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context);
		}
	}

	/**
	 * Encodes as application/x-www-form-urlencoded, so a space becomes "+". It returns "" if UTF-8
	 * were reported unsupported.
	 */
	public static String encode(String string) {
		String encodestring = "";
		try {
			encodestring = URLEncoder.encode(string, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodestring;
	}

	public static RequestQueue getRequestQueue() throws Exception {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			throw new Exception("mRequestqueue not initialized");
		}
	}
}
