/*
 * Stand-in for the Baidu cloud social SDK's IBaiduListener, which no registry serves:
 * the outcome of a share or a sign-in.
 */
package com.baidu.cloudsdk;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IBaiduListener {

	public void onComplete();

	public void onComplete(JSONObject data);

	public void onComplete(JSONArray data);

	public void onError(BaiduException e);

	public void onCancel();
}
