/*
 * Hosts the three-tab home screen, built from a ViewPager of fragments from MyFragmentManager, a
 * TabPageIndicator and the sliding menu supplied by BaseActivity. Display flags are read from the
 * settings file and later changed by the READMODE broadcast. They go into one infos map, together
 * with the selected page's tag, and that map is set as the pager's tag so the page fragments can
 * read it. Selecting a page reloads its MyBaseFragment when the page's cache file is missing or
 * stale, and tapping refresh reloads it always. Back must be pressed twice within two seconds to
 * exit through ActionManager.
 */
package com.calbedor.weibo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbedor.weibo.fragment.MyBaseFragment;
import com.calbedor.weibo.fragment.MyFragmentManager;
import com.calbedor.weibo.util.ActionManager;
import com.calbedor.weibo.util.FileCacheHelper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.util.HashMap;

/**
 * 微博首页：今日热点(7501)、热点事件(7502)、我的关注(7511)三页，右侧滑动菜单
 */
public class WeiboActivity extends BaseActivity implements View.OnClickListener {
	private ImageView refresh;
	private ImageView search;
	private ImageView menu;
	/**
	 * A flag is true when its setting holds "2" in the settings file, or when an int 2 arrives in
	 * the READMODE broadcast, and 1 clears it.
	 */
	private Boolean NO_WEIBO_IMAGE = false;
	private Boolean NO_HEAD_IMAGE = false;
	private boolean NOVOICESEARCH = false;
	/**
	 * Set by the receiver, copied into infos as modechanged on the next onResume and then cleared,
	 * so pages see the change once.
	 */
	private Boolean MODECHANGED = false;
	/**
	 * The same map instance is put back as the pager's tag after every change, so fragments
	 * holding the tag see current values.
	 */
	private HashMap<String, Object> infos = new HashMap<String, Object>();

