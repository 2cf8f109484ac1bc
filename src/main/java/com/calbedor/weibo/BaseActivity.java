package com.calbedor.weibo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.calbedor.weibo.fragment.RightMenuFragment;
import com.calbedor.weibo.util.FileCacheHelper;

import org.json.JSONObject;

/*
 * 设置右侧滑动菜单，并根据缓存的更新信息判断是否有新版本
 */

public abstract class BaseActivity extends SlidingFragmentActivity {

	private RightMenuFragment mFrag;
	private boolean hasnewversion = false;
	private String localVersion;
	private String serverVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu);
		Log.e("test", "BaseActivity is running");
		
		// Only on first creation is the update info read and the right menu fragment added. On
		// recreation the fragment manager restores it, so it is only looked up.
		if (savedInstanceState == null) {
			
			// check version
			String ver = FileCacheHelper.readUpdateInfo();
			// 获取本地版本号
			PackageManager packageManager = this.getPackageManager();
			try {
				PackageInfo pi = packageManager.getPackageInfo("com.calbedor.weibo",
						0);
				localVersion = pi.versionName;

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null or empty cached info leaves hasnewversion false.
			if (ver != null && !(ver.equals(""))) {
				try {
					JSONObject json = new JSONObject(ver);
					if (json.has("version")) {
						serverVersion = json.getString("version");
						// Versions are compared as floats: a cached "1.3" against a local "1.2"
						// sets the flag, while an equal or lower value, or one that reads as no float
						// (such as "1.2.1"), leaves it false.
						float localf = Float.valueOf(localVersion);
						float serverf = Float.valueOf(serverVersion);
						if (serverf > localf) {
							hasnewversion = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();

			mFrag = new RightMenuFragment();
			Bundle b = new Bundle();
			// The flag reaches RightMenuFragment through this argument, and the home screen's menu
			// button through the intent extra it reads after super.onCreate.
			b.putBoolean("hasnewversion", hasnewversion);
			getIntent().putExtra("hasnewsversion", hasnewversion);
			mFrag.setArguments(b);
			t.replace(R.id.menu, mFrag);
			t.commit();
		} else {
			mFrag = (RightMenuFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadowright);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// The menu opens from the right, and full-screen touch mode lets a swipe anywhere on the
		// content open it.
		sm.setMode(SlidingMenu.RIGHT);
		sm.setBehindCanvasTransformer(null);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

}
