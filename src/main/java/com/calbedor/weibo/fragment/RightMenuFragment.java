/*
 * Side menu fragment: each row click opens an activity, asks for confirmation in a dialog, or
 * starts an AsyncTask. Three inner tasks share the fragment's fields. GetCacheSize measures the
 * cache into cacheFileSize and its label. ClearCacheTask deletes the cache and resets
 * cacheFileSize. CheckUpdate compares the installed and server versions and reports a new version,
 * an up-to-date app, or a failure. The fragment needs an arguments Bundle, whose "hasnewversion"
 * flag controls the update badge.
 */
package com.calbedor.weibo.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.weibo.AboutActivity;
import com.calbedor.weibo.AuthInfoActivity;
import com.calbedor.weibo.MyFocusTabActivity;
import com.calbedor.weibo.R;
import com.calbedor.weibo.SettingActivity;
import com.calbedor.weibo.SuggestionActivity;
import com.calbedor.weibo.ui.MyToast;
import com.calbedor.weibo.util.ActionManager;
import com.calbedor.weibo.util.DataTransferManager;
import com.calbedor.weibo.util.FileCacheHelper;
import com.calbedor.weibo.util.JsonUtil;
import com.calbedor.weibo.util.popupWindowHelper;

import org.json.JSONObject;

