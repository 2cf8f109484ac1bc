/*
 * Two helpers over org.json: one splits array text into a list of objects, the other joins more
 * elements onto the end of array text.
 */
package com.calbedor.weibo.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

	/** 把JSON数组文本拆成对象列表，无法解析时返回空列表 */
	public List<JSONObject> getJObjList(String jsonArrayText) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			JSONArray array = new JSONArray(jsonArrayText);
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws on an element that is not an object, so the list keeps only
				// the elements before it.
				list.add(array.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 把more的元素接在JSON数组文本text之后，返回接好的文本；text为空时只有more */
	public static String append(String text, JSONArray more) throws JSONException {
		// Text that is not a JSON array throws JSONException to the caller; for example, "[1]"
		// with more holding 2 and 3 gives "[1,2,3]".
		JSONArray all = MyUtil.isTextNull(text) ? new JSONArray() : new JSONArray(text);
		for (int i = 0; i < more.length(); i++)
			all.put(more.get(i));
		return all.toString();
	}
}