	private ViewPager pager;
	private TabPageIndicatorAdapter adapter;
	private TabPageIndicator indicator;
	private MyBroadcastReciever reciever;
	String[] titles = new String[] { "今日热点", "热点事件", "我的关注" };
	/**
	 * The titles, tags and caches arrays are indexed by page position, so they must keep the same
	 * length and order.
	 */
	int[] tags = new int[] { 7501, 7502, 7511 };
	/** 各页的缓存文件 **/
	String[] caches = new String[] { "cache7501.txt", "cache7502.txt", "myfocusCache.txt" };
	private long exittime = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo);

		refresh = (ImageView) findViewById(R.id.public_refresh_new);
		refresh.setOnClickListener(this);
		search = (ImageView) findViewById(R.id.public_searchicon);
		menu = (ImageView) findViewById(R.id.public_menu_new);
		search.setOnClickListener(this);
		menu.setOnClickListener(this);

		// 由推送打开时，今日热点取回后滚动到第三条
		boolean createdByPush = false;
		Bundle b = getIntent().getExtras();
		if (b != null) {
			createdByPush = b.getBoolean("createdbypush");
			// BaseActivity 发现新版本时，菜单按钮带更新标记
			if (b.getBoolean("hasnewsversion")) {
				menu.setImageResource(R.drawable.item_bg_update);
			}
		}

		// 读取配置文件的配置（无图模式，无头像模式，语音搜索）
		String settings = FileCacheHelper.readSettingParams();
		if (settings != null) {
			// The string is parsed as key:value pairs separated by semicolons. For example
			// "content_image:2;head_image:1" turns on only NO_WEIBO_IMAGE, and unknown keys are
			// ignored.
			String[] data = settings.split(";");
			for (int i = 0; i < data.length; i++) {
				String[] tmp = data[i].split(":");
				if ("content_image".equals(tmp[0])) {
					NO_WEIBO_IMAGE = tmp[1].equals("2");
				}
				if ("head_image".equals(tmp[0])) {
					NO_HEAD_IMAGE = tmp[1].equals("2");
				}
				if ("voice_done".equals(tmp[0])) {
					NOVOICESEARCH = tmp[1].equals("2");
				}
			}
		}

		reciever = new MyBroadcastReciever();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calbedor.weibo.SettingActivity.READMODE");
		registerReceiver(reciever, intentFilter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);

		// 页面共享的设置信息，须在页面创建前放好；tag 为当前显示页
		infos.put("modechanged", false);
		infos.put("no_weibo_img", NO_WEIBO_IMAGE);
		infos.put("no_head_img", NO_HEAD_IMAGE);
		infos.put("createdbypush", createdByPush);
		infos.put("tag", tags[0]);
		pager.setTag(infos);

		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				infos.put("tag", tags[position]);
				pager.setTag(infos);
				// 最后一页全屏可滑出菜单，其余页只在边缘滑出
				if (position == titles.length - 1) {
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				} else {
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				}
				// 无缓存或缓存超过10分钟则刷新该页
				File cacheFile = new File(FileCacheHelper.cacheTextFolder
						+ FileCacheHelper.separator + caches[position]);
				// For example, a cache written 11 minutes ago is more than 600000 ms old, so the
				// page reloads, while one written 5 minutes ago is left as is.
				if (!cacheFile.exists()
						|| System.currentTimeMillis() - cacheFile.lastModified() > 10 * 60 * 1000) {
					// The lookup finds a fragment only after the adapter has created it, so before
					// that nothing is refreshed.
					MyBaseFragment f = (MyBaseFragment) findFragmentByPosition(position);
					if (f != null) {
						f.Refresh(tags[position]);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Page 0 is shown first and is not the last page, so this initial mode matches what
		// onPageSelected would set for it.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		getSlidingMenu().setShadowDrawable(null);
		getSlidingMenu().setAnimation(null);

		ActionManager.getInstance().add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		infos.put("modechanged", MODECHANGED);
		pager.setTag(infos);
		MODECHANGED = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the visible page is told to stop refreshing, and the neighbour that the pager keeps
		// off-screen is left alone.
		MyBaseFragment f = (MyBaseFragment) findFragmentByPosition(pager
				.getCurrentItem());
		if (f != null) {
			f.StopRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(reciever);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// For example, a first press at time t records t. A second press before t+2000 ms
			// exits, and a later one only shows the toast again. Returning true keeps the default
			// back handling from finishing the activity.
			if (System.currentTimeMillis() - exittime > 2000) {
				Toast.makeText(this, "再按一次退出焦点快报", 2000).show();
				exittime = System.currentTimeMillis();
			} else {
				ActionManager.getInstance().exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when no fragment is already stored under the
			// page's tag name, and each call asks MyFragmentManager for the fragment of that tag.
			return MyFragmentManager.getInstance().getFragment(tags[position], 0, "");
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position % titles.length];
		}
	}

	class MyBroadcastReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.calbedor.weibo.SettingActivity.READMODE".equals(intent
					.getAction())) {
				MODECHANGED = true;
				// 每次广播只带一个设置项
				if (intent.getExtras().getInt("wbimage") == 1) {
					NO_WEIBO_IMAGE = false;
				} else if (intent.getExtras().getInt("wbimage") == 2) {
					NO_WEIBO_IMAGE = true;
				} else if (intent.getExtras().getInt("wbheadimage") == 1) {
					NO_HEAD_IMAGE = false;
				} else if (intent.getExtras().getInt("wbheadimage") == 2) {
					NO_HEAD_IMAGE = true;
				} else if (intent.getExtras().getInt("voiceimage") == 1) {
					NOVOICESEARCH = false;
				} else if (intent.getExtras().getInt("voiceimage") == 2) {
					NOVOICESEARCH = true;
				}
			}
			// The map is set as the tag again so that pages reading it see the updated flags.
			infos.put("modechanged", MODECHANGED);
			infos.put("no_weibo_img", NO_WEIBO_IMAGE);
			infos.put("no_head_img", NO_HEAD_IMAGE);
			pager.setTag(infos);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_searchicon:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The search screen receives the three flags as extras, with the values they have at
			// the moment of launch.
			bundle.putBoolean("no_head_img", NO_HEAD_IMAGE);
			bundle.putBoolean("no_weibo_img", NO_WEIBO_IMAGE);
			bundle.putBoolean("voice", NOVOICESEARCH);
			intent.putExtras(bundle);
			intent.setClass(this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.public_refresh_new:
			MyBaseFragment f = (MyBaseFragment) findFragmentByPosition(pager
					.getCurrentItem());
			if (f != null) {
				f.Refresh(tags[pager.getCurrentItem()]);
			}
			break;
		case R.id.public_menu_new:
			if (getSlidingMenu().isMenuShowing()) {
				getSlidingMenu().showContent();
			} else {
				getSlidingMenu().showMenu();
			}
			break;
		}
	}

	/**
	 * FragmentPagerAdapter 以 "android:switcher:<pager id>:<位置>" 为 tag 保存页面
	 */
	public Fragment findFragmentByPosition(int position) {
		// FragmentPagerAdapter's default getItemId is the position, so this name matches the one
		// used when the fragment was added. The result is null if the page was never created.
		return getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + pager.getId() + ":"
						+ adapter.getItemId(position));
	}
}