public class RightMenuFragment extends Fragment implements View.OnClickListener {
	private LinearLayout clearcache;	//清理缓存
	private LinearLayout checkupdate;	//检查更新
	private LinearLayout setshow;		//系统设置
	private LinearLayout myfocus;		//我的关注
	private LinearLayout feedback;		//意见建议
	private LinearLayout setshare;		//分享至
	private LinearLayout aboutus;		//关于我们
	private LinearLayout exit;			//退出
	private ImageView update_alt;	//检查更新的提示
	/**
	 * Read once from the arguments in onCreate, and it only decides whether the update badge is
	 * shown.
	 */
	private boolean hasNewversion; //是否需要更新
	private TextView clearcache_alt;	//清理缓存的提示
	private ProgressBar clearcache_bar;		//清理缓存加载的进度条
	/**
	 * Kept across view re-creation for as long as the fragment instance lives. onCreateView
	 * re-measures only when this is null or empty.
	 */
	private String cacheFileSize;	//缓存的大小
	private GetCacheSize getCacheSizeTask;		//获得缓存大小的异步任务
	private ClearCacheTask clearCacheTask;		//清除缓存的异步任务，在这里进度框显示
	private CheckUpdate checkUpdateTask;		//检查更新的异步任务
	 private String localVersion;		//本地程序版本号
	private String serverVersion;		//服务器最新程序版本号
	private String update_memo;			//更新信息
	private String update_addr;		//更新地址
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getArguments() must not be null here. A missing key yields false, so the badge stays
		// hidden.
		hasNewversion=getArguments().getBoolean("hasnewversion");
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainview=inflater.inflate(R.layout.rightmenu, null);
		clearcache=(LinearLayout)mainview.findViewById(R.id.rm_clearcacheLayout);
		checkupdate=(LinearLayout)mainview.findViewById(R.id.rm_chechupdateLayout);
		setshow=(LinearLayout)mainview.findViewById(R.id.rm_showsetupLayout);
		myfocus=(LinearLayout)mainview.findViewById(R.id.rm_myfocusLayout);
		feedback=(LinearLayout)mainview.findViewById(R.id.rm_feedbackLayout);
		setshare=(LinearLayout)mainview.findViewById(R.id.rm_shareLayout);
		aboutus=(LinearLayout)mainview.findViewById(R.id.rm_aboutusLayout);
		exit=(LinearLayout)mainview.findViewById(R.id.rm_exitLayout);
		update_alt=(ImageView)mainview.findViewById(R.id.rm_update_alt);
		clearcache.setOnClickListener(this);
		checkupdate.setOnClickListener(this);
		setshow.setOnClickListener(this);
		myfocus.setOnClickListener(this);
		feedback.setOnClickListener(this);
		setshare.setOnClickListener(this);
		aboutus.setOnClickListener(this);
		exit.setOnClickListener(this);
		// The badge is only ever made visible here; its layout default applies otherwise.
		if(hasNewversion){
			update_alt.setVisibility(View.VISIBLE);//提示有新版本
		}
		clearcache_alt=(TextView)mainview.findViewById(R.id.rm_clearcachebtn_alt);
		clearcache_bar=(ProgressBar)mainview.findViewById(R.id.rm_clearcache_bar);
		// The first view build, or the first after ClearCacheTask nulled the size, starts a
		// measurement. Otherwise the cached text is shown at once without a progress bar.
		if(cacheFileSize==null||cacheFileSize.equals("")){
			getCacheSizeTask=new GetCacheSize();
			getCacheSizeTask.execute();
		}else{
			clearcache_alt.setText(cacheFileSize);
			clearcache_alt.setVisibility(View.VISIBLE);
		}
		return mainview;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rm_clearcacheLayout:			//清理缓存
			AlertDialog dialog1 = new AlertDialog.Builder(getActivity())
				.setTitle("清除缓存").setMessage("您确定清除缓存吗？").setIcon(R.drawable.clearcache2)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//进行清除
						clearCacheTask=new ClearCacheTask();
						// A fresh task is created on every confirm, because an AsyncTask instance
						// can be executed only once.
						clearCacheTask.execute();
					}
				}).create();
			dialog1.show();
			break;
		case R.id.rm_showsetupLayout:			//系统设置
			Intent settingIntent=new Intent(getActivity(),SettingActivity.class);
			getActivity().startActivity(settingIntent);
			break;
		case R.id.rm_chechupdateLayout:			//检查更新
			checkUpdateTask=new CheckUpdate();
			// As with clearing, each click creates a new CheckUpdate, so repeated clicks can run
			// checks in parallel.
			checkUpdateTask.execute();
			break;
		case R.id.rm_myfocusLayout:				//我的关注
			Intent myfocusIntent=new Intent(getActivity(),MyFocusTabActivity.class);
			getActivity().startActivity(myfocusIntent);
			break;
		case R.id.rm_feedbackLayout:			//意见建议
			Intent feedbackIntent=new Intent(getActivity(),SuggestionActivity.class);
			getActivity().startActivity(feedbackIntent);
			break;
		case R.id.rm_shareLayout:				//分享至
			Intent shareIntent=new Intent(getActivity(),AuthInfoActivity.class);
			getActivity().startActivity(shareIntent);
			break;
		case R.id.rm_aboutusLayout:				//关于我们
			Intent aboutusIntent=new Intent(getActivity(),AboutActivity.class);
			getActivity().startActivity(aboutusIntent);
			break;
		case R.id.rm_exitLayout:				//退出
			AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(
					"退出").setMessage("您确定退出吗？").setIcon(R.drawable.exit2)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//点击确定之后退出程序
							ActionManager.getInstance().exit();
						}
					}).create();
			dialog.show();
			break;
		}
	}
	
	class GetCacheSize extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
			// Hides the size label and shows the spinner while measuring; onPostExecute reverses
			// both.
			clearcache_alt.setVisibility(View.GONE);
			clearcache_bar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			// Written on the worker thread so that a later onCreateView can reuse the value
			// without measuring again.
			cacheFileSize=popupWindowHelper.checkFileSize();
			return cacheFileSize;
		}
		@Override
		protected void onPostExecute(String result) {
			clearcache_bar.setVisibility(View.GONE);
			clearcache_alt.setVisibility(View.VISIBLE);
			clearcache_alt.setText(result);
			super.onPostExecute(result);
		}
	}
	
	class ClearCacheTask extends AsyncTask<String, Integer, String>{
		ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			progressDialog=new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("正在清除...");
			progressDialog.show();
			// Once shown, the dialog cannot be dismissed by the user and closes only in
			// onPostExecute.
			progressDialog.setCancelable(false);
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			FileCacheHelper.clearCache();
			// Clearing the field makes the next onCreateView measure again. For now onPostExecute
			// only hides the label instead of showing a new size.
			cacheFileSize=null;
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			clearcache_alt.setVisibility(View.GONE);
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
		
	}
	
	class CheckUpdate extends AsyncTask<String, Integer, String>{
		ProgressDialog progressDialog;
		@Override
		protected String doInBackground(String... params) {
			PackageManager packageManager = getActivity().getPackageManager();
			try {
				PackageInfo packInfo = packageManager.getPackageInfo(
						"com.calbedor.weibo", 0);
				// Stored in the fragment field so onPostExecute can compare it with the server
				// version.
				localVersion = packInfo.versionName;
				Log.d("当前版本号：",localVersion);
				String update_now;
				update_now=DataTransferManager.checkUpdate();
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
		protected void onPreExecute() {
			progressDialog=new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("正在检查更新...");
			progressDialog.show();
			progressDialog.setCancelable(false);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String checkUpdateResponse) {
			// The progress dialog is cancelled before the detach check, so it is closed even when
			// the fragment has left its activity.
			progressDialog.cancel();
			if(getActivity()==null) return;	//已离开界面
			// A null or empty reply from doInBackground, which covers both network failure and an
			// exception, goes to the failure toast at the end.
			if(checkUpdateResponse!=null&&!checkUpdateResponse.equals("")){
				JsonUtil jsonUtil=new JsonUtil();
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
					localVersionFloat = Float.parseFloat(localVersion);
					serverVersionFloat = Float.parseFloat(serverVersion);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// Equal versions count as current, so local "1.3" against server "1.3" gives the
				// "already latest" message.
				if (localVersionFloat >= serverVersionFloat) {
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).setMessage("当前已是最新版本，无需更新！")
							.create();
					dialog.show();
				} else if (localVersionFloat < serverVersionFloat) {// 当本地程序版本号小于服务器最新程序版本号时就提示更新
					String description = "检测到新版本V" + serverVersion + "！"+update_memo;
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
							.setTitle("检测到新版本")
							.setMessage(description)
							.setIcon(R.drawable.clearcache2)
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setPositiveButton("下载",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(update_addr));    
									        // getActivity() is called when the button is clicked,
									        // so it refers to the activity the fragment is
									        // attached to at that moment.
									        getActivity().startActivity(intent);  
										}
									}).create();
					alertDialog.show();
				}
			} else {
				// Shown only for a null or empty reply, with 1000 passed as the duration argument.
				new MyToast(getActivity()).showToast("检查更新失败，请稍后重试！", 1000);
			}
		}
	}
}
