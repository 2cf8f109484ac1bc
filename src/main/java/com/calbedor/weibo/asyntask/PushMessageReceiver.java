/*
 * Receives broadcasts from the Baidu push service and routes on their action. Pass-through
 * messages (MESSAGE) and command results (RECEIVE) are only logged. On a notification click, it
 * first decides whether the app's own task is running. It then opens a news page, the main weibo
 * screen or the splash screen, choosing by that result and by whether the click carries custom
 * JSON content. Every target activity is started from the receiver's context.
 */
package com.calbedor.weibo.asyntask;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calbedor.weibo.NewsXilanActivity;
import com.calbedor.weibo.SplashActivity;
import com.calbedor.weibo.WeiboActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {

	public static final String TAG = PushMessageReceiver.class.getSimpleName();

	AlertDialog.Builder builder;

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(TAG, ">>> Receive intent: \r\n" + intent);
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {// 透传消息
			String message = intent.getExtras().getString(
					"message_string");
			Log.i(TAG, "onMessage: " + message);
			Log.d(TAG,
					"EXTRA_EXTRA = "
							+ intent.getStringExtra("extra_extra_custom_content"));

		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			{

				final String method = intent
						.getStringExtra("method");

				// Despite the key name, the value is read as an int, and it defaults to 0 when
				// absent.
				final int errorCode = intent.getIntExtra(
						"error_msg",
						0);
				String content = "";
				// The byte payload is decoded with the platform default charset, and only when it
				// is present; otherwise content stays empty for the log.
				if (intent.getByteArrayExtra("content") != null) {
					content = new String(
							intent.getByteArrayExtra("content"));
				}

				Log.d(TAG, "onMessage: method : " + method);
				Log.d(TAG, "onMessage: result : " + errorCode);
				Log.d(TAG, "onMessage: content : " + content);
			}

		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			Log.d(TAG, "intent=" + intent.toUri(0));
			boolean isAppRunning = false;
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// At most 100 running tasks are scanned. The app counts as running only when both the
			// top and the base activity of a task belong to this package.
			List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(100);
			for (ActivityManager.RunningTaskInfo info : list) {
				if (info.topActivity.getPackageName().equals("com.calbedor.weibo")
						&& info.baseActivity.getPackageName().equals(
								"com.calbedor.weibo")) {
					isAppRunning = true;
					break;
				}
			}
			Log.d(TAG, "EXTRA_EXTRA = "+ intent.getStringExtra("extra_extra_custom_content"));
			String jsonstring=intent.getStringExtra("extra_extra_custom_content");
			// A null or empty custom-content string takes the else branch, which opens a screen
			// without any news item.
			if(jsonstring!=null&&!jsonstring.equals("")){
				if (isAppRunning){
					try {
						JSONObject json=new JSONObject(jsonstring);
						Intent mIntent = new Intent();
						// NEW_TASK is needed because a BroadcastReceiver context is not an
						// Activity.
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle extras=new Bundle();
						// Each key is copied only when the JSON has it, so the target receives
						// only the fields the push supplied. If "sid" is not numeric, getInt
						// throws, the catch below runs, and no activity is started.
						if(json.has("urltime")){
							extras.putString("urltime", json.getString("urltime")); 
						}
						if(json.has("urltitle")){
							extras.putString("urltitle", json.getString("urltitle")); 
						}
						if(json.has("urlname")){
							extras.putString("urlname", json.getString("urlname")); 
						}
						if(json.has("sid")){
							extras.putInt("sid", json.getInt("sid")); 
						}
						if(json.has("sitename")){
							extras.putString("sitename", json.getString("sitename")); 
						}
						mIntent.putExtras(extras);
						mIntent.setClass(context, NewsXilanActivity.class);
						context.startActivity(mIntent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// When the app is not running, the JSON is passed to the splash screen
					// unparsed, so a malformed payload is not detected here.
					Intent mIntent = new Intent();
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle extras=new Bundle();
					extras.putString("pushinfo", jsonstring); 
					extras.putBoolean("createdbypush", true); 
					mIntent.putExtras(extras);
					mIntent.setClass(context, SplashActivity.class);
					context.startActivity(mIntent);
				}
			}else{
				if (isAppRunning){
					Intent mIntent = new Intent();
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle extras=new Bundle();
					// "hasnews" is set only on this running-app path; the splash path below gets
					// only "createdbypush".
					extras.putBoolean("hasnews", true); 
					extras.putBoolean("createdbypush", true); 
					mIntent.putExtras(extras);
					mIntent.setClass(context, WeiboActivity.class);
					context.startActivity(mIntent);
				}else{
					Intent mIntent = new Intent();
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle extras=new Bundle();
					extras.putBoolean("createdbypush", true); 
					mIntent.putExtras(extras);
					mIntent.setClass(context, SplashActivity.class);
					context.startActivity(mIntent);
				}
			}
		}
	}

}
