/*
 * Shows a sliding-menu screen whose tabbed pager has one WeixinFragment per category title plus a
 * last WeixinSearchFragment page titled "公众号". Titles come from the saved classification file or a
 * default list, and the settings file sets the no-image and no-voice flags. A shared map set as
 * the pager's tag carries those flags, and onResume and the broadcast receiver update it.
 * Selecting a page reruns its fragment's task when its cache file is missing or older than ten
 * minutes, the refresh button forces a reload, and onPause stops the current page's task. Two back
 * presses within two seconds exit every activity registered with ActionManager.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.weibo.fragment.WeixinFragment;
import com.calbedor.weibo.fragment.WeixinSearchFragment;
import com.calbedor.weibo.util.ActionManager;
import com.calbedor.weibo.util.FileCacheHelper;
import com.calbedor.weibo.util.MyUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

public class WeiXinActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the "hasnewsversion" extra; when true the menu icon switches to the update
	 * drawable.
	 */
	private Boolean hasNewVersion = false;
	private Boolean NO_WEIBO_IMAGE = false;
	private boolean NOVOICESEARCH = false;
	private Boolean MODECHANGED = false;
	private TabPageIndicatorAdapter adapter;
	/**
	 * The same map object is updated and set again as the pager tag whenever the mode flags
	 * change.
	 */
	private HashMap<String, Object> infos = new HashMap<String, Object>();
	private TabPageIndicator indicator;
	private ViewPager pager;
	private ImageView logo;
	private ImageView menu,back;
	private ImageView search,toWeibo,toNews;
	private PopupWindow popupWindow;
	private WeixinFragment fragment;
	ImageView imageView;
	LinearLayout weixinarticle;
	String time;
	private ImageView refresh;
	
	/**
	 * Passed as the string "2" under "temp" in every page's arguments.
	 */
	int temp = 2;

	private TextView weixin_low;
	/* 控制栏目 */
	String[] titles = new String[] { "总榜", "政务", "媒体", "食品", "游戏", "医药",
			"科技", "汽车" };
	private MyBroadcastReciever reciever;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixindata);

		refresh = (ImageView)findViewById(R.id.public_refresh_new);
		refresh.setOnClickListener(this);
		
		logo = (ImageView) findViewById(R.id.public_small);
		logo.setOnClickListener(this);
		search = (ImageView) findViewById(R.id.public_searchicon);
		menu = (ImageView) findViewById(R.id.public_menu_new);

		search.setOnClickListener(this);
		menu.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			hasNewVersion = bundle.getBoolean("hasnewsversion");
		}

		if (hasNewVersion) {
			menu.setImageResource(R.drawable.item_bg_update);
		}

		// 读取配置文件的配置（控制无图模式，无语音状态）
		String settings = FileCacheHelper.readSettingParams();
		// Entries are ";"-separated "key:value" pairs; for "content_image:2;voice_done:1" only
		// NO_WEIBO_IMAGE becomes true.
		if (settings != null) {
			String[] split = settings.split(";");
			for (int i = 0; i < split.length; i++) {
				String[] c = split[i].split(":");
				if ("content_image".equals(c[0]) && c[1].equals("2")) {
					NO_WEIBO_IMAGE = true;
				}
				if ("voice_done".equals(c[0]) && c[1].equals("2")) {
					NOVOICESEARCH = true;
				}
			}
		}

		/** 读取TAB分类情况 **/

		String savedTitles = FileCacheHelper.readWeixinClassfy();
		// The stored date is deleted on each start, before getItem reads it for the pages'
		// "selectdate".
		FileCacheHelper.delWeixindate();
		if (!MyUtil.isTextNull(savedTitles)) {
			// For a saved "总榜;科技" the pager gets two category pages, and with "公众号" appended,
			// three in all.
			titles = FileCacheHelper.readWeixinClassfy().split(";");
		}
		// 最后一页是公众号榜（WeixinSearchFragment），其余每个分类一页 WeixinFragment
		titles = Arrays.copyOf(titles, titles.length + 1);
		titles[titles.length - 1] = "公众号";
		Log.e("isNull?", savedTitles);

		reciever = new MyBroadcastReciever();

		indicator = (TabPageIndicator) findViewById(R.id.indicator_weixin);
		pager = (ViewPager) findViewById(R.id.pager_weixin);
		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		// Keeps one page on each side of the current one alive.
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(adapter);

		infos.put("modechanged", false);
		infos.put("no_weibo_img", NO_WEIBO_IMAGE);
		
		pager.setTag(infos);

		indicator.setViewPager(pager);
		// Set on the indicator rather than the pager, since the indicator takes over the pager's
		// page-change listener.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only the last tab switches to full-screen touch mode. All other tabs use margin
				// mode, the same value set at startup.
				if (position == titles.length - 1) {
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				} else {
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				}

				File file = new File(FileCacheHelper.cacheTextFolder
						+ FileCacheHelper.separator + "weixin_" + position
						+ ".txt");
				if (file.exists()) {
					long currentTimeMillis = System.currentTimeMillis();
					long lastModified = file.lastModified();
					/** 10分钟更新一次,10*60*1000 */
					if (currentTimeMillis - lastModified > 10 * 60 * 1000) {
						fragment = null;
						// On the "公众号" page weixinPage returns null, so no task runs there.
						fragment = weixinPage(pager.getCurrentItem());
						if (fragment != null) {
							fragment.runTask(titles[position]);
						}
					}
				} else {
					fragment = null;
					fragment = weixinPage(pager.getCurrentItem());
					if (fragment != null) {
						fragment.runTask(titles[position]);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Starts in margin mode to match every tab but the last, with no shadow and no animation.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		getSlidingMenu().setShadowDrawable(null);
		getSlidingMenu().setAnimation(null);
		// Registers this activity so ActionManager.exit in onKeyDown can close it.
		ActionManager.getInstance().add(this);
	}

	/**
	 * FragmentPagerAdapter creates each page once and tags it
	 * "android:switcher:<pagerId>:<itemId>", the same tag findFragmentByPosition rebuilds.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// With 9 titles, positions 0 to 7 get a WeixinFragment with keyid equal to the
			// position, and position 8 gets a WeixinSearchFragment with keyid "0".
			Fragment fragment = position < titles.length - 1 ? new WeixinFragment()
					: new WeixinSearchFragment();
			Bundle args = new Bundle();
			String sele = FileCacheHelper.readWeixindate();
			args.putString("temp", temp+"");
			args.putString("title", titles[position]);
			// the 公众号 page ranks the accounts of the overall list (keyid 0)
			args.putString("keyid", position < titles.length - 1 ? position + "" : "0");
			args.putString("selectdate", sele);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// position is always below titles.length here, so the modulo returns titles[position]
			// unchanged.
			return titles[position % titles.length];
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes any notifyDataSetChanged treat every page as removed and rebuild
			// it.
			return POSITION_NONE;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("com.calbedor.weibo.SettingActivity.READMODE"); 
		registerReceiver(reciever, filter);
		// Any mode change caught by the receiver is written to the map, then MODECHANGED is
		// cleared, so it is reported once, at the next resume.
		infos.put("modechanged", MODECHANGED);
		pager.setTag(infos);
		MODECHANGED = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the current category page's task while the screen is not in front.
		stoptask();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(reciever);
		super.onDestroy();
	}

	private void stoptask() {
		// The current page may not be created yet, or may be the 公众号 page.
		WeixinFragment pageFragment = weixinPage(pager.getCurrentItem());
		if (pageFragment != null)
			pageFragment.stopTask();
	}

	/**
	 * Time of the last first back press; starting at 0 makes the first press always show the
	 * toast.
	 */
	private long exittime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Presses at 0 s and 1.5 s exit; presses at 0 s and 3 s show the toast again. An open
		// popup is dismissed first, and flag stays true so the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			} else {
				if (System.currentTimeMillis() - exittime > 2000) {
					Toast.makeText(this, "再按一次退出焦点快报", 2000).show();
					exittime = System.currentTimeMillis();
				} else {
					ActionManager.getInstance().exit();
				}
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
    
	/** 点击事件 */
	@Override
	public void onClick(View v) {
		// Null on the "公众号" page or when the page is not created; only the refresh case uses it.
		WeixinFragment pageFragment = weixinPage(pager.getCurrentItem());
		switch (v.getId()) {
		case R.id.btn_tab_bottom_weibo:
			Intent intent1 = new Intent();
			Bundle bundleweibo = new Bundle();
			intent1.putExtras(bundleweibo);
			intent1.setClass(WeiXinActivity.this, WeiboActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.btn_tab_bottom_news:
			Intent intent2 = new Intent();
			Bundle bundleweixin = new Bundle();
			intent2.putExtras(bundleweixin);
			intent2.setClass(WeiXinActivity.this, NewsActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.public_back:
			overridePendingTransition(0, R.anim.push_down_out);
			finish();
			break;
		case R.id.public_small:
			Intent intent = new Intent();
			Bundle bundle_news = new Bundle();
			// The logo opens WeiboActivity with "hasnews" set to true and closes this screen.
			bundle_news.putBoolean("hasnews", true);
			intent.putExtras(bundle_news);
			intent.setClass(WeiXinActivity.this, WeiboActivity.class);
			startActivity(intent);
			overridePendingTransition(0, R.anim.push_down_out);
			finish();
			break;

		case R.id.public_menu_new:
			if (getSlidingMenu().isMenuShowing()) {
				getSlidingMenu().showContent();
			} else {
				getSlidingMenu().showMenu();
			}
			break;
		case R.id.public_searchicon:
			Intent searchIntent = new Intent();
			Bundle pictureBundle = new Bundle();
			// The search screen gets the current no-image and no-voice flags.
			pictureBundle.putBoolean("no_weibo_img", NO_WEIBO_IMAGE);
			pictureBundle.putBoolean("voice", NOVOICESEARCH);
			searchIntent.putExtras(pictureBundle);
			searchIntent.setClass(WeiXinActivity.this, SearchWeixinActivity.class);
			startActivity(searchIntent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.public_refresh_new:
			// A category page reruns its task for its title, the "公众号" page calls onRefresh, and a
			// page not yet created is left as is.
			if (pageFragment != null) {
				pageFragment.runTask(titles[pager.getCurrentItem()]);
			} else if (findFragmentByPosition(pager.getCurrentItem()) instanceof WeixinSearchFragment) {
				((WeixinSearchFragment) findFragmentByPosition(pager.getCurrentItem())).onRefresh();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null when the fragment manager holds no page with that tag.
	 */
	public Fragment findFragmentByPosition(int position) {
		return getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + pager.getId() + ":"
						+ adapter.getItemId(position));
	}
	
	/** The page's WeixinFragment, or null when it is not created yet or is the 公众号 page. */
	private WeixinFragment weixinPage(int position) {
		Fragment page = findFragmentByPosition(position);
		return page instanceof WeixinFragment ? (WeixinFragment) page : null;
	}

	/**
	 * For the READMODE action, wbimage 1 or 2 sets NO_WEIBO_IMAGE; voiceimage is checked only when
	 * wbimage is neither, and then 1 or 2 sets NOVOICESEARCH. All three flags are then written to
	 * the map and the tag is set again, whatever the action was.
	 */
	class MyBroadcastReciever extends BroadcastReceiver {

		  @Override
		  public void onReceive(Context context, Intent intent) {
			  Log.e("ffffff", "recieve,mode_changed" );
			  if ("com.calbedor.weibo.SettingActivity.READMODE".equals(intent.getAction())) {
				  MODECHANGED = true;
				  if (intent.getExtras().getInt("wbimage") == 1) {
					  NO_WEIBO_IMAGE = false;
				} else if (intent.getExtras().getInt("wbimage") == 2){
					NO_WEIBO_IMAGE = true;
				}else if (intent.getExtras().getInt("voiceimage") == 1) {
					NOVOICESEARCH = false;
				}else if (intent.getExtras().getInt("voiceimage") == 2) {
					NOVOICESEARCH = true;
				}
			}
			infos.put("modechanged", MODECHANGED);
			infos.put("no_weibo_img", NO_WEIBO_IMAGE);
			infos.put("voice", NOVOICESEARCH);
			pager.setTag(infos);
		  }
		}
}
