/*
 * Checks in the background whether the server offers a newer app version, and if so shows a dialog
 * whose "下载" button opens the update address in a viewer. doInBackground runs on a worker thread:
 * it reads the installed versionName into localVersion and returns the raw server reply.
 * onPostExecute then runs on the UI thread, parses the reply and compares both versions as floats.
 * The task stays silent when the app is already current or when any step fails.
 */
package com.calbedor.weibo.asyntask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.calbedor.weibo.R;
import com.calbedor.weibo.util.DataTransferManager;
import com.calbedor.weibo.util.JsonUtil;

import org.json.JSONObject;

//检查更新
public class CheckUpdateTask extends AsyncTask<String, Integer, String>{
	/**
	 * Used both for package lookup on the worker thread and for building the dialog and starting
	 * the download activity on the UI thread.
	 */
	private Context mContext;
	private String localVersion;		//本地程序版本号
	private String serverVersion;		//服务器最新程序版本号
	private String update_memo;			//更新信息
	private String update_addr;		//更新地址
	public CheckUpdateTask(Context context){
		super();
		mContext=context;
	}
	@Override
	protected String doInBackground(String... params) {
		PackageManager packageManager = mContext.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					"com.calbedor.weibo", 0);
			localVersion = packInfo.versionName;
			Log.d("当前版本号：",localVersion);
			String update_now;
			update_now=DataTransferManager.checkUpdate();
			// A null or empty reply falls through to return null, so onPostExecute shows nothing.
			if("".equals(update_now)||update_now==null){
				
			}else{
				return update_now;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	protected void onPostExecute(String checkUpdateResponse) {
		super.onPostExecute(checkUpdateResponse);
		if(checkUpdateResponse!=null&&!checkUpdateResponse.equals("")){
			JsonUtil jsonUtil=new JsonUtil();
			// The single reply object is wrapped as a one-element JSON array so that getJObjList
			// can be used, and get(0) takes that object back out.
			String jsonstring="["+checkUpdateResponse+"]";
			JSONObject result = jsonUtil.getJObjList(jsonstring).get(0);
			float localVersionFloat;
			float serverVersionFloat;
			// 缺少字段或版本号不是数字（如"1.2.1"）时不提示
			try {
				serverVersion=result.getString("version");
				Log.d("服务器版本号：",serverVersion);
				update_memo=result.getString("memo");
				update_addr=result.getString("addr");
				// Versions compare as plain numbers, so versionName "1.2" against server "1.3"
				// gives 1.2f < 1.3f and the dialog appears.
				localVersionFloat = Float.parseFloat(localVersion);
				serverVersionFloat = Float.parseFloat(serverVersion);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (localVersionFloat < serverVersionFloat) {// 当本地程序版本号小于服务器最新程序版本号时就提示更新
				String description = "检测到新版本V" + serverVersion + "！"+update_memo;
				AlertDialog alertDialog = new AlertDialog.Builder(mContext)
						.setTitle("检测到新版本")
						.setMessage(description)
						.setIcon(R.drawable.clearcache2)
						.setPositiveButton("下载",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// update_addr is read when the button is clicked, from the
										// field filled in onPostExecute.
										Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(update_addr));    
								        mContext.startActivity(intent);  
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).create();
				alertDialog.show();
			}
		}
	}
}
