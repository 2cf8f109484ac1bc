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
				list.add(array.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
