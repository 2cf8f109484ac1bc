/*
 * Fills caches during the splash delay and then routes to the first real screen. Three Volley
 * requests on the shared queue fetch two category lists and the update info. Their callbacks write
 * results through FileCacheHelper whenever they arrive, whether or not the delayed jump has
 * already run. The phone description is built and saved before the jump is posted. The target of
 * that jump depends on the push extras read at creation.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calbedor.weibo.fragment.MyRequestManager;
import com.calbedor.weibo.util.DataTransferManager;
import com.calbedor.weibo.util.FileCacheHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch screen. It starts background fetches of categories and update info, stores the device
 * info, then opens the next screen after 2500 ms on screen; a stop cancels the wait, a restart
 * begins it again.
 */
public class SplashActivity extends Activity {

	private String phoneInfo = "";
	private String pushInfo;
	/**
	 * Read from the createdbypush extra and passed on to whichever screen opens next.
	 */
	private boolean createdByPush = false;
	private Handler handler = new Handler();
	private Runnable openNext;	//打开下一屏
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
	
		// getExtras() is null when the launching intent has no extras, and then both push fields
		// keep their defaults.
		Bundle b = getIntent().getExtras();
		if(b!=null)
		{
			if(b.containsKey("pushinfo"))
			{	
				pushInfo= getIntent().getExtras().getString("pushinfo");
			}
			if(b.containsKey("createdbypush"))
			{
				createdByPush = getIntent().getExtras().getBoolean("createdbypush");
			}
		}
		
		
		// 新闻分类数据
		try {
			String requestUrlNewsClassify;
			requestUrlNewsClassify = "http://t.news-service.example/webservice.do"
					+ "?" + "cmd=" + "7531" + "&userid=trs";
			MyRequestManager.getRequestQueue().add(
					new JsonArrayRequest(requestUrlNewsClassify,
							new Response.Listener<JSONArray>() {

								@Override
								public void onResponse(JSONArray response) {
									// A null or empty array writes nothing, so the previously
									// cached list stays in place.
									if(response!=null&&response.length()>0)
									{
										try {
											// Joins every key value, each followed by a semicolon,
											// and skips objects without key. For example, objects
											// with key a, with no key, and with key b give a;b;
											StringBuilder newsClassify = new StringBuilder();
											for(int i=0;i<response.length();i++){
												JSONObject nc = response.getJSONObject(i);
												if(nc.has("key")){
													newsClassify.append(nc.getString("key"))
													 .append(";");
												}
											}
											
											FileCacheHelper.writeNewsClassify(newsClassify.toString());
											Log.d("SplashActivity->获取新闻分类",newsClassify.toString());
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							},

							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Errors are only logged; nothing is written, so any older
									// cache remains.
									Log.d("SplashActivity->", "获取新闻分类出错");
								}
							}));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 微信分类数据
		try {
			String requestUrlWeixinClassify;
			requestUrlWeixinClassify = "http://t.news-service.example/webservice.do"
					+ "?" + "cmd=" + "7541" + "&userid=trs";
			MyRequestManager.getRequestQueue().add(
					new JsonArrayRequest(requestUrlWeixinClassify,
							new Response.Listener<JSONArray>() {

								@Override
								public void onResponse(JSONArray response) {
									if(response!=null&&response.length()>0)
									{
										try {
											// Built the same way as the news list but written to
											// its own cache through writeWeixinClassify.
											StringBuilder weixinClassify = new StringBuilder();
											for(int i=0;i<response.length();i++){
												JSONObject wc = response.getJSONObject(i);
												if(wc.has("key")){
													weixinClassify.append(wc.getString("key"))
													 .append(";");
												}
											}
											FileCacheHelper.writeWeixinClassify(weixinClassify.toString());
											Log.d("SplashActivity->获取微信分类",weixinClassify.toString());
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							},

							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Log.d("SplashActivity->", "获取微信分类出错");
								}
							}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		try {
			String requestUrlUpdateApp;
			Log.d("splashactivity", "开始检查更新");
			requestUrlUpdateApp = "http://t.news-service.example/webservice.do"
					+ "?" + "cmd=" + "7591"+ "&client=android"
					+ "&userid=trs" + DataTransferManager.phoneinfo;
			MyRequestManager.getRequestQueue().add(
					new JsonObjectRequest(requestUrlUpdateApp, null,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									// A response that holds retcode is not stored, so only objects
									// without that key reach the update cache.
									if(response!=null&&!response.has("retcode")){
										FileCacheHelper.writeUpdateInfo(response.toString());
									}
								}
							},

							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Log.d("SplashActivity->", "检查更新出错");
								}
							}));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 检查更新的手机信息
		phoneInfo = getPhoneInfo();
		// Written before the delayed jump is posted, so the cache already holds it when the next
		// screen starts.
		FileCacheHelper.writePhoneInfo(phoneInfo);
		
		// The assignment inside the call keeps this Runnable in openNext, so onStop and onRestart
		// can cancel and repost the same instance.
		handler.postDelayed(openNext = new Runnable() {
			public void run() {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				// A non-empty pushInfo is parsed as JSON, and its known fields are copied one by
				// one. Fields absent from the JSON are simply left out of the bundle.
				if(pushInfo != null && !pushInfo.equals("")) {
					intent.setClass(SplashActivity.this, NewsXilanActivity.class);
					try {
						JSONObject json = new JSONObject(pushInfo);
						if(json.has("urltime")){
							b.putString("urltime", json.getString("urltime"));
						}
						if(json.has("urltitle")){
							b.putString("urltitle", json.getString("urltitle"));
						}
						if(json.has("urlname")){
							b.putString("urlname", json.getString("urlname"));
						}
						if(json.has("sid")){
							b.putInt("sid", json.getInt("sid"));
						}
						if(json.has("sitename")){
							b.putString("sitename", json.getString("sitename"));
						}
						
						b.putBoolean("createdbypush", createdByPush);
						intent.putExtras(b);
						startActivity(intent);
					} catch (JSONException e) {
						// If pushInfo is not valid JSON, no screen is started, yet finish() below
						// still runs.
						e.printStackTrace();
					}
				} else {
					intent.setClass(SplashActivity.this, MyStartActivity.class);
					if(createdByPush)
						b.putBoolean("createdbypush", true);
					intent.putExtras(b);
					startActivity(intent);
				}
				
				// Finishing removes the splash from the back stack, so back from the next screen
				// does not return here.
				finish();
			}
		}, 2500);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the home screen instead of closing the splash. Returning true
		// skips default handling, and the onStop that follows cancels the pending jump.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 返回键回到桌面
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the pending jump so the next screen does not open while the app is in the
		// background.
		handler.removeCallbacks(openNext);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Starts a full new 2500 ms wait rather than the time that was left at the stop.
		handler.postDelayed(openNext, 2500);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	
	public String getPhoneInfo()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		PackageManager packageManager = getPackageManager();
		// Starts as an empty PackageInfo, so a failed lookup leaves versionName null, and
		// concatenation turns that into the text null.
		PackageInfo packInfo = new PackageInfo();
		try {
			packInfo = packageManager.getPackageInfo("com.calbedor.weibo", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionname = packInfo.versionName;
		
		String imei = tm.getDeviceId();
		String model = Build.MODEL; 
		
		// Example: device id 123, model AB 12 and version 1.0 give 123,AB 12,version:1.0. The next
		// step removes spaces, giving 123,AB12,version:1.0.
		String phoneinfo = imei+","+model+",version:"+versionname;
		
		if(phoneinfo.contains(" "))
			phoneinfo = phoneinfo.replaceAll(" ", "");
		return phoneinfo;
	}
	
}
